/*
 * Declares the app's Retrofit endpoints for the data server. Almost every call POSTs form fields
 * to the single relative path "oper?", so the path never picks the operation: the contents of the
 * params map alone decide what the server does and what it returns. Quote and chart data use GET
 * with a query map on "report?", one call uses "simulate?", and the version check fetches a fixed
 * file with no parameters. Each method returns an unexecuted Call that the caller must execute or
 * enqueue. The Retrofit instance's converter then turns the body into the declared type.
 */
package com.telrazo.tougu.api;

import com.telrazo.tougu.bean.BaseCode;
import com.telrazo.tougu.bean.ChangeProfile;
import com.telrazo.tougu.bean.ClassComment;
import com.telrazo.tougu.bean.ClassCommentBack;
import com.telrazo.tougu.bean.ClassSubReply;
import com.telrazo.tougu.bean.ClassSubReplyBack;
import com.telrazo.tougu.bean.ClassVideo;
import com.telrazo.tougu.bean.Comment;
import com.telrazo.tougu.bean.CommentBack;
import com.telrazo.tougu.bean.Course;
import com.telrazo.tougu.bean.CourseDetail;
import com.telrazo.tougu.bean.DeleteBean;
import com.telrazo.tougu.bean.DianjinInfoBean;
import com.telrazo.tougu.bean.Income;
import com.telrazo.tougu.bean.JpushID;
import com.telrazo.tougu.bean.MeProfile;
import com.telrazo.tougu.bean.Mine;
import com.telrazo.tougu.bean.Notify;
import com.telrazo.tougu.bean.OSSBean;
import com.telrazo.tougu.bean.Organization;
import com.telrazo.tougu.bean.Publish;
import com.telrazo.tougu.bean.Repeal;
import com.telrazo.tougu.bean.SearchTrade;
import com.telrazo.tougu.bean.SellFive;
import com.telrazo.tougu.bean.Spirit;
import com.telrazo.tougu.bean.Storage;
import com.telrazo.tougu.bean.SubReply;
import com.telrazo.tougu.bean.SubReplyBack;
import com.telrazo.tougu.bean.TouguStatus;
import com.telrazo.tougu.bean.TradeReason;
import com.telrazo.tougu.bean.ValidMoney;
import com.telrazo.tougu.bean.VersionUpdate;
import com.telrazo.tougu.bean.Viewpoint;
import com.telrazo.tougu.bean.ViewpointVideo;
import com.telrazo.tougu.bean.Wisdom;
import com.telrazo.tougu.bean.WisdomDetailDeal;
import com.telrazo.tougu.bean.WisdomDetailInfo;
import com.telrazo.tougu.bean.ask.AskAlready;
import com.telrazo.tougu.bean.ask.AskAnswer;
import com.telrazo.tougu.bean.ask.AskMe;
import com.telrazo.tougu.bean.ask.AskTouguInfo;
import com.telrazo.tougu.bean.market.Kline;
import com.telrazo.tougu.bean.market.StockSnap;
import com.telrazo.tougu.bean.wisdom.PushStatus;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface ServiceApi {

    @FormUrlEncoded
    @POST("oper?")
    Call<SearchTrade> fetchSearchTrade(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("oper?")
    Call<TradeReason> fetchTradeReason(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("oper?")
    Call<Storage> fetchStorage(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("oper?")
    Call<Repeal> fetchRepeal(@FieldMap Map<String, String> params);

    /**
     * The submit calls share the BaseCode reply. Which operation runs depends wholly on the fields
     * passed; this one serves AskforVideoPay and AddPush.
     */
    @FormUrlEncoded
    @POST("oper?")
    Call<BaseCode> submitOperation(@FieldMap Map<String, String> params);

    // AskforWenguRight
    @FormUrlEncoded
    @POST("oper?")
    Call<BaseCode> askForWenguRight(@FieldMap Map<String, String> params);

    // TouguIdentify
    @FormUrlEncoded
    @POST("oper?")
    Call<BaseCode> submitApproval(@FieldMap Map<String, String> params);

    // TouguAnswerQuestion, TouguAnswerMore, RushToAnswer
    @FormUrlEncoded
    @POST("oper?")
    Call<BaseCode> submitAnswer(@FieldMap Map<String, String> params);

    // IaBuySell
    @FormUrlEncoded
    @POST("oper?")
    Call<BaseCode> submitBuySell(@FieldMap Map<String, String> params);

    // IaCancelOrder
    @FormUrlEncoded
    @POST("oper?")
    Call<BaseCode> cancelOrder(@FieldMap Map<String, String> params);

    // IaDeleteVideoComment
    @FormUrlEncoded
    @POST("oper?")
    Call<BaseCode> deleteVideoComment(@FieldMap Map<String, String> params);

    /**
     * Same path and encoding as the submit calls, but the reply is parsed as ValidMoney rather
     * than BaseCode, so a map meant for another operation would be parsed into the wrong type.
     */
    @FormUrlEncoded
    @POST("oper?")
    Call<ValidMoney> fetchValidMoney(@FieldMap Map<String, String> params);


    // IaDeleteVideoCommentReply
    @FormUrlEncoded
    @POST("oper?")
    Call<BaseCode> deleteVideoCommentReply(@FieldMap Map<String, String> params);

    // DeleteVideoStockByid
    @FormUrlEncoded
    @POST("oper?")
    Call<BaseCode> deleteVideoStock(@FieldMap Map<String, String> params);

    // IaReadjigouPushMsg
    @FormUrlEncoded
    @POST("oper?")
    Call<BaseCode> readPushMessage(@FieldMap Map<String, String> params);

    //极光id
    @FormUrlEncoded
    @POST("oper?")
    Call<JpushID> fetchJpushId(@FieldMap Map<String, String> params);

    //获取五档
    @GET("report?")
    Call<SellFive> fetchSellFive(@QueryMap Map<String, String> params);

    /**
     * The map goes into the query string rather than the body, so its keys and values end up in
     * the URL.
     */
    @GET("report?")
    Call<Spirit> fetchSpirit(@QueryMap Map<String, String> params);

    //获取k线
    @GET("report?")
    Call<Kline> fetchKline(@QueryMap Map<String, String> params);

    /**
     * Returns an OSSBean, which is parsed like every other "oper?" reply.
     */
    @FormUrlEncoded
    @POST("oper?")
    Call<OSSBean> fetchOssBean(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("oper?")
    Call<Publish> fetchPublish(@FieldMap Map<String, String> params);

    /**
     * Returns a DeleteBean, unlike the delete calls above that share BaseCode; which delete runs
     * is again set by the fields.
     */
    @FormUrlEncoded
    @POST("oper?")
    Call<DeleteBean> fetchDeleteBean(@FieldMap Map<String, String> params);


    /**
     * Like the other fetch calls here, the reply type is fixed by the method, while paging and
     * selection come only from the params the caller puts in the map.
     */
    @FormUrlEncoded
    @POST("oper?")
    Call<Viewpoint> fetchViewpoint(@FieldMap Map<String, String> params);

    //获取观点视频
    @FormUrlEncoded
    @POST("oper?")
    Call<ViewpointVideo> fetchViewpointVideo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("oper?")
    Call<Comment> fetchComment(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("oper?")
    Call<SubReply> fetchSubReply(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("oper?")
    Call<CommentBack> fetchCommentBack(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("oper?")
    Call<SubReplyBack> fetchSubReplyBack(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("oper?")
    Call<Course> fetchCourse(@FieldMap Map<String, String> params);


    @FormUrlEncoded
    @POST("oper?")
    Call<CourseDetail> fetchCourseDetail(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("oper?")
    Call<ClassComment> fetchClassComment(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("oper?")
    Call<ClassVideo> fetchClassVideo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("oper?")
    Call<ClassSubReply> fetchClassSubReply(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("oper?")
    Call<ClassCommentBack> fetchClassCommentBack(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("oper?")
    Call<ClassSubReplyBack> fetchClassSubReplyBack(@FieldMap Map<String, String> params);


    @FormUrlEncoded
    @POST("oper?")
    Call<Mine> fetchMine(@FieldMap Map<String, String> params);

    /**
     * Returns TouguStatus.
     */
    @FormUrlEncoded
    @POST("oper?")
    Call<TouguStatus> fetchTouguStatus(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("oper?")
    Call<Notify> fetchNotify(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("oper?")
    Call<Income> fetchIncome(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("oper?")
    Call<AskTouguInfo> fetchAskTouguInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("oper?")
    Call<AskMe> fetchAskMe(@FieldMap Map<String, String> params);

    /**
     * Shares the AskMe reply type with fetchAskMe; the two differ only in the params the caller
     * passes.
     */
    @FormUrlEncoded
    @POST("oper?")
    Call<AskMe> fetchAskMeDetail(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("oper?")
    Call<AskAlready> fetchAskAlready(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("oper?")
    Call<AskAnswer> fetchAskAnswer(@FieldMap Map<String, String> params);

    /**
     * Returns PushStatus from the wisdom bean package.
     */
    @FormUrlEncoded
    @POST("oper?")
    Call<PushStatus> fetchPushStatus(@FieldMap Map<String, String> params);

    /**
     * The only call with no parameters and no "?" path. The file name resolves against the base
     * URL, so changing the base URL also changes where the update info is read.
     */
    @GET("jigouappInfo_last.html")
    Call<VersionUpdate> fetchVersionUpdate();

    @FormUrlEncoded
    @POST("oper?")
    Call<DianjinInfoBean> fetchDianjinInfo(@FieldMap Map<String, String> params);

    /**
     * MeProfile wraps the ResultBean that App caches through setProfile.
     */
    @FormUrlEncoded
    @POST("oper?")
    Call<MeProfile> fetchMeProfile(@FieldMap Map<String,String> params);

    /**
     * Another GET on "report?", so its params travel in the URL like the other quote calls.
     */
    @GET("report?")
    Call<StockSnap> fetchStockSnap(@QueryMap Map<String,String> params);

    //修改用户信息
    @FormUrlEncoded
    @POST("oper?")
    Call<ChangeProfile> fetchChangeProfile(@FieldMap Map<String,String> params);

    @FormUrlEncoded
    @POST("oper?")
    Call<WisdomDetailDeal> fetchWisdomDetailDeal(@FieldMap Map<String,String> params);

    @FormUrlEncoded
    @POST("oper?")
    Call<WisdomDetailInfo> fetchWisdomDetailInfo(@FieldMap Map<String,String> params);

    /**
     * Returns Wisdom; fetchWisdomDetailDeal and fetchWisdomDetailInfo above use their own reply
     * types.
     */
    @FormUrlEncoded
    @POST("oper?")
    Call<Wisdom> fetchWisdom(@FieldMap Map<String,String> params);

    /**
     * The only endpoint on "simulate?", which is sent as a GET with a query map.
     */
    @GET("simulate?")
    Call<Organization> fetchOrganization(@QueryMap Map<String,String> params);
}
