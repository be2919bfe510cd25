/*
 * Holds a profile response made of an error message, an error number and one nested result. The
 * result carries personal and work details plus a further nested user record. Every member is a
 * private field with a plain getter and setter, so values pass in through the setters and out
 * through the getters unchanged. Nothing validates, converts or fills in values beyond Java's own
 * defaults, so unset numbers read as 0 and unset strings and objects read as null.
 */
package com.telrazo.tougu.bean;

public class MeProfile {

    /**
     * errMsg and errNo are stored side by side, but no method here checks or links them, so
     * callers must read both themselves.
     */
    private String errMsg;
    private int errNo;
    /**
     * Null until setResult is called, so callers must check it before reaching into nested fields;
     * for example, getResult().getNickname() on a fresh instance throws NullPointerException.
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

    /**
     * A static nested class, so it can be created without an outer MeProfile instance and keeps no
     * link back to the MeProfile that holds it.
     */
    public static class ResultBean {

        private String ability_tag;
        private String biography;
        /**
         * cityid, gender, id, securitiescompany_id and workyear are primitive ints, so a value
         * that was never set cannot be told apart from a real 0.
         */
        private int cityid;
        private String department;
        private int gender;
        private String good_at_investment;
        private int id;
        private String invited_code;
        private String inviter_name;
        private String inviter_phonenumber;
        private String jobtype;
        /**
         * Null unless set; the getter returns the held object itself rather than a copy, so edits
         * made through it show up in this bean.
         */
        private MvmsMobileAppUserBean mvms_mobile_app_user;
        private String nickname;
        private String professionalcode;
        /**
         * Stored as a long rather than an int, so values above 2147483647 fit; narrowing it to int
         * would lose them.
         */
        private long qq;
        private String realname;
        private int securitiescompany_id;
        /**
         * status is a String here, while Viewpoint.ResultBean keeps a field of the same name as an
         * int, so values from the two beans cannot be compared without conversion.
         */
        private String status;
        private String workunit;
        private int workyear;

        public String getAbility_tag() {
            return ability_tag;
        }

        public void setAbility_tag(String ability_tag) {
            this.ability_tag = ability_tag;
        }

        public String getBiography() {
            return biography;
        }

        public void setBiography(String biography) {
            this.biography = biography;
        }

        public int getCityid() {
            return cityid;
        }

        public void setCityid(int cityid) {
            this.cityid = cityid;
        }

        public String getDepartment() {
            return department;
        }

        public void setDepartment(String department) {
            this.department = department;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public String getGood_at_investment() {
            return good_at_investment;
        }

        public void setGood_at_investment(String good_at_investment) {
            this.good_at_investment = good_at_investment;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getInvited_code() {
            return invited_code;
        }

        public void setInvited_code(String invited_code) {
            this.invited_code = invited_code;
        }

        public String getInviter_name() {
            return inviter_name;
        }

        public void setInviter_name(String inviter_name) {
            this.inviter_name = inviter_name;
        }

        public String getInviter_phonenumber() {
            return inviter_phonenumber;
        }

        public void setInviter_phonenumber(String inviter_phonenumber) {
            this.inviter_phonenumber = inviter_phonenumber;
        }

        public String getJobtype() {
            return jobtype;
        }

        public void setJobtype(String jobtype) {
            this.jobtype = jobtype;
        }

        public MvmsMobileAppUserBean getMvms_mobile_app_user() {
            return mvms_mobile_app_user;
        }

        public void setMvms_mobile_app_user(MvmsMobileAppUserBean mvms_mobile_app_user) {
            this.mvms_mobile_app_user = mvms_mobile_app_user;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getProfessionalcode() {
            return professionalcode;
        }

        public void setProfessionalcode(String professionalcode) {
            this.professionalcode = professionalcode;
        }

        public long getQq() {
            return qq;
        }

        public void setQq(long qq) {
            this.qq = qq;
        }

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public int getSecuritiescompany_id() {
            return securitiescompany_id;
        }

        public void setSecuritiescompany_id(int securitiescompany_id) {
            this.securitiescompany_id = securitiescompany_id;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getWorkunit() {
            return workunit;
        }

        public void setWorkunit(String workunit) {
            this.workunit = workunit;
        }

        public int getWorkyear() {
            return workyear;
        }

        public void setWorkyear(int workyear) {
            this.workyear = workyear;
        }

        /**
         * Shares lasttime, smguserid and username with SubReplyBean.MvmsMobileAppUserBean but
         * lacks userispay and is a separate type, so an instance of one cannot be assigned to the
         * other.
         */
        public static class MvmsMobileAppUserBean {

            /**
             * lasttime is an int, so it reads as 0 when unset and cannot hold values beyond
             * 2147483647.
             */
            private int lasttime;
            private String smguserid;
            private String username;

            public int getLasttime() {
                return lasttime;
            }

            public void setLasttime(int lasttime) {
                this.lasttime = lasttime;
            }

            public String getSmguserid() {
                return smguserid;
            }

            public void setSmguserid(String smguserid) {
                this.smguserid = smguserid;
            }

            public String getUsername() {
                return username;
            }

            public void setUsername(String username) {
                this.username = username;
            }
        }
    }
}
