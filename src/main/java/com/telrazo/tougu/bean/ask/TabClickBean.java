/*
 * Holds one int, position, naming the chosen tab. It reads 0 until set, which matches no tab.
 */
package com.telrazo.tougu.bean.ask;

/**
 * The tab picked in the question list: 1 square, 2 ask-me, 3 answered.
 */
public class TabClickBean {

    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
