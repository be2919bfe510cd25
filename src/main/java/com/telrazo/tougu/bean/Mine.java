/*
 * Holds a response made of an error message, an error number and one nested result with job and
 * title names, a user id and a subscribed-users count. Each field has a plain getter and setter
 * with no checks, so the object only carries values between whoever fills it and whoever reads it.
 */
package com.telrazo.tougu.bean;

public class Mine {

    private String errMsg;
    private int errNo;
    /**
     * Null until setResult is called, so check getResult() for null before reading its fields.
     */
    private ResultBean result;

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public int getErrNo() {
        return errNo;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        private String jobname;
        private String touguname;
        private String tougutitle;
        private int userid;
        /**
         * A primitive int, so an unset count reads as 0 rather than null, the same as a real count
         * of zero.
         */
        private int users_subscribed;

        public String getJobname() {
            return jobname;
        }

        public void setJobname(String jobname) {
            this.jobname = jobname;
        }

        public String getTouguname() {
            return touguname;
        }

        public void setTouguname(String touguname) {
            this.touguname = touguname;
        }

        public String getTougutitle() {
            return tougutitle;
        }

        public void setTougutitle(String tougutitle) {
            this.tougutitle = tougutitle;
        }

        public int getUserid() {
            return userid;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }

        public int getUsers_subscribed() {
            return users_subscribed;
        }

        public void setUsers_subscribed(int users_subscribed) {
            this.users_subscribed = users_subscribed;
        }
    }
}
