/*
 * Shows one course: a top area that holds the cover image or the video player, a header with the
 * course text and its video list, and a paged list of comments with replies. onContextReady
 * creates the player and then requests the course detail and the first comment page. Picking a
 * video fetches its play address and starts the player. Every server call builds a parameter map,
 * signs a fixed key order with RequestSigner, appends token and source after signing, and treats
 * errNo -1 as success. The callbacks share the comments list, page, the top-area heights and
 * selectedComment, which decides whether a send posts a comment or a reply.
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
import com.umeng.socialize.UMShareAPI;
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

public class ClassDetailActivity extends BaseActivity {

    /**
     * Also the bundle key under which initData reads the course.
     */
    public static final String TAG = "ClassDetailActivity";
    private ImageView coverImage;
    private RelativeLayout topView;
    private RelativeLayout videoBox;
    private View replyView;
    private RecyclerView commentRecyclerView;
    private PullToRefreshLayout refreshLayout;
    private ImageView shareButton;
    private ClassCommentAdapter commentAdapter;
    /**
     * The adapter gets this same instance in initView, and the callbacks add to it and then
     * notify. Replacing the list would leave the adapter showing the old one.
     */
    private List<ClassCommentBean> comments = new ArrayList<>();
    /**
     * Page numbers start at 1. Each load-more raises this before the request, and a failed request
     * lowers it again.
     */
    private int page = 1;
    private int pageSize = 20;
    private RecyclerView headerRecyclerView;
    private ClassHeaderAdapter headerAdapter;
    private TextView titleText, classCountText, descText, showAllText, noCommentText, noVideoText,
            sendButton;
    /**
     * Read and cleared only by OrientationWatcher. It stays true until the first reading that is
     * near upright or near landscape.
     */
    private boolean orientationPending = true;
    /**
     * Starts as PORIN in onContextReady.
     */
    private OrientationState orientationState;
    private EditText replyInput;
    /**
     * The top area's tallest height in pixels, set after the first layout to the view's width.
     */
    private float maxHeight;
    /**
     * The collapsed height in pixels, taken from ScreenUtils.getVideoHeight.
     */
    private float minHeight;
    private float touchStartY;
    /**
     * Multiplies every drag step. At 1, a finger move of N pixels changes the height by N pixels.
     */
    private float dragScale = 1;
    /**
     * The top area's current height. The layout listener, collapseHeader and the touch listener
     * update it, and the full-screen listener does not.
     */
    private float currentHeight;
    private boolean touchIntercept = true;
    /**
     * Once true it stays true in this class, and the touch listener then stops resizing the top
     * area.
     */
    private boolean collapsed = false; // 顶部是否已收起
    /**
     * Null until the course detail request succeeds. The comment, reply and share paths check for
     * null before reading it.
     */
    private CourseDetail.ResultBean detail;
    /**
     * Null means the send button posts a new comment. A comment tap sets it, and a successful
     * reply clears it.
     */
    private ClassCommentBean selectedComment;
    /**
     * Assigned only when the detail reports at least one video. videoClickListener indexes it by
     * the header adapter's position, so both must list the same videos in the same order.
     */
    private List<CourseDetail.ResultBean.VideosBean> videos;
    private MainPlayer player;
    private Course.ResultBean course;
    /**
     * -1 means no video has been picked yet. Otherwise it is the index whose selected flag must be
     * cleared before another video is marked.
     */
    private int selectedVideoIndex = -1;
    private ImageView backButton;
    private Window window;

    @Override
    public void setupBeforeContent() {
        // Keeps the screen on while this window is shown.
        window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_class_detail;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The bundle must carry the course under TAG. initView and every request read course
        // fields, so a missing entry leaves course null.
        course = (Course.ResultBean) savedInstanceState.getSerializable(TAG);
    }

    @Override
    protected void initView() {
        // Locks the activity to portrait. Full screen is drawn by resizing topView in
        // setupFullScreenListener, not by rotating the activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        immersionBar.reset();
        immersionBar.statusBarView(R.id.top_view).keyboardEnable(true).init();
        topView = findViewById(R.id.class_top);
        coverImage = findViewById(R.id.class_cover);
        replyInput = findViewById(R.id.dianjin_reply);
        replyView = findViewById(R.id.class_reply);
        sendButton = findViewById(R.id.dianjin_send);
        sendButton.setOnClickListener(this);
        replyInput.addTextChangedListener(inputWatcher);
        videoBox = findViewById(R.id.app_video_box);
        backButton = findViewById(R.id.class_back);
        shareButton = findViewById(R.id.class_share);
        // Sharing is offered only for status 2. setSmall repeats this check when it leaves full
        // screen.
        if (course.getStatus() == 2) {
            shareButton.setVisibility(View.VISIBLE);
        }
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        View view = LayoutInflater.from(this).inflate(R.layout.item_class_header, null);
        // Inflated without a parent, the header is given the width of the comment list it heads.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleText = view.findViewById(R.id.class_header_title);
        classCountText = view.findViewById(R.id.class_header_classcnt);
        descText = view.findViewById(R.id.class_header_disc);
        noCommentText = view.findViewById(R.id.class_header_nocomment);
        noVideoText = view.findViewById(R.id.class_header_novideo);
        headerRecyclerView = view.findViewById(R.id.class_header_rv);
        showAllText = view.findViewById(R.id.class_header_showall);
        showAllText.setOnClickListener(this);
        // Nested scrolling is off so that the video list moves with the outer comment list instead
        // of scrolling on its own.
        headerRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        headerAdapter = new ClassHeaderAdapter();
        headerAdapter.setItemClickListener(videoClickListener);
        headerRecyclerView.setAdapter(headerAdapter);
        headerRecyclerView.setNestedScrollingEnabled(false);

        //评论
        commentRecyclerView = findViewById(R.id.class_rv);
        commentRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        commentRecyclerView.setOnTouchListener(touchListener);
        commentAdapter = new ClassCommentAdapter();
        // The header takes adapter position 0. Because of this, the comment at list index i sits
        // at adapter position i + 1, which is why the notifyItemChanged calls add 1.
        commentAdapter.setHeaderView(view);
        commentAdapter.setComments(comments);
        commentAdapter.setOnItemClickListener(commentClickListener);
        commentRecyclerView.setAdapter(commentAdapter);
        ((SimpleItemAnimator) commentRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        refreshLayout = findViewById(R.id.class_refreshlayout);
        // Pull-down refresh is off, so the empty refresh() below is never needed. Only load-more
        // fetches further pages.
        refreshLayout.setCanRefresh(false);
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
            }

            @Override
            public void loadMore() {
                // The page is raised before the load, and the failure paths in loadComments undo
                // it.
                page++;
                loadComments();
            }
        });
        // Runs once, after the first layout, when topView's width is known. It makes the top area
        // square: for a width of 1080 px, maxHeight and the height become 1080.
        topView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first, because setLayoutParams below causes another layout that would
                // otherwise run this again.
                topView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                maxHeight = topView.getWidth();
                minHeight = (int) (ScreenUtils.getVideoHeight(getResources()));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topView.getLayoutParams();
                layoutParams.height = (int) maxHeight;
                topView.setLayoutParams(layoutParams);
                currentHeight = maxHeight;
            }
        });
    }

    /**
     * Called after a video starts. It marks the top area collapsed and shrinks it to minHeight,
     * but only if it is taller than that. Already at or below minHeight, only the flag changes.
     */
    private void collapseHeader() {
        collapsed = true;
        if (currentHeight > minHeight) {
            ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
            currentHeight = minHeight;
            layoutParams.height = (int) currentHeight;
            topView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Fetches the play address of the tapped video. On success, it moves the selected mark to this
     * video, swaps the cover image for the video box, starts the player and collapses the top
     * area. The progress dialog is dismissed on every outcome unless the activity is gone.
     */
    ClassHeaderAdapter.OnItemClickListener videoClickListener = new ClassHeaderAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(final int position) {
            final ProgressDialog progressDialog = DialogHelper
                    .showProgressDialog(context, "获取课程地址中...");
            final CourseDetail.ResultBean.VideosBean videosBean = videos.get(position);
            long videoid = videosBean.getVideoid();
            Map<String, String> params = new HashMap<>();
            params.put("action", "IaCourseUrl");
            params.put("userid", PrefsUtils.getString("uid"));
            params.put("videoid", String.valueOf(videoid));
            params.put("courseid", String.valueOf(course.getId()));
            // The signature covers only these keys, in this order. encrypt, token and source are
            // added after signing and are not part of it.
            String[] sortedKeys = new String[]{"action", "userid", "videoid", "courseid"};
            String encrypt = RequestSigner.signWithSecret(params, sortedKeys, "YOUR_SIGN_SECRET");
            params.put("encrypt", encrypt);
            params.put("token", PrefsUtils.getString("access_token"));
            params.put("source", "jigou_android");
            apiHelper.getApi().fetchClassVideo(params).enqueue(new Callback<ClassVideo>() {
                @Override
                public void onResponse(Call<ClassVideo> call, Response<ClassVideo> response) {
                    // Callbacks can arrive after the activity has finished. This check keeps them
                    // away from its dialog and views.
                    if (!isDestroyed()) {
                        progressDialog.dismiss();
                        if (response.isSuccessful()) {
                            ClassVideo body = response.body();
                            if (body != null && -1 == body.getErrNo()) {
                                // Clears the old selection before marking the new one, so that at
                                // most one video shows as selected.
                                if (selectedVideoIndex != -1) {
                                    CourseDetail.ResultBean.VideosBean selectedVideo = videos.get(selectedVideoIndex);
                                    selectedVideo.setSelected(false);
                                }
                                if (coverImage.isShown())
                                    coverImage.setVisibility(View.INVISIBLE);
                                if (!videoBox.isShown())
                                    videoBox.setVisibility(View.VISIBLE);

                                videosBean.setSelected(true);
                                selectedVideoIndex = position;
                                headerAdapter.notifyDataSetChanged();
                                // body.getResult() is passed to the player as the play address,
                                // along with the video name for display.
                                player.toPlay(body.getResult(), videosBean.getVideoname());
                                collapseHeader();
                            } else if (body != null && !TextUtils.isEmpty(body.getErrMsg())) {
                                Toast.makeText(context, body.getErrMsg(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }

                    }
                }

                @Override
                public void onFailure(Call<ClassVideo> call, Throwable t) {
                    if (!isDestroyed()) {
                        progressDialog.dismiss();
                        Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };

    @Override
    protected void onContextReady(Context context) {
        // The player must exist before setupFullScreenListener, which registers on player.player.
        // The detail and comment requests then run at the same time, and either may finish first.
        orientationState = OrientationState.PORIN;
        player = new MainPlayer(this, getApplication());
        player.setIsHideTopBox(true);
        player.initMainPlayer();
        setupFullScreenListener();
        loadCourseDetail();
        loadComments();
    }

    private void setupFullScreenListener() {
        // The player calls setFull and setSmall when it enters and leaves full screen.
        player.player.onFullScreen(new IjkPlayerController.FullListener() {
            @Override
            public void setFull() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topView.getLayoutParams();
                // Full screen gives the top area the whole screen height and hides the reply bar,
                // the list and both buttons.
                layoutParams.height = ScreenUtils.getScreenHeight(context);
                topView.setLayoutParams(layoutParams);
                replyView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                backButton.setVisibility(View.INVISIBLE);
                shareButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void setSmall() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topView.getLayoutParams();
                // Leaving full screen returns the top area to minHeight, whatever its height was
                // before. currentHeight is not changed here.
                layoutParams.height = (int) (minHeight);
                topView.setLayoutParams(layoutParams);
                replyView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                if (course.getStatus() == 2)
                    shareButton.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Fills the header from the course detail: cover, title, description, video count and video
     * list. A count of 0 shows the no-video label and leaves videos null. More than 3 videos shows
     * the show-all link; for example, 5 gives "展开全部5节课".
     */
    private void loadCourseDetail() {
        final ProgressDialog progressDialog = DialogHelper.showProgressDialog(context, "");
        Map<String, String> params = new HashMap<>();
        params.put("action", "IaGetCourseDetail");
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("courseid", "" + course.getId());
        String[] sortedKeys = new String[]{"action", "userid", "courseid"};
        String encrypt = RequestSigner.signWithSecret(params, sortedKeys, "YOUR_SIGN_SECRET");
        params.put("encrypt", encrypt);
        params.put("token", PrefsUtils.getString("access_token"));
        params.put("source", "jigou_android");

        apiHelper.getApi().fetchCourseDetail(params).enqueue(new Callback<CourseDetail>() {
            @Override
            public void onResponse(Call<CourseDetail> call, Response<CourseDetail> response) {
                if (!isDestroyed()) {
                    progressDialog.dismiss();
                    // HTTP status is not checked separately here. A non-2xx reply gives a null
                    // body and falls through to the server-error toast.
                    CourseDetail body = response.body();
                    if (body != null && -1 == body.getErrNo()) {
                        detail = body.getResult();
                        ImageLoader.loadPublishImage(getApplicationContext(), body.getResult().getPicurl(), coverImage);
                        titleText.setText(detail.getCoursename());
                        descText.setText(detail.getCoursedesc());
                        int videonum = detail.getVideonum();
                        if (videonum == 0) {// 没有课程
                            noVideoText.setVisibility(View.VISIBLE);
                            classCountText.setText("暂无课程");
                        } else {
                            classCountText.setText("共" + videonum + "节");
                            // Stored before being handed to the header adapter, because
                            // videoClickListener reads this field.
                            videos = detail.getVideos();
                            if (videonum > 3) {
                                // The link's click calls headerAdapter.setExpanded(true) in
                                // widgetClick.
                                showAllText.setVisibility(View.VISIBLE);
                                showAllText.setText("展开全部" + videonum + "节课");
                            }
                            headerAdapter.setVideos(videos);
                        }
                    } else if (body != null && !TextUtils.isEmpty(body.getErrMsg())) {
                        Toast.makeText(context, body.getErrMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<CourseDetail> call, Throwable t) {
                if (!isDestroyed()) {
                    progressDialog.dismiss();
                    Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * Tapping a comment makes it the reply target. selectedComment is cleared once the reply is
     * sent, so the send after it posts a comment again.
     */
    ClassCommentAdapter.CommentActionListener commentClickListener = new ClassCommentAdapter.CommentActionListener() {
        @Override
        public void onCommentClick(int position) {
            // Position is a list index from the adapter, so it is used directly on comments
            // without the header offset.
            selectedComment = comments.get(position);
            replyInput.setHint("回复给" + selectedComment.getMvms_mobile_app_user().getUsername());
            KeyboardUtils.showKeyboard(replyInput, context);
        }

        @Override
        public void onCommentLongClick(int position) {

        }

        @Override
        public void onMoreRepliesClick(int position) {
            // Toggles a comment's replies. The first opening fetches them from the server. Later
            // openings and every closing only rebind the row at position + 1, the header offset.
            ClassCommentBean classCommentBean = comments.get(position);
            if (classCommentBean.isOpen()) {
                classCommentBean.setOpen(false);
                commentAdapter.notifyItemChanged(position + 1);
            } else {
                classCommentBean.setOpen(true);
                // hasOpened is set only after a successful fetch, so a failed fetch is tried again
                // on a later opening.
                if (!classCommentBean.isHasOpened()) {
                    loadSubReplies(classCommentBean, position);
                } else {
                    commentAdapter.notifyItemChanged(position + 1);
                }

            }
        }

        @Override
        public void onSubReplyClick(int position, int pos) {

        }


    };

    /**
     * Fetches all replies of one comment and stores them on the bean. open was already set to true
     * by the caller. If the fetch fails, open stays true and hasOpened stays false, so the next
     * tap closes the row and the tap after that fetches again.
     */
    private void loadSubReplies(final ClassCommentBean classCommentBean, final int position) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "IaGetCourseCommentReplies");
        params.put("courseid", "" + classCommentBean.getCourseid());
        params.put("comment_id", "" + classCommentBean.getId());
        params.put("userid", PrefsUtils.getString("uid"));
        String[] sortedKeys = new String[]{"action", "courseid", "comment_id", "userid"};
        String encrypt = RequestSigner.signWithSecret(params, sortedKeys, "YOUR_SIGN_SECRET");
        params.put("encrypt", encrypt);
        params.put("token", PrefsUtils.getString("access_token"));
        params.put("source", "jigou_android");
        apiHelper.getApi().fetchClassSubReply(params).enqueue(new Callback<ClassSubReply>() {
            @Override
            public void onResponse(Call<ClassSubReply> call, Response<ClassSubReply> response) {
                if (!isDestroyed()) {
                    ClassSubReply body = response.body();
                    if (body != null && -1 == body.getErrNo()
                            && body.getResult() != null) {
                        // Both flags are set before the rebind, so the adapter draws the row
                        // already expanded.
                        classCommentBean.setResultBean(body.getResult());
                        classCommentBean.setHasOpened(true);
                        commentAdapter.notifyItemChanged(position + 1);
                    } else if (body != null && !TextUtils.isEmpty(body.getErrMsg())) {
                        Toast.makeText(context, body.getErrMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ClassSubReply> call, Throwable t) {
                if (!isDestroyed()) {
                    Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * Requests page number page, of pageSize comments, and appends the results to comments. Both
     * outcomes call finishLoadMore so the load-more footer stops.
     */
    private void loadComments() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "IaGetCourseComment");
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("courseid", String.valueOf(course.getId()));
        params.put("pageno", String.valueOf(page));
        params.put("pagesize", String.valueOf(pageSize));
        String[] sortedKeys = new String[]{"action", "userid", "courseid", "pageno", "pagesize"};
        String encrypt = RequestSigner.signWithSecret(params, sortedKeys, "YOUR_SIGN_SECRET");
        params.put("encrypt", encrypt);
        params.put("token", PrefsUtils.getString("access_token"));
        params.put("source", "jigou_android");
        apiHelper.getApi().fetchClassComment(params).enqueue(new Callback<ClassComment>() {
            @Override
            public void onResponse(Call<ClassComment> call, Response<ClassComment> response) {
                if (!isDestroyed()) {
                    ClassComment body = response.body();
                    if (body != null && -1 == body.getErrNo()) {
                        List<ClassCommentBean> result = body.getResult();
                        // An empty first page shows the no-comment label. An empty later page
                        // changes nothing and leaves page where it is.
                        if (null == result || result.size() == 0) {
                            if (page == 1) {
                                noCommentText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            noCommentText.setVisibility(View.GONE);
                            // New pages go after the comments already loaded. postComment's new
                            // comment at index 0 stays on top.
                            comments.addAll(result);
                            commentAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // The page failed: the next load-more asks for it again.
                        page--;
                    }
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onFailure(Call<ClassComment> call, Throwable t) {
                if (!isDestroyed()) {
                    Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                    // Undoes the page++ from loadMore, so the next load-more asks for the same
                    // page again.
                    page--;
                    refreshLayout.finishLoadMore();
                }
            }
        });


    }

    /**
     * Resizes the top area as the comment list is dragged, between minHeight and maxHeight.
     * Returning true consumes the move, so the list does not scroll with it. downDistance is
     * positive for a downward drag and is measured from touchStartY.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = motionEvent.getY();
                    break;
                case MotionEvent.ACTION_UP:

                    break;
                case MotionEvent.ACTION_MOVE:
                    float touchEndY = motionEvent.getY();
                    float downDistance = touchEndY - touchStartY;
                    // Once collapsed, every move passes to the list and the height stays fixed.
                    if (collapsed) {
                        touchIntercept = false;
                        return false;
                    }

                    // At the collapsed height, dragging up marks the area collapsed for good.
                    // Dragging down grows it by a fixed 3 * dragScale px per move event, so ten
                    // events add 30 px, and touchStartY moves with the finger.
                    if (currentHeight <= minHeight) {
                        if (downDistance <= 0) {
                            collapsed = true;
                            touchIntercept = false;
                            return false;
                        } else {
                            touchStartY = motionEvent.getY();
                            currentHeight = currentHeight + 3 * dragScale;
                            layoutParams.height = (int) currentHeight;
                            topView.setLayoutParams(layoutParams);
                            touchIntercept = true;
                            return true;
                        }
                    } else if (currentHeight > minHeight && currentHeight < maxHeight) {
                        if (downDistance <= 0) {//向上拖动
                            currentHeight = currentHeight + downDistance * dragScale;
                            if (currentHeight < minHeight) {
                                currentHeight = minHeight;
                            }
                            layoutParams.height = (int) currentHeight;
                            topView.setLayoutParams(layoutParams);
                            touchIntercept = true;
                            // Shrinking returns false, so the list scrolls at the same time as the
                            // area shrinks.
                            return false;
                        } else {//向下拖动
                            currentHeight = currentHeight + downDistance * dragScale;
                            if (currentHeight > maxHeight) {
                                // Growth is clamped at maxHeight, so the area never grows past its
                                // square size.
                                currentHeight = maxHeight;
                            }
                            layoutParams.height = (int) currentHeight;
                            topView.setLayoutParams(layoutParams);
                            touchIntercept = true;
                            return true;
                        }
                    } else {// currentHeight >= maxHeight
                        if (downDistance <= 0) {//向上拖动
                            currentHeight = currentHeight + downDistance * dragScale;
                            if (currentHeight < minHeight) {
                                currentHeight = minHeight;
                            }
                            layoutParams.height = (int) currentHeight;
                            topView.setLayoutParams(layoutParams);
                            touchIntercept = true;
                            return true;
                        } else {//向下拖动
                            touchStartY = motionEvent.getY();
                            touchIntercept = true;
                            return false;
                        }
                    }
            }
            // DOWN and UP are never consumed, so the list still receives taps and flings.
            return false;
        }
    };

    /**
     * Posts the trimmed input as a new comment. The send button is visible only for non-blank text
     * (see inputWatcher). On success, the returned comment goes to the top of the list, and the
     * input and keyboard are cleared.
     */
    private void postComment() {
        final ProgressDialog progressDialog = DialogHelper.showProgressDialog(context, "发布评论中...");
        String content = replyInput.getText().toString().trim();

        Map<String, String> params = new HashMap<>();
        params.put("action", "IaPostCourseComment");
        params.put("courseid", "" + course.getId());
        params.put("content", content);
        params.put("userid", PrefsUtils.getString("uid"));
        // The teacher name comes with the course detail; it is sent empty while the detail has not
        // come (its request pending or failed).
        params.put("username", detail == null ? "" : detail.getTeachername());

        String[] sortedKeys = new String[]{"action", "courseid", "content", "userid", "username"};
        String encrypt = RequestSigner.signWithSecret(params, sortedKeys, "YOUR_SIGN_SECRET");
        params.put("encrypt", encrypt);
        params.put("source", "jigou_android");
        params.put("token", PrefsUtils.getString("access_token"));
        apiHelper.getApi().fetchClassCommentBack(params).enqueue(new Callback<ClassCommentBack>() {
            @Override
            public void onResponse(Call<ClassCommentBack> call, Response<ClassCommentBack> response) {
                if (!isDestroyed()) {
                    progressDialog.dismiss();
                    // widgetClick disabled the button before this request, and every response path
                    // enables it again.
                    sendButton.setEnabled(true);
                    ClassCommentBack body = response.body();
                    if (body != null && -1 == body.getErrNo()) {
                        if (body.getResult() != null) {
                            if (noCommentText.isShown())
                                noCommentText.setVisibility(View.GONE);
                            // Index 0 in comments is adapter position 1, just below the header.
                            comments.add(0, body.getResult());
                            commentAdapter.notifyDataSetChanged();
                            replyInput.setText("");
                            KeyboardUtils.hideKeyboard(replyInput, context);
                        } else {
                            // A success code with no result is shown as "commenting too often",
                            // and the typed text is kept.
                            Toast.makeText(context, "评论太频繁，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    } else if (body != null && !TextUtils.isEmpty(body.getErrMsg())) {
                        Toast.makeText(context, body.getErrMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ClassCommentBack> call, Throwable t) {
                if (!isDestroyed()) {
                    progressDialog.dismiss();
                    sendButton.setEnabled(true);
                    Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * Posts the input as a reply to selectedComment. widgetClick calls this only when
     * selectedComment is non-null. On success, the first returned reply goes to the front of the
     * comment's reply list and its reply count rises by one. On any failure selectedComment is
     * kept, so the next send is still a reply.
     */
    private void postReply() {
        final ProgressDialog progressDialog = DialogHelper.showProgressDialog(context, "发布回复中...");
        Map<String, String> params = new HashMap<>();
        params.put("action", "IaPostCourseCommentReply");
        params.put("courseid", "" + course.getId());
        params.put("content", replyInput.getText().toString().trim());
        // The target is read when the request is built. Tapping another comment while the request
        // is pending changes which comment the success callback updates.
        params.put("comment_id", "" + selectedComment.getId());
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("username", detail == null ? "" : detail.getTeachername());

        String[] sortedKeys = new String[]{"action", "courseid", "content", "comment_id", "userid", "username"};
        String encrypt = RequestSigner.signWithSecret(params, sortedKeys, "YOUR_SIGN_SECRET");
        params.put("encrypt", encrypt);
        params.put("token", PrefsUtils.getString("access_token"));
        params.put("source", "jigou_android");
        apiHelper.getApi().fetchClassSubReplyBack(params).enqueue(new Callback<ClassSubReplyBack>() {
            @Override
            public void onResponse(Call<ClassSubReplyBack> call, Response<ClassSubReplyBack> response) {
                if (!isDestroyed()) {
                    progressDialog.dismiss();
                    sendButton.setEnabled(true);
                    ClassSubReplyBack body = response.body();
                    if (body != null && -1 == body.getErrNo()) {
                        if (body.getResult() != null && body.getResult().size() > 0) {
                            // Only the first element of the result is used, even if the server
                            // returns several.
                            selectedComment.getResultBean().add(0, body.getResult().get(0));
                            replyInput.setText("");
                            KeyboardUtils.hideKeyboard(replyInput, context);
                            selectedComment.setReply_count(selectedComment.getReply_count() + 1);
                            commentAdapter.notifyDataSetChanged();
                            // The reply is done: the next send is a comment again, as the hint says.
                            selectedComment = null;
                            replyInput.setHint("写评论...");
                        } else {
                            Toast.makeText(context, "发布回复失败", Toast.LENGTH_SHORT).show();
                        }
                    } else if (body != null && !TextUtils.isEmpty(body.getErrMsg())) {
                        Toast.makeText(context, body.getErrMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ClassSubReplyBack> call, Throwable t) {
                if (!isDestroyed()) {
                    progressDialog.dismiss();
                    sendButton.setEnabled(true);
                    Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Shows the send button only while the trimmed input is non-empty. For example, "  " hides it
     * and " a" shows it.
     */
    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String input = editable.toString().trim();
            if (input.length() > 0) {
                sendButton.setVisibility(View.VISIBLE);
            } else {
                sendButton.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Dispatches the clicks registered in initView: back, share, show-all and send.
     */
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.class_back:
                KeyboardUtils.hideKeyboard(replyInput, context);
                this.finish();
                break;
            case R.id.class_share:
                if (null != course) {
                    // The shared link is COURSE_BASE_URL followed by the course id.
                    String weburl = AppConstants.COURSE_BASE_URL + course.getId();
                    final UMWeb media = new UMWeb(weburl);
                    media.setTitle(course.getCoursename());
                    media.setThumb(new UMImage(context, R.mipmap.share_logo));
                    // A description is attached only when the detail has come and its intro is
                    // non-empty.
                    if (detail != null && !TextUtils.isEmpty(detail.getCourseintro())) {
                        media.setDescription(detail.getCourseintro());
                    }
                    new DialogHelper(context).showShareDialog(new DialogHelper.OnShareListener() {
                        @Override
                        public void onShare(int where) {
                            // The dialog reports a target index: 0, 1 or 2 maps to the three share
                            // platforms below, and any other value does nothing.
                            switch (where) {
                                case 0:
                                    //新浪微博
                                    new ShareAction(ClassDetailActivity.this).setPlatform(SHARE_MEDIA.SINA)
                                            .withMedia(media).setCallback(shareListener).share();
                                    break;
                                case 1:
                                    new ShareAction(ClassDetailActivity.this)
                                            .setPlatform(SHARE_MEDIA.WEIXIN)
                                            .withMedia(media).setCallback(shareListener).share();
                                    break;
                                case 2:
                                    new ShareAction(ClassDetailActivity.this)
                                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                            .withMedia(media).setCallback(shareListener).share();
                                    break;
                            }
                        }
                    }, false);
                }
                break;
            case R.id.class_header_showall:
                headerAdapter.setExpanded(true);
                showAllText.setVisibility(View.GONE);
                break;
            case R.id.dianjin_send:
                // Sending requires the stored status to be "accepted". Otherwise only a
                // pending-status toast is shown and the button stays enabled.
                if (!("accepted").equals(PrefsUtils.getString("status"))) {
                    Toast.makeText(context, getString(R.string.status_pending), Toast.LENGTH_SHORT).show();
                } else {
                    if (selectedComment == null) {
                        postComment();
                    } else {
                        postReply();
                    }
                    // Disabled after starting the request, so a second tap cannot send twice. The
                    // request callbacks enable it again.
                    sendButton.setEnabled(false);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Toasts a success or failure message when a share finishes. Start and cancel are ignored.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(context, "分享失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };


    @Override
    public void onBackPressed() {
        // The player gets back presses first. If it reports them handled, the activity stays open.
        if (player.player != null && player.player.onBackPressed())
            return;
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null)
            player.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null)
            player.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the player and releases the share API instance for this activity.
        super.onDestroy();
        if (player != null)
            player.onDestroy();
        UMShareAPI.get(this).release();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes to the player.
        if (player != null)
            player.onConfigurationChanged(newConfig);
    }

    /**
     * Orientation states used by OrientationWatcher. PORIN is the starting value set in
     * onContextReady.
     */
    public enum OrientationState {
        LANDIN, PORIN, TURNPOR
    }

    /**
     * Watches device angles in degrees. A first reading near landscape records LANDIN. Once the
     * device is later held near upright in LANDIN, it asks for sensor orientation and moves to
     * TURNPOR.
     */
    private class OrientationWatcher extends OrientationEventListener {

        public OrientationWatcher(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // ORIENTATION_UNKNOWN is reported when the device lies flat; such readings are ignored.
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            // Angles below 10 or above 350 count as upright: for example, 5 and 355 both go here.
            // The first such reading while pending switches the request to
            // SCREEN_ORIENTATION_SENSOR.
            if (!(orientation >= 10 && orientation <= 350)) {
                if (orientationPending) {
                    ClassDetailActivity.this
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    orientationPending = false;
                }
                // For example, a first reading of 90 sets LANDIN and clears pending, and a later
                // reading of 3 then takes this branch.
                if (orientationState == OrientationState.LANDIN) {
                    ClassDetailActivity.this
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    orientationState = OrientationState.TURNPOR;
                }
                return;
            }
            // Only narrow bands of 81 to 99 and 261 to 279 count as landscape. The 171 to 189 band
            // does nothing.
            if (orientation < 100 && orientation > 80) {
                if (orientationPending) {
                    orientationState = OrientationState.LANDIN;
                    orientationPending = false;
                }
            } else if (orientation < 190 && orientation > 170) {

            } else if (orientation < 280 && orientation > 260) {
                if (orientationPending) {
                    orientationState = OrientationState.LANDIN;
                    orientationPending = false;
                }
            }

        }
    }

}
