/*
 * Carries a quote server's K-line reply: an error code, a list of bars in kLine and the current
 * quote in secu. Each bar and the quote keep only a close price here.
 */
package com.telrazo.tougu.bean.market;

import java.util.List;

/**
 * K-line reply of the quote server: error 0 is success, kLine holds the bars, secu the latest quote.
 */
public class Kline {

    private int error;
    /**
     * Null until set; a null or empty list leaves no bars.
     */
    private List<KLineBean> kLine;
    private SecuBean secu;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public List<KLineBean> getKLine() {
        return kLine;
    }

    public void setKLine(List<KLineBean> kLine) {
        this.kLine = kLine;
    }

    public SecuBean getSecu() {
        return secu;
    }

    public void setSecu(SecuBean secu) {
        this.secu = secu;
    }

    public static class KLineBean {

        private double close;

        public double getClose() {
            return close;
        }

        public void setClose(double close) {
            this.close = close;
        }
    }

    /**
     * Kept separate from KLineBean although both hold only close, so a bar and the latest quote
     * cannot be mixed up by type.
     */
    public static class SecuBean {

        private double close;

        public double getClose() {
            return close;
        }

        public void setClose(double close) {
            this.close = close;
        }
    }
}
