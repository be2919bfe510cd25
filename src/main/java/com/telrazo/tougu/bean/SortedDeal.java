/*
 * Pairs a time string with a list of WisdomDetailDeal.ResultBean entries.
 */
package com.telrazo.tougu.bean;

import java.util.List;

public class SortedDeal {

    /**
     * Both fields are public, so they can be changed directly as well as through the setters.
     */
    public String time;
    public List<WisdomDetailDeal.ResultBean> resultBeenList;

    public SortedDeal() {
    }

    /**
     * Keeps the given list reference rather than a copy, so later changes to the caller's list
     * show here; the no-argument constructor leaves both fields null.
     */
    public SortedDeal(String time, List<WisdomDetailDeal.ResultBean> resultBeenList) {
        this.time = time;
        this.resultBeenList = resultBeenList;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<WisdomDetailDeal.ResultBean> getResultBeenList() {
        return resultBeenList;
    }

    public void setResultBeenList(List<WisdomDetailDeal.ResultBean> resultBeenList) {
        this.resultBeenList = resultBeenList;
    }
}
