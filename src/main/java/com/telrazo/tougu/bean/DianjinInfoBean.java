/*
 * Holds the article reply: result is a list of article entries, each with its text, comment count,
 * creation time and linked stocks. getTimeToShow is the one derived value; it cuts a shorter
 * display time from creationtime and never throws. Every list and string stays null until it is
 * set.
 */
package com.telrazo.tougu.bean;

import java.util.List;

/**
 * The full article, with the stocks linked to it.
 */
public class DianjinInfoBean extends BaseCode {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * One article entry; comment_count and article_type are read as the server sends them.
     */
    public static class ResultBean {

        private String title;
        private String description;
        private String article_type;
        private int comment_count;
        /**
         * Expected in the shape yyyy-MM-dd HH:mm:ss; getTimeToShow depends on its character
         * positions.
         */
        private String creationtime;
        private List<StocksBean> stocks;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getArticle_type() {
            return article_type;
        }

        public void setArticle_type(String article_type) {
            this.article_type = article_type;
        }

        public int getComment_count() {
            return comment_count;
        }

        public void setComment_count(int comment_count) {
            this.comment_count = comment_count;
        }

        public String getCreationtime() {
            return creationtime;
        }

        public void setCreationtime(String creationtime) {
            this.creationtime = creationtime;
        }

        public List<StocksBean> getStocks() {
            return stocks;
        }

        public void setStocks(List<StocksBean> stocks) {
            this.stocks = stocks;
        }

        /**
         * "MM-dd HH:mm" cut from a creationtime shaped "yyyy-MM-dd HH:mm:ss", or "" when it is shorter.
         */
        public String getTimeToShow() {
            // substring(5, 16) drops the first five characters (the year and its dash) and keeps
            // eleven. A null creationtime also throws here, and the catch turns that into an empty
            // string as well.
            try {
                return creationtime.substring(5, 16);
            } catch (Exception e) {
                return "";
            }
        }

        /**
         * A stock linked to the article, with its quote fields. secucode and stockcode are kept
         * separately as sent, and nothing here derives one from the other.
         */
        public static class StocksBean {

            private int id;
            private String secucode;
            private String stockcode;
            private String secuname;
            private double price;
            private double close;
            /**
             * Read as sent; no value here is computed from price and close.
             */
            private double upDownPer;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getSecucode() {
                return secucode;
            }

            public void setSecucode(String secucode) {
                this.secucode = secucode;
            }

            public String getStockcode() {
                return stockcode;
            }

            public void setStockcode(String stockcode) {
                this.stockcode = stockcode;
            }

            public String getSecuname() {
                return secuname;
            }

            public void setSecuname(String secuname) {
                this.secuname = secuname;
            }

            public double getPrice() {
                return price;
            }

            public void setPrice(double price) {
                this.price = price;
            }

            public double getClose() {
                return close;
            }

            public void setClose(double close) {
                this.close = close;
            }

            public double getUpDownPer() {
                return upDownPer;
            }

            public void setUpDownPer(double upDownPer) {
                this.upDownPer = upDownPer;
            }
        }
    }
}
