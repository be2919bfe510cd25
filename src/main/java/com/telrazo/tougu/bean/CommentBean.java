/*
 * Carries one comment on a video, with its author, reply count and expand state, and derives a
 * short display time from creationtime. Callers fill resultBean with SubReplyBean items and toggle
 * isOpen and hasOpened. getTimeToShow reads creationtime on every call, so setCreationtime must
 * come first or the method returns only the fallback.
 */
package com.telrazo.tougu.bean;

import java.util.ArrayList;
import java.util.List;

public class CommentBean {

    private int reply_count;
    private String creationtime;
    private String discri;
    private int id;
    private MvmsMobileAppUserBean mvms_mobile_app_user;
    private int parent_comment_id;
    private String text;
    private int video_id;
    private boolean isOpen = false;
    /**
     * Initialized empty, so getResultBean is non-null on a fresh object; reply_count is not kept
     * in step with its size.
     */
    private List<SubReplyBean> resultBean = new ArrayList<>();
    private boolean hasOpened = false;
    /**
     * Starts empty so getTimeToShow has a fallback when creationtime is missing or too short.
     */
    private String timeToShow = "";

    public String getTimeToShow() {
        try {
            // Takes characters 5 to 15, so a value shaped like yyyy-MM-dd HH:mm:ss gives MM-dd
            // HH:mm; a success overwrites any value passed to setTimeToShow.
            timeToShow = getCreationtime().substring(5, 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeToShow;
    }

    public void setTimeToShow(String timeToShow) {
        this.timeToShow = timeToShow;
    }

    public boolean isHasOpened() {
        return hasOpened;
    }

    public void setHasOpened(boolean hasOpened) {
        this.hasOpened = hasOpened;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }


    public List<SubReplyBean> getResultBean() {
        return resultBean;
    }

    public void setResultBean(List<SubReplyBean> resultBean) {
        this.resultBean = resultBean;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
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

    public int getVideo_id() {
        return video_id;
    }

    public void setVideo_id(int video_id) {
        this.video_id = video_id;
    }

    /**
     * A nested type of its own, not shared with the same-shaped user classes in ClassCommentBean
     * or ClassSubReplyBean.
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
