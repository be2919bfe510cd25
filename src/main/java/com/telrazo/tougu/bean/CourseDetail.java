/*
 * Models a course-detail response: an error code and message around a ResultBean that holds the
 * course's data and its list of VideosBean entries. VideosBean also carries an isSelected flag for
 * the caller to set. Its getVideolenToShow method treats videolen as seconds and turns it into an
 * hh:mm:ss string. The outer class declares no superclass, so it cannot be the type argument of
 * ResponseCallback, which needs T extends BaseCode.
 */
package com.telrazo.tougu.bean;

import java.util.List;

public class CourseDetail {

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
     * errNo defaults to 0 and errMsg to null until set; nothing here compares errNo with a success
     * code, so callers must check it before reading result.
     */
    private String errMsg;
    private int errNo;
    /**
     * May be null when unset, so getResult().getVideos() needs a null check at each step.
     */
    private ResultBean result;

    public static class ResultBean {

        private long categoryid;
        private String coursedesc;
        private long courseid;
        private String courseintro;
        private String coursename;
        private long groupid;
        /**
         * introtype is a plain int with no listed values in this class; callers decide what each
         * number means.
         */
        private int introtype;
        private boolean needpay;
        /**
         * Prices are doubles, so values such as 0.1 are not stored exactly; format them before
         * showing them instead of printing the raw value.
         */
        private double origprice;
        private String picurl;
        private double price;
        /**
         * remainnum, sellnum and sellout are stored independently; no accessor derives sellout
         * from remainnum.
         */
        private int remainnum;
        private int sellnum;
        private boolean sellout;
        private String teachermsg1;
        private String teachermsg2;
        private String teachername;
        private String videodesc;
        /**
         * Stored as a double like VideosBean.videolen, but nothing here formats it; only per-video
         * lengths have a display helper.
         */
        private double videodesclen;
        private int videonum;
        /**
         * Has no initializer, so getVideos returns null until setVideos runs, unlike the lists in
         * the comment beans.
         */
        private List<VideosBean> videos;

        public long getCategoryid() {
            return categoryid;
        }

        public void setCategoryid(long categoryid) {
            this.categoryid = categoryid;
        }

        public String getCoursedesc() {
            return coursedesc;
        }

        public void setCoursedesc(String coursedesc) {
            this.coursedesc = coursedesc;
        }

        public long getCourseid() {
            return courseid;
        }

        public void setCourseid(long courseid) {
            this.courseid = courseid;
        }

        public String getCourseintro() {
            return courseintro;
        }

        public void setCourseintro(String courseintro) {
            this.courseintro = courseintro;
        }

        public String getCoursename() {
            return coursename;
        }

        public void setCoursename(String coursename) {
            this.coursename = coursename;
        }

        public long getGroupid() {
            return groupid;
        }

        public void setGroupid(long groupid) {
            this.groupid = groupid;
        }

        public int getIntrotype() {
            return introtype;
        }

        public void setIntrotype(int introtype) {
            this.introtype = introtype;
        }

        public boolean isNeedpay() {
            return needpay;
        }

        public void setNeedpay(boolean needpay) {
            this.needpay = needpay;
        }

        public double getOrigprice() {
            return origprice;
        }

        public void setOrigprice(double origprice) {
            this.origprice = origprice;
        }

        public String getPicurl() {
            return picurl;
        }

        public void setPicurl(String picurl) {
            this.picurl = picurl;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getRemainnum() {
            return remainnum;
        }

        public void setRemainnum(int remainnum) {
            this.remainnum = remainnum;
        }

        public int getSellnum() {
            return sellnum;
        }

        public void setSellnum(int sellnum) {
            this.sellnum = sellnum;
        }

        public boolean isSellout() {
            return sellout;
        }

        public void setSellout(boolean sellout) {
            this.sellout = sellout;
        }

        public String getTeachermsg1() {
            return teachermsg1;
        }

        public void setTeachermsg1(String teachermsg1) {
            this.teachermsg1 = teachermsg1;
        }

        public String getTeachermsg2() {
            return teachermsg2;
        }

        public void setTeachermsg2(String teachermsg2) {
            this.teachermsg2 = teachermsg2;
        }

        public String getTeachername() {
            return teachername;
        }

        public void setTeachername(String teachername) {
            this.teachername = teachername;
        }

        public String getVideodesc() {
            return videodesc;
        }

        public void setVideodesc(String videodesc) {
            this.videodesc = videodesc;
        }

        public double getVideodesclen() {
            return videodesclen;
        }

        public void setVideodesclen(double videodesclen) {
            this.videodesclen = videodesclen;
        }

        public int getVideonum() {
            return videonum;
        }

        public void setVideonum(int videonum) {
            this.videonum = videonum;
        }

        public List<VideosBean> getVideos() {
            return videos;
        }

        public void setVideos(List<VideosBean> videos) {
            this.videos = videos;
        }

        public static class VideosBean {

            private long courseid;
            /**
             * hour, minute and second have no accessors; only getVideolenToShow writes them, and
             * each call overwrites them from videolen.
             */
            private int hour;
            private int index;
            private int minute;
            private int second;
            /**
             * videoid and videoid2 are separate long values; nothing here ties one to the other.
             */
            private long videoid;
            private long videoid2;
            private double videolen;
            private String videoname;

            public boolean isSelected() {
                return isSelected;
            }

            public void setSelected(boolean selected) {
                isSelected = selected;
            }

            /**
             * Selection state for the caller, false on a new object; it is declared after its
             * accessors, which Java allows.
             */
            private boolean isSelected = false;

            public long getCourseid() {
                return courseid;
            }

            public void setCourseid(long courseid) {
                this.courseid = courseid;
            }

            public int getIndex() {
                return index;
            }

            public void setIndex(int index) {
                this.index = index;
            }

            public long getVideoid() {
                return videoid;
            }

            public void setVideoid(long videoid) {
                this.videoid = videoid;
            }

            public long getVideoid2() {
                return videoid2;
            }

            public void setVideoid2(long videoid2) {
                this.videoid2 = videoid2;
            }

            public double getVideolen() {
                return videolen;
            }

            public String getVideolenToShow() {
                // Built fresh on each call, so the string always reflects the current videolen.
                StringBuilder timeToShow_Video = new StringBuilder();
                try {
                    // Treats videolen as seconds: 3725.6 / 3600 = 1.03, which truncates to hour 1.
                    this.hour = (int) (videolen / 3600);
                    // 3725.6 / 60 = 62.09, and 62.09 % 60 = 2.09, which truncates to minute 2.
                    this.minute = (int) (videolen / 60 % 60);
                    // 3725.6 % 60 = 5.6, which truncates to second 5, so the full result is
                    // 01:02:05.
                    this.second = (int) (videolen % 60);

                    // Pads to two digits only below 10; nothing caps the hour, so 100 hours or
                    // more prints three or more digits.
                    if (hour < 10) {
                        timeToShow_Video.append("0");
                    }
                    timeToShow_Video.append(hour).append(":");
                    if (minute < 10) {
                        timeToShow_Video.append("0");
                    }
                    timeToShow_Video.append(minute).append(":");
                    // A negative second also passes this test, so it prints as 00 after the clamp
                    // below.
                    if (second < 10) {
                        timeToShow_Video.append("0");

                    }
                    timeToShow_Video.append(second < 0 ? 0 : second);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A NaN videolen casts to 0 in each part, giving 00:00:00.
                return timeToShow_Video.toString();
            }

            public void setVideolen(double videolen) {
                this.videolen = videolen;
            }

            public String getVideoname() {
                return videoname;
            }

            public void setVideoname(String videoname) {
                this.videoname = videoname;
            }
        }
    }
}
