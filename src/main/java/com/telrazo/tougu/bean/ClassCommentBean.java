/*
 * Carries one comment on a course, with its author as a nested MvmsMobileAppUserBean, plus view
 * state for expanding its replies. Nothing in this class fills the reply list or the two flags:
 * callers load ClassSubReplyBean items into resultBean and flip isOpen and hasOpened themselves.
 * reply_count is never checked against the list size.
 */
package com.telrazo.tougu.bean;

import java.util.ArrayList;
import java.util.List;

public class ClassCommentBean {
    private String content;
    private int courseid;
    private String creationtime;
    private int id;
    private MvmsMobileAppUserBean mvms_mobile_app_user;
    private int reply_count;
    /**
     * Held as int here, while the nested user bean stores its smguserid as a String; convert one
     * side before comparing them.
     */
    private int smguserid;
    /**
     * A field named isOpen gives the bean accessors isOpen() and setOpen(), so the property is
     * seen as open; both flags start false.
     */
    private boolean isOpen = false;
    /**
     * Starts as an empty list, so getResultBean never returns null on a fresh object;
     * setResultBean(null) would undo that.
     */
    private List<ClassSubReplyBean> resultBean = new ArrayList<>();
    private boolean hasOpened = false;

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public List<ClassSubReplyBean> getResultBean() {
        return resultBean;
    }

    public void setResultBean(List<ClassSubReplyBean> resultBean) {
        this.resultBean = resultBean;
    }

    public boolean isHasOpened() {
        return hasOpened;
    }

    public void setHasOpened(boolean hasOpened) {
        this.hasOpened = hasOpened;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCourseid() {
        return courseid;
    }

    public void setCourseid(int courseid) {
        this.courseid = courseid;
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

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public int getSmguserid() {
        return smguserid;
    }

    public void setSmguserid(int smguserid) {
        this.smguserid = smguserid;
    }

    /**
     * A nested type separate from the same-shaped MvmsMobileAppUserBean classes in the other
     * comment beans, so an instance cannot be passed between them without copying.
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
}
