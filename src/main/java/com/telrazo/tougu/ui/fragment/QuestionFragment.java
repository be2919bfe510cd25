/*
 * Shows a three-tab question list in one RecyclerView: tab 1 holds open questions, tab 2 holds
 * questions put to the user, and tab 3 holds questions the user has answered. All three lists live
 * together in one QuestionResultBeanList, and its type picks which list the adapter draws. Each
 * tab loads through the same signed request pattern. Pull-to-refresh and scroll-to-end set the
 * shared flags refreshing and loadingMore, and the success callbacks read them to decide whether
 * to clear a tab's list, advance its page or mark it finished. A separate info request sets
 * userStatus and answerUnderReview, which decide whether tapping an open question opens the answer
 * screen. Broadcasts from other screens drop the answered item and switch to a fresh answered tab,
 * and an AudioPlayer plays answer audio while playingPosition and playingBean track the row that
 * shows playback.
 */
package com.telrazo.tougu.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.barlibrary.ImmersionBar;
import com.jwenfeng.library.pulltorefresh.util.DisplayUtil;
import com.telrazo.tougu.App;
import com.telrazo.tougu.R;
import com.telrazo.tougu.api.ApiService;
import com.telrazo.tougu.bean.BaseCode;
import com.telrazo.tougu.bean.ask.AskAlready;
import com.telrazo.tougu.bean.ask.AskMe;
import com.telrazo.tougu.bean.ask.AskTouguInfo;
import com.telrazo.tougu.bean.ask.QuestionResultBeanList;
import com.telrazo.tougu.bean.ask.TabClickBean;
import com.telrazo.tougu.net.ResponseCallback;
import com.telrazo.tougu.ui.BaseFragment;
import com.telrazo.tougu.ui.activity.ApplyRequestChargeActivity;
import com.telrazo.tougu.ui.activity.QuestionActivity;
import com.telrazo.tougu.ui.activity.QuestionDetailActivity;
import com.telrazo.tougu.ui.adapter.QuestionAdapter;
import com.telrazo.tougu.utils.AudioPlayer;
import com.telrazo.tougu.utils.DialogHelper;
import com.telrazo.tougu.utils.NetworkUtils;
import com.telrazo.tougu.utils.PopupHelper;
import com.telrazo.tougu.utils.PrefsUtils;
import com.telrazo.tougu.utils.RequestSigner;
import com.telrazo.tougu.widget.DivItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionFragment extends BaseFragment implements AudioPlayer.OnPlayerEventListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Only whether mParam1 is empty is used: in onViewCreated an empty or missing value opens tab
     * 1, and any other value opens tab 2.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach from the hosting context, which must implement the interface, and cleared in
     * onDetach.
     */
    private OnFragmentInteractionListener listener;


    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private QuestionAdapter adapter;
    private View tabContainer;

    private TextView squareTab;
    private TextView askMeTab;
    private TextView alreadyTab;
    private TextView emptyView;
    private AudioPlayer player;
    private AnswerReceiver receiver;
    private DialogHelper helper;
    private PopupHelper popupHelper;
    private PopupWindow chargePopup;
    /**
     * Keeps the square, ask-me and answered lists side by side, so a switch back to a tab that
     * already has data can redraw without a request. Its type is the tab number minus one: tab 1
     * maps to 0, tab 2 to 1 and tab 3 to 2.
     */
    private QuestionResultBeanList resultList;
    /**
     * Each of these three lists holds only the page from the latest successful response. That page
     * is then appended to resultList, which is what the adapter actually shows.
     */
    private List<AskMe.ResultBean> askMeList;
    private List<AskMe.ResultBean> squareList;
    private List<AskAlready.ResultBean> answeredList;
    /**
     * This is the adapter position of the last tapped square or ask-me item. AnswerReceiver
     * removes that index when the answer broadcast arrives, so the removal relies on the list
     * keeping its order in between.
     */
    private int clickedPosition;
    /**
     * A value of -1 means no row is playing. Otherwise it is the adapter position that is
     * refreshed with notifyItemChanged whenever playback starts, stops or completes.
     */
    private int playingPosition;
    private AskAlready.ResultBean playingBean;

    /**
     * Set by pull-to-refresh or a tab reload, and cleared by the next success or error callback.
     * While it is set, the arriving page replaces the tab's list instead of being appended.
     */
    private boolean refreshing;
    /**
     * Set when the list is scrolled to its end. An empty page that arrives while it is set marks
     * the square or answered tab as having no more pages.
     */
    private boolean loadingMore;

    /**
     * Uses 1 for square, 2 for ask-me and 3 for answered, the same numbers passed to tabClickBean.
     */
    private int currentTab;
    /**
     * Holds the next page to request. It starts at 1, goes up by one after each successful load
     * and goes back to 1 on refresh.
     */
    private int squarePage;
    private int answeredPage;
    /**
     * Cleared when a load-more returns an empty page. loadCurrentTab then skips further load-more
     * requests until a refresh succeeds and sets it back to true.
     */
    private boolean squareHasMore;
    private boolean answeredHasMore;
    /**
     * Stays -1 until loadTouguInfo succeeds. It is passed to ApplyRequestChargeActivity and is one
     * of the inputs that decide whether open questions can be answered.
     */
    private int userStatus;
    /**
     * When true, tapping an open question shows a notice instead of opening the answer screen.
     */
    private boolean answerUnderReview;
    /**
     * Starts as an empty bean so that setHeaderInfo has a value even if the info request fails.
     */
    private AskTouguInfo.ResultBean touguInfo;

    /**
     * One shared instance; its position is set to the selected tab number and handed to the
     * adapter after each tab change.
     */
    private TabClickBean tabClickBean;

    /**
     * Passes the two values through the arguments Bundle, so the framework hands them back in
     * onCreate when it recreates the fragment.
     */
    public static QuestionFragment newInstance(String param1, String param2) {
        QuestionFragment fragment = new QuestionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The defaults open tab 1, start both paged tabs at page 1 with more pages assumed, and mark
     * nothing as playing.
     */
    public QuestionFragment() {
        askMeList = new ArrayList<>();
        squareList = new ArrayList<>();
        answeredList = new ArrayList<>();
        refreshing = false;
        loadingMore = false;
        currentTab = 1;
        squarePage = 1;
        answeredPage = 1;
        squareHasMore = true;
        answeredHasMore = true;
        userStatus = -1;
        answerUnderReview = false;
        touguInfo = new AskTouguInfo.ResultBean();
        tabClickBean = new TabClickBean();
        playingPosition = -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent if the fragment was built with the bare constructor; both params
        // then stay null and tab 1 is opened.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passes false because the fragment manager attaches the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_question, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        helper = new DialogHelper(activity);
        tabContainer = view.findViewById(R.id.question_tab);
        emptyView = view.findViewById(R.id.question_noneview);
        squareTab = view.findViewById(R.id.question_tab_square);
        askMeTab = view.findViewById(R.id.question_tab_askme);
        alreadyTab = view.findViewById(R.id.question_tab_already);

        // The fragment itself receives these clicks, and the id switch in onViewClicked handles
        // them.
        squareTab.setOnClickListener(this);
        askMeTab.setOnClickListener(this);
        alreadyTab.setOnClickListener(this);

        swipeRefresh = view.findViewById(R.id.question_swipe);
        swipeRefresh.setOnRefreshListener(refreshListener);

        recyclerView = view.findViewById(R.id.question_rv);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.addOnScrollListener(scrollListener);
        adapter = new QuestionAdapter();
        adapter.setOnQuestionClickListener(adapterClickListener);
        recyclerView.setAdapter(adapter);
        // Converts 15 dp to pixels once and uses it for all four sides of every item's decoration.
        int px15 = DisplayUtil.dp2Px(activity, 15.0F);
        DivItemDecoration itemDecoration = new DivItemDecoration(px15,px15,px15,px15);
        recyclerView.addItemDecoration(itemDecoration);

        // Must exist before any load starts, because every success callback appends to it.
        resultList = new QuestionResultBeanList();

        // Runs in parallel with the first tab load. The header info and the tab data arrive
        // independently and in either order.
        loadTouguInfo();

        player = new AudioPlayer();
        player.init(activity);
        player.setOnPlayerEventListener(this);
        // Marks the chosen tab as selected in both the adapter and the tab text colour, then loads
        // that tab's first data.
        if (TextUtils.isEmpty(mParam1)){
            currentTab = 1;
            tabClickBean.setPosition(currentTab);
            adapter.setTabClick(tabClickBean);
            squareTab.setTextColor(ContextCompat.getColor(activity,R.color.black333333));
            loadSquare();
        } else {
            currentTab = 2;
            tabClickBean.setPosition(currentTab);
            adapter.setTabClick(tabClickBean);
            askMeTab.setTextColor(ContextCompat.getColor(activity,R.color.black333333));
            loadAskMe();
        }
    }

    /**
     * The popup is built once through PopupHelper and kept. Later calls show the same window again
     * at the top-left, pushed down by the status bar height. The onNext callback reads userStatus
     * when it runs, so it passes the latest value, not the one from when the popup was built.
     */
    private void showApplyPopup() {
        if (popupHelper == null) {
            popupHelper = new PopupHelper(activity);
        }
        if (chargePopup == null) {
            chargePopup = popupHelper.showQuestionHelp(true, swipeRefresh, new PopupHelper.OnNextListener() {
                @Override
                public void onNext() {
                    Intent intent = new Intent(activity, ApplyRequestChargeActivity.class);
                    intent.putExtra(ApplyRequestChargeActivity.TAG, userStatus);
                    startActivity(intent);
                }
            });
        } else {
            chargePopup.showAtLocation(swipeRefresh,Gravity.NO_GRAVITY, 0, ImmersionBar.getStatusBarHeight(activity));
        }
    }

    /**
     * Shared by pull-to-refresh and scroll-to-end, which set refreshing or loadingMore before
     * calling. A refresh also reloads the header info. Tab 2 has no paging, so only a refresh
     * sends its request.
     */
    private void loadCurrentTab() {
        if (refreshing) {
            loadTouguInfo();
        }
        switch (currentTab){
            case 1:  //广场
                if (refreshing) {
                    squarePage = 1;
                }
                // Once a load-more has hit an empty page, the flag is cleared and no request is
                // sent. A refresh is not affected, because it clears loadingMore's role and resets
                // the page.
                if (loadingMore && !squareHasMore) {
                    loadingMore = false;
                    break;
                }
                swipeRefresh.setRefreshing(true);
                loadSquare();
                break;
            case 2: //问我
                if (!loadingMore) {
                    swipeRefresh.setRefreshing(true);
                    loadAskMe();
                }
                break;
            case 3: //已答
                try {
                    if (refreshing) {
                        answeredPage = 1;
                    }
                    // Answered-tab paging follows the same rule as tab 1: after an empty load-more
                    // page, later load-mores are skipped until a refresh succeeds.
                    if (loadingMore && !answeredHasMore) {
                        loadingMore = false;
                        break;
                    }
                    swipeRefresh.setRefreshing(true);
                    loadAnswered();
                } catch (Exception e) {
                    swipeRefresh.setRefreshing(true);
                    loadAnswered();
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * Requests one page of open questions. Only action and pageno, in that order, are signed;
     * encrypt, token and source are added after the signature, so they are not part of it.
     */
    private void loadSquare() {
        Map<String,String> params = new HashMap<>();
        params.put("action","NotAnswerOpenQuestion");
        params.put("pageno",""+ squarePage);
        String sign = RequestSigner.signWithSecret(params,new String[]{"action","pageno"},"YOUR_SIGN_SECRET");
        params.put("encrypt",sign);
        params.put("token", PrefsUtils.getString("access_token"));
        params.put("source", "jigou_android");
        ApiService.getInstance().fetchAskMe(params).enqueue(new ResponseCallback<>(activity, new ResponseCallback.ResultListener() {
            @Override
            public void onSuccess(BaseCode result) {
                // The response can arrive after the view is gone; without this check the
                // swipeRefresh and adapter calls below would touch views that no longer exist.
                if (!isFragmentAlive()) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
                // Casts the response to AskMe, so this request must return that bean type.
                squareList = ((AskMe) result).getResult();
                // On refresh the old square items are cleared before the new page is appended, so
                // page 1 replaces the list and paging starts over.
                if (refreshing) {
                    resultList.getSquareResultBeanList().clear();
                    refreshing = false;
                    squareHasMore = true;
                }
                // Only an empty page during a load-more ends paging; an empty page after a refresh
                // leaves squareHasMore true.
                if (loadingMore && squareList.size() == 0) {
                    squareHasMore = false;
                }
                loadingMore = false;
                // The page goes up even when the page was empty. For example, with pages 1 and 2
                // loaded, squarePage is 3; an empty load-more then sets squareHasMore false and
                // squarePage 4, and the next scroll sends nothing.
                squarePage ++;
                resultList.addToSquareResultBeanList(squareList);
                // The page is stored even if the user has moved to another tab in the meantime,
                // but it is only drawn when tab 1 is still selected.
                if (currentTab == 1) {
                    resultList.setType(0);
                    adapter.setResult(resultList);
                }
                // The empty text depends on the total square list, not on the page just received.
                if (resultList.getSquareResultBeanList().size() == 0) {
                    emptyView.setText(R.string.question_noquestion);
                } else {
                    emptyView.setText("");
                }
            }

            @Override
            public void onError(String msg) {
                if (!isFragmentAlive()) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
                refreshing = false;
                loadingMore = false;
            }
        }));

    }

    /**
     * Fetches the whole list of questions put to this user in a single request; action and userid
     * are signed. Without a refresh the result is appended, which is why the tab-switch paths call
     * this only when the cached list is empty.
     */
    private void loadAskMe() {
        Map<String,String> params = new HashMap<>();
        params.put("action","GetTouguNotAnswer");
        params.put("userid",PrefsUtils.getString("uid"));
        String sign = RequestSigner.signWithSecret(params,new String[]{"action","userid"},"YOUR_SIGN_SECRET");
        params.put("encrypt",sign);
        params.put("token", PrefsUtils.getString("access_token"));
        params.put("source", "jigou_android");
        ApiService.getInstance().fetchAskMeDetail(params).enqueue(new ResponseCallback<>(activity, new ResponseCallback.ResultListener() {
            @Override
            public void onSuccess(BaseCode result) {
                if (!isFragmentAlive()) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
                // AskMe is the same bean type that the square request returns.
                askMeList = ((AskMe) result).getResult();
                if (refreshing) {
                    resultList.getAskMeResultBeanList().clear();
                    refreshing = false;
                }

                resultList.addToAskMeResultBeanList(askMeList);
                if (currentTab == 2) {
                    resultList.setType(1);
                    adapter.setResult(resultList);
                }
                if (resultList.getAskMeResultBeanList().size() == 0) {
                    emptyView.setText(R.string.question_noquestion);
                } else {
                    emptyView.setText("");
                }
            }

            @Override
            public void onError(String msg) {
                if (!isFragmentAlive()) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
                refreshing = false;
            }
        }));

    }

    /**
     * Fetches one page of answered questions, signing action, userid and pageno in that order.
     */
    private void loadAnswered() {
        Map<String,String> params = new HashMap<>();
        params.put("action","GetTouguAnswered");
        params.put("userid",PrefsUtils.getString("uid"));
        params.put("pageno",answeredPage + "");
        String sign = RequestSigner.signWithSecret(params,new String[]{"action","userid","pageno"},"YOUR_SIGN_SECRET");
        params.put("encrypt",sign);
        params.put("token", PrefsUtils.getString("access_token"));
        params.put("source", "jigou_android");

        ApiService.getInstance().fetchAskAlready(params).enqueue(new ResponseCallback<>(activity, new ResponseCallback.ResultListener() {
            @Override
            public void onSuccess(BaseCode result) {
                if (!isFragmentAlive()) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
                answeredList = ((AskAlready) result).getResult();
                // Here the has-more check runs before the refresh reset, so a successful refresh
                // always leaves answeredHasMore true, even when its page is empty.
                if (loadingMore && answeredList.size() == 0) {
                    answeredHasMore = false;
                }
                if (refreshing) {
                    resultList.getAskAlreadyResultBeanList().clear();
                    refreshing = false;
                    answeredHasMore = true;
                }
                // Example: answeredPage 1 succeeds and becomes 2, so the next scroll-to-end asks
                // for page 2.
                answeredPage ++;
                loadingMore = false;
                resultList.addToAskAlreadyResultBeanList(answeredList);
                if (currentTab == 3) {
                    resultList.setType(2);
                    adapter.setResult(resultList);
                }
                if (resultList.getAskAlreadyResultBeanList().size() == 0) {
                    emptyView.setText(R.string.question_noanswer);
                } else {
                    emptyView.setText("");
                }
            }

            @Override
            public void onError(String msg) {
                if (!isFragmentAlive()) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
                refreshing = false;
                loadingMore = false;
            }
        }));

    }

    /**
     * Loads the user's info for the list header and derives answerUnderReview from status and
     * verifystatus.
     */
    private void loadTouguInfo() {
        Map<String,String> params = new HashMap<>();
        params.put("action","WenguTouguInfo");
        params.put("userid",PrefsUtils.getString("uid"));
        String sign = RequestSigner.signWithSecret(params,new String[]{"action","userid"},"YOUR_SIGN_SECRET");
        params.put("encrypt",sign);
        params.put("token", PrefsUtils.getString("access_token"));
        params.put("source", "jigou_android");

        ApiService.getInstance().fetchAskTouguInfo(params).enqueue(new ResponseCallback<>(activity, new ResponseCallback.ResultListener() {
            @Override
            public void onSuccess(BaseCode result) {
                if (!isFragmentAlive()) {
                    return;
                }
                touguInfo = ((AskTouguInfo) result).getResult();
                userStatus = touguInfo.getStatus();
                int verifyStatus = touguInfo.getVerifystatus();
                // Mapping: (1,-1) or (1,2) gives false; (1,1) or (2,1) gives true; (2,2), (2,-1)
                // or (2,100) gives false; status 3 gives false. Any other pair keeps the previous
                // value, which starts as false.
                if (userStatus == 1 && ((verifyStatus == -1 || verifyStatus == 2))) {
                    answerUnderReview = false;
                } else if (userStatus == 1 && verifyStatus == 1) {
                    answerUnderReview = true;
                } else if (userStatus == 2 && verifyStatus == 1) {
                    answerUnderReview = true;
                } else if (userStatus == 2 && (verifyStatus == 2 || verifyStatus == -1 || verifyStatus == 100)) {
                    answerUnderReview = false;
                }  else if (userStatus == 3) {
                    answerUnderReview = false;
                }
                // Sets the header after the flags are updated, so the header and the click gating
                // match.
                adapter.setHeaderInfo(touguInfo);
            }

            @Override
            public void onError(String msg) {
                if (!isFragmentAlive()) {
                    return;
                }
                // On failure the header shows the last known info, or the empty default bean if no
                // request has succeeded yet.
                adapter.setHeaderInfo(touguInfo);

            }
        }));

    }
    /**
     * Audio is stopped first because the refresh replaces the rows that playingPosition points at.
     * When offline the spinner is cleared and no flag is set, so nothing is reloaded.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (player != null) {
                player.stop();
            }
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                swipeRefresh.setRefreshing(false);
                Toast.makeText(activity,getString(R.string.net_error),Toast.LENGTH_SHORT).show();
            } else {
                refreshing = true;
                loadCurrentTab();
            }

        }
    };

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The floating tab bar appears once item 0 has scrolled off the top and hides again
            // when item 0 becomes the first visible item.
            int index = layoutManager.findFirstVisibleItemPosition();
            if (index >= 1) {
                if (!tabContainer.isShown()) {
                    tabContainer.setVisibility(View.VISIBLE);
                }
            } else {
                if (tabContainer.isShown()) {
                    tabContainer.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // This runs on every scroll state change, so while offline each drag or fling shows
            // the toast.
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                Toast.makeText(activity,getString(R.string.net_error),Toast.LENGTH_SHORT).show();
            } else {
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Load-more needs at least 8 items, no refresh in progress, and the last item
                // visible. Example: 12 items with last visible index 11 meets 11 ≥ 11.
                // loadCurrentTab turns the spinner on, which blocks a second trigger until the
                // response arrives.
                if (totalItemCount >= 8 && !swipeRefresh.isRefreshing()  && lastVisibleItem >= (totalItemCount - 1)) {
                    loadingMore = true;
                    loadCurrentTab();
                }
            }
        }
    };

    QuestionAdapter.OnQuestionClickListener adapterClickListener = new QuestionAdapter.OnQuestionClickListener() {
        @Override
        public void onAskMeItemClick(AskMe.ResultBean result, int position) {

            // Items with qastatus 11 cannot be opened; a toast is shown and the method returns.
            if (result.getQastatus() == 11) {
                Toast.makeText(activity,"问题已过期",Toast.LENGTH_SHORT).show();
                return;
            }
            // The permission checks only apply to tab 1. A status-1 user who is not under review
            // is offered the apply popup; any user under review gets a notice. Ask-me items skip
            // both checks.
            if (currentTab == 1 && userStatus == 1 && !answerUnderReview) {
                new AlertDialog.Builder(activity).setMessage("尚未开通回答权限。")
                        .setPositiveButton("去开通", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showApplyPopup();
                            }
                        }).show();
                return;
            }
            if (currentTab == 1 && answerUnderReview) {
                new AlertDialog.Builder(activity).setMessage("回答权限正在审核中。").setPositiveButton("确定", null).show();
                return;
            }
            // Sets the static App.answerMode before the answer screen starts: 3 for a square item
            // and 1 for an ask-me item.
            if (currentTab == 1) {
                App.answerMode = 3;
            } else if (currentTab == 2) {
                App.answerMode = 1;
            }
            // Recorded so that AnswerReceiver can remove this item once the answer is published.
            clickedPosition = position;
            Intent intent = new Intent(activity, QuestionActivity.class);
            intent.putExtra(QuestionActivity.TAG, result);
            startActivity(intent);
        }

        @Override
        public void onAskMeCloseClick(int position) {

        }

        @Override
        public void onAlreadyItemClick(AskAlready.ResultBean result) {

            Intent intent = new Intent(activity, QuestionDetailActivity.class);
            intent.putExtra(QuestionDetailActivity.SIMPLE_NAME, result);
            startActivity(intent);
        }

        // Unlike the other tab callbacks, this one reloads page 1 even when tab 1 is already
        // selected. Unlike onViewClicked, it does not update tabClickBean.
        @Override
        public void onSquareTabClick() {
            if (player != null) {
                player.stop();
            }
            currentTab = 1;
            squareTab.setTextColor(ContextCompat.getColor(activity,R.color.black333333));
            askMeTab.setTextColor(ContextCompat.getColor(activity,R.color.greyA0A0A0));
            alreadyTab.setTextColor(ContextCompat.getColor(activity,R.color.greyA0A0A0));
            swipeRefresh.setRefreshing(true);
            squarePage = 1;
            refreshing = true;
            emptyView.setText("");
            loadSquare();
        }

        @Override
        public void onAskMeTabClick() {
            if (currentTab == 2) {
                return;
            }
            if (player != null) {
                player.stop();
            }
            currentTab = 2;
            squareTab.setTextColor(ContextCompat.getColor(activity,R.color.greyA0A0A0));
            askMeTab.setTextColor(ContextCompat.getColor(activity,R.color.black333333));
            alreadyTab.setTextColor(ContextCompat.getColor(activity,R.color.greyA0A0A0));
            // If ask-me items are already cached they are shown at once with type 1; otherwise the
            // list is fetched, and the success callback draws it because currentTab is now 2.
            if (resultList.getAskMeResultBeanList() == null || resultList.getAskMeResultBeanList().size() ==0) {
                swipeRefresh.setRefreshing(true);
                emptyView.setText("");
                loadAskMe();
            } else {
                resultList.setType(1);
                adapter.setResult(resultList);
                if (resultList.getAskMeResultBeanList().size() == 0) {
                    emptyView.setText(R.string.question_noquestion);
                } else {
                    emptyView.setText("");
                }
            }
        }

        @Override
        public void onAlreadyTabClick() {
            // Audio is not stopped here, because only answered rows start playback.
            if (currentTab == 3) {
                return;
            }
            currentTab = 3;
            squareTab.setTextColor(ContextCompat.getColor(activity,R.color.greyA0A0A0));
            askMeTab.setTextColor(ContextCompat.getColor(activity,R.color.greyA0A0A0));
            alreadyTab.setTextColor(ContextCompat.getColor(activity,R.color.black333333));
            if (resultList.getAskAlreadyResultBeanList() == null || resultList.getAskAlreadyResultBeanList().size() ==0) {
                swipeRefresh.setRefreshing(true);
                emptyView.setText("");
                loadAnswered();
            } else {
                resultList.setType(2);
                adapter.setResult(resultList);
                if (resultList.getAskAlreadyResultBeanList().size() == 0) {
                    emptyView.setText(R.string.question_noanswer);
                } else {
                    emptyView.setText("");
                }
            }
        }

        // Opens the same apply popup that the permission dialog leads to.
        @Override
        public void onPriceClick() {

            showApplyPopup();
        }

        // Toggles playback for an answered row. Audio counts as not ready when the answer type is
        // "2" with no follow-up length, or when the type is empty with no main length. The
        // follow-up URL is used whenever its length is positive; otherwise the main URL is used.
        @Override
        public void onAlreadyVoiceClick(int position, AskAlready.ResultBean result) {
            if ("2".equals(result.getMore_answertype()) && result.getMore_videolen() <= 0) {
                Toast.makeText(activity,"音频审核中",Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(result.getMore_answertype()) && result.getVideolen() <= 0) {
                Toast.makeText(activity,"音频审核中",Toast.LENGTH_SHORT).show();
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                Toast.makeText(activity,getString(R.string.net_error),Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // With nothing playing, the player is reset, given the URL and prepared; the row
                // is only marked as playing when onStarted reports it.
                if (playingPosition == -1) {
                    player.reset();
                    if (result.getMore_videolen() > 0) {
                        player.setUrl(result.getMore_mediaurl());
                    } else {
                        player.setUrl(result.getMediaurl());
                    }
                    player.prepare();
                    playingPosition = position;
                    playingBean = result;
                } else {
                    // Tapping the playing row again stops it and clears the position, so the next
                    // tap starts fresh through the prepare branch.
                    if (position == playingPosition) {
                        player.stop();
                        playingPosition = -1;
                        player.reset();
                    } else {
                        // Switching rows sets the old row back to status 1 and redraws it, then
                        // plays the new URL directly without a reset or prepare.
                        playingBean.setVoiceStatus(1);
                        adapter.notifyItemChanged(playingPosition);
                        if (result.getMore_videolen() > 0) {
                            player.play(result.getMore_mediaurl());
                        } else {
                            player.play(result.getMediaurl());
                        }
                        playingPosition = position;
                        playingBean = result;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    };

    /**
     * Handles the floating tab bar and mirrors the adapter's tab callbacks. It also updates
     * tabClickBean, so the adapter's own tabs show the same selection.
     */
    @Override
    public void onViewClicked(View view) {
        super.onViewClicked(view);
        switch (view.getId()) {
            case R.id.question_tab_square:
                if (player != null) {
                    player.stop();
                }
                emptyView.setText("");
                currentTab = 1;
                squareTab.setTextColor(ContextCompat.getColor(activity,R.color.black333333));
                askMeTab.setTextColor(ContextCompat.getColor(activity,R.color.greyA0A0A0));
                alreadyTab.setTextColor(ContextCompat.getColor(activity,R.color.greyA0A0A0));
                tabClickBean.setPosition(1);
                adapter.setTabClick(tabClickBean);
                swipeRefresh.setRefreshing(true);
                squarePage = 1;
                refreshing = true;
                emptyView.setText("");
                loadSquare();
                break;
            case R.id.question_tab_askme:
                if (currentTab != 2) {
                    if (player != null) {
                        player.stop();
                    }
                    currentTab = 2;
                    squareTab.setTextColor(ContextCompat.getColor(activity,R.color.greyA0A0A0));
                    askMeTab.setTextColor(ContextCompat.getColor(activity,R.color.black333333));
                    alreadyTab.setTextColor(ContextCompat.getColor(activity,R.color.greyA0A0A0));
                    tabClickBean.setPosition(2);
                    adapter.setTabClick(tabClickBean);
                    // A cached ask-me list is redrawn straight away; an empty one is fetched. No
                    // spinner is shown for that fetch.
                    if (resultList.getAskMeResultBeanList() != null && resultList.getAskMeResultBeanList().size() != 0) {
                        resultList.setType(1);
                        adapter.setResult(resultList);
                        if (resultList.getAskMeResultBeanList().size() == 0) {
                            emptyView.setText(R.string.question_noquestion);
                        } else {
                            emptyView.setText("");
                        }
                    } else {
                        emptyView.setText("");
                        loadAskMe();
                    }
                }
                break;
            case R.id.question_tab_already:
                if (currentTab != 3) {
                    currentTab = 3;
                    squareTab.setTextColor(ContextCompat.getColor(activity,R.color.greyA0A0A0));
                    askMeTab.setTextColor(ContextCompat.getColor(activity,R.color.greyA0A0A0));
                    alreadyTab.setTextColor(ContextCompat.getColor(activity,R.color.black333333));
                    tabClickBean.setPosition(3);
                    adapter.setTabClick(tabClickBean);
                    // Same cache-or-fetch rule for answered items, shown with type 2.
                    if (resultList.getAskAlreadyResultBeanList() != null && resultList.getAskAlreadyResultBeanList().size() != 0) {
                        resultList.setType(2);
                        adapter.setResult(resultList);
                        if (resultList.getAskAlreadyResultBeanList().size() == 0) {
                            emptyView.setText(R.string.question_noanswer);
                        } else {
                            emptyView.setText("");
                        }
                    } else {
                        emptyView.setText("");
                        loadAnswered();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Forwards to the host only while attached, since listener is null after onDetach.
     */
    public void onUriSelected(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface makes attachment fail with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // Registered on the activity here and unregistered in onDetach, so broadcasts are received
        // for as long as the fragment is attached.
        receiver = new AnswerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ykt.answerAskme");
        filter.addAction("ykt.answerPublishFinished");
        filter.addAction("ykt.answerAskme.rush");
        filter.addAction("ykt.answerMoreTextImg");
        filter.addAction("ykt.answerMoreVoice");
        activity.registerReceiver(receiver,filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player made with this view in onViewCreated goes with it, its progress timer too.
        player.release();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Matches the registerReceiver call in onAttach.
        activity.unregisterReceiver(receiver);
        listener = null;
    }

    @Override
    public void onProgress(int progress, int duration) {

    }

    /**
     * Sets the finished row back to status 1, redraws it and clears the position. A later tap on
     * any row then goes through the prepare path.
     */
    @Override
    public void onPlaybackCompleted() {
        if (playingBean != null) {
            playingBean.setVoiceStatus(1);
        }
        adapter.notifyItemChanged(playingPosition);
        playingPosition = -1;
    }

    /**
     * Status 2 marks the row as playing; it is set only when the player reports a start, not when
     * the row is tapped.
     */
    @Override
    public void onStarted() {
        if (playingBean != null) {
            playingBean.setVoiceStatus(2);
        }
        adapter.notifyItemChanged(playingPosition);

    }

    @Override
    public void onPaused() {

    }

    /**
     * Sets the row back to status 1 and clears the position whenever the player reports a stop,
     * whether from a tap, a refresh, a tab change or a pause.
     */
    @Override
    public void onStopped() {
        playingBean.setVoiceStatus(1);
        adapter.notifyItemChanged(playingPosition);
        playingPosition = -1;
    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onReady() {

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Stops audio when the fragment is hidden with a hide transaction; showing it again does
        // not resume playback.
        if (hidden) {
            if (player != null) {
                player.stop();
            }
        }
    }

    @Override
    public void onPause() {
        // Stops audio whenever the fragment pauses, so playback does not continue in the
        // background.
        super.onPause();
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Receives results from the answer and apply screens. Except for the apply notice, each action
     * ends in reloadAnswered, which moves the user to a freshly loaded answered tab.
     */
    private class AnswerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ykt.answerAskme":     //问我里面问题已回答
                    // Removes the item at clickedPosition, the ask-me item that was opened, before
                    // the answered list is reloaded.
                    resultList.getAskMeResultBeanList().remove(clickedPosition);
                    adapter.notifyDataSetChanged();
                    reloadAnswered();
                    break;
                case "ykt.answerPublishFinished":     //回答权限申请已提交，审核中
                    // Marks the application as submitted: verifystatus becomes 1, the header is
                    // updated, open questions are gated by the review notice, and the apply popup
                    // is dismissed if it is showing.
                    touguInfo.setVerifystatus(1);
                    adapter.setHeaderInfo(touguInfo);
                    answerUnderReview = true;
                    if (chargePopup != null && chargePopup.isShowing()) {
                        chargePopup.dismiss();
                    }
                    break;
                case "ykt.answerAskme.rush":     //广场里面问题已回答
                    // Same removal as for ask-me, but from the square list, because this action is
                    // sent for answered open questions.
                    resultList.getSquareResultBeanList().remove(clickedPosition);
                    adapter.notifyDataSetChanged();
                    reloadAnswered();
                    break;
                case "ykt.answerMoreTextImg":
                    reloadAnswered();
                    break;
                case "ykt.answerMoreVoice":
                    reloadAnswered();
                    break;
            }
        }
    }

    /**
     * Switches to tab 3 and reloads it from page 1. The cached answered rows are cleared and the
     * adapter is notified first, so old rows disappear before the request returns. refreshing is
     * not set; the success callback draws the result because currentTab is already 3.
     */
    private void reloadAnswered() {
        try {
            currentTab = 3;
            answeredPage = 1;
            squareTab.setTextColor(ContextCompat.getColor(activity,R.color.greyA0A0A0));
            askMeTab.setTextColor(ContextCompat.getColor(activity,R.color.greyA0A0A0));
            alreadyTab.setTextColor(ContextCompat.getColor(activity,R.color.black333333));
            tabClickBean.setPosition(3);
            adapter.setTabClick(tabClickBean);
            if (resultList.getAskAlreadyResultBeanList() != null) {
                resultList.getAskAlreadyResultBeanList().clear();
                adapter.notifyDataSetChanged();
            }
            loadAnswered();
            // Scrolls to the top straight away, without waiting for the new page.
            recyclerView.scrollToPosition(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the host stop audio from outside the fragment; it does nothing before the player is
     * created.
     */
    public void stopPlayback() {
        if (player != null) {
            player.stop();
        }
    }
}
