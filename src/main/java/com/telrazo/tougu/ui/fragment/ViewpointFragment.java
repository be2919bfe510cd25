/*
 * Shows the user's own published articles in a pull-to-refresh, paged list, under a header with
 * fee figures. onViewCreated binds the views and starts two independent requests. loadSellInfo
 * fills price, buyer count, income and days served according to the charge status. loadVideos
 * appends a page of articles to the shared videos list that the adapter displays. onRefresh and
 * onLoadMore drive paging through the page field. A broadcast receiver on the host activity reacts
 * to article deletion, article addition and fee changes. Applying for charging opens another
 * activity, and an OK result marks the status as under review locally.
 */
package com.telrazo.tougu.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jwenfeng.library.pulltorefresh.util.DisplayUtil;
import com.telrazo.tougu.R;
import com.telrazo.tougu.api.ApiService;
import com.telrazo.tougu.bean.Viewpoint;
import com.telrazo.tougu.bean.ViewpointVideo;
import com.telrazo.tougu.ui.BaseFragment;
import com.telrazo.tougu.ui.activity.ApplyDianjinActivity;
import com.telrazo.tougu.ui.activity.DianjinActivity;
import com.telrazo.tougu.ui.adapter.ViewpointAdapter;
import com.telrazo.tougu.utils.PrefsUtils;
import com.telrazo.tougu.utils.RequestSigner;
import com.telrazo.tougu.widget.DivItemDecoration;
import com.telrazo.tougu.widget.DoubleTextView;
import com.telrazo.tougu.widget.PullLoadMoreRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * PullLoadMoreRecyclerView calls back into onRefresh and onLoadMore through the implemented
 * listener.
 */
public class ViewpointFragment extends BaseFragment implements PullLoadMoreRecyclerView.OnPullLoadMoreListener {

    /**
     * Argument keys for the two strings passed to newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;

    private ViewpointAdapter adapter;  //观点adapter
    private RecyclerView recyclerView; //观点列表

    private View topView;          //顶部view
    private DoubleTextView priceView;    //点睛队价格view
    private DoubleTextView buyCountView; //购买人数
    private DoubleTextView incomeView;   //总收益
    private DoubleTextView totalServedView; //总服务天数
    /**
     * Background behind the top area; onRefresh hides it, a finished page request shows it again,
     * and scrolling fades it.
     */
    private View topBgView;

    private PullLoadMoreRecyclerView loadMoreRecyclerView;

    private OnFragmentInteractionListener listener;

    private Activity hostActivity;

    /**
     * Pages start at 1. onRefresh and the add broadcast reset page to 1, and onLoadMore raises it
     * before requesting; a request that fails steps it back.
     */
    private int page = 1;      //加载页数
    /**
     * Sent as pagesize with every request, so each loaded page holds at most this many items.
     */
    private int pageSize = 20; //每页条数

    /**
     * Holds every page loaded so far; it is handed to the adapter after each page and indexed by
     * click positions.
     */
    private List<ViewpointVideo.ResultBean> videos;

    /**
     * Position from the last item click; a delete broadcast removes the item at this index, taken
     * to be the article that was opened.
     */
    private int clickedPosition;

    private ArticleChangeReceiver receiver;

    private TextView emptyView;

    public ViewpointFragment() {
    }

    public static ViewpointFragment newInstance(String param1, String param2) {
        ViewpointFragment fragment = new ViewpointFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh list is created with each view, so a rebuilt view starts without the previous
        // view's items and loads again from page 1.
        videos = new ArrayList<>();
        page = 1;
        return inflater.inflate(R.layout.fragment_viewpoint, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        topView = view.findViewById(R.id.viewpoint_top);
        priceView = view.findViewById(R.id.viewpoint_price);
        buyCountView = view.findViewById(R.id.viewpoint_buycount);
        incomeView = view.findViewById(R.id.viewpoint_income);
        totalServedView = view.findViewById(R.id.viewpoint_totalserved);
        emptyView = view.findViewById(R.id.viewpoint_noneview);
        topBgView = view.findViewById(R.id.viewpoint_top_bg);
        priceView.setOnClickListener(this);
        topView.setOnClickListener(this);
        loadMoreRecyclerView = view.findViewById(R.id.viewpoint_rv);
        recyclerView = loadMoreRecyclerView.getRecyclerView();
        loadMoreRecyclerView.setLinearLayout();
        loadMoreRecyclerView.setOnPullLoadMoreListener(this);
        // The refresh indicator shows straight away because the first loads start at the end of
        // this method.
        loadMoreRecyclerView.setRefreshing(true);
        loadMoreRecyclerView.setPullRefreshEnable(true);
        loadMoreRecyclerView.setPushRefreshEnable(true);
        adapter = new ViewpointAdapter(hostActivity);
        adapter.setOnVideoClick(videoClickListener);
        // The header is given to the adapter before the adapter is attached to the list.
        addHeader(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        // 15dp item spacing converted to pixels
        int offset = DisplayUtil.dp2Px(activity, 15f);
        DivItemDecoration itemDecoration = new DivItemDecoration(offset, offset, offset, offset);
        recyclerView.addItemDecoration(itemDecoration);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Turning off change animations stops items from cross-fading when the adapter reports
        // them changed.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // The two requests run concurrently, and their responses may arrive in either order.
        loadSellInfo();
        loadVideos();
        // The receiver is registered on the host activity with each view and unregistered in
        // onDestroyView.
        receiver = new ArticleChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ykt.deleteArtical");
        filter.addAction("ykt.addArtical");
        filter.addAction("ykt.refreshfee");
        hostActivity.registerReceiver(receiver, filter);
    }

    @Override
    public void onViewClicked(View v) {
        switch (v.getId()) {
            // Request code 0 is the one onActivityResult checks for.
            case R.id.viewpoint_price:
                Intent intent = new Intent(hostActivity, ApplyDianjinActivity.class);
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // Only an OK result switches the header to the review state. It mirrors status 1
                // from loadSellInfo and stores chargestatus 1 locally, without asking the server.
                if (resultCode == Activity.RESULT_OK) {
                    priceView.setContent("审核中");
                    priceView.setContentColor(Color.parseColor("#333333"));
                    priceView.setEnabled(false);
                    PrefsUtils.putInt("chargestatus", 1);
                }
                break;
        }
    }

    /**
     * 创建header view
     */
    private void addHeader(RecyclerView recyclerView) {
        // Passing the list as parent without attaching gives the header layout params that suit
        // the list.
        View headerView = LayoutInflater.from(hostActivity).inflate(R.layout.item_header_wisdom, recyclerView, false);
        adapter.setHeaderView(headerView);
    }

    /**
     * Requests page number page with pageSize items and appends the result to videos. For example,
     * after onLoadMore raises page from 1 to 2, the second page's items follow the first 20.
     */
    private void loadVideos() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "IaGetMeArticles");
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("pageno", page + "");
        params.put("pagesize", pageSize + "");
        params.put("type", "all");
        params.put("query", "");
        // The signature covers these six fields in this order; encrypt, source and token are added
        // after signing.
        String encrypt = RequestSigner.signWithSecret(params, new String[]{"action", "userid", "pageno", "pagesize", "type", "query"}, "YOUR_SIGN_SECRET");
        params.put("encrypt", encrypt);
        params.put("source", "jigou_android");
        params.put("token", PrefsUtils.getString("access_token"));
        ApiService.getInstance().fetchViewpointVideo(params).enqueue(new Callback<ViewpointVideo>() {
            @Override
            public void onResponse(Call<ViewpointVideo> call, Response<ViewpointVideo> response) {
                if (!isFragmentAlive()) return;
                try {
                    ViewpointVideo videoList = response.body();
                    // Brings the top background back after onRefresh hid it.
                    if (!topBgView.isShown()) {
                        topBgView.setVisibility(View.VISIBLE);
                    }
                    if (videoList != null && -1 == videoList.getErrNo()) { // Everything is fine
                        List<ViewpointVideo.ResultBean> result = videoList.getResult();
                        // An empty page stops further load-more calls and sets the empty text. If
                        // an earlier page made the empty view invisible, it stays invisible.
                        if (result.size() == 0) {
                            loadMoreRecyclerView.setHasMore(false);
                            emptyView.setText("暂无观点，请点击发布");
                        } else {
                            videos.addAll(result);
                            adapter.setVideos(videos);
                            emptyView.setVisibility(View.INVISIBLE);
                        }
                    } else if (videoList != null && !TextUtils.isEmpty(videoList.getErrMsg())) {
                        emptyView.setText(videoList.getErrMsg());
                    } else {
                        emptyView.setText(getString(R.string.server_error));
                    }
                    // Ends the pull or load indicator for both the success path and the
                    // server-error path.
                    loadMoreRecyclerView.setPullLoadMoreCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ViewpointVideo> call, Throwable t) {
                if (!isFragmentAlive()) return;
                // If onLoadMore raised page from 2 to 3 and this request fails, page drops back to
                // 2, so the next load-more asks for page 3 again.
                page--;
                if (!topBgView.isShown()) {
                    topBgView.setVisibility(View.VISIBLE);
                }
                loadMoreRecyclerView.setPullLoadMoreCompleted();
                emptyView.setText(getString(R.string.net_error));
                Toast.makeText(hostActivity, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 加载顶部视频收费信息view
     */
    private void loadSellInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "IaDianjinSellInfo");
        params.put("userid", PrefsUtils.getString("uid"));
        // Only action and userid are signed; token and source are appended afterwards.
        String encrypt = RequestSigner.signWithSecret(params, new String[]{"action", "userid"}, "YOUR_SIGN_SECRET");
        params.put("encrypt", encrypt);
        params.put("token", PrefsUtils.getString("access_token"));
        params.put("source", "jigou_android");

        ApiService.getInstance().fetchViewpoint(params).enqueue(new Callback<Viewpoint>() {
            @Override
            public void onResponse(Call<Viewpoint> call, Response<Viewpoint> response) {
                if (!isFragmentAlive()) return;
                try {
                    Viewpoint viewpoint = response.body();
                    if (viewpoint != null && -1 == viewpoint.getErrNo()) {
                        Viewpoint.ResultBean result = viewpoint.getResult();
                        // Stores the raw status for every successful reply, including values the
                        // switch below does not handle.
                        PrefsUtils.putInt("chargestatus", result.getStatus());
                        // -1 and 2 offer the application, 1 shows review in progress, and 100
                        // shows the approved figures. Any other status leaves the header as it
                        // was.
                        switch (result.getStatus()) {
                            case -1:
                            case 2:
                                priceView.setContent("申请收费");
                                priceView.setContentColor(ContextCompat.getColor(hostActivity, R.color.blue0071D8));
                                buyCountView.setContent("-");
                                incomeView.setContent("-");
                                totalServedView.setContent("-");
                                priceView.setEnabled(true);
                                break;
                            case 1:           // 正在审核
                                priceView.setContent("审核中");
                                buyCountView.setContent("-");
                                incomeView.setContent("-");
                                totalServedView.setContent("-");
                                priceView.setEnabled(false);
                                break;
                            case 100:           // 审核成功
                                // A price of 30 shows as "30.00/月", and income gets two decimals
                                // with a 元 suffix.
                                priceView.setContent(String.format("%.2f", result.getPrice()) + "/月");
                                buyCountView.setContent(result.getInserving() + "人");
                                incomeView.setContent(String.format("%.2f", result.getTotalincome()) + "元");
                                totalServedView.setContent(result.getTotalserved() + "");
                                priceView.setEnabled(false);
                                break;
                        }
                    } else if (viewpoint != null && !TextUtils.isEmpty(viewpoint.getErrMsg())) {
                        // Both error branches disable the price view, so no application can be
                        // started while the status is unknown.
                        priceView.setEnabled(false);
                    } else {
                        priceView.setEnabled(false);
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<Viewpoint> call, Throwable t) {
                if (!isFragmentAlive()) return;
                priceView.setEnabled(false);
            }
        });
    }

    /**
     * The click position indexes videos directly, and the cast to Serializable fails at run time
     * unless ResultBean implements it.
     */
    ViewpointAdapter.OnVideoClickListener videoClickListener = new ViewpointAdapter.OnVideoClickListener() {
        @Override
        public void onVideoClick(int position) {
            Intent intent = new Intent(hostActivity, DianjinActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("DianjinDetailActivity", (Serializable) videos.get(position));
            clickedPosition = position;
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    /**
     * Fades the top background out while the list is dragged or settling and back in once it is
     * idle, over 300 ms each way.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    topBgView.animate().alpha(1f).setDuration(300);
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                case RecyclerView.SCROLL_STATE_SETTLING:
                    topBgView.animate().alpha(0f).setDuration(300);
                    break;
            }
        }
    };

    public void notifyListener(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (Activity) context;
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        // Skips unregistering when no receiver was ever created.
        if (hostActivity != null && receiver != null) {
            hostActivity.unregisterReceiver(receiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onRefresh() {
        try {
            // Returns early when the widget reports a refresh already in progress.
            if (loadMoreRecyclerView == null || loadMoreRecyclerView.isRefresh()) return;
            topBgView.setVisibility(View.GONE);
            loadSellInfo();
            // Clears both the local list and the adapter and re-enables load-more before reloading
            // page 1, so old items are not mixed with the new first page.
            videos.clear();
            adapter.clearVideos();
            loadMoreRecyclerView.setHasMore(true);
            page = 1;
            loadVideos();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore() {
        // Ignored while a load-more is already running; otherwise page goes up before the request,
        // as loadVideos reads it.
        if (loadMoreRecyclerView == null || loadMoreRecyclerView.isLoadMore()) return;
        page++;
        loadVideos();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Maps each broadcast action to an event code and acts on it; an unlisted action keeps -1 and
     * does nothing.
     */
    class ArticleChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int event = -1;
            switch (action) {
                case "ykt.deleteArtical":
                    event = 0;
                    break;
                case "ykt.addArtical":
                    event = 1;
                    break;
                case "ykt.refreshfee":
                    event = 2;
                    break;
            }
            switch (event) {
                case 0:
                    try {
                        // Removes the item at clickedPosition; an index out of range is caught
                        // below and the list stays as it was.
                        videos.remove(clickedPosition);
                        adapter.notifyDataSetChanged();
                        if (videos.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText("暂无观点，请点击发布");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    // Unlike onRefresh, this path does not clear the adapter or re-enable
                    // load-more before loading page 1 again.
                    page = 1;
                    videos.clear();
                    loadVideos();
                    break;
                case 2:
                    // A fee change reloads only the header figures and leaves the list alone.
                    loadSellInfo();
                    break;
            }
        }
    }
}
