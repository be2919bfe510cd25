/*
 * Carries the question being answered between screens as a Serializable object: its text, question
 * id, asker id and attached stocks. AskStocksBean is itself Serializable, so the list's elements
 * can be serialized along with it.
 */
package com.telrazo.tougu.bean.ask;

import java.io.Serializable;
import java.util.List;

/**
 * The question being answered, handed from the question screens to the answer screens.
 */
public class AskBean implements Serializable {

    private String context;
    private long qid;
    private long uid;
    /**
     * Null until set, so callers check it before iterating.
     */
    private List<AskStocksBean> stocks;

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public long getQid() {
        return qid;
    }

    public void setQid(long qid) {
        this.qid = qid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public List<AskStocksBean> getStocks() {
        return stocks;
    }

    public void setStocks(List<AskStocksBean> stocks) {
        this.stocks = stocks;
    }
}
