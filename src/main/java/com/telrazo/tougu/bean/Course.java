/*
 * Carries the list of the advisor's courses with sales figures for each. Status codes are read as
 * plain ints, and no mapping to names happens here. Money values are doubles, so sums of many
 * prices can carry rounding error.
 */
package com.telrazo.tougu.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The advisor's own courses. status 1 is awaiting sale, 2 on sale, 3 or 4 taken off.
 */
public class Course extends BaseCode {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * Serializable, so a single course can be passed along on its own without the reply head.
     */
    public static class ResultBean implements Serializable {

        private long id;
        private String coursename;
        private int status;
        private double price;
        /**
         * Count of units sold; totalincome holds the money earned from them, as sent by the
         * server.
         */
        private int totalsoldquantity;
        private double totalincome;
        /**
         * Number of lessons in the course.
         */
        private int lessoncnt;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getCoursename() {
            return coursename;
        }

        public void setCoursename(String coursename) {
            this.coursename = coursename;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getTotalsoldquantity() {
            return totalsoldquantity;
        }

        public void setTotalsoldquantity(int totalsoldquantity) {
            this.totalsoldquantity = totalsoldquantity;
        }

        public double getTotalincome() {
            return totalincome;
        }

        public void setTotalincome(double totalincome) {
            this.totalincome = totalincome;
        }

        public int getLessoncnt() {
            return lessoncnt;
        }

        public void setLessoncnt(int lessoncnt) {
            this.lessoncnt = lessoncnt;
        }
    }
}
