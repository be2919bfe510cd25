/*
 * Models a response whose result is a list of ResultBean records, each pairing one question's
 * answer fields with a parallel set of more_ fields for a follow-up exchange. Most members are
 * plain getters and setters. Only getAsnwertime, getCreatetime and getMore_answertime pass their
 * stored strings through NumberFormatUtils.normalizeDisplay, so the raw text stays in the fields
 * and is converted on every read. getVideolenString and getMoreVideolenString turn integer lengths
 * into minute and second text, and both return the fixed text 审核中 for a length of zero or below.
 */
package com.telrazo.tougu.bean.ask;

import com.telrazo.tougu.bean.BaseCode;
import com.telrazo.tougu.utils.NumberFormatUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable, as does the nested ResultBean, so the records held in result do not
 * stop Java serialization of the whole object.
 */
public class AskAlready extends BaseCode implements Serializable{

    /**
     * Null until setResult is called; the setter stores the caller's list itself, so later changes
     * to that list show up here.
     */
    private List<ResultBean> result;



    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * One record in result. Fields keep Java defaults until set: null for strings, 0 for numbers
     * and false for needpay. The exception is voiceStatus, which starts at 1.
     */
    public static class ResultBean implements Serializable{

        private String answer;
        private  String answer_type;
        private String asnwertime;
        private String context;
        private String cover;
        private String createtime;
        private String jobtitle;
        private String mediaurl;
        private String more_answer;
        private String more_answertime;
        private String more_answertype;
        private String more_asktime;
        private String more_context;
        private String more_cover;
        private String more_mediaurl;
        /**
         * Read by getMoreVideolenString as a count of seconds; a value of 0 or below makes that
         * method return 审核中.
         */
        private int more_videolen;
        private boolean needpay;
        private int pingjia;
        private double price;
        private int qastatus;
        private long qid;
        private String quanshang;
        private long touguid;
        private String touguname;
        private long userid;
        private String username;
        private int videoid;
        /**
         * Length in seconds as read by getVideolenString, handled the same way more_videolen is
         * for the follow-up.
         */
        private int videolen;

        public int getVoiceStatus() {
            return voiceStatus;
        }

        public void setVoiceStatus(int voiceStatus) {
            this.voiceStatus = voiceStatus;
        }

        /**
         * Starts at 1 for every new record and changes only through setVoiceStatus.
         */
        private int voiceStatus=1;
        private List<AskStocksBean> stocks;



        public String getMediaurl() {
            return mediaurl;
        }

        public void setMediaurl(String mediaurl) {
            this.mediaurl = mediaurl;
        }

        public int getQastatus() {
            return qastatus;
        }

        public void setQastatus(int qastatus) {
            this.qastatus = qastatus;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getQuanshang() {
            return quanshang;
        }

        public void setQuanshang(String quanshang) {
            this.quanshang = quanshang;
        }

        public String getJobtitle() {
            return jobtitle;
        }

        public void setJobtitle(String jobtitle) {
            this.jobtitle = jobtitle;
        }

        public String getTouguname() {
            return touguname;
        }

        public void setTouguname(String touguname) {
            this.touguname = touguname;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }


        public String getAnswer_type() {
            return answer_type;
        }

        public void setAnswer_type(String answer_type) {
            this.answer_type = answer_type;
        }

        public String getAsnwertime() {
            // Returns the normalized form of asnwertime while the field stays as set, so
            // setAsnwertime followed by getAsnwertime need not give back the same string.
            return NumberFormatUtils.normalizeDisplay(asnwertime);
        }

        public void setAsnwertime(String asnwertime) {
            this.asnwertime = asnwertime;
        }

        public String getContext() {
            return context;
        }

        public String getCreatetime() {
            // Same read-time normalization as getAsnwertime, applied to createtime.
            return NumberFormatUtils.normalizeDisplay(createtime);
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public void setContext(String context) {
            this.context = context;
        }

        public boolean isNeedpay() {
            return needpay;
        }

        public void setNeedpay(boolean needpay) {
            this.needpay = needpay;
        }

        public int getPingjia() {
            return pingjia;
        }

        public void setPingjia(int pingjia) {
            this.pingjia = pingjia;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public long getQid() {
            return qid;
        }

        public void setQid(long qid) {
            this.qid = qid;
        }

        public long getTouguid() {
            return touguid;
        }

        public void setTouguid(long touguid) {
            this.touguid = touguid;
        }

        public long getUserid() {
            return userid;
        }

        public void setUserid(long userid) {
            this.userid = userid;
        }


        public int getVideoid() {
            return videoid;
        }

        public void setVideoid(int videoid) {
            this.videoid = videoid;
        }


        public int getVideolen() {
            return videolen;
        }

        /**
         * Formats videolen seconds as minutes followed by ' and seconds followed by ''. For 125,
         * seconds are 125 % 60 = 5 and minutes are 125 / 60 = 2, giving 2'5''. For 120 the zero
         * seconds are dropped, giving 2'. For 45 the result is 45''.
         */
        public String getVideolenString() {
            String videoLength="";
            if (videolen>=60) {
                int seconds=(videolen%60);
                int minutes= (int) Math.floor(videolen/60);
                if (seconds==0){
                    videoLength=minutes+"'";
                }else {
                    videoLength=minutes+"'"+seconds+"''";
                }
            }else if (videolen>0) { //秒
                videoLength=videolen+"''";
            }else {
                // Zero or a negative length lands here, so a record without a known length shows
                // 审核中 instead of a duration.
                videoLength="审核中";
            }

            return  videoLength;
        }


        /**
         * Applies the rules of getVideolenString to more_videolen: 60 gives 1', 61 gives 1'1'',
         * and 0 gives 审核中.
         */
        public String getMoreVideolenString() {

            String videoLength="";
            if (more_videolen>=60) {
                int seconds=(more_videolen%60);
                int minutes= (int) Math.floor(more_videolen/60);
                if (seconds==0){
                    videoLength=minutes+"'";
                }else {
                    videoLength=minutes+"'"+seconds+"''";
                }
            }else if (more_videolen>0) { //秒
                videoLength=more_videolen+"''";
            }else {
                videoLength="审核中";
            }

            return  videoLength;
        }

        public void setVideolen(int videolen) {
            this.videolen = videolen;
        }

        public String getMore_context() {
            return more_context;
        }

        public void setMore_context(String more_context) {
            this.more_context = more_context;
        }

        public String getMore_asktime() {
            return more_asktime;
        }

        public void setMore_asktime(String more_asktime) {
            this.more_asktime = more_asktime;
        }

        public String getMore_answertype() {
            return more_answertype;
        }

        public void setMore_answertype(String more_answertype) {
            this.more_answertype = more_answertype;
        }

        public String getMore_answer() {
            return more_answer;
        }

        public void setMore_answer(String more_answer) {
            this.more_answer = more_answer;
        }

        public String getMore_answertime() {
            // Normalized on read like getAsnwertime, whereas getMore_asktime returns its field
            // unchanged.
            return NumberFormatUtils.normalizeDisplay(more_answertime);
        }

        public void setMore_answertime(String more_answertime) {
            this.more_answertime = more_answertime;
        }

        public String getMore_cover() {
            return more_cover;
        }

        public void setMore_cover(String more_cover) {
            this.more_cover = more_cover;
        }

        public String getMore_mediaurl() {
            return more_mediaurl;
        }

        public void setMore_mediaurl(String more_mediaurl) {
            this.more_mediaurl = more_mediaurl;
        }

        public int getMore_videolen() {
            return more_videolen;
        }

        public void setMore_videolen(int more_videolen) {
            this.more_videolen = more_videolen;
        }

        /**
         * Returns the stored list itself, or null if setStocks was never called.
         */
        public List<AskStocksBean> getStocks() {
            return stocks;
        }

        public void setStocks(List<AskStocksBean> stocks) {
            this.stocks = stocks;
        }


    }
}
