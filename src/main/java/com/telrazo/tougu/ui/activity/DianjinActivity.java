/*
 * Shows one published article with its media, its linked stocks and a paged comment thread, and
 * lets the viewer comment, reply, delete items, share, or delete the whole article. initData pulls
 * the article summary from the incoming bundle and reads its type, initView builds the collapsing
 * header and the comment list, and onContextReady then fetches the full article and the first
 * comment page. Each server call builds a parameter map, signs it and sends it asynchronously;
 * once back on a live activity, it edits the shared lists and the running comment total. The
 * article type decides whether the audio controls or the video player are wired, and the lifecycle
 * callbacks forward to whichever player exists.
 */
package com.telrazo.tougu.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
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
import com.telrazo.tougu.bean.market.StockSnap;
import com.telrazo.tougu.interfaces.AppBarStateListener;
import com.telrazo.tougu.ui.BaseActivity;
import com.telrazo.tougu.ui.adapter.CommentAdapter;
import com.telrazo.tougu.ui.adapter.StockAddedAdapter;
import com.telrazo.tougu.utils.AppConstants;
import com.telrazo.tougu.utils.AudioPlayer;
import com.telrazo.tougu.utils.DialogHelper;
import com.telrazo.tougu.utils.ImageLoader;
import com.telrazo.tougu.utils.KeyboardUtils;
import com.telrazo.tougu.utils.PrefsUtils;
import com.telrazo.tougu.utils.QuoteApiClient;
import com.telrazo.tougu.utils.RequestSigner;
import com.telrazo.tougu.utils.ScreenUtils;
import com.telrazo.tougu.widget.LoadMoreRecyclerView;
import com.zzhoujay.richtext.ImageHolder;
import com.zzhoujay.richtext.RichText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own listener for the audio seek bar, the audio player's events and the comment
 * list's load-more pulls. The seek bar and audio callbacks touch views that showArticle only looks
 * up in its audio branches, so they assume an audio article.
 */
public class DianjinActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, AudioPlayer.OnPlayerEventListener, LoadMoreRecyclerView.OnPullLoadMoreListener {
    /**
     * Bundle key under which initData expects the serialized article summary.
     */
    public static final String ARTICLE_EXTRA_KEY = "DianjinDetailActivity";

    /**
     * Summary handed in by the caller. Its id names the article in every request, and its media
     * url, title, thumbnail, state and description feed playback, sharing and the first header
     * values.
     */
    private ViewpointVideo.ResultBean article;

    /**
     * Type string that picks the branch in showArticle and steers the app bar listeners and the
     * audio cleanup. It is seeded from the summary in initData and replaced with the server's
     * value when showArticle runs.
     */
    private String articleType;

    /**
     * True when the summary's state is "TranscodeSuccess" or empty. The audio and video play
     * buttons refuse to start while it is false and show a transcoding toast instead.
     */
    private boolean mediaReady;

    private Window window;


    /**
     * Runs before the content view is set; the flag lasts for as long as this window is shown.
     */
    @Override
    public void setupBeforeContent() {
        /*点金详情页面保持常亮*/
        window = this.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dianjin;
    }

    /**
     * Finishes at once when there is no summary or its type is empty; otherwise it stores the type
     * and works out mediaReady. Example: a summary with an empty state gives mediaReady true, and
     * any state other than the success string gives false.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        // The summary is read from the bundle that initData is given, and the cast assumes the
        // stored value is a ViewpointVideo.ResultBean.
        article = (ViewpointVideo.ResultBean) savedInstanceState.getSerializable(ARTICLE_EXTRA_KEY);
        String type = null;
        if (article != null) {
            type = article.getArticle_type();
        }
        if(TextUtils.isEmpty(type)) {
            finish();
        } else {
            mediaReady = "TranscodeSuccess".equals(article.getState()) || TextUtils.isEmpty(article.getState());
            articleType = type;
        }
    }

    private ImageView coverView;

    private TextView titleView;
    private TextView timeView;
    private TextView contentView;
    private TextView commentCountView;
    private View noCommentView;

    private Toolbar toolbar;
    private AppBarLayout appBar;
    private CollapsingToolbarLayout collapsingToolbar;
    private CoordinatorLayout mainLayout;

    private View backButton;
    private View moreButton;

    private LinearLayout replyLayout;

    private EditText replyInput;
    private TextView sendButton;

    private View voiceBottomLayout;
    private SeekBar voiceSeekBar;
    private ImageView voiceCoverView;
    private ImageView voiceWaveView;
    private ImageView voiceShadeView;
    private ImageView voicePlayButton;
    private ImageView voiceSmallPlayButton;
    private ProgressBar voiceProgressBar;
    private AudioPlayer audioPlayer;
    /**
     * Set when the big audio play button starts preparation and cleared in onStop; onResume
     * resumes audio only while it is true.
     */
    private boolean voiceStarted;

    private RecyclerView stocksRecyclerView;
    private StockAddedAdapter stocksAdapter;
    private View stocksLayout;
    /**
     * Stocks linked to the article, shared by the header adapter, the snapshot refresh and the
     * delete callback. loadArticle swaps in the server's list object before showArticle reads it.
     */
    private List<DianjinInfoBean.ResultBean.StocksBean> stocks = new ArrayList<>();

    /**
     * Tapping a linked stock deletes it rather than opening it; the adapter position indexes
     * straight into stocks.
     */
    StockAddedAdapter.OnStockAddedActionListener stockClickListener = new StockAddedAdapter.OnStockAddedActionListener() {
        @Override
        public void onItemClick(int position) {
            DianjinInfoBean.ResultBean.StocksBean stocksBean = stocks.get(position);
            deleteStock(stocksBean, position);
        }
    };

    /**
     * Called once the full article arrives. It overwrites the header values that initView took
     * from the summary and then sets up at most one media branch by type. A type with no matching
     * case, such as text without a thumbnail, gets no player and no cover setup here.
     */
    private void showArticle(DianjinInfoBean.ResultBean resultBean) {
        titleView.setText(resultBean.getTitle());
        timeView.setText(resultBean.getTimeToShow());
        // commentCount takes the server's total here and is then kept up to date by hand as
        // comments and replies are posted or deleted.
        commentCount = resultBean.getComment_count();
        commentCountView.setText(commentCount + "条");
        // This only shows the empty view; hiding it is left to the comment loader and to
        // postComment.
        if (commentCount == 0) {
            noCommentView.setVisibility(View.VISIBLE);
        }

        articleType = resultBean.getArticle_type();
        switch (articleType) {
            case "audio-without-thumbnail":
                // The toast is only a warning: the audio controls are still built, and the play
                // handler checks mediaReady again before preparing.
                if(!mediaReady) {
                    Toast.makeText(context, "音频转码中，请稍后再试。", Toast.LENGTH_SHORT).show();
                }
                View voiceView = findViewById(R.id.dianjin_voice);
                voiceView.setVisibility(View.VISIBLE);
                voiceCoverView = voiceView.findViewById(R.id.dianjin_voice_cover);
                voicePlayButton = voiceView.findViewById(R.id.dianjin_voice_play);
                voiceSmallPlayButton = voiceView.findViewById(R.id.dianjin_voice_smallplay);
                voiceBottomLayout = voiceView.findViewById(R.id.dianjin_voice_bottom_layout);
                voiceProgressBar = voiceView.findViewById(R.id.dianjin_voice_progress);
                voiceWaveView = voiceView.findViewById(R.id.dianjin_voice_wave);
                voiceShadeView = voiceView.findViewById(R.id.dianjin_voice_shade);

                voicePlayButton.setOnClickListener(this);
                voiceSmallPlayButton.setOnClickListener(this);

                voiceSeekBar = voiceView.findViewById(R.id.dianjin_voice_seekbar);
                voiceSeekBar.setOnSeekBarChangeListener(this);
                // A new player is created for the article and pointed at the summary's media url.
                // Nothing plays until the big play button calls prepare.
                audioPlayer = new AudioPlayer();
                audioPlayer.init(this);
                audioPlayer.setUrl(article.getMedia_url());
                audioPlayer.setOnPlayerEventListener(this);
                break;
            case "video-without-thumbnail":
                if(!mediaReady) {
                    Toast.makeText(context, "视频转码中，请稍后再试。", Toast.LENGTH_SHORT).show();
                }
                // Without a thumbnail, the cover shows a bundled default image behind the video
                // play button.
                coverView.setVisibility(View.VISIBLE);
                coverView.setImageResource(R.mipmap.publish_default);
                setupVideoPlayer();
                break;
            case "audio-with-thumbnail":
                if(!mediaReady) {
                    Toast.makeText(context, "音频转码中，请稍后再试。", Toast.LENGTH_SHORT).show();
                }
                View voiceView2 = findViewById(R.id.dianjin_voice);
                voiceView2.setVisibility(View.VISIBLE);
                voiceCoverView = voiceView2.findViewById(R.id.dianjin_voice_cover);
                voicePlayButton = voiceView2.findViewById(R.id.dianjin_voice_play);
                voiceSmallPlayButton = voiceView2.findViewById(R.id.dianjin_voice_smallplay);
                voiceBottomLayout = voiceView2.findViewById(R.id.dianjin_voice_bottom_layout);
                voiceProgressBar = voiceView2.findViewById(R.id.dianjin_voice_progress);
                voiceWaveView = voiceView2.findViewById(R.id.dianjin_voice_wave);
                voiceShadeView = voiceView2.findViewById(R.id.dianjin_voice_shade);

                voicePlayButton.setOnClickListener(this);
                voiceSmallPlayButton.setOnClickListener(this);

                voiceSeekBar = voiceView2.findViewById(R.id.dianjin_voice_seekbar);
                voiceSeekBar.setOnSeekBarChangeListener(this);
                // This branch differs from the audio branch above only in loading the summary's
                // thumbnail into the voice cover.
                ImageLoader.loadPublishImage(context, article.getThumbnail(), voiceCoverView);

                audioPlayer = new AudioPlayer();
                audioPlayer.init(this);
                audioPlayer.setUrl(article.getMedia_url());
                audioPlayer.setOnPlayerEventListener(this);
                break;
            case "video-with-thumbnail":
                if(!mediaReady) {
                    Toast.makeText(context, "视频转码中，请稍后再试。", Toast.LENGTH_SHORT).show();
                }
                coverView.setVisibility(View.VISIBLE);
                setupVideoPlayer();
                // The cover is loaded after the player is set up and stays visible until the video
                // play button hides it.
                ImageLoader.loadPublishImage(context, article.getThumbnail(), coverView);
                break;
            case "text-with-thumbnail":
                coverView.setVisibility(View.VISIBLE);
                ImageLoader.loadPublishImage(context, article.getThumbnail(), coverView);
                // Text articles get no player, so the cover just fills its box, cropped to fit.
                coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
        }

        String desc = resultBean.getDescription();
        if(!TextUtils.isEmpty(desc)) {
            contentView.setVisibility(View.VISIBLE);
            // The description is rendered as rich text with images fitted to the view. An empty
            // description leaves contentView at its layout visibility.
            RichText.from(desc).autoFix(true).scaleType(ImageHolder.ScaleType.fit_xy).into(contentView);
        }

        // The stock section appears only when the article links at least one stock.
        if (stocks != null && stocks.size() != 0) {
            try {
                stocksLayout.setVisibility(View.VISIBLE);
                stocksAdapter.setDetailStockList(stocks);
                // Joins the secucodes with commas for a single snapshot request. Example: codes A,
                // B and C build "A,B,C,", and the trailing comma is then cut to give "A,B,C".
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < stocks.size(); i++) {
                    stringBuilder.append(stocks.get(i).getSecucode()).append(",");
                }
                if(stringBuilder.length() > 0) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
                loadStockSnapshot(stringBuilder.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the quote service for the latest close price and change percentage of the given
     * comma-separated codes, and writes them into the matching entries of stocks before redrawing
     * the list.
     */
    private void loadStockSnapshot(String codes) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "getNewQuoteSnap");
        map.put("secucode", codes);
        // Only action and secucode are in the map when it is signed; source is put after signing,
        // so it is absent from the map at that point.
        map.put("encrypt", RequestSigner.signWithSecret(map, new String[]{"action", "secucode"}, "YOUR_QUOTE_SIGN_SECRET"));
        map.put("source", "tg_android");

        Call<StockSnap> call = QuoteApiClient.getInstance().getApi().fetchStockSnap(map);
        call.enqueue(new retrofit2.Callback<StockSnap>() {
            @Override
            public void onResponse(Call<StockSnap> call, Response<StockSnap> response) {
                if (isActivityDestroyed()) {
                    return;
                }
                StockSnap stockSnap = response.body();
                // Success on this service means a successful HTTP response whose body reports
                // error 0, unlike the article API, where success is errNo -1.
                if (response.isSuccessful() && stockSnap != null && stockSnap.getError() == 0) {
                    try {
                        List<StockSnap.SecuBean> secu = stockSnap.getSecu();
                        // Every stock is compared with every returned quote by stock code, so n
                        // stocks and m quotes cost n times m comparisons. A stock with no matching
                        // quote keeps its old values, and a code that matches twice takes the
                        // later quote.
                        for (int i = 0; i < stocks.size(); i++) {
                            for (int j = 0; j < secu.size(); j++) {

                                DianjinInfoBean.ResultBean.StocksBean stock = stocks.get(i);
                                StockSnap.SecuBean secuBean = secu.get(j);

                                if (stock.getStockcode().equals(secuBean.getCode())) {
                                    stock.setClose(secuBean.getClose());
                                    stock.setUpDownPer(secuBean.getUpDownPer());
                                }
                            }
                        }
                        // The same list is handed back so the adapter redraws the new prices.
                        stocksAdapter.setDetailStockList(stocks);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // A network failure is dropped silently, and the stocks keep whatever prices they had.
            @Override
            public void onFailure(Call<StockSnap> call, Throwable t) {
                if (isActivityDestroyed()) {
                    return;
                }
            }
        });
    }



    /**
     * Removes one linked stock on the server, then removes it from stocks and from the adapter at
     * the position captured when it was tapped.
     */
    private void deleteStock(DianjinInfoBean.ResultBean.StocksBean stocksBean, int position) {
        final ProgressDialog progressDialog = DialogHelper.showProgressDialog(context, "自选股删除中...");
        Map<String, String> map = new HashMap<>();
        map.put("action", "DeleteVideoStockByid");
        map.put("userid", PrefsUtils.getString("uid"));
        map.put("videoid", "" + article.getId());
        map.put("id", "" + stocksBean.getId());
        // Signed over action, userid, videoid and id; source and token are put after signing.
        map.put("encrypt", RequestSigner.signWithSecret(map, new String[]{"action", "userid", "videoid", "id"}, "YOUR_SIGN_SECRET"));
        map.put("source", "jigou_android");
        map.put("token", PrefsUtils.getString("access_token"));
        Call<BaseCode> call = ApiService.getInstance().deleteVideoStock(map);
        call.enqueue(new retrofit2.Callback<BaseCode>() {
            @Override
            public void onResponse(Call<BaseCode> call, Response<BaseCode> response) {
                if (isActivityDestroyed()) {
                    return;
                }
                progressDialog.dismiss();
                try {
                    // Success here means a successful HTTP response whose body has errNo -1;
                    // anything else, including a missing body, gives the failure toast.
                    if (response.isSuccessful() && response.body() != null && response.body().getErrNo() == -1) {
                        stocks.remove(position);
                        // The removal is notified first, then the range after it, so later rows
                        // rebind with their new positions. Example: removing position 1 of 4
                        // leaves 3 stocks, and the rows from position 1 onward are refreshed.
                        stocksAdapter.notifyItemRemoved(position);
                        stocksAdapter.notifyItemRangeChanged(position, stocks.size());
                        // The whole section is hidden once the last stock is gone.
                        if (stocks.size() == 0) {
                            stocksLayout.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(context, "删除失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<BaseCode> call, Throwable t) {
                if (isActivityDestroyed()) {
                    return;
                }
                progressDialog.dismiss();
                Toast.makeText(context, context.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private RelativeLayout videoBox;
    private ImageView videoPlayButton;
    private OrientationHandler orientationHandler;
    /**
     * Set to PORIN when the video player is set up, and moved to LANDIN or TURNPOR by
     * OrientationHandler.
     */
    private OrientationState orientationState;
    private MainPlayer videoPlayer;

    /**
     * Top-level comments loaded so far, in display order. Adapter row i + 1 shows
     * commentList.get(i), because row 0 is the header.
     */
    private List<CommentBean> commentList = new ArrayList<>();

    private RecyclerView commentRecyclerView;
    private CommentAdapter commentAdapter;
    private LoadMoreRecyclerView commentListView;

    /**
     * Page number sent with the next comment request, starting at 1. onLoadMore raises it before
     * loading, and a network failure lowers it again.
     */
    private int pageNo = 1;
    private int pageSize = 20;

    /**
     * Running total shown in the header. It counts top-level comments and replies alike, which is
     * why deleting a comment also subtracts its replies.
     */
    private int commentCount;

    /**
     * Comment that the next send replies to, or null when the next send is a new top-level
     * comment.
     */
    private CommentBean replyTarget;

    /**
     * Lets the first-reading branches of OrientationHandler run only once, on the first usable
     * angle.
     */
    private boolean isFirstOrientation = true;

    /**
     * Builds every view that doesn't depend on the article type, fills the header from the
     * summary, and plugs the header into the comment adapter as its first row.
     */
    @Override
    protected void initView() {
        immersionBar.reset();
        immersionBar
                .statusBarDarkFont(true, 0.2f)
                .init();

        toolbar = findViewById(R.id.dianjin_toolbar);
        backButton = toolbar.findViewById(R.id.dianjindetail_back);
        moreButton = toolbar.findViewById(R.id.dianjindetail_more);
        moreButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        collapsingToolbar = findViewById(R.id.dianjin_collaps);
        // The collapsing layout is styled only when the layout provides it.
        if(collapsingToolbar != null) {
            collapsingToolbar.setContentScrimColor(Color.WHITE);
            collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.black333333));
        }

        appBar = findViewById(R.id.dianjin_appbar);
        mainLayout = findViewById(R.id.dianjin_main);

       // Touches that reach the root layout itself are consumed here and go no further.
       mainLayout.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });

        /*视觉差效果变化*/
        appBar.addOnOffsetChangedListener(new AppBarStateListener() {
            // Swaps the toolbar icons as the app bar expands or collapses. A collapsed bar always
            // gets the dark icons.
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.EXPANDED) {/*展开状态*/
                    // Text articles without a thumbnail keep the dark icons when expanded. Every
                    // other type switches to the white icons and clears the collapsing title.
                    if(articleType.equals("text-without-thumbnail")) {
                        moreButton.setBackgroundResource(R.mipmap.more_black);
                        backButton.setBackgroundResource(R.mipmap.back_dianjin);
                    } else {
                        moreButton.setBackgroundResource(R.mipmap.more);
                        backButton.setBackgroundResource(R.mipmap.back_dianjin_white);
                        collapsingToolbar.setTitle("");
                    }
                } else if (state == State.COLLAPSED) {/*折叠状态*/
                    backButton.setBackgroundResource(R.mipmap.back_dianjin);
                    moreButton.setBackgroundResource(R.mipmap.more_black);
                }
            }
        });

        coverView = findViewById(R.id.dianjindetail_cover);

        commentListView = findViewById(R.id.dianjin_rv);
        commentListView.initLayout();
        commentListView.setOnPullLoadMoreListener(this);
        commentListView.setPushRefreshEnable(true);
        commentRecyclerView = commentListView.getRecyclerView();

        commentAdapter = new CommentAdapter();
        commentAdapter.setOnMoreClickListener(commentClickListener);

        // The header holds the title, time, description, comment count, stock section and empty
        // view, and it scrolls as row 0 of the comment list.
        View headerView = LayoutInflater.from(context).inflate(R.layout.layout_dianjin_header, null);
        // Inflated without a parent, the header is given the width of the comment list it heads.
        headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView = headerView.findViewById(R.id.dianjindetail_title);
        timeView = headerView.findViewById(R.id.dianjindetail_time);
        contentView = headerView.findViewById(R.id.dianjindetail_content);
        commentCountView = headerView.findViewById(R.id.dianjindeatil_commentcount);

        stocksLayout = headerView.findViewById(R.id.dianjindetail_stocks_layout);
        stocksRecyclerView = headerView.findViewById(R.id.dianjindeatil_stocks);
        stocksRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Nested scrolling is off, so the stock list never scrolls on its own inside the header;
        // the whole comment list scrolls instead.
        stocksRecyclerView.setNestedScrollingEnabled(false);
        stocksAdapter = new StockAddedAdapter(1);
        stocksAdapter.setDetailStockList(stocks);
        stocksAdapter.setListener(stockClickListener);
        stocksRecyclerView.setAdapter(stocksAdapter);


        noCommentView = headerView.findViewById(R.id.dianjindetail_nocomment);

        replyLayout = findViewById(R.id.dianjin_reply_layout);
        replyInput = findViewById(R.id.dianjin_reply);
        sendButton = findViewById(R.id.dianjin_send);
        replyInput.addTextChangedListener(replyTextWatcher);

        // Summary values fill the header at once, and showArticle overwrites them when the full
        // article arrives.
        titleView.setText(article.getTitle());
        timeView.setText(article.getTimeToShow());
        commentCount = article.getComment_count();
        commentCountView.setText(commentCount + "条");
        if (commentCount == 0) {
            noCommentView.setVisibility(View.VISIBLE);
        }

        commentAdapter.setHeaderView(headerView);
        commentAdapter.setComments(commentList);
        commentRecyclerView.setAdapter(commentAdapter);
        // Change animations are turned off, so notifyItemChanged after opening or closing replies
        // rebinds the row in place. The cast assumes the list uses a SimpleItemAnimator.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) commentRecyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        sendButton.setOnClickListener(this);

        // Once the app bar has been laid out, media and thumbnail types get a 16:9 height from its
        // width. Example: a width of 1080 gives 1080 * 9 / 16 = 607 after integer division. For
        // any other type, the listener stays registered and does nothing on each layout pass.
        appBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(articleType.equals("text-with-thumbnail") ||
                        articleType.equals("video-with-thumbnail") ||
                        articleType.equals("audio-without-thumbnail") ||
                        articleType.equals("video-without-thumbnail") ||
                        articleType.equals("audio-with-thumbnail")){
                    // The listener removes itself before changing the height, so the relayout that
                    // follows does not resize the bar again.
                    appBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int appBarWidth = appBar.getWidth();
                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
                    params.height = appBarWidth*9/16;
                    appBar.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Shows the send button only when the trimmed input is non-empty. Input of only spaces hides
     * it again.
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
            String input = s.toString().trim();
            if(input.length() > 0) {
                sendButton.setVisibility(View.VISIBLE);
            } else {
                sendButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * The article and the first comment page are requested together, and either response may
     * arrive first.
     */
    @Override
    protected void onContextReady(Context context) {
        loadArticle();
        loadComments();
    }

    /**
     * Fetches the full article. On success it replaces stocks and passes the first result entry to
     * showArticle; every failure shows a generic error toast.
     */
    private void loadArticle() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "IaGetArticle");
        map.put("userid", PrefsUtils.getString("uid"));
        map.put("videoid", "" + article.getId());
        // Signed over action, userid and videoid; token and source are put after signing.
        map.put("encrypt", RequestSigner.signWithSecret(map, new String[]{"action", "userid","videoid"}, "YOUR_SIGN_SECRET"));
        map.put("token", PrefsUtils.getString("access_token"));
        map.put("source", "jigou_android");
        Call<DianjinInfoBean> call = ApiService.getInstance().fetchDianjinInfo(map);
        call.enqueue(new retrofit2.Callback<DianjinInfoBean>() {
            @Override
            public void onResponse(Call<DianjinInfoBean> call, Response<DianjinInfoBean> response) {
                // Responses that arrive after the activity is destroyed are ignored, so no view of
                // a dead activity is touched.
                if (isDestroyed()) {
                    return;
                }
                if (response.isSuccessful()) {
                    DianjinInfoBean dianjinInfoBean = response.body();
                    if (dianjinInfoBean != null && -1 == dianjinInfoBean.getErrNo()) {
                        // Only the first entry of the result list is used.
                        DianjinInfoBean.ResultBean resultBean = dianjinInfoBean.getResult().get(0);
                        // stocks must be replaced before showArticle, which reads it to build the
                        // stock section.
                        stocks = resultBean.getStocks();
                        showArticle(resultBean);

                    } else if (dianjinInfoBean != null && !TextUtils.isEmpty(dianjinInfoBean.getErrMsg())) {
                        Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DianjinInfoBean> call, Throwable t) {
                if (isDestroyed()) {
                    return;
                }
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        });
    }



    /**
     * Sets up the video box, the play button and the player for video types; playback starts later
     * from widgetClick.
     */
    private void setupVideoPlayer() {
        videoBox = findViewById(R.id.app_video_box);
        videoPlayButton = findViewById(R.id.dianjindeatil_play);
        videoPlayButton.setVisibility(View.VISIBLE);
        videoPlayButton.setOnClickListener(this);
        videoBox.setVisibility(View.VISIBLE);
        orientationState = OrientationState.PORIN;
        videoPlayer = new MainPlayer(this, this.getApplication());
        videoPlayer.setIsHideTopBox(true);
        videoPlayer.initMainPlayer();
        // setFull hides the reply bar, the comments and the toolbar, and grows the app bar to the
        // full screen width. setSmall restores them and sets the app bar back to 16:9 of the
        // screen width; for example, 1080 gives 607.
        videoPlayer.player.onFullScreen(new IjkPlayerController.FullListener() {
            @Override
            public void setFull() {
                replyLayout.setVisibility(View.GONE);
                commentListView.setVisibility(View.GONE);
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
                params.height = ScreenUtils.getScreenWidth(context);
                appBar.setLayoutParams(params);
                // Expanding makes sure a collapsed app bar shows the whole player while in full
                // screen.
                appBar.setExpanded(true, true);
                toolbar.setVisibility(View.GONE);
            }

            @Override
            public void setSmall() {
                replyLayout.setVisibility(View.VISIBLE);
                commentListView.setVisibility(View.VISIBLE);
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
                params.height = ScreenUtils.getScreenWidth(context) * 9 /16;
                appBar.setLayoutParams(params);
                toolbar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Posts the trimmed input as a top-level comment. widgetClick disables the send button before
     * this runs, and the button is enabled again on every outcome that reaches a live activity.
     */
    private void postComment() {
        final ProgressDialog progressDialog = DialogHelper.showProgressDialog(context, "发布评论中...");
        String input = replyInput.getText().toString().trim();
        Map<String, String> map = new HashMap<>();
        map.put("action", "IaPostArticleComment");
        map.put("videoid", "" + article.getId());
        map.put("text", input);
        map.put("userid", PrefsUtils.getString("uid"));
        // The trimmed text is among the signed fields, so the signed text is the same text that is
        // sent.
        map.put("encrypt", RequestSigner.signWithSecret(map, new String[]{"action", "videoid", "text", "userid"}, "YOUR_SIGN_SECRET"));
        map.put("source", "jigou_android");
        map.put("token", PrefsUtils.getString("access_token"));
        Call<CommentBack> call = ApiService.getInstance().fetchCommentBack(map);
        call.enqueue(new retrofit2.Callback<CommentBack>() {
            @Override
            public void onResponse(Call<CommentBack> call, Response<CommentBack> response) {
                if (isDestroyed()) {
                    return;
                }

                progressDialog.dismiss();
                sendButton.setEnabled(true);

                CommentBack back = response.body();
                // errNo -1 with a result is success, and errNo -1 without a result shows the
                // too-frequent toast. Any other body with an empty message, or no body at all,
                // shows nothing beyond the closed dialog.
                if (back != null && -1 == back.getErrNo()) {
                    if (back.getResult() != null) {
                        if (noCommentView.isShown()) {
                            noCommentView.setVisibility(View.GONE);
                        }
                        // The new comment is put at index 0, above every page loaded so far.
                        commentList.add(0, back.getResult());
                        commentAdapter.notifyDataSetChanged();

                        replyInput.setText("");
                        KeyboardUtils.hideKeyboard(replyInput, context);

                        // The total is bumped locally rather than fetched again.
                        commentCount = commentCount + 1;
                        commentCountView.setText(commentCount + "条");
                    } else {
                        Toast.makeText(context, "评论太频繁，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } else if (back != null && !TextUtils.isEmpty(back.getErrMsg())) {
                    Toast.makeText(context, back.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<CommentBack> call, Throwable t) {
                if (isDestroyed()) {
                    return;
                }
                progressDialog.dismiss();
                sendButton.setEnabled(true);
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the trimmed input as a reply to replyTarget; widgetClick calls it only when
     * replyTarget is not null.
     */
    private void postReply() {

        final ProgressDialog progressDialog = DialogHelper.showProgressDialog(context, "发布回复中...");
        Map<String, String> map = new HashMap<>();
        map.put("action", "IaPostArticleCommentReply");
        map.put("videoid", "" + article.getId());
        map.put("text", replyInput.getText().toString().trim());
        map.put("comment_id", "" + replyTarget.getId());
        map.put("userid", PrefsUtils.getString("uid"));
        map.put("encrypt", RequestSigner.signWithSecret(map, new String[]{"action", "videoid", "text", "comment_id", "userid"}, "YOUR_SIGN_SECRET"));
        map.put("token", PrefsUtils.getString("access_token"));
        map.put("source", "jigou_android");
        Call<SubReplyBack> call = ApiService.getInstance().fetchSubReplyBack(map);
        call.enqueue(new retrofit2.Callback<SubReplyBack>() {
            @Override
            public void onResponse(Call<SubReplyBack> call, Response<SubReplyBack> response) {
                if (isDestroyed()) {
                    return;
                }

                progressDialog.dismiss();
                sendButton.setEnabled(true);

                SubReplyBack back = response.body();
                if (back != null && -1 == back.getErrNo()) {
                    if (back.getResult() != null) {
                        // The new reply goes first in the comment's loaded replies. Both the
                        // comment's reply count and the header total grow by one.
                        replyTarget.getResultBean().add(0, back.getResult());
                        replyInput.setText("");
                        KeyboardUtils.hideKeyboard(replyInput, context);

                        replyTarget.setReply_count(replyTarget.getReply_count() + 1);
                        commentCount = commentCount + 1;
                        commentCountView.setText(commentCount + "条");
                        commentAdapter.notifyDataSetChanged();
                        // The reply is done: the next send is a comment again, as the hint says.
                        replyTarget = null;
                        replyInput.setHint("写评论...");
                    } else {
                        Toast.makeText(context, "发布回复太频繁", Toast.LENGTH_SHORT).show();
                    }
                } else if (back != null && !TextUtils.isEmpty(back.getErrMsg())) {
                    Toast.makeText(context, back.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SubReplyBack> call, Throwable t) {
                if (isDestroyed()) {
                    return;
                }
                progressDialog.dismiss();
                sendButton.setEnabled(true);
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches every reply of one comment and stores them on it, marking it loaded so that a later
     * open redraws without fetching again.
     */
    private void loadReplies(final CommentBean commentBean, final int position) {
        final ProgressDialog progressDialog = DialogHelper.showProgressDialog(context, "获取回复中...");
        Map<String, String> map = new HashMap<>();
        map.put("action", "IaGetArticleCommentReplies");
        map.put("videoid", "" + commentBean.getVideo_id());
        map.put("comment_id", "" + commentBean.getId());
        map.put("userid", PrefsUtils.getString("uid"));
        // Signed over action, videoid, comment_id and userid. The video id here comes from the
        // comment itself, not from the summary.
        map.put("encrypt", RequestSigner.signWithSecret(map, new String[]{"action", "videoid", "comment_id", "userid"}, "YOUR_SIGN_SECRET"));
        map.put("token", PrefsUtils.getString("access_token"));
        map.put("source", "jigou_android");
        Call<SubReply> call = ApiService.getInstance().fetchSubReply(map);
        call.enqueue(new retrofit2.Callback<SubReply>() {
            @Override
            public void onResponse(Call<SubReply> call, Response<SubReply> response) {
                if (isDestroyed()) {
                    return;
                }
                progressDialog.dismiss();
                SubReply subReply = response.body();
                if (subReply != null && -1 == subReply.getErrNo()
                        && subReply.getResult() != null) {
                    commentBean.setResultBean(subReply.getResult());
                    commentBean.setHasOpened(true);
                } else if (subReply != null && !TextUtils.isEmpty(subReply.getErrMsg())) {
                    Toast.makeText(context, subReply.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
                // The row is refreshed after both a successful and a failed server answer.
                // position + 1 skips the header, so comment 0 is adapter row 1. A network failure
                // leaves the row as it was.
                commentAdapter.notifyItemChanged(position + 1);
            }

            @Override
            public void onFailure(Call<SubReply> call, Throwable t) {
                if (isDestroyed()) {
                    return;
                }
                progressDialog.dismiss();
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads page pageNo with pageSize comments and appends it to commentList. A successful empty
     * page turns off further loading.
     */
    private void loadComments() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "IaGetArticleComments");
        map.put("userid", PrefsUtils.getString("uid"));
        map.put("videoid", "" + article.getId());
        map.put("pageno", "" + pageNo);
        map.put("pagesize", "" + pageSize);
        map.put("encrypt", RequestSigner.signWithSecret(map, new String[]{"action", "userid", "videoid", "pageno", "pagesize"}, "YOUR_SIGN_SECRET"));
        map.put("token", PrefsUtils.getString("access_token"));
        map.put("source", "jigou_android");
        Call<Comment> call = ApiService.getInstance().fetchComment(map);
        call.enqueue(new retrofit2.Callback<Comment>() {
            @Override
            public void onResponse(Call<Comment> call, Response<Comment> response) {
                if (isDestroyed()) {
                    return;
                }
                Comment commentBack = response.body();
                if (commentBack != null && -1 == commentBack.getErrNo()) {
                    List<CommentBean> comments = commentBack.getResult();
                    if (comments != null && comments.size() != 0) {
                        noCommentView.setVisibility(View.GONE);
                        commentCountView.setText(commentBack.getTotalnum() + "条");

                        // Pages are appended in order, so with pageSize 20 the second page lands
                        // at indexes 20 to 39 when nothing was posted or deleted locally.
                        commentList.addAll(comments);
                        commentAdapter.notifyDataSetChanged();
                    } else {
                        // Only a successful empty page stops paging; a server error leaves
                        // load-more enabled.
                        commentListView.setHasMore(false);
                    }
                } else {
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
                // Completion is signalled on every response that reaches a live activity, so the
                // loading indicator stops whatever the result.
                commentListView.setLoadMoreCompleted();
            }

            @Override
            public void onFailure(Call<Comment> call, Throwable t) {
                if (isDestroyed()) {
                    return;
                }
                // Network failure stops the indicator and steps the page back, so the next pull
                // asks for it again.
                pageNo--;
                commentListView.setLoadMoreCompleted();
            }
        });
    }

    /**
     * Routes comment row gestures to this activity. Every position it receives is a commentList
     * index, without the header offset.
     */
    CommentAdapter.OnMoreClickListener commentClickListener = new CommentAdapter.OnMoreClickListener() {
        @Override
        public void onSubReplyMoreClick(int position) {
            CommentBean commentBean = commentList.get(position);
            if (commentBean.isOpen()) {
                commentBean.setOpen(false);
                commentAdapter.notifyItemChanged(position + 1);
            } else {
                commentBean.setOpen(true);
                if (!commentBean.isHasOpened()) {
                    loadReplies(commentBean, position);
                } else {
                    commentAdapter.notifyItemChanged(position + 1);
                }
            }
        }

        @Override
        public void onItemClick(int position) {
            // Makes the next send a reply to this comment, and shows its author's username in the
            // hint.
            replyTarget = commentList.get(position);
            replyInput.setHint("回复" + replyTarget.getMvms_mobile_app_user().getUsername());
            KeyboardUtils.showKeyboard(replyInput, context);
        }

        @Override
        public void onItemLongClick(final int position) {
            // Deletion runs only after the user confirms, and it uses the position captured at the
            // long press.
            new AlertDialog.Builder(context).setMessage("是否删除此条评论?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CommentBean commentBean = commentList.get(position);
                    deleteComment(commentBean, position);
                }
            }).setNegativeButton("取消", null).show();
        }

        @Override
        public void onSubReplyClick(final int position, final int replyPosition) {
            new AlertDialog.Builder(context).setMessage("是否删除此条回复?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CommentBean commentBean = commentList.get(position);
                    deleteReply(commentBean, replyPosition);
                }
            }).setNegativeButton("取消", null).show();
        }
    };


    /**
     * Deletes one top-level comment. On success the total drops by the comment plus its replies: a
     * total of 10 and a comment with 3 replies give 10 - 1 - 3 = 6.
     */
    private void deleteComment(CommentBean commentBean, final int position) {
        final ProgressDialog progressDialog = DialogHelper.showProgressDialog(context, "评论删除中...");
        Map<String, String> map = new HashMap<>();
        map.put("action", "IaDeleteVideoComment");
        map.put("videoid", "" + article.getId());
        map.put("comment_id", "" + commentBean.getId());
        map.put("userid", PrefsUtils.getString("uid"));
        map.put("encrypt", RequestSigner.signWithSecret(map, new String[]{"action", "videoid", "comment_id", "userid"}, "YOUR_SIGN_SECRET"));
        map.put("source", "jigou_android");
        map.put("token", PrefsUtils.getString("access_token"));
        Call<BaseCode> call = ApiService.getInstance().deleteVideoComment(map);
        call.enqueue(new retrofit2.Callback<BaseCode>() {
            @Override
            public void onResponse(Call<BaseCode> call, Response<BaseCode> response) {
                if (isDestroyed()) {
                    return;
                }
                progressDialog.dismiss();

                BaseCode baseCode = response.body();
                if (baseCode != null && -1 == baseCode.getErrNo()) {
                    // The reply count is read before the remove below, because both index
                    // commentList by the same position.
                    commentCount = commentCount - 1 - commentList.get(position).getReply_count();
                    commentCountView.setText(commentCount + "条");
                    commentList.remove(position);
                    commentAdapter.notifyDataSetChanged();
                    if (commentList.size() == 0) {
                        noCommentView.setVisibility(View.VISIBLE);
                    }
                } else if (baseCode != null && !TextUtils.isEmpty(baseCode.getErrMsg())) {
                    Toast.makeText(context, baseCode.getErrMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseCode> call, Throwable t) {
                if (isDestroyed()) {
                    return;
                }
                progressDialog.dismiss();
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Deletes one reply. Here position is the reply's index in the comment's loaded replies, not a
     * comment index.
     */
    private void deleteReply(final CommentBean commentBean, final int position) {
        final ProgressDialog progressDialog = DialogHelper.showProgressDialog(context, "回复删除中...");
        Map<String, String> map = new HashMap<>();
        map.put("action", "IaDeleteVideoCommentReply");
        map.put("videoid", "" + article.getId());
        map.put("comment_id", "" + commentBean.getId());
        // The reply id is read from the loaded replies, so the reply list must already hold an
        // entry at that index.
        map.put("reply_id", "" + commentBean.getResultBean().get(position).getId());
        map.put("userid", PrefsUtils.getString("uid"));
        map.put("encrypt", RequestSigner.signWithSecret(map, new String[]{"action", "videoid", "comment_id", "reply_id", "userid"}, "YOUR_SIGN_SECRET"));
        map.put("source", "jigou_android");
        map.put("token", PrefsUtils.getString("access_token"));
        Call<BaseCode> call = ApiService.getInstance().deleteVideoCommentReply(map);
        call.enqueue(new retrofit2.Callback<BaseCode>() {
            @Override
            public void onResponse(Call<BaseCode> call, Response<BaseCode> response) {
                if (isDestroyed()) {
                    return;
                }
                progressDialog.dismiss();

                BaseCode back = response.body();
                if (back != null && -1 == back.getErrNo()) {
                    commentBean.getResultBean().remove(position);
                    // The comment's reply count and the header total each drop by one, matching
                    // what postReply added.
                    commentBean.setReply_count(commentBean.getReply_count() - 1);
                    commentAdapter.notifyDataSetChanged();
                    commentCount = commentCount - 1;
                    commentCountView.setText(commentCount + "条");
                } else {
                    if (back != null && !TextUtils.isEmpty(back.getErrMsg())) {
                        Toast.makeText(context, back.getErrMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseCode> call, Throwable t) {
                if (isDestroyed()) {
                    return;
                }
                progressDialog.dismiss();
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Single click router for every view that was registered with setOnClickListener(this).
     */
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.dianjindeatil_play:
                if(mediaReady) {
                    // Starts the stream with the summary's media url and title, then hides the
                    // play button and the cover for good.
                    videoPlayer.toPlay(article.getMedia_url(), article.getTitle());
                    videoPlayButton.setVisibility(View.INVISIBLE);
                    coverView.setVisibility(View.INVISIBLE);
                } else {
                    Toast.makeText(context, "视频转码中，请稍后再试。", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.dianjindetail_back:
                KeyboardUtils.hideKeyboard(replyInput, context);
                finish();
                break;
            case R.id.dianjindetail_more:
                if(article != null) {
                    // The share link is the base url followed by the article id. A description is
                    // attached only when the summary has one.
                    String url = AppConstants.SHARE_ARTICLE_BASE_URL + article.getId();
                    final UMWeb shareMedia = new UMWeb(url);
                    shareMedia.setTitle(article.getTitle());
                    UMImage thumbImage = new UMImage(context, R.mipmap.share_logo);
                    shareMedia.setThumb(thumbImage);
                    if(!TextUtils.isEmpty(article.getDescription())) {
                        shareMedia.setDescription(article.getDescription());
                    }

                    new DialogHelper(context).showShareDialog(new DialogHelper.OnShareListener() {
                        @Override
                        public void onShare(int index) {

                            // Dialog index 0 shares to Sina Weibo, 1 to WeChat and 2 to WeChat
                            // Moments; index 3 deletes the article, and other indexes do nothing.
                            switch (index) {
                                case 0:
                                    new ShareAction(DianjinActivity.this).setPlatform(SHARE_MEDIA.SINA).withMedia(shareMedia).setCallback(shareListener).share();
                                    break;
                                case 1:
                                    new ShareAction(DianjinActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(shareMedia).setCallback(shareListener).share();
                                    break;
                                case 2:
                                    new ShareAction(DianjinActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(shareMedia).setCallback(shareListener).share();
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
                if(!mediaReady) {
                    Toast.makeText(context, "音频转码中，请稍后再试。", Toast.LENGTH_SHORT).show();
                } else {
                    // prepare starts loading the audio, and the UI then follows the player's
                    // onLoading, onReady and onStarted callbacks.
                    audioPlayer.prepare();
                    voiceStarted = true;
                    voicePlayButton.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.dianjin_voice_smallplay:
                // Switches between playing and paused, and onStarted and onPaused then swap the
                // small button's icon.
                audioPlayer.togglePlayPause();
                break;
            case R.id.dianjin_send:
                // Only users whose stored status is "accepted" may post; everyone else gets the
                // pending-status toast, and nothing is sent.
                if(!"accepted".equals(PrefsUtils.getString("status"))) {
                    Toast.makeText(context, getString(R.string.status_pending), Toast.LENGTH_SHORT).show();
                } else {
                    // replyTarget decides between a reply and a top-level comment. onItemClick
                    // assigns it, and a sent reply sets it back to null.
                    if (replyTarget == null) {
                        postComment();
                    } else {
                        postReply();
                    }
                    // Disabled right after the request is queued, so a second tap can't send
                    // twice; each callback enables it again.
                    sendButton.setEnabled(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Deletes the article on the server. On success it broadcasts an intent with action
     * "ykt.deleteArtical" and then closes this screen. No progress dialog is shown while it runs.
     */
    private void deleteArticle() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "IaDeleteArticle");
        map.put("userid", PrefsUtils.getString("uid"));
        map.put("videoid", "" + article.getId());
        map.put("encrypt", RequestSigner.signWithSecret(map, new String[]{"action", "userid", "videoid"}, "YOUR_SIGN_SECRET"));
        map.put("token", PrefsUtils.getString("access_token"));
        map.put("source", "jigou_android");
        Call<DeleteBean> call = ApiService.getInstance().fetchDeleteBean(map);
        call.enqueue(new retrofit2.Callback<DeleteBean>() {
            @Override
            public void onResponse(Call<DeleteBean> call, Response<DeleteBean> response) {
                if (isDestroyed()) {
                    return;
                }
                if (response.isSuccessful()) {
                    DeleteBean baseCode = response.body();
                    if (baseCode != null && -1 == baseCode.getErrNo()) {
                        Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setAction("ykt.deleteArtical");
                        sendBroadcast(intent);
                        finish();
                    } else if (baseCode != null && !TextUtils.isEmpty(baseCode.getErrMsg())) {
                        Toast.makeText(context, baseCode.getErrMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DeleteBean> call, Throwable t) {
                if (isDestroyed()) {
                    return;
                }
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Advances the page before loading. The network-failure branch of loadComments steps it back,
     * so the next pull asks for the same page again.
     */
    @Override
    public void onLoadMore() {
        pageNo++;
        loadComments();
    }

    @Override
    public void onBackPressed() {
        // The player handles the back press first. Only when it returns false does the activity
        // handle it.
        if (videoPlayer != null && videoPlayer.player != null) {
            if(!videoPlayer.player.onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The video player exists only for video types, so every forward checks for null.
        if (videoPlayer != null) {
            videoPlayer.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            videoPlayer.onResume();
        }
        // Audio resumes only if it was started and has not been stopped since. onStop clears
        // voiceStarted, so returning after a stop leaves it paused.
        if(audioPlayer != null && voiceStarted) {
            audioPlayer.resume();
        }
    }

    @Override
    protected void onDestroy() {
        // The video player is released first. The other releases share one try block, so an
        // exception in the audio release skips the RichText and share releases after it.
        super.onDestroy();
        if (videoPlayer != null) {
            videoPlayer.onDestroy();
        }
        try {
            if(audioPlayer != null && (articleType.equals("audio-without-thumbnail") || articleType.equals("audio-with-thumbnail"))) {
                audioPlayer.pause();
                audioPlayer.release();
            }
            RichText.clear(this);
            UMShareAPI.get(this).release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new configuration on to the player, which is the only part that reacts to it
        // here.
        if (videoPlayer != null) {
            videoPlayer.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Pausing here and clearing voiceStarted means the audio stays paused when the user
            // comes back.
            if(audioPlayer != null && (articleType.equals("audio-without-thumbnail") || articleType.equals("audio-with-thumbnail"))) {
                audioPlayer.pause();
                voiceStarted = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Passes every result on to the share SDK, and any exception it throws is only logged.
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

    /**
     * Seeks to the position where the thumb was released. onProgress sets the maximum to the
     * duration, so the progress is in the player's own time units.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        audioPlayer.seekTo(seekBar.getProgress());
    }

    @Override
    public void onProgress(final int progress, final int duration) {
        // The maximum is set again on each update, so the bar always spans the duration the player
        // reports.
        voiceSeekBar.setMax(duration);
        voiceSeekBar.setProgress(progress);
        DianjinActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Puts the audio UI back to how it looks before playing: the big play button, cover and shade
     * are shown, while the controls and wave are hidden. voiceStarted stays true.
     */
    @Override
    public void onPlaybackCompleted() {
        voiceBottomLayout.setVisibility(View.INVISIBLE);
        voicePlayButton.setVisibility(View.VISIBLE);
        voiceWaveView.setVisibility(View.INVISIBLE);
        voiceShadeView.setVisibility(View.VISIBLE);
        voiceCoverView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the bottom controls with a pause icon, plays the bundled wave animation as a gif, and
     * hides the cover and shade. Any error is only logged.
     */
    @Override
    public void onStarted() {
        try {
            if (!voiceBottomLayout.isShown()) {
                voiceBottomLayout.setVisibility(View.VISIBLE);
            }
            voiceSmallPlayButton.setBackgroundResource(R.mipmap.pause);
            voiceWaveView.setVisibility(View.VISIBLE);
            Glide.with(DianjinActivity.this)
                    .load(Integer.valueOf(R.mipmap.gif_record)).asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(voiceWaveView);
            voiceCoverView.setVisibility(View.INVISIBLE);
            voiceShadeView.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses the visual part of onStarted but leaves the bottom controls visible, so playback
     * can be resumed from the small button.
     */
    @Override
    public void onPaused() {
        voiceSmallPlayButton.setBackgroundResource(R.mipmap.play);
        voiceCoverView.setVisibility(View.VISIBLE);
        voiceWaveView.setVisibility(View.INVISIBLE);
        voiceShadeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onLoading() {
        // The spinner shows while the player loads and is hidden again by onReady.
        voiceProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReady() {
        voiceProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows a long toast when a share succeeds or fails; start and cancel show nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(DianjinActivity.this.context, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(DianjinActivity.this.context, "分享失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    /**
     * Reads the device angle in degrees and turns the first usable reading, and a later return to
     * upright, into orientation requests and OrientationState changes.
     */
    private class OrientationHandler extends OrientationEventListener {
        public OrientationHandler(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // ORIENTATION_UNKNOWN means the device is lying flat and gives no usable angle.
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            // Readings from 10 to 350 count as tilted, and 0 to 9 or 351 to 359 as upright. Among
            // tilted readings, only 81 to 99 and 261 to 279 act, marking LANDIN on the first
            // reading; for example, 90 on the first reading gives LANDIN.
            if ((orientation >= 10) && (orientation <= 350)) {
                if ((orientation < 100) && (orientation > 80)) {
                    if (isFirstOrientation) {
                        orientationState = OrientationState.LANDIN;
                        isFirstOrientation = false;
                    }
                } else if ((orientation < 190) && (orientation > 170)) {

                } else if ((orientation < 280) && (orientation > 260)) {
                    if (isFirstOrientation) {
                        orientationState = OrientationState.LANDIN;
                        isFirstOrientation = false;
                    }
                }

            } else {
                // The first reading, if upright, hands the orientation to the sensor; for example,
                // 5 on the first reading does this.
                if (isFirstOrientation) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    isFirstOrientation = false;
                }
                // A later upright reading after LANDIN hands the orientation to the sensor and
                // moves to TURNPOR. LANDIN is only ever set on the very first reading, so this can
                // happen at most once.
                if (orientationState == OrientationState.LANDIN) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    orientationState = OrientationState.TURNPOR;
                }
            }
        }
    }

    /**
     * States used by the orientation logic. setupVideoPlayer sets PORIN, and OrientationHandler
     * sets LANDIN and TURNPOR.
     */
    public enum OrientationState {
        LANDIN,
        PORIN,
        TURNPOR
    }
}
