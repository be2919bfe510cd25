/*
 * Holds one page of articles as ResultBean entries, each with an id, title, description, media
 * links, flags, a comment count and a creation time. ResultBean is Serializable, so one article
 * can be passed on alone. getTimeToShow derives a short display time from creationtime by fixed
 * character positions, so it relies on that exact text layout.
 */
package com.telrazo.tougu.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the advisor's own articles (text, video or audio, by article_type).
 */
public class ViewpointVideo extends BaseCode {

    /**
     * Null until set; callers check it before iterating.
     */
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    public static class ResultBean implements Serializable {

        private int id;
        private String title;
        private String description;
        /**
         * article_type and state are raw strings, and the kinds they name are not checked here.
         */
        private String article_type;
        private String thumbnail;
        private String media_url;
        private String state;
        /**
         * An int flag rather than a boolean; its values are not read in this class.
         */
        private int isrecommend;
        /**
         * A count with no bound check; it reads 0 when not set.
         */
        private int comment_count;
        /**
         * Text, not a parsed date; getTimeToShow cuts it by position.
         */
        private String creationtime;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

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

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String getMedia_url() {
            return media_url;
        }

        public void setMedia_url(String media_url) {
            this.media_url = media_url;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public int getIsrecommend() {
            return isrecommend;
        }

        public void setIsrecommend(int isrecommend) {
            this.isrecommend = isrecommend;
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

        /**
         * "MM-dd HH:mm" cut from a creationtime shaped "yyyy-MM-dd HH:mm:ss", or "" when it is shorter.
         */
        public String getTimeToShow() {
            try {
                // Positions 5 to 15 cover the month through the minute of "yyyy-MM-dd HH:mm:ss".
                // The year and its dash (0–4) and the seconds (16–18) are dropped.
                return creationtime.substring(5, 16);
            } catch (Exception e) {
                // Catching Exception also covers a null creationtime, whose NullPointerException
                // likewise gives "". A string of 16 or more characters in another layout is cut
                // anyway.
                return "";
            }
        }
    }
}
