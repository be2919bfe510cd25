/*
 * Describes one stock attached to a question: its side as an int, its name, a position and a
 * price. The class is Serializable so it can be carried inside AskBean and AskMe.
 */
package com.telrazo.tougu.bean.ask;

import java.io.Serializable;

/**
 * One stock attached to a question. direction 1 is a holding, and only then position and price are shown.
 */
public class AskStocksBean implements Serializable {

    private int direction;
    private String secuname;
    /**
     * position and price are stored for every direction. Whether they are used is decided outside
     * this class.
     */
    private double position;
    private double price;

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getSecuname() {
        return secuname;
    }

    public void setSecuname(String secuname) {
        this.secuname = secuname;
    }

    public double getPosition() {
        return position;
    }

    public void setPosition(double position) {
        this.position = position;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
