/*
 * Shows one course's details above a video player area, with a paged comment list and a reply bar
 * underneath. onContextReady creates the player and requests the course detail and the first
 * comment page. Their responses fill the inflated header views and the comments list that
 * ClassCommentAdapter shares by reference. Tapping a lesson fetches its play address, starts
 * playback and collapses the top area, while touches on the comment list resize that area between
 * collapsedHeight and expandedHeight. The send button posts a new comment, or a reply when
 * selectedComment was set by tapping a comment; every request signs a fixed subset of its
 * parameters before adding encrypt, token and source.
 */
package com.telrazo.tougu.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.telrazo.ijkplayer.MainPlayer;
import com.telrazo.ijkplayer.controller.IjkPlayerController;
import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.ClassComment;
import com.telrazo.tougu.bean.ClassCommentBack;
import com.telrazo.tougu.bean.ClassCommentBean;
import com.telrazo.tougu.bean.ClassSubReply;
import com.telrazo.tougu.bean.ClassSubReplyBack;
import com.telrazo.tougu.bean.ClassVideo;
import com.telrazo.tougu.bean.Course;
import com.telrazo.tougu.bean.CourseDetail;
import com.telrazo.tougu.ui.BaseActivity;
import com.telrazo.tougu.ui.adapter.ClassCommentAdapter;
import com.telrazo.tougu.ui.adapter.ClassHeaderAdapter;
import com.telrazo.tougu.utils.AppConstants;
import com.telrazo.tougu.utils.DialogHelper;
import com.telrazo.tougu.utils.ImageLoader;
import com.telrazo.tougu.utils.KeyboardUtils;
import com.telrazo.tougu.utils.PrefsUtils;
import com.telrazo.tougu.utils.RequestSigner;
import com.telrazo.tougu.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 课程详情界面
 */
@Deprecated
public class ClassDetailTestActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Extras key whose value must be a serializable Course.ResultBean; initData reads it, and
     * initView and the request builders use course without a null check, so the launching intent
     * has to supply it.
     */
    public static final String CLASS_DETAIL_KEY = "ClassDetailActivity";

    private PullToRefreshLayout refreshLayout;  // 刷新布局
    private RecyclerView headerList; // 头部课程列表
    private RecyclerView commentList; // 评论列表
    private TextView titleView; // 课程标题
    private TextView classCountView; // 课程节数
    private TextView descView; // 课程描述
    private TextView noCommentView; // 暂无评论
    private TextView noVideoView;  // 无视频课程
    private TextView showAllView; // 显示全部课程
    private TextView sendView; // 发送评论
    private ImageView coverView; // 封面
    private EditText replyInput; // 回复输入框
    private View replyBar; // 回复条

    private ClassHeaderAdapter headerAdapter; // 课程适配器
    private ClassCommentAdapter commentAdapter; // 评论适配器

    /**
     * Assigned only when the detail reports a nonzero videonum, and it stays null otherwise.
     * videoClickListener indexes it with the header adapter's position, so it must be the same
     * list handed to headerAdapter.
     */
    private List<CourseDetail.ResultBean.VideosBean> videos; // 课程列表
    /**
     * The same list instance is given to commentAdapter, so adding here and calling notify updates
     * the screen without setting it again. Adapter rows are shifted by one for the header view,
     * which is why item notifications use position + 1.
     */
    private List<ClassCommentBean> comments = new ArrayList<>();  // 评论列表
    private CourseDetail.ResultBean courseDetail; // 课程详情
    private Course.ResultBean course; // 课程信息
    private ImageView backView; // 返回
    private ImageView shareView; // 分享
    private MainPlayer mainPlayer; // 播放功能
    private RelativeLayout mainLayout; // 主布局
    private RelativeLayout videoBox;
    private RelativeLayout topLayout; // 顶部布局
    /**
     * One-based page of comments. loadMore increments it before requesting, and onFailure
     * decrements it so the next load asks for the same page again.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * Set once after the first layout to topLayout's width, which makes the expanded top area
     * square; for example, a 1080 px wide layout gets a 1080 px height.
     */
    private float expandedHeight; // 展开高度
    private Window window;
    /**
     * Lets OrientationWatcher act on only the first qualifying sensor reading; once cleared, later
     * landscape readings no longer change orientation.
     */
    private boolean firstOrientationPending = true; // 第一次方向改变还未处理
    private ScreenOrientation orientation;

    /**
     * Height of the player area from ScreenUtils, truncated to whole pixels; setSmall,
     * collapseTopLayout and the drag clamps all return to this value.
     */
    private float collapsedHeight; // 收起高度

    /**
     * Y of the last touch reference point. Only ACTION_DOWN and the collapsed or fully expanded
     * downward branches reset it, so in the middle branches offsetY is measured from this older
     * point.
     */
    private float touchStartY; // 触摸垂直位置
    private float currentHeight; // 当前头部的高度
    /**
     * Factor turning finger travel into height change; at 1 the top area follows the finger pixel
     * for pixel, and in the collapsed state it also scales the fixed 3 px step.
     */
    private float dragScale = 1f; // 拖动比率
    private boolean scrolling = true;
    /**
     * Once true, every ACTION_MOVE in onTouch returns false without resizing. It is set by
     * collapseTopLayout after a lesson starts playing, or by an upward drag while already
     * collapsed, and nothing here sets it back to false.
     */
    private boolean collapsing = false; // 是否处于收回状态

    /**
     * Null means the next send creates a new comment. Otherwise it is the comment being replied
     * to; it is set by onCommentClick and cleared after a successful reply.
     */
    private ClassCommentBean selectedComment; // 选中的评论
    /**
     * Index in videos of the highlighted lesson, or -1 before any lesson has played successfully.
     */
    private int selectedIndex = -1; // 选中的课程索引

    @Override
    public void setupBeforeContent() {
        // Keeps the display awake while this window is visible, so playback is not interrupted by
        // screen timeout; it is set before the content view is created.
        window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_class_test;
    }

    @Override
    public void initData(Bundle data) {
        course = (Course.ResultBean) data.getSerializable(CLASS_DETAIL_KEY);
    }

    @Override
    protected void initView() {
        immersionBar.reset();
        immersionBar.statusBarView(R.id.top_view).init();

        // Computed before any view lookup, so the full-screen and drag code can rely on it even
        // before the first layout pass.
        collapsedHeight = (int) ScreenUtils.getVideoHeight(getResources());

        topLayout = findViewById(R.id.class_top);
        mainLayout = findViewById(R.id.class_main);
        coverView = findViewById(R.id.class_cover);
        replyInput = findViewById(R.id.dianjin_reply);
        replyBar = findViewById(R.id.class_reply);
        sendView = findViewById(R.id.dianjin_send);
        sendView.setOnClickListener(this);
        replyInput.addTextChangedListener(replyTextWatcher);

        videoBox = findViewById(R.id.app_video_box);
        backView = findViewById(R.id.class_back);
        shareView = findViewById(R.id.class_share);
        // The share icon starts hidden from the layout and is revealed here only when the course
        // status is 2.
        if (course.getStatus() == 2) {
            shareView.setVisibility(View.VISIBLE);
        }
        backView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        // Inflated without a parent because it becomes the comment adapter's header row, so the
        // title, description and lesson list scroll together with the comments.
        View header = LayoutInflater.from(this).inflate(R.layout.item_class_header, null);
        titleView = header.findViewById(R.id.class_header_title);
        classCountView = header.findViewById(R.id.class_header_classcnt);
        descView = header.findViewById(R.id.class_header_disc);
        noCommentView = header.findViewById(R.id.class_header_nocomment);
        noVideoView = header.findViewById(R.id.class_header_novideo);

        headerList = header.findViewById(R.id.class_header_rv);
        showAllView = header.findViewById(R.id.class_header_showall);
        showAllView.setOnClickListener(this);
        headerList.setLayoutManager(new LinearLayoutManager(context));
        headerAdapter = new ClassHeaderAdapter();
        headerAdapter.setItemClickListener(videoClickListener);
        headerList.setAdapter(headerAdapter);
        // Turns off nested scrolling so the inner lesson list does not scroll on its own inside
        // the outer comment list; the outer list carries the scroll.
        headerList.setNestedScrollingEnabled(false);

        commentList = findViewById(R.id.class_rv);
        commentList.setLayoutManager(new LinearLayoutManager(context));
        commentAdapter = new ClassCommentAdapter();
        commentAdapter.setHeaderView(header);
        commentAdapter.setComments(comments);
        commentAdapter.setOnItemClickListener(commentClickListener);
        commentList.setAdapter(commentAdapter);
        ((SimpleItemAnimator) commentList.getItemAnimator()).setSupportsChangeAnimations(false);
        // Routes the comment list's touches through onTouch, which resizes the top area before the
        // list scrolls.
        commentList.setOnTouchListener(this);

        refreshLayout = findViewById(R.id.class_refreshlayout);
        // Pull-down refresh is off and refresh() is empty; only load-more paging is used.
        refreshLayout.setCanRefresh(false);
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
            }

            @Override
            public void loadMore() {
                // Advance the page before requesting; loadComments' failure callback steps it
                // back.
                pageNo++;
                loadComments();
            }
        });
        // The width is known only after layout, so the height is applied from a global layout
        // callback. It removes itself first so it runs just once and its own setLayoutParams does
        // not retrigger it.
        topLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                topLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                expandedHeight = topLayout.getWidth();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
                params.height = (int) expandedHeight;
                topLayout.setLayoutParams(params);
                // Starting at the expanded height means onTouch's first move takes the fully
                // expanded branch.
                currentHeight = expandedHeight;
            }
        });
    }

    @Override
    protected void onContextReady(Context mContext) {

        // The player begins in portrait; OrientationWatcher is the only other code that changes
        // this field.
        orientation = ScreenOrientation.PORIN;
        mainPlayer = new MainPlayer(this, getApplication());
        mainPlayer.setIsHideTopBox(true);
        // The player must be initialised before setupFullScreenListener, which reaches into
        // mainPlayer.player.
        mainPlayer.initMainPlayer();
        setupFullScreenListener();
        // Both requests run in parallel and their callbacks may arrive in either order; each one
        // only touches its own views.
        loadCourseDetail();
        loadComments();
    }

    private void setupFullScreenListener() {
        // Full screen hides the comment list and reply bar and stretches topLayout to the screen
        // height; setSmall restores them.
        mainPlayer.player.onFullScreen(new IjkPlayerController.FullListener() {
            @Override
            public void setFull() {
                replyBar.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
                params.height = ScreenUtils.getScreenHeight(context);
                topLayout.setLayoutParams(params);
                backView.setVisibility(View.INVISIBLE);
                shareView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void setSmall() {
                replyBar.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
                // Leaving full screen always returns to collapsedHeight, not to the height the
                // drag left, and currentHeight is not updated here.
                params.height = (int) collapsedHeight;
                topLayout.setLayoutParams(params);
                backView.setVisibility(View.VISIBLE);
                shareView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 加载课程详情
     */
    private void loadCourseDetail() {
        // The dialog is dismissed in both onResponse and onFailure, so every outcome closes it.
        final ProgressDialog pd = DialogHelper.showProgressDialog(context, "");
        Map<String, String> map = new HashMap<>();
        map.put("action", "IaGetCourseDetail");
        map.put("userid", PrefsUtils.getString("uid"));
        map.put("courseid", "" + course.getId());

        // Only these three keys feed the signature; encrypt, token and source are added afterwards
        // and are therefore not part of it. The same pattern is repeated in every request below.
        String signed = RequestSigner.signWithSecret(map, new String[]{
                "action", "userid", "courseid"
        }, "YOUR_SIGN_SECRET");
        map.put("encrypt", signed);
        map.put("token", PrefsUtils.getString("access_token"));
        map.put("source", "jigou_android");

        apiHelper.getApi().fetchCourseDetail(map).enqueue(new Callback<CourseDetail>() {
            @Override
            public void onResponse(Call<CourseDetail> call, Response<CourseDetail> response) {
                pd.dismiss();
                CourseDetail detail = response.body();
                // Success is errNo == -1. Any other value shows the server message when present,
                // and falls back to the generic server error string otherwise.
                if (detail != null && -1 == detail.getErrNo()) {

                    courseDetail = detail.getResult();
                    ImageLoader.loadApproveImage(getApplicationContext(), detail.getResult().getPicurl(), coverView);
                    titleView.setText(courseDetail.getCoursename());
                    descView.setText(courseDetail.getCoursedesc());
                    int videonum = courseDetail.getVideonum();
                    // With no lessons, videos stays null and the header adapter is never given a
                    // list, so no lesson rows exist to click.
                    if (videonum == 0) {
                        noVideoView.setVisibility(View.VISIBLE);
                        classCountView.setText("暂无课程");
                    } else {
                        classCountView.setText("共" + videonum + "节");
                        videos = courseDetail.getVideos();
                        // More than three lessons shows the expand button with the total; for
                        // example, videonum 5 gives "展开全部5节课".
                        if (videonum > 3) {
                            showAllView.setVisibility(View.VISIBLE);
                            showAllView.setText("展开全部" + videonum + "节课");
                        }
                        headerAdapter.setVideos(videos);
                    }

                } else if (detail != null && !TextUtils.isEmpty(detail.getErrMsg())) {
                    Toast.makeText(context, detail.getErrMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<CourseDetail> call, Throwable t) {
                pd.dismiss();
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 加载评论回复
     */
    private void loadCommentReplies(final ClassCommentBean bean, final int position) {
        // Fetches the full reply list for one comment; position is the comment's index in
        // comments, not its adapter row.
        Map<String, String> map = new HashMap<>();
        map.put("action", "IaGetCourseCommentReplies");
        map.put("courseid", "" + bean.getCourseid());
        map.put("comment_id", "" + bean.getId());
        map.put("userid", PrefsUtils.getString("uid"));

        String signed = RequestSigner.signWithSecret(map, new String[]{
                "action", "courseid", "comment_id", "userid"
        }, "YOUR_SIGN_SECRET");
        map.put("encrypt", signed);
        map.put("token", PrefsUtils.getString("access_token"));
        map.put("source", "jigou_android");

        apiHelper.getApi().fetchClassSubReply(map).enqueue(new Callback<ClassSubReply>() {
            @Override
            public void onResponse(Call<ClassSubReply> call, Response<ClassSubReply> response) {
                ClassSubReply reply = response.body();
                if (reply != null && -1 == reply.getErrNo() && reply.getResult() != null) {

                    // Storing the replies and setting hasOpened means onMoreRepliesClick will
                    // later just toggle the row instead of refetching.
                    bean.setResultBean(reply.getResult());
                    bean.setHasOpened(true);
                    // Adapter row 0 is the header, so comment index 0 is row 1.
                    commentAdapter.notifyItemChanged(position + 1);
                } else if (reply != null && !TextUtils.isEmpty(reply.getErrMsg())) {
                    Toast.makeText(context, reply.getErrMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ClassSubReply> call, Throwable t) {
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 加载评论
     */
    private void loadComments() {
        // Requests one page of pageSize (20) comments for pageNo and appends the result to
        // comments.
        Map<String, String> map = new HashMap<>();
        map.put("action", "IaGetCourseComment");
        map.put("userid", PrefsUtils.getString("uid"));
        map.put("courseid", "" + course.getId());
        map.put("pageno", "" + pageNo);
        map.put("pagesize", "" + pageSize);
        String signed = RequestSigner.signWithSecret(map, new String[]{
                "action", "userid", "courseid", "pageno", "pagesize"
        }, "YOUR_SIGN_SECRET");
        map.put("encrypt", signed);
        map.put("token", PrefsUtils.getString("access_token"));
        map.put("source", "jigou_android");

        apiHelper.getApi().fetchClassComment(map).enqueue(new Callback<ClassComment>() {
            @Override
            public void onResponse(Call<ClassComment> call, Response<ClassComment> response) {
                ClassComment comment = response.body();
                if (comment != null && -1 == comment.getErrNo()) {
                    List<ClassCommentBean> resultList = comment.getResult();
                    // An empty page shows the no-comment label only on page 1. On later pages
                    // nothing changes and pageNo stays advanced, so the next load-more asks for
                    // the following page.
                    if (resultList == null || resultList.size() == 0) {
                        if (pageNo == 1) {
                            noCommentView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        noCommentView.setVisibility(View.GONE);
                        comments.addAll(resultList);
                        commentAdapter.notifyDataSetChanged();
                    }
                }
                // Runs for both successful and error bodies, so the load-more spinner always
                // stops.
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onFailure(Call<ClassComment> call, Throwable t) {
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                // 页码退回，下次加载重新请求这一页
                pageNo--;
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * 发表评论
     */
    private void postComment() {
        // The send button is visible only when the trimmed input is non-empty, per
        // replyTextWatcher, so this content normally has text.
        String content = replyInput.getText().toString().trim();
        Map<String, String> map = new HashMap<>();
        map.put("action", "IaPostCourseComment");
        map.put("courseid", "" + course.getId());
        map.put("content", content);
        map.put("userid", PrefsUtils.getString("uid"));
        // The username sent is the detail's teacher name; it is empty while loadCourseDetail has
        // not succeeded.
        map.put("username", courseDetail == null ? "" : courseDetail.getTeachername());
        String signed = RequestSigner.signWithSecret(map, new String[]{
                "action", "courseid", "content", "userid", "username"
        }, "YOUR_SIGN_SECRET");
        map.put("encrypt", signed);
        map.put("source", "jigou_android");
        map.put("token", PrefsUtils.getString("access_token"));
        apiHelper.getApi().fetchClassCommentBack(map).enqueue(new Callback<ClassCommentBack>() {
            @Override
            public void onResponse(Call<ClassCommentBack> call, Response<ClassCommentBack> response) {
                ClassCommentBack comment = response.body();
                if (comment != null && -1 == comment.getErrNo()) {
                    if (comment.getResult() != null) {
                        if (noCommentView.isShown()) {
                            noCommentView.setVisibility(View.GONE);
                        }
                        // A new comment goes to the top of the list, ahead of the paged results
                        // already loaded.
                        comments.add(0, comment.getResult());
                        commentAdapter.notifyDataSetChanged();
                        replyInput.setText("");
                        KeyboardUtils.hideKeyboard(replyInput, context);
                    } else {
                        // A success code with a null result is reported to the user as posting too
                        // often.
                        Toast.makeText(context, "评论太频繁，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } else if (comment != null && !TextUtils.isEmpty(comment.getErrMsg())) {
                    Toast.makeText(context, comment.getErrMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ClassCommentBack> call, Throwable t) {
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 发表评论回复
     */
    private void postReply() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "IaPostCourseCommentReply");
        map.put("courseid", "" + course.getId());
        map.put("content", replyInput.getText().toString().trim());
        // Precondition: selectedComment is non-null, which widgetClick guarantees by calling this
        // only in that case.
        map.put("comment_id", "" + selectedComment.getId());
        map.put("userid", PrefsUtils.getString("uid"));
        map.put("username", courseDetail == null ? "" : courseDetail.getTeachername());

        String signed = RequestSigner.signWithSecret(map, new String[]{
                "action", "courseid", "content", "comment_id", "userid", "username"
        }, "YOUR_SIGN_SECRET");
        map.put("encrypt", signed);
        map.put("token", PrefsUtils.getString("access_token"));
        map.put("source", "jigou_android");

        apiHelper.getApi().fetchClassSubReplyBack(map).enqueue(new Callback<ClassSubReplyBack>() {
            @Override
            public void onResponse(Call<ClassSubReplyBack> call, Response<ClassSubReplyBack> response) {
                ClassSubReplyBack reply = response.body();
                if (reply != null && -1 == reply.getErrNo()) {
                    if (reply.getResult() != null && reply.getResult().size() > 0) {
                        // Takes the last element of the returned list and inserts it at the front
                        // of the comment's existing reply list, so that list must already exist on
                        // the bean.
                        selectedComment.getResultBean().add(0, reply.getResult().get(reply.getResult().size() - 1));
                        replyInput.setText("");
                        KeyboardUtils.hideKeyboard(replyInput, context);
                        // 回复条数
                        selectedComment.setReply_count(selectedComment.getReply_count() + 1);
                        commentAdapter.notifyDataSetChanged();
                        // 回复完成，下次发送为评论
                        selectedComment = null;
                        replyInput.setHint("写评论...");
                    } else {
                        Toast.makeText(context, "发布回复失败", Toast.LENGTH_SHORT).show();
                    }
                } else if (reply != null && !TextUtils.isEmpty(reply.getErrMsg())) {
                    Toast.makeText(context, reply.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ClassSubReplyBack> call, Throwable t) {
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        // Dispatches the clicks for back, share, show-all and send, which were registered in
        // initView.
        switch (v.getId()) {
            // 返回
            case R.id.class_back:
                finish();
                break;
            // 分享
            case R.id.class_share:
                if (course != null) {
                    // The shared link is the course base address followed by the course id; for
                    // example, id 42 is appended as "42".
                    String url = AppConstants.COURSE_BASE_URL + course.getId();
                    final UMWeb web = new UMWeb(url);
                    web.setTitle(course.getCoursename());
                    UMImage logo = new UMImage(context, R.mipmap.share_logo);
                    web.setThumb(logo);
                    // The description is added only when the detail has loaded and carries an
                    // intro; otherwise the card has just a title and thumbnail.
                    if (courseDetail != null && !TextUtils.isEmpty(courseDetail.getCourseintro())) {
                        web.setDescription(courseDetail.getCourseintro());
                    }

                    // Dialog indexes 0, 1 and 2 choose the three share platforms; any other index
                    // does nothing.
                    new DialogHelper(context).showShareDialog(new DialogHelper.OnShareListener() {
                        @Override
                        public void onShare(int index) {
                            switch (index) {
                                case 0:
                                    new ShareAction(ClassDetailTestActivity.this)
                                            .setPlatform(SHARE_MEDIA.SINA)
                                            .withMedia(web)
                                            .setCallback(shareCallback)
                                            .share();
                                    break;
                                case 1:
                                    new ShareAction(ClassDetailTestActivity.this)
                                            .setPlatform(SHARE_MEDIA.WEIXIN)
                                            .withMedia(web)
                                            .setCallback(shareCallback)
                                            .share();
                                    break;
                                case 2:
                                    new ShareAction(ClassDetailTestActivity.this)
                                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                            .withMedia(web)
                                            .setCallback(shareCallback)
                                            .share();
                                    break;
                            }
                        }
                    }, false);
                }
                break;
            // 显示所有课程
            case R.id.class_header_showall:
                // Tells the lesson adapter to show every lesson, and hides the button so it cannot
                // be pressed twice.
                headerAdapter.setExpanded(true);
                showAllView.setVisibility(View.GONE);
                break;
            // 发送评论
            case R.id.dianjin_send:
                // Posting requires the stored status "accepted". A null selectedComment sends a
                // new comment; otherwise the text goes out as a reply. selectedComment is set by
                // tapping a comment and cleared once the reply to it is sent.
                if (!"accepted".equals(PrefsUtils.getString("status"))) {
                    // A stored status other than "accepted", including an empty one, blocks both
                    // comments and replies.
                    Toast.makeText(context, getString(R.string.status_pending), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (selectedComment == null) {
                    postComment();
                } else {
                    postReply();
                }
                break;
        }
    }

    // 课程监听
    ClassHeaderAdapter.OnItemClickListener videoClickListener = new ClassHeaderAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(final int position) {

            // position indexes videos directly, since the lesson list has no header row.
            final CourseDetail.ResultBean.VideosBean videosBean = videos.get(position);
            long videoid = videosBean.getVideoid();

            Map<String, String> map = new HashMap<>();
            map.put("action", "IaCourseUrl");
            map.put("userid", PrefsUtils.getString("uid"));
            map.put("videoid", String.valueOf(videoid));
            map.put("courseid", String.valueOf(course.getId()));
            // encrypt加密
            String signed = RequestSigner.signWithSecret(map, new String[]{
                    "action", "userid", "videoid", "courseid"
            }, "YOUR_SIGN_SECRET");
            map.put("encrypt", signed);
            map.put("token", PrefsUtils.getString("access_token"));
            map.put("source", "jigou_android");

            apiHelper.getApi().fetchClassVideo(map).enqueue(new Callback<ClassVideo>() {
                @Override
                public void onResponse(Call<ClassVideo> call, Response<ClassVideo> response) {
                    if (response.isSuccessful()) {
                        ClassVideo video = response.body();
                        if (video != null && -1 == video.getErrNo()) {

                            // Clears the old highlight only after a successful fetch, so a failed
                            // request leaves the previous lesson marked.
                            if (selectedIndex != -1) {
                                videos.get(selectedIndex).setSelected(false);
                            }
                            if (coverView.isShown()) {
                                coverView.setVisibility(View.INVISIBLE);
                            }
                            if (!videoBox.isShown()) {
                                videoBox.setVisibility(View.VISIBLE);
                            }
                            videosBean.setSelected(true);
                            selectedIndex = position;
                            headerAdapter.notifyDataSetChanged();
                            // Playback starts with the returned address and the lesson name, after
                            // the cover is hidden and the video box is shown.
                            mainPlayer.toPlay(video.getResult(), videosBean.getVideoname());
                            // Also sets collapsing, which stops drag resizing for the rest of this
                            // screen's life.
                            collapseTopLayout();

                        } else if (video != null && !TextUtils.isEmpty(video.getErrMsg())) {
                            Toast.makeText(context, video.getErrMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ClassVideo> call, Throwable t) {
                    Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    // 评论监听
    ClassCommentAdapter.CommentActionListener commentClickListener = new ClassCommentAdapter.CommentActionListener() {

        @Override
        public void onCommentClick(int position) {
            // Here position indexes comments directly, with no header offset, unlike the
            // notifyItemChanged calls.
            selectedComment = comments.get(position);
            // The hint names the author of the comment being answered, showing the user that the
            // next send is a reply.
            replyInput.setHint("回复给" + selectedComment.getMvms_mobile_app_user().getUsername());
            KeyboardUtils.showKeyboard(replyInput, context);
        }

        @Override
        public void onCommentLongClick(int position) {

        }

        @Override
        public void onSubReplyClick(int commentIndex, int replyIndex) {

        }

        @Override
        public void onMoreRepliesClick(int position) {
            ClassCommentBean commentBean = comments.get(position);
            // An open comment is simply closed. A closed one is opened, and its replies are
            // fetched only the first time; later toggles just redraw the row.
            if (commentBean.isOpen()) {
                commentBean.setOpen(false);
                commentAdapter.notifyItemChanged(position + 1);
            } else {
                // 是否已经加载过回复数据
                commentBean.setOpen(true);
                if (!commentBean.isHasOpened()) {
                    loadCommentReplies(commentBean, position);
                } else {
                    commentAdapter.notifyItemChanged(position + 1);
                }
            }
        }
    };

    private UMShareListener shareCallback = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Only success and error are reported to the user; start and cancel are silent.
            Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(context, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    /**
     * 底部回复栏监听输入
     */
    TextWatcher replyTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Whitespace-only input counts as empty and hides the send button.
            if (s.toString().trim().length() > 0) {
                sendView.setVisibility(View.VISIBLE);
            } else {
                sendView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Moves the top area's height with the finger and returns true when it consumes the move.
        // For example, with collapsedHeight 600 and expandedHeight 1080, an upward move of 100 px
        // from fully expanded sets 980 and consumes the event. In the middle band an upward move
        // is applied but returned as false, so the list scrolls as well.
        ViewGroup.LayoutParams layoutParams = topLayout.getLayoutParams();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float offsetY = event.getY() - touchStartY;
                if (collapsing) {
                    scrolling = false;
                    return false;
                } else if (currentHeight <= collapsedHeight) { // 已收起
                    if (offsetY > 0) { // 手指向下移动时逐步展开
                        touchStartY = event.getY();
                        // Each downward move adds dragScale * 3, so 3 px, whatever the finger
                        // distance. That lifts the height to 603, so the next move falls into the
                        // middle branch.
                        currentHeight += dragScale * 3f;
                        layoutParams.height = (int) currentHeight;
                        topLayout.setLayoutParams(layoutParams);
                        scrolling = true;
                        return true;
                    } else {
                        collapsing = true;
                        scrolling = false;
                        return false; // 不消耗事件，交由列表处理
                    }
                } else if (currentHeight > collapsedHeight && currentHeight < expandedHeight) { // 介于收起与展开之间
                    if (offsetY > 0) {
                        // Because touchStartY is not reset here, offsetY is the total travel since
                        // the reference point, and each move adds the whole amount again. For
                        // example, moves of +10 and then +20 from 700 give 710 and then 730,
                        // clamped at expandedHeight.
                        float navH = currentHeight + offsetY * dragScale;
                        if (navH > expandedHeight) {
                            navH = expandedHeight;
                        }
                        currentHeight = navH;
                        layoutParams.height = (int) currentHeight;
                        topLayout.setLayoutParams(layoutParams);
                        scrolling = true;
                        return true;
                    } else {
                        // The same accumulated offset, shrinking the height and clamped to
                        // collapsedHeight.
                        float navH = currentHeight + offsetY * dragScale;
                        if (navH < collapsedHeight) {
                            navH = collapsedHeight;
                        }
                        currentHeight = navH;
                        layoutParams.height = (int) currentHeight;
                        topLayout.setLayoutParams(layoutParams);
                        scrolling = true;
                        return false;
                    }
                } else { // 已完全展开
                    // Already at full height: a downward move only moves the reference point, and
                    // the event goes to the list.
                    if (offsetY > 0) { // 无法再展开，只记录位置
                        touchStartY = event.getY();
                        scrolling = true;
                        return false;
                    } else {
                        float navH = currentHeight + offsetY * dragScale;
                        if (navH < collapsedHeight) {
                            navH = collapsedHeight;
                        }
                        currentHeight = navH;
                        layoutParams.height = (int) currentHeight;
                        topLayout.setLayoutParams(layoutParams);
                        scrolling = true;
                        return true;
                    }
                }
            // Release does nothing, so the top area stays at whatever height the last move left.
            case MotionEvent.ACTION_UP:
                break;
        }
        return false;
    }

    /**
     * Snaps straight to the collapsed height if the area is taller, and always sets collapsing,
     * even when the height already matched.
     */
    private void collapseTopLayout() {
        collapsing = true;
        if (currentHeight > collapsedHeight) {
            ViewGroup.LayoutParams navParams = topLayout.getLayoutParams();
            currentHeight = collapsedHeight;
            navParams.height = (int) currentHeight;
            topLayout.setLayoutParams(navParams);
        }
    }


    // 屏幕方向枚举
    public enum ScreenOrientation {
        /**
         * LANDIN marks landscape, PORIN portrait, and TURNPOR a return to portrait after
         * landscape.
         */
        LANDIN,// 横屏
        PORIN, // 竖屏
        TURNPOR; // 由横屏转回竖屏
    }


    /**
     * 方向传感器监听
     */
    private class OrientationWatcher extends OrientationEventListener {

        public OrientationWatcher(Context context) {
            super(context);
        }

        /**
         * degrees is the sensor angle from 0 to 359. Readings of 81–99 or 261–279 count as
         * landscape; 0–9 and 351–359 count as portrait; every other reading, including 171–189, is
         * ignored.
         */
        @Override
        public void onOrientationChanged(int degrees) {

            if (degrees != ORIENTATION_UNKNOWN) {// 能识别方向时
                if (degrees >= 10 && degrees <= 350) {

                    if (degrees < 100 && degrees > 80) {
                        // Only the first landscape reading records LANDIN, because
                        // firstOrientationPending is then cleared.
                        if (firstOrientationPending) {
                            orientation = ScreenOrientation.LANDIN;
                            firstOrientationPending = false;
                        }
                    } else if ((!(degrees < 190 && degrees > 170))) {
                        if (degrees < 280 && degrees > 260) {
                            if (firstOrientationPending) {
                                orientation = ScreenOrientation.LANDIN;
                                firstOrientationPending = false;
                            }
                        }
                    }

                } else {
                    if (firstOrientationPending) {
                        // A portrait reading hands orientation back to the sensor, and after a
                        // landscape phase it marks the turn back with TURNPOR.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        firstOrientationPending = false;
                    }
                    if (orientation == ScreenOrientation.LANDIN) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        orientation = ScreenOrientation.TURNPOR;
                    }
                }
            }
        }
    }


    @Override
    public void onBackPressed() {

        // The player gets the back press first, for example to leave full screen; the activity
        // closes only if there is no player or it did not consume the press.
        if (mainPlayer.player == null || !mainPlayer.player.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mainPlayer is created in onContextReady, so lifecycle calls that arrive before it exists
        // are skipped.
        if (mainPlayer != null) {
            mainPlayer.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mainPlayer != null) {
            mainPlayer.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mainPlayer != null) {
            mainPlayer.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes rotation changes to the player so it can adapt its own layout.
        if (mainPlayer != null) {
            mainPlayer.onConfigurationChanged(newConfig);
        }
    }
}
