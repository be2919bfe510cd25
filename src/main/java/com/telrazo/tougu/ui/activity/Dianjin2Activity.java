/*
 * Shows one published article (text, video or audio) with a paged, expandable comment thread, and
 * lets the user comment, reply, delete and share while the article's media plays. The article
 * arrives serialized in the launch bundle; initView fills the header and list from it, then
 * onContextReady fetches the full article, and its type decides in showArticle whether a cover,
 * the video player or the audio panel is wired up. Every network call goes through ApiService with
 * a parameter map signed by RequestSigner. Their callbacks edit the shared comments list and
 * commentCount, then refresh the adapter and the count label. replyTarget decides whether a send
 * posts a new comment or a reply, and lifecycle callbacks forward to the video and audio players
 * so playback pauses, resumes and is released with the activity.
 */
package com.telrazo.tougu.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.telrazo.ijkplayer.MainPlayer;
import com.telrazo.ijkplayer.controller.IjkPlayerController;
import com.telrazo.tougu.R;
import com.telrazo.tougu.api.ApiService;
import com.telrazo.tougu.bean.BaseCode;
import com.telrazo.tougu.bean.Comment;
import com.telrazo.tougu.bean.CommentBack;
import com.telrazo.tougu.bean.CommentBean;
import com.telrazo.tougu.bean.DeleteBean;
import com.telrazo.tougu.bean.DianjinInfoBean;
import com.telrazo.tougu.bean.SubReply;
import com.telrazo.tougu.bean.SubReplyBack;
import com.telrazo.tougu.bean.ViewpointVideo;
import com.telrazo.tougu.interfaces.AppBarStateListener;
import com.telrazo.tougu.ui.BaseActivity;
import com.telrazo.tougu.ui.adapter.CommentAdapter;
import com.telrazo.tougu.utils.AppConstants;
import com.telrazo.tougu.utils.AudioPlayer;
import com.telrazo.tougu.utils.DialogHelper;
import com.telrazo.tougu.utils.ImageLoader;
import com.telrazo.tougu.utils.KeyboardUtils;
import com.telrazo.tougu.utils.PrefsUtils;
import com.telrazo.tougu.utils.RequestSigner;
import com.telrazo.tougu.utils.ScreenUtils;
import com.telrazo.tougu.widget.LoadMoreRecyclerView;
import com.zzhoujay.richtext.ImageHolder;
import com.zzhoujay.richtext.RichText;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the seek bar and AudioPlayer listener interfaces for the audio panel, and the
 * load-more interface so the comment list can page.
 */
@Deprecated
public class Dianjin2Activity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, AudioPlayer.OnPlayerEventListener,
        LoadMoreRecyclerView.OnPullLoadMoreListener {

    /**
     * Bundle key under which the caller must put the ViewpointVideo.ResultBean; initData reads it
     * back with getSerializable.
     */
    public static final String ARTICLE_KEY = "DianjinDetailActivity";
    /**
     * Tag for messages that showHtml sends, so the handler only applies the parsed HTML when the
     * tag matches.
     */
    public final int messageWhat = 19;
    private MainPlayer player;
    private Toolbar toolbar;
    private View moreButton;
    private ImageView coverView;
    private TextView titleView, timeView, contentView, commentCountView;
    private View backButton;
    /**
     * Article as passed in the bundle. Its id keys every request, and its thumbnail and media URL
     * are used even after showArticle has loaded fresh data.
     */
    private ViewpointVideo.ResultBean article;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBar;
    private View noCommentView;
    private Window window;
    private RelativeLayout videoBox;
    private CoordinatorLayout mainLayout;
    private LinearLayout replyLayout;
    /**
     * Cleared by the first orientation reading that falls in the 0, 90 or 270 degree band, so only
     * that reading sets up the initial state.
     */
    private boolean firstOrientationFlag = true;
    private View voiceBottomLayout;
    private SeekBar voiceSeekBar;
    /**
     * Starts as the bundle's type and is overwritten by the server's type in showArticle. The app
     * bar listeners, lifecycle methods and audio checks all read it afterwards.
     */
    private String articleType;
    private OrientationState orientationState;
    private OrientationListener orientationListener;
    private ImageView voiceCover, voicePlayButton, voiceSmallPlayButton, voiceWave, voiceShade, videoPlayButton;
    private AudioPlayer voicePlayer;
    /**
     * Comment chosen by long press. While it is non-null, the send button posts a reply to it
     * instead of a top-level comment.
     */
    private CommentBean replyTarget;
    private ProgressBar voiceProgress;
    /**
     * Backing list shared with the adapter through setComments, so adding or removing here
     * followed by a notify call updates the screen.
     */
    private List<CommentBean> comments = new ArrayList<>();
    private RecyclerView recyclerView;
    private CommentAdapter adapter;
    private LoadMoreRecyclerView loadMoreView;
    /**
     * page is 1-based and only grows, through onLoadMore; pageSize is sent unchanged with every
     * comment request.
     */
    private int page = 1, pageSize = 20;
    private EditText replyInput;
    private TextView sendButton;
    /**
     * Count shown in the header, covering top-level comments and replies, since posting or
     * deleting either one changes it.
     */
    private int commentCount;
    /**
     * True when the article state is "TranscodeSuccess" or empty. It gates the video and audio
     * play buttons.
     */
    private boolean transcoded;
    /**
     * Set when the user starts audio. onResume uses it to decide whether to resume, and onStop
     * clears it when it pauses audio.
     */
    private boolean audioStarted;
    /**
     * Handles taps on the comment rows. Every refresh uses position + 1 as the adapter index, the
     * slot after the header view set in initView.
     */
    CommentAdapter.OnMoreClickListener commentListener = new CommentAdapter.OnMoreClickListener() {
        @Override
        public void onItemClick(int position) {
            // Tapping toggles the open flag. The first open fetches replies from the server, and
            // later opens only redraw the row.
            CommentBean commentBean = comments.get(position);
            if (commentBean.isOpen()) {
                commentBean.setOpen(false);
                adapter.notifyItemChanged(position + 1);
            } else {
                commentBean.setOpen(true);
                if (!commentBean.isHasOpened()) {
                    // hasOpened is set only when loadReplies succeeds, so a failed fetch is tried
                    // again on the next open.
                    loadReplies(commentBean, position);
                } else {
                    adapter.notifyItemChanged(position + 1);
                }
            }
        }

        @Override
        public void onItemLongClick(int position) {
            // The long-pressed comment is the reply target until a reply to it is sent; the send
            // after that posts a new top-level comment again.
            replyTarget = comments.get(position);
            replyInput.setHint("回复" + replyTarget.getMvms_mobile_app_user().getUsername());
            KeyboardUtils.showKeyboard(replyInput, context);
        }

        @Override
        public void onSubReplyMoreClick(int position) {
            // Despite its name, this path confirms, then deletes the whole top-level comment at
            // position, replies included.
            new AlertDialog.Builder(context).setMessage("是否删除此条评论?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CommentBean commentBean = comments.get(position);
                    deleteComment(commentBean, position);
                }
            }).setNegativeButton("取消", null)
                    .show();
        }

        @Override
        public void onSubReplyClick(int position, int replyPosition) {
            // Confirms, then deletes one reply. position picks the parent comment and
            // replyPosition picks the reply in its reply list.
            new AlertDialog.Builder(context).setMessage("是否删除此条回复?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CommentBean commentBean = comments.get(position);
                    deleteReply(commentBean, replyPosition);
                }
            }).setNegativeButton("取消", null)
                    .show();
        }
    };
    /**
     * Shows the send button only while the input has non-whitespace text. For example, "  " trims
     * to empty and keeps the button invisible.
     */
    TextWatcher replyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = s.toString().trim();
            if (content.length() > 0) {
                sendButton.setVisibility(View.VISIBLE);
            } else {
                sendButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    public void setupBeforeContent() {
        // Keeps the screen on for the whole time this window is showing, so video or audio
        // playback does not let the display sleep.
        window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dianjin2;
    }

    @Override
    public void initData(Bundle bundle) {
        // A missing article or an empty article type ends the activity at once; otherwise the
        // transcode flag and type are recorded.
        article = (ViewpointVideo.ResultBean) bundle.getSerializable(ARTICLE_KEY);
        String type = null;
        if (article != null) {
            type = article.getArticle_type();
        }
        if (TextUtils.isEmpty(type)) {
            finish();
        } else {
            // An empty state also counts as transcoded, so articles with no state at all can still
            // be played.
            transcoded = "TranscodeSuccess".equals(article.getState()) || TextUtils.isEmpty(article.getState());
            articleType = type;
        }
    }

    @Override
    protected void initView() {
        // Resets the status bar style from BaseActivity and switches to dark status bar text.
        immersionBar.reset();
        immersionBar.statusBarDarkFont(true, 0.2f).init();
        toolbar = findViewById(R.id.dianjin_toolbar);
        backButton = toolbar.findViewById(R.id.dianjindetail_back);
        moreButton = toolbar.findViewById(R.id.dianjindetail_more);
        moreButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        collapsingToolbar = findViewById(R.id.dianjin_collaps);
        if (collapsingToolbar != null) {
            collapsingToolbar.setContentScrimColor(Color.WHITE);
            collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.black333333));
        }
        appBar = findViewById(R.id.dianjin_appbar);
        mainLayout = findViewById(R.id.dianjin_main);
        // Returning true makes the coordinator itself consume touches that no child has handled.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        // Swaps the toolbar icons as the app bar expands and collapses. Over a cover image the
        // expanded bar uses white icons, and the thumbnail-less text layout keeps dark ones.
        appBar.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.EXPANDED) {
                    if (articleType.equals("text-without-thumbnail")) {
                        moreButton.setBackgroundResource(R.mipmap.more_black);
                        backButton.setBackgroundResource(R.mipmap.back);
                    } else {
                        moreButton.setBackgroundResource(R.mipmap.more);
                        backButton.setBackgroundResource(R.mipmap.back_white);
                        // The title is cleared only when expanded over media; collapsed, the
                        // CollapsingToolbarLayout keeps whatever title it has.
                        collapsingToolbar.setTitle("");
                    }
                } else if (state == State.COLLAPSED) {
                    backButton.setBackgroundResource(R.mipmap.back);
                    moreButton.setBackgroundResource(R.mipmap.more_black);
                }
            }
        });

        coverView = findViewById(R.id.dianjindetail_cover);
        loadMoreView = findViewById(R.id.dianjin_rv);
        loadMoreView.initLayout();
        loadMoreView.setOnPullLoadMoreListener(this);
        loadMoreView.setPushRefreshEnable(true);
        recyclerView = loadMoreView.getRecyclerView();
        adapter = new CommentAdapter();
        adapter.setOnMoreClickListener(commentListener);
        // The header holds the title, time, description and comment count. It is handed to the
        // adapter below so it scrolls with the comments.
        View headerView = LayoutInflater.from(context).inflate(R.layout.layout_dianjin_header, null);
        titleView = headerView.findViewById(R.id.dianjindetail_title);
        timeView = headerView.findViewById(R.id.dianjindetail_time);
        contentView = headerView.findViewById(R.id.dianjindetail_content);
        commentCountView = headerView.findViewById(R.id.dianjindeatil_commentcount);
        noCommentView = headerView.findViewById(R.id.dianjindetail_nocomment);

        replyLayout = findViewById(R.id.dianjin_reply_layout);
        replyInput = findViewById(R.id.dianjin_reply);
        sendButton = findViewById(R.id.dianjin_send);
        replyInput.addTextChangedListener(replyWatcher);
        titleView.setText(article.getTitle());
        timeView.setText(article.getTimeToShow());
        // Initial count from the bundle, shown until requestArticle or loadComments replies with
        // server values.
        commentCount = article.getComment_count();
        commentCountView.setText(commentCount + "条");
        if (commentCount == 0) {
            noCommentView.setVisibility(View.VISIBLE);
        }
        // The header and the list must be set before the adapter is attached, so the first layout
        // already includes them.
        adapter.setHeaderView(headerView);
        adapter.setComments(comments);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        sendButton.setOnClickListener(this);
        //设置appbar高度
        appBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // For every type except "text-without-thumbnail", the app bar is sized to a 16:9
                // box from its laid-out width. For example, 1080 px wide gives 1080 * 9 / 16 = 607
                // px. The listener removes itself only inside this branch, so for the
                // thumbnail-less text type it stays registered and does nothing on each layout
                // pass.
                if (articleType.equals("text-with-thumbnail") || articleType.equals("video-with-thumbnail")
                        || articleType.equals("audio-without-thumbnail") || articleType.equals("video-without-thumbnail")
                        || articleType.equals("audio-with-thumbnail")) {
                    appBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int appBarWidth = appBar.getWidth();
                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
                    params.height = appBarWidth * 9 / 16;
                    appBar.setLayoutParams(params);
                }
            }
        });
    }

    @Override
    protected void onContextReady(Context context) {
        // Both requests start together and their callbacks can arrive in either order. Both use
        // views built in initView, so that must have run first.
        requestArticle();
        loadComments();
    }

    /**
     * Fetches the full article record and passes its first result to showArticle.
     */
    private void requestArticle() {
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("action", "IaGetArticle");
        stringMap.put("userid", PrefsUtils.getString("uid"));
        stringMap.put("videoid", article.getId() + "");
        // The signature covers only action, userid and videoid. token and source are added after
        // signing, so they are not part of it.
        stringMap.put("encrypt", RequestSigner.signWithSecret(stringMap, new String[]{"action", "userid", "videoid"}, "YOUR_SIGN_SECRET"));
        stringMap.put("token", PrefsUtils.getString("access_token"));
        stringMap.put("source", "jigou_android");
        ApiService.getInstance().fetchDianjinInfo(stringMap).enqueue(new Callback<DianjinInfoBean>() {
            @Override
            public void onResponse(Call<DianjinInfoBean> call, Response<DianjinInfoBean> response) {
                if (response.isSuccessful()) {
                    DianjinInfoBean body = response.body();
                    // An errNo of -1 means success in every response handled here.
                    if (body != null && -1 == body.getErrNo()) {
                        DianjinInfoBean.ResultBean resultBean = body.getResult().get(0);
                        showArticle(resultBean);
                    } else {
                        if (body != null && !TextUtils.isEmpty(body.getErrMsg())) {
                            Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DianjinInfoBean> call, Throwable t) {
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Replaces the bundle's title, time and count with server values, renders the description, and
     * wires up media for the server's article type. A type that matches no case leaves the media
     * area as it is.
     */
    private void showArticle(DianjinInfoBean.ResultBean resultBean) {
        titleView.setText(resultBean.getTitle());
        timeView.setText(resultBean.getTimeToShow());
        String description = resultBean.getDescription();
        if (!TextUtils.isEmpty(description)) {
            contentView.setVisibility(View.VISIBLE);
            // The description is rendered as rich text with images scaled to fit the text view. If
            // it is empty, the content view keeps its default visibility.
            RichText.from(description).autoFix(true).scaleType(ImageHolder.ScaleType.fit_xy).into(contentView);
        }
        commentCount = resultBean.getComment_count();
        commentCountView.setText(commentCount + "条");
        if (commentCount == 0) {
            noCommentView.setVisibility(View.VISIBLE);
        }
        // The server's type replaces the bundle's type here, so the switch below and every later
        // check in the class follow the server.
        articleType = resultBean.getArticle_type();
        switch (articleType) {
            case "text-without-thumbnail":
                break;
            case "text-with-thumbnail":
                coverView.setVisibility(View.VISIBLE);
                // The thumbnail comes from the bundle article, not from resultBean.
                ImageLoader.loadPublishImage(context, article.getThumbnail(), coverView);
                coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case "video-without-thumbnail":
                // The video player is still built when not transcoded. The play button checks
                // transcoded again and refuses with the same toast.
                if (!transcoded) {
                    Toast.makeText(context, "视频转码中，请稍后再试。", Toast.LENGTH_SHORT).show();
                }
                coverView.setVisibility(View.VISIBLE);
                coverView.setImageResource(R.mipmap.publish_default);
                // The default image stays under the player until play is tapped, when widgetClick
                // hides it.
                initVideoPlayer();
                break;
            case "video-with-thumbnail":
                if (!transcoded) {
                    Toast.makeText(context, "视频转码中，请稍后再试。", Toast.LENGTH_SHORT).show();
                }
                coverView.setVisibility(View.VISIBLE);
                initVideoPlayer();
                ImageLoader.loadPublishImage(context, article.getThumbnail(), coverView);
                break;
            case "audio-without-thumbnail":
                if (!transcoded) {
                    Toast.makeText(context, "音频转码中，请稍后再试。", Toast.LENGTH_SHORT).show();
                }
                // Binds the shared audio panel and creates an AudioPlayer for the media URL.
                // Playback waits until the user taps play and prepare runs.
                View voiceView = findViewById(R.id.dianjin_voice);
                voiceView.setVisibility(View.VISIBLE);
                voiceCover = voiceView.findViewById(R.id.dianjin_voice_cover);
                voicePlayButton = voiceView.findViewById(R.id.dianjin_voice_play);
                voiceSmallPlayButton = voiceView.findViewById(R.id.dianjin_voice_smallplay);
                voiceBottomLayout = voiceView.findViewById(R.id.dianjin_voice_bottom_layout);
                voiceProgress = voiceView.findViewById(R.id.dianjin_voice_progress);
                voiceWave = voiceView.findViewById(R.id.dianjin_voice_wave);
                voiceShade = voiceView.findViewById(R.id.dianjin_voice_shade);
                voicePlayButton.setOnClickListener(this);
                voiceSmallPlayButton.setOnClickListener(this);
                voiceSeekBar = voiceView.findViewById(R.id.dianjin_voice_seekbar);
                voiceSeekBar.setOnSeekBarChangeListener(this);
                voicePlayer = new AudioPlayer();
                voicePlayer.init(Dianjin2Activity.this);
                voicePlayer.setUrl(article.getMedia_url());//音频地址
                voicePlayer.setOnPlayerEventListener(Dianjin2Activity.this);
                break;
            // Same wiring as the thumbnail-less audio case, plus loading the thumbnail into the
            // audio panel's cover.
            case "audio-with-thumbnail":
                if (!transcoded) {
                    Toast.makeText(context, "音频转码中，请稍后再试。", Toast.LENGTH_SHORT).show();
                }
                View voiceView3 = findViewById(R.id.dianjin_voice);
                voiceView3.setVisibility(View.VISIBLE);

                voiceCover = voiceView3.findViewById(R.id.dianjin_voice_cover);
                voicePlayButton = voiceView3.findViewById(R.id.dianjin_voice_play);
                voiceSmallPlayButton = voiceView3.findViewById(R.id.dianjin_voice_smallplay);
                voiceBottomLayout = voiceView3.findViewById(R.id.dianjin_voice_bottom_layout);
                voiceProgress = voiceView3.findViewById(R.id.dianjin_voice_progress);
                voiceWave = voiceView3.findViewById(R.id.dianjin_voice_wave);
                voiceShade = voiceView3.findViewById(R.id.dianjin_voice_shade);
                voicePlayButton.setOnClickListener(this);
                voiceSmallPlayButton.setOnClickListener(this);
                voiceSeekBar = voiceView3.findViewById(R.id.dianjin_voice_seekbar);
                voiceSeekBar.setOnSeekBarChangeListener(this);
                ImageLoader.loadPublishImage(context, article.getThumbnail(), voiceCover);
                voicePlayer = new AudioPlayer();
                voicePlayer.init(Dianjin2Activity.this);
                voicePlayer.setUrl(article.getMedia_url());//音频地址
                voicePlayer.setOnPlayerEventListener(Dianjin2Activity.this);
                break;
        }
    }

    /**
     * Shows the video box and play button, starts orientation tracking in the PORIN state, and
     * builds the player. Its full-screen callbacks resize the app bar and hide or restore the rest
     * of the page.
     */
    private void initVideoPlayer() {
        videoBox = findViewById(R.id.app_video_box);
        videoPlayButton = findViewById(R.id.dianjindeatil_play);
        videoPlayButton.setVisibility(View.VISIBLE);
        videoPlayButton.setOnClickListener(this);
        videoBox.setVisibility(View.VISIBLE);
        orientationState = Dianjin2Activity.OrientationState.PORIN;
        orientationListener = new Dianjin2Activity.OrientationListener(this);
        // The orientation listener is enabled here and disabled in onDestroy, so it runs only for
        // video articles.
        orientationListener.enable();
        player = new MainPlayer(this, getApplication());
        player.setIsHideTopBox(true);
        player.initMainPlayer();
        player.player.onFullScreen(new IjkPlayerController.FullListener() {
            @Override
            public void setFull() {
                replyLayout.setVisibility(View.GONE);
                loadMoreView.setVisibility(View.GONE);
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
                // Full screen gives the app bar a height equal to the screen width from
                // ScreenUtils. It also hides the comment list, reply bar and toolbar buttons.
                params.height = ScreenUtils.getScreenWidth(context);
                appBar.setLayoutParams(params);
                appBar.setExpanded(true, true);
                moreButton.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void setSmall() {
                replyLayout.setVisibility(View.VISIBLE);
                loadMoreView.setVisibility(View.VISIBLE);
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
                // Back to the 16:9 box used by the layout listener. For example, a 1080 px screen
                // width gives 607 px.
                params.height = ScreenUtils.getScreenWidth(context) * 9 / 16;
                appBar.setLayoutParams(params);
                moreButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Posts the trimmed input as a new top-level comment. The caller has already checked that the
     * user's status allows posting.
     */
    private void postComment() {
        String commentText = replyInput.getText().toString().trim();
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("action", "IaPostArticleComment");
        stringMap.put("videoid", article.getId() + "");
        stringMap.put("text", commentText);
        stringMap.put("userid", PrefsUtils.getString("uid"));
        // The signature covers action, videoid, text and userid; source and token are left out of
        // it.
        stringMap.put("encrypt", RequestSigner.signWithSecret(stringMap, new String[]{"action", "videoid", "text", "userid"}, "YOUR_SIGN_SECRET"));
        stringMap.put("source", "jigou_android");
        stringMap.put("token", PrefsUtils.getString("access_token"));
        ApiService.getInstance().fetchCommentBack(stringMap).enqueue(new Callback<CommentBack>() {
            @Override
            public void onResponse(Call<CommentBack> call, Response<CommentBack> response) {
                CommentBack body = response.body();
                if (body != null && -1 == body.getErrNo()) {
                    // Success with no result object is shown as a too-frequent-comment message,
                    // and the input is kept.
                    if (body.getResult() != null) {
                        if (noCommentView.isShown()) {
                            noCommentView.setVisibility(View.GONE);
                        }
                        // The new comment goes to the top of the list, and the header count goes
                        // up by one.
                        comments.add(0, body.getResult());
                        adapter.notifyDataSetChanged();
                        replyInput.setText("");
                        KeyboardUtils.hideKeyboard(replyInput, context);
                        commentCount++;
                        commentCountView.setText(commentCount + "条");
                    } else {
                        Toast.makeText(context, "评论太频繁，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (body != null && !TextUtils.isEmpty(body.getErrMsg())) {
                        Toast.makeText(context, body.getErrMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<CommentBack> call, Throwable t) {
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the trimmed input as a reply to replyTarget. It assumes replyTarget is non-null, which
     * widgetClick checks before calling.
     */
    private void postReply() {
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("action", "IaPostArticleCommentReply");
        stringMap.put("videoid", article.getId() + "");
        stringMap.put("text", replyInput.getText().toString().trim());
        stringMap.put("comment_id", replyTarget.getId() + "");
        stringMap.put("userid", PrefsUtils.getString("uid"));
        stringMap.put("encrypt", RequestSigner.signWithSecret(stringMap, new String[]{"action", "videoid", "text", "comment_id", "userid"}, "YOUR_SIGN_SECRET"));
        stringMap.put("token", PrefsUtils.getString("access_token"));
        stringMap.put("source", "jigou_android");
        ApiService.getInstance().fetchSubReplyBack(stringMap).enqueue(new Callback<SubReplyBack>() {
            @Override
            public void onResponse(Call<SubReplyBack> call, Response<SubReplyBack> response) {
                SubReplyBack body = response.body();
                if (body != null && -1 == body.getErrNo()) {
                    if (body.getResult() != null) {
                        // The reply is put first in the target's reply list, and both the target's
                        // reply count and the overall count rise by one.
                        replyTarget.getResultBean().add(0, body.getResult());
                        replyInput.setText("");
                        KeyboardUtils.hideKeyboard(replyInput, context);
                        replyTarget.setReply_count(replyTarget.getReply_count() + 1);
                        commentCount++;
                        commentCountView.setText(commentCount + "条");
                        adapter.notifyDataSetChanged();
                        // Clearing the target and restoring the hint makes the next send a
                        // top-level comment again. On failure the target is kept, so the user can
                        // resend.
                        replyTarget = null;
                        replyInput.setHint("写评论...");
                    } else {
                        Toast.makeText(context, "发布回复太频繁", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (body != null && !TextUtils.isEmpty(body.getErrMsg())) {
                        Toast.makeText(context, body.getErrMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<SubReplyBack> call, Throwable t) {
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the replies of one comment using that comment's own video id and id, then redraws
     * its row.
     */
    private void loadReplies(CommentBean commentBean, int position) {
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("action", "IaGetArticleCommentReplies");
        stringMap.put("videoid", commentBean.getVideo_id() + "");
        stringMap.put("comment_id", commentBean.getId() + "");
        stringMap.put("userid", PrefsUtils.getString("uid"));
        stringMap.put("encrypt", RequestSigner.signWithSecret(stringMap, new String[]{"action", "videoid", "comment_id", "userid"}, "YOUR_SIGN_SECRET"));
        stringMap.put("token", PrefsUtils.getString("access_token"));
        stringMap.put("source", "jigou_android");
        ApiService.getInstance().fetchSubReply(stringMap).enqueue(new Callback<SubReply>() {
            @Override
            public void onResponse(Call<SubReply> call, Response<SubReply> response) {
                SubReply body = response.body();
                if (body != null && -1 == body.getErrNo() && body.getResult() != null) {
                    // Stores the replies on the comment and marks it as loaded, so the click
                    // handler only redraws on later opens.
                    commentBean.setResultBean(body.getResult());
                    commentBean.setHasOpened(true);
                } else {
                    if (body != null && !TextUtils.isEmpty(body.getErrMsg())) {
                        Toast.makeText(context, body.getErrMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs on success and on error alike, so the row always redraws with its new open
                // state.
                adapter.notifyItemChanged(position + 1);
            }

            @Override
            public void onFailure(Call<SubReply> call, Throwable t) {

            }
        });
    }


    /**
     * Requests the current page of top-level comments and appends it to the shared list.
     */
    private void loadComments() {
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("action", "IaGetArticleComments");
        stringMap.put("userid", PrefsUtils.getString("uid"));
        stringMap.put("videoid", article.getId() + "");
        stringMap.put("pageno", page + "");
        stringMap.put("pagesize", pageSize + "");
        stringMap.put("encrypt", RequestSigner.signWithSecret(stringMap, new String[]{"action", "userid", "videoid", "pageno", "pagesize"}, "YOUR_SIGN_SECRET"));
        stringMap.put("token", PrefsUtils.getString("access_token"));
        stringMap.put("source", "jigou_android");
        ApiService.getInstance().fetchComment(stringMap).enqueue(new Callback<Comment>() {
            @Override
            public void onResponse(Call<Comment> call, Response<Comment> response) {
                Comment body = response.body();
                if (body != null && -1 == body.getErrNo()) {
                    List<CommentBean> result = body.getResult();
                    // An empty or missing page stops further load-more calls. A non-empty page is
                    // appended, and the header shows the server's total.
                    if (result == null || result.size() == 0) {
                        loadMoreView.setHasMore(false);
                    } else {
                        noCommentView.setVisibility(View.GONE);
                        commentCountView.setText(body.getTotalnum() + "条");
                        comments.addAll(result);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
                // Each outcome, failure included, ends the load-more spinner so the list can ask
                // again.
                loadMoreView.setLoadMoreCompleted();
            }

            @Override
            public void onFailure(Call<Comment> call, Throwable t) {
                loadMoreView.setLoadMoreCompleted();
            }
        });
    }


    /**
     * Deletes a top-level comment. The header count drops by the comment plus its replies; for
     * example, 10 with a 3-reply comment becomes 10 - 1 - 3 = 6.
     */
    private void deleteComment(CommentBean commentBean, final int position) {
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("action", "IaDeleteVideoComment");
        stringMap.put("videoid", article.getId() + "");
        stringMap.put("comment_id", commentBean.getId() + "");
        stringMap.put("userid", PrefsUtils.getString("uid"));
        stringMap.put("encrypt", RequestSigner.signWithSecret(stringMap, new String[]{"action", "videoid", "comment_id", "userid"}, "YOUR_SIGN_SECRET"));
        stringMap.put("source", "jigou_android");
        stringMap.put("token", PrefsUtils.getString("access_token"));
        ApiService.getInstance().deleteVideoComment(stringMap).enqueue(new Callback<BaseCode>() {
            @Override
            public void onResponse(Call<BaseCode> call, Response<BaseCode> response) {
                BaseCode body = response.body();
                if (body != null && -1 == body.getErrNo()) {
                    // The reply count is read from the list before the entry is removed at
                    // position.
                    commentCount = commentCount - 1 - comments.get(position).getReply_count();
                    commentCountView.setText(commentCount + "条");
                    comments.remove(position);
                    adapter.notifyDataSetChanged();
                    // Once the last loaded comment is gone, the empty-comments notice is shown
                    // again.
                    if (comments.size() == 0) {
                        noCommentView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (body != null && !TextUtils.isEmpty(body.getErrMsg())) {
                        Toast.makeText(context, body.getErrMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseCode> call, Throwable t) {
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Deletes one reply. Here position is the reply's index in the comment's reply list, not a
     * comment index.
     */
    private void deleteReply(CommentBean commentBean, final int position) {
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("action", "IaDeleteVideoCommentReply");
        stringMap.put("videoid", article.getId() + "");
        stringMap.put("comment_id", commentBean.getId() + "");
        stringMap.put("reply_id", commentBean.getResultBean().get(position).getId() + "");
        stringMap.put("userid", PrefsUtils.getString("uid"));
        stringMap.put("encrypt", RequestSigner.signWithSecret(stringMap, new String[]{"action", "videoid", "comment_id", "reply_id", "userid"}, "YOUR_SIGN_SECRET"));
        stringMap.put("source", "jigou_android");
        stringMap.put("token", PrefsUtils.getString("access_token"));
        ApiService.getInstance().deleteVideoCommentReply(stringMap).enqueue(new Callback<BaseCode>() {
            @Override
            public void onResponse(Call<BaseCode> call, Response<BaseCode> response) {
                BaseCode body = response.body();
                if (body != null && -1 == body.getErrNo()) {
                    // Removes the reply locally and lowers both the comment's reply count and the
                    // header count by one.
                    commentBean.getResultBean().remove(position);
                    commentBean.setReply_count(commentBean.getReply_count() - 1);
                    adapter.notifyDataSetChanged();
                    commentCount = commentCount - 1;
                    commentCountView.setText(commentCount + "条");
                } else {
                    if (body != null && !TextUtils.isEmpty(body.getErrMsg())) {
                        Toast.makeText(context, body.getErrMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseCode> call, Throwable t) {
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Dispatches clicks for the views registered with this activity.
     */
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.dianjindeatil_play:
                // Starting video hides the play button and the cover so the player surface shows.
                if (transcoded) {
                    player.toPlay(article.getMedia_url(), "");
                    videoPlayButton.setVisibility(View.INVISIBLE);
                    coverView.setVisibility(View.INVISIBLE);
                } else {
                    Toast.makeText(context, "视频转码中，请稍后再试。", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.dianjindetail_back:
                finish();
                break;
            case R.id.dianjindetail_more:
                if (article != null) {
                    // The share link is the base URL followed by the article id, with the title,
                    // an app logo thumbnail and the description when there is one.
                    String kanUrl = AppConstants.SHARE_ARTICLE_BASE_URL + article.getId();
                    UMWeb shareMedia = new UMWeb(kanUrl);
                    shareMedia.setTitle(article.getTitle());
                    shareMedia.setThumb(new UMImage(context, R.mipmap.share_logo));
                    if (!TextUtils.isEmpty(article.getDescription())) {
                        shareMedia.setDescription(article.getDescription());
                    }
                    new DialogHelper(context).showShareDialog(new DialogHelper.OnShareListener() {
                        @Override
                        public void onShare(int id) {
                            // Dialog ids 0 to 2 share to the SINA, WEIXIN and WEIXIN_CIRCLE
                            // platforms; 3 deletes the article.
                            switch (id) {
                                case 0:
                                    new ShareAction(Dianjin2Activity.this).setPlatform(SHARE_MEDIA.SINA).withMedia(shareMedia).setCallback(shareListener).share();
                                    break;
                                case 1:
                                    new ShareAction(Dianjin2Activity.this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(shareMedia).setCallback(shareListener).share();
                                    break;
                                case 2:
                                    new ShareAction(Dianjin2Activity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(shareMedia).setCallback(shareListener).share();
                                    break;
                                case 3:
                                    deleteArticle();
                                    break;
                            }
                        }
                    }, true);
                }
                break;
            case R.id.dianjin_voice_play:
                if (transcoded) {
                    // prepare starts loading the audio; the listener callbacks below then drive
                    // the panel. audioStarted lets onResume resume playback later.
                    voicePlayer.prepare();
                    audioStarted = true;
                    voicePlayButton.setVisibility(View.INVISIBLE);
                } else {
                    Toast.makeText(context, "音频转码中，请稍后再试。", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.dianjin_voice_smallplay:
                // After the first prepare, the small button toggles between play and pause.
                voicePlayer.togglePlayPause();
                break;
            case R.id.dianjin_send:
                // Only users whose stored status is "accepted" may post; others get the
                // pending-status message.
                if ("accepted".equals(PrefsUtils.getString("status"))) {
                    if (replyTarget == null) {
                        postComment();
                    } else {
                        postReply();
                    }
                } else {
                    Toast.makeText(context, getString(R.string.status_pending), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Parses HTML on a new thread, fetching each image over the network with the thread blocking
     * until it arrives. The result goes to handler, which sets it on contentView on the main
     * thread.
     */
    public void showHtml(final String html) {
        new Thread(new Runnable() {
            // The message is obtained when the Runnable is created, on the calling thread, and
            // filled in and sent from the worker thread.
            Message message = handler.obtainMessage();

            @Override
            public void run() {
                Html.ImageGetter imageGetter = new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable drawable = null;
                        URL url;
                        try {
                            url = new URL(source);
                            drawable = Drawable.createFromStream(url.openStream(), null);
                            int screenWidth = ScreenUtils.getScreenWidth(context);
                            // Scales each image to the screen width and keeps its aspect ratio.
                            // For example, an 800 x 400 image on a 1080 px screen gets bounds 1080
                            // x 540.
                            drawable.setBounds(0, 0, screenWidth, screenWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // On a bad URL or a read failure the exception is printed and null is
                        // returned for that image.
                        return drawable;

                    }
                };
                CharSequence charSequence = Html.fromHtml(html, imageGetter, null);
                message.what = messageWhat;
                message.obj = charSequence;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Created with the activity, so it is bound to the thread that constructs the activity, the
     * main thread, and can touch views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == messageWhat) {
                contentView.setText((CharSequence) msg.obj);
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * Deletes the whole article. On success it broadcasts the "ykt.deleteArtical" action so
     * receivers can react, then closes this screen.
     */
    private void deleteArticle() {
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("action", "IaDeleteArticle");
        stringMap.put("userid", PrefsUtils.getString("uid"));
        stringMap.put("videoid", article.getId() + "");
        stringMap.put("encrypt", RequestSigner.signWithSecret(stringMap, new String[]{"action", "userid", "videoid"}, "YOUR_SIGN_SECRET"));
        stringMap.put("token", PrefsUtils.getString("access_token"));
        stringMap.put("source", "jigou_android");
        ApiService.getInstance().fetchDeleteBean(stringMap).enqueue(new Callback<DeleteBean>() {
            @Override
            public void onResponse(Call<DeleteBean> call, Response<DeleteBean> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null && -1 == response.body().getErrNo()) {
                        Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setAction("ykt.deleteArtical");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        if (response.body() != null && !TextUtils.isEmpty(response.body().getErrMsg())) {
                            Toast.makeText(context, response.body().getErrMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DeleteBean> call, Throwable t) {
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Advances the page before requesting, so each load-more call asks for the next page.
        page++;
        loadComments();
    }

    /**
     * Reports share results with a toast; the start and cancel events show nothing.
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
            Toast.makeText(context, "分享失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    @Override
    public void onBackPressed() {
        // The video player gets the first chance to handle back, for example to leave full screen.
        // The activity handles back only when there is no player or the player declines.
        if (player == null || player.player == null || !player.player.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.onResume();
        }
        // Audio resumes only if the user had started it and onStop has not cleared the flag.
        if (voicePlayer != null && audioStarted) {
            voicePlayer.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The audio player exists only once an audio article has come.
        if (voicePlayer != null && (articleType.equals("audio-without-thumbnail") || articleType.equals("audio-with-thumbnail"))) {
            voicePlayer.release();
        }
        if (player != null) {
            player.onDestroy();
        }
        if (orientationListener != null) {
            orientationListener.disable();
        }
        // Releases what RichText holds for this context, such as images loaded for the
        // description.
        RichText.clear(context);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes rotation changes to the video player so it can switch layout.
        if (player != null) {
            player.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onStop() {
        // Only the thumbnail-less audio type pauses when the activity stops. Clearing audioStarted
        // stops onResume from resuming it automatically.
        if (voicePlayer != null && articleType.equals("audio-without-thumbnail")) {
            if (voicePlayer.isPlaying()) {
                voicePlayer.pause();
                audioStarted = false;
            }
        }
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Forwards the result to the share SDK so that share callbacks reach shareListener;
            // any exception is printed instead of thrown.
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //拖动的位置
        voicePlayer.seekTo(seekBar.getProgress());
    }

    @Override
    public void onProgress(final int progress, final int duration) {
        // The max is set again on every tick, so the bar follows the duration the player currently
        // reports.
        voiceSeekBar.setMax(duration);
        voiceSeekBar.setProgress(progress);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onPlaybackCompleted() {
        // At the end the panel returns to its idle look: big play button, cover and shade shown,
        // wave and bottom bar hidden. audioStarted stays set.
        voiceBottomLayout.setVisibility(View.INVISIBLE);
        voicePlayButton.setVisibility(View.VISIBLE);
        voiceWave.setVisibility(View.INVISIBLE);
        voiceShade.setVisibility(View.VISIBLE);
        voiceCover.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStarted() {
        try {
            // Shows the control bar on the first start, switches the small button to pause and
            // plays the animated wave over the hidden cover. Exceptions are printed, not thrown.
            if (!voiceBottomLayout.isShown()) {
                voiceBottomLayout.setVisibility(View.VISIBLE);
            }
            voiceSmallPlayButton.setBackgroundResource(R.mipmap.pause);
            voiceWave.setVisibility(View.VISIBLE);
            Glide.with(this).load(Integer.valueOf(R.mipmap.gif_record)).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(voiceWave);
            voiceCover.setVisibility(View.INVISIBLE);
            voiceShade.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPaused() {
        // When paused, the small button shows play again and the static cover and shade return in
        // place of the wave.
        voiceSmallPlayButton.setBackgroundResource(R.mipmap.play);
        voiceCover.setVisibility(View.VISIBLE);
        voiceWave.setVisibility(View.INVISIBLE);
        voiceShade.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onLoading() {
        // The spinner shows while the audio loads and is hidden again in onReady.
        voiceProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReady() {
        voiceProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * Tracks the device angle for video articles and moves orientationState between PORIN, LANDIN
     * and TURNPOR. Readings outside the three 20-degree bands are ignored; for example, 45 changes
     * nothing.
     */
    private class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int rotation) {
            if (rotation == ORIENTATION_UNKNOWN) {
                return;//手机平放时，检测不到有效的角度
            }
            // Near 0 degrees, which includes readings above 350 such as 355, the first reading
            // unlocks sensor orientation. A LANDIN state also turns into TURNPOR with sensor
            // orientation.
            if (rotation > 350 || rotation < 10) { //0度
                if (firstOrientationFlag) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    firstOrientationFlag = false;
                }
                if (orientationState == OrientationState.LANDIN) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    orientationState = OrientationState.TURNPOR;
                }
            } else if (rotation > 80 && rotation < 100) { //90度
                // A first reading near 90 degrees marks the state LANDIN, which the 0-degree
                // branch later turns into TURNPOR.
                if (firstOrientationFlag) {
                    orientationState = OrientationState.LANDIN;
                    firstOrientationFlag = false;
                }
            } else if (rotation > 260 && rotation < 280) { //270度
                // Handled the same way as the 90-degree band.
                if (firstOrientationFlag) {
                    orientationState = OrientationState.LANDIN;
                    firstOrientationFlag = false;
                }
            }
        }
    }

    /**
     * States used by OrientationListener; initVideoPlayer sets the starting state to PORIN.
     */
    public enum OrientationState {
        LANDIN, PORIN, TURNPOR
    }
}
