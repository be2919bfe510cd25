/*
 * Holds one reply record with a creation time, text, ids for itself, its parent comment and a
 * video, plus two nested user records held in mvms_mobile_app_user and parent_app_user. Each field
 * has a plain getter and setter with no checks. The two nested classes declare the same four
 * fields but are distinct types, so code that handles both must treat them separately or copy them
 * field by field.
 */
package com.telrazo.tougu.bean;

public class SubReplyBean {

    /**
     * creationtime is kept as a String, so ordering or date arithmetic needs parsing first;
     * comparing the strings matches time order only if every value shares one fixed format.
     */
    private String creationtime;
    private String discri;
    private int id;
    /**
     * Both user records are null until set, and their getters return the held objects themselves,
     * so edits made through them change this reply.
     */
    private MvmsMobileAppUserBean mvms_mobile_app_user;
    private ParentAppUserBean parent_app_user;
    /**
     * The int ids default to 0 when unset, so a parent_comment_id of 0 cannot be told apart from a
     * missing one.
     */
    private int parent_comment_id;
    private String text;
    private int video_id;

    public int getVideo_id() {
        return video_id;
    }

    public void setVideo_id(int video_id) {
        this.video_id = video_id;
    }

    public String getCreationtime() {
        return creationtime;
    }

    public void setCreationtime(String creationtime) {
        this.creationtime = creationtime;
    }

    public String getDiscri() {
        return discri;
    }

    public void setDiscri(String discri) {
        this.discri = discri;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public MvmsMobileAppUserBean getMvms_mobile_app_user() {
        return mvms_mobile_app_user;
    }

    public void setMvms_mobile_app_user(MvmsMobileAppUserBean mvms_mobile_app_user) {
        this.mvms_mobile_app_user = mvms_mobile_app_user;
    }

    public ParentAppUserBean getParent_app_user() {
        return parent_app_user;
    }

    public void setParent_app_user(ParentAppUserBean parent_app_user) {
        this.parent_app_user = parent_app_user;
    }

    public int getParent_comment_id() {
        return parent_comment_id;
    }

    public void setParent_comment_id(int parent_comment_id) {
        this.parent_comment_id = parent_comment_id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public static class MvmsMobileAppUserBean {

        private int lasttime;
        private String smguserid;
        /**
         * userispay is an int rather than a boolean, so any check on it must compare numbers.
         */
        private int userispay;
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

        public int getUserispay() {
            return userispay;
        }

        public void setUserispay(int userispay) {
            this.userispay = userispay;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }

    /**
     * Has the same fields and accessors as MvmsMobileAppUserBean but is a separate type, so an
     * instance of one cannot be passed where the other is expected.
     */
    public static class ParentAppUserBean {

        private int lasttime;
        private String smguserid;
        private int userispay;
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

        public int getUserispay() {
            return userispay;
        }

        public void setUserispay(int userispay) {
            this.userispay = userispay;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}
