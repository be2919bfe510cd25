/*
 * Holds one page of notices. Each notice has a long id, its text, a time string and a read state
 * kept as a plain int. All values are stored as received.
 */
package com.telrazo.tougu.bean;

import java.util.List;

/**
 * One page of notices. read_status 1 is unread, 2 read.
 */
public class Notify extends BaseCode {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * A single notice; time is kept as the server's string and is not parsed here.
     */
    public static class ResultBean {

        /**
         * Kept as a long, so ids beyond the int range fit.
         */
        private long msgid;
        private String content;
        private String time;
        /**
         * Compared as an int by its readers; nothing here turns it into a flag.
         */
        private int read_status;

        public long getMsgid() {
            return msgid;
        }

        public void setMsgid(long msgid) {
            this.msgid = msgid;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public int getRead_status() {
            return read_status;
        }

        public void setRead_status(int read_status) {
            this.read_status = read_status;
        }
    }
}
