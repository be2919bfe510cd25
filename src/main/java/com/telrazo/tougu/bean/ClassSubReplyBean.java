/*
 * Carries one reply under a course comment: its text, time and id, the author, the user being
 * replied to, and the parent comment's id. It is the element type of the resultBean list in
 * ClassCommentBean and links back to that comment through parent_comment_id. Like that class, it
 * only stores values, with no parsing or checks.
 */
package com.telrazo.tougu.bean;

public class ClassSubReplyBean {

    private String content;
    private String creationtime;
    private int id;
    /**
     * Author of this reply; null until set, so a caller reading its username must allow for a
     * missing object.
     */
    private MvmsMobileAppUserBean mvms_mobile_app_user;
    /**
     * The user this reply is addressed to, held apart from the author; also null until set.
     */
    private ParentAppUserBean parent_app_user;
    /**
     * The int default is 0, so an unset parent id reads as 0 rather than null.
     */
    private int parent_comment_id;
    /**
     * Held as int, unlike the String smguserid inside both nested user types.
     */
    private int smguserid;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreationtime() {
        return creationtime;
    }

    public void setCreationtime(String creationtime) {
        this.creationtime = creationtime;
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

    public int getSmguserid() {
        return smguserid;
    }

    public void setSmguserid(int smguserid) {
        this.smguserid = smguserid;
    }

    /**
     * Has the same four fields as ParentAppUserBean below but is a distinct type; values cannot be
     * assigned across the two without copying field by field.
     */
    public static class MvmsMobileAppUserBean {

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

    public static class ParentAppUserBean {

        /**
         * lasttime and userispay are ints here while smguserid is a String, matching the author
         * type; no accessor converts between them.
         */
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
