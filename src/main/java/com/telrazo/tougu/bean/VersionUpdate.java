/*
 * Holds a version check response made of three int status fields and a result. The result holds a
 * type id and a list of version entries, each described entirely by strings such as a version
 * number, download address, release note, update flag and date. All members are plain getters and
 * setters that neither check nor convert values.
 */
package com.telrazo.tougu.bean;

import java.util.List;

public class VersionUpdate {

    /**
     * ack, errinfo and errno are all ints, so an unset value reads as 0; errinfo is numeric here,
     * unlike the errMsg strings in the other response beans.
     */
    private int ack;
    private int errinfo;
    private int errno;
    private ResultBean result;

    public int getAck() {
        return ack;
    }

    public void setAck(int ack) {
        this.ack = ack;
    }

    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public int getErrinfo() {
        return errinfo;
    }

    public void setErrinfo(int errinfo) {
        this.errinfo = errinfo;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        /**
         * typeid is an int here but a String in ListBean, so matching an entry to the result needs
         * a conversion; for example, Integer.parseInt("2") gives 2, and parseInt throws
         * NumberFormatException on text that is not a whole number.
         */
        private int typeid;
        private List<ListBean> list;

        public int getTypeid() {
            return typeid;
        }

        public void setTypeid(int typeid) {
            this.typeid = typeid;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {

            /**
             * Every entry field is a String, including verno, mustupdate and dateline, so
             * comparing versions or reading the update flag needs parsing first; plain string
             * order puts "10" before "9".
             */
            private String id;
            private String verno;
            private String typeid;
            private String downurl;
            private String releasenote;
            private String mustupdate;
            private String dateline;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getVerno() {
                return verno;
            }

            public void setVerno(String verno) {
                this.verno = verno;
            }

            public String getTypeid() {
                return typeid;
            }

            public void setTypeid(String typeid) {
                this.typeid = typeid;
            }

            public String getDownurl() {
                return downurl;
            }

            public void setDownurl(String downurl) {
                this.downurl = downurl;
            }

            public String getReleasenote() {
                return releasenote;
            }

            public void setReleasenote(String releasenote) {
                this.releasenote = releasenote;
            }

            public String getMustupdate() {
                return mustupdate;
            }

            public void setMustupdate(String mustupdate) {
                this.mustupdate = mustupdate;
            }

            public String getDateline() {
                return dateline;
            }

            public void setDateline(String dateline) {
                this.dateline = dateline;
            }
        }
    }
}
