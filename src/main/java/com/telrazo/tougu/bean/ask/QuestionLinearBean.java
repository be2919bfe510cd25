/*
 * Holds the four values one row needs: type, name, space and price. They match AskStocksBean's
 * direction, secuname, position and price field for field.
 */
package com.telrazo.tougu.bean.ask;

/**
 * Data for one QuestionLinearLayout row: type is the stock's direction, space its position.
 */
public class QuestionLinearBean {

    private int type;
    private String name;
    /**
     * Same double type as AskStocksBean's position, so no cast is needed between them.
     */
    private double space;
    private double price;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getSpace() {
        return space;
    }

    public void setSpace(double space) {
        this.space = space;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
