/*
 * Carries a quote server's five-level book reply: an error code and a list of ListBean entries.
 * Each ListBean pairs the bid/ask levels in bidaskarr with the security's close, limit prices and
 * state in secu. Nothing here checks error, so readers test it before trusting list, which stays
 * null until set. Each BidaskarrBean holds both sides of one level, so the bid and ask at the same
 * depth come from the same entry.
 */
package com.telrazo.tougu.bean;

import java.util.List;

/**
 * Five-level quote of the quote server: error 0 is success. Entry i of bidaskarr is level i+1 of both sides.
 */
public class SellFive {

    /**
     * If never set this stays 0, which reads as success.
     */
    private int error;
    private List<ListBean> list;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {

        /**
         * A list shorter than five holds fewer levels, so callers bound their index by size(), not
         * by 5.
         */
        private List<BidaskarrBean> bidaskarr;
        private SecuBean secu;

        public List<BidaskarrBean> getBidaskarr() {
            return bidaskarr;
        }

        public void setBidaskarr(List<BidaskarrBean> bidaskarr) {
            this.bidaskarr = bidaskarr;
        }

        public SecuBean getSecu() {
            return secu;
        }

        public void setSecu(SecuBean secu) {
            this.secu = secu;
        }

        public static class BidaskarrBean {

            private double askprice;
            /**
             * Volumes are long, so they can hold counts beyond int's 2147483647; prices are
             * double.
             */
            private long askvol;
            private double bidprice;
            private long bidvol;

            public double getAskprice() {
                return askprice;
            }

            public void setAskprice(double askprice) {
                this.askprice = askprice;
            }

            public long getAskvol() {
                return askvol;
            }

            public void setAskvol(long askvol) {
                this.askvol = askvol;
            }

            public double getBidprice() {
                return bidprice;
            }

            public void setBidprice(double bidprice) {
                this.bidprice = bidprice;
            }

            public long getBidvol() {
                return bidvol;
            }

            public void setBidvol(long bidvol) {
                this.bidvol = bidvol;
            }
        }

        public static class SecuBean {

            private double close;
            /**
             * Nothing here checks that lowlimitPrice ≤ close ≤ uplimitPrice, and each reads 0 when
             * not set.
             */
            private double lowlimitPrice;
            private double uplimitPrice;
            /**
             * Kept as raw text; its values are not interpreted in this class.
             */
            private String state;

            public double getClose() {
                return close;
            }

            public void setClose(double close) {
                this.close = close;
            }

            public double getLowlimitPrice() {
                return lowlimitPrice;
            }

            public void setLowlimitPrice(double lowlimitPrice) {
                this.lowlimitPrice = lowlimitPrice;
            }

            public double getUplimitPrice() {
                return uplimitPrice;
            }

            public void setUplimitPrice(double uplimitPrice) {
                this.uplimitPrice = uplimitPrice;
            }

            public String getState() {
                return state;
            }

            public void setState(String state) {
                this.state = state;
            }
        }
    }
}
