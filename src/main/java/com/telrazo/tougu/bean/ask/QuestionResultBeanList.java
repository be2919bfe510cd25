/*
 * Gathers question records into three separate lists, two of AskMe.ResultBean and one of
 * AskAlready.ResultBean, along with an int type that the caller sets. The constructor creates all
 * three lists empty, so the getters never return null, and every add method appends with addAll
 * instead of replacing.
 */
package com.telrazo.tougu.bean.ask;

import java.util.ArrayList;
import java.util.List;

public class QuestionResultBeanList {

    private int type;
    private List<AskMe.ResultBean> askMeResultBeanList;
    private List<AskMe.ResultBean> squareResultBeanList;
    private List<AskAlready.ResultBean> askAlreadyResultBeanList;

    /**
     * The lists are created here once and nothing later replaces them, so references taken from
     * the getters stay valid for this object's lifetime.
     */
    public QuestionResultBeanList() {
        this.askMeResultBeanList = new ArrayList<>();
        this.squareResultBeanList = new ArrayList<>();
        this.askAlreadyResultBeanList = new ArrayList<>();
    }


    public List<AskMe.ResultBean> getSquareResultBeanList() {
        return squareResultBeanList;
    }

    /**
     * ArrayList.addAll throws NullPointerException when given null, so callers must pass an empty
     * list instead of null.
     */
    public void addToSquareResultBeanList(List<AskMe.ResultBean> squareResultBeanList) {
        this.squareResultBeanList.addAll(squareResultBeanList);
    }

    public List<AskAlready.ResultBean> getAskAlreadyResultBeanList() {
        return askAlreadyResultBeanList;
    }

    /**
     * Appends like the others. Clear the list from getAskAlreadyResultBeanList to start
     * over.
     */
    public void addToAskAlreadyResultBeanList(List<AskAlready.ResultBean> askAlreadyResultBeanList) {
        this.askAlreadyResultBeanList.addAll(askAlreadyResultBeanList);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<AskMe.ResultBean> getAskMeResultBeanList() {
        return askMeResultBeanList;
    }

    public void addToAskMeResultBeanList(List<AskMe.ResultBean> askMeResultBeanList) {
        this.askMeResultBeanList.addAll(askMeResultBeanList);
    }
}
