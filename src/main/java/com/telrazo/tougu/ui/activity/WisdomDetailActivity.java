/*
 * Shows one wisdom item's detail: a two-page ViewPager summary fed by a detail request, a tab
 * strip that swaps a deals list and a storage view inside one container, and toolbar actions for
 * sharing and push. The item arrives in the start bundle in initData, initView finds the views and
 * routes their clicks to widgetClick, and onContextReady adds the deals fragment and fires the
 * detail and push-permission requests. detailInfo and canPush are filled in by those two
 * asynchronous replies and read later by clicks, so the click paths check them before use. The buy
 * and sell screens return through onActivityResult, which reloads both the detail and the deals
 * list.
 */
package com.telrazo.tougu.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.telrazo.tougu.R;
import com.telrazo.tougu.api.ApiService;
import com.telrazo.tougu.bean.BaseCode;
import com.telrazo.tougu.bean.Wisdom;
import com.telrazo.tougu.bean.WisdomDetailInfo;
import com.telrazo.tougu.bean.wisdom.PushStatus;
import com.telrazo.tougu.net.ResponseCallback;
import com.telrazo.tougu.ui.BaseActivity;
import com.telrazo.tougu.ui.adapter.WisdomDetailPagerAdapter;
import com.telrazo.tougu.ui.fragment.DealFragment;
import com.telrazo.tougu.ui.fragment.DetailIncomeFragment;
import com.telrazo.tougu.ui.fragment.DetailRateFragment;
import com.telrazo.tougu.ui.fragment.StorageFragment;
import com.telrazo.tougu.utils.AppConstants;
import com.telrazo.tougu.utils.DialogHelper;
import com.telrazo.tougu.utils.PrefsUtils;
import com.telrazo.tougu.utils.RequestSigner;
import com.telrazo.tougu.widget.StaticScorllView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WisdomDetailActivity extends BaseActivity implements DealFragment.DealInteractionListener, DetailIncomeFragment.DetailIncomeInteractionListener, DetailRateFragment.DetailRateInteractionListener,
        StorageFragment.OnFragmentInteractionListener {
    public static final String TAG = "WisdomDetailActivity";
    /**
     * Request codes for the buy and sell screens; onActivityResult treats both alike, so the pair
     * only needs distinct values.
     */
    private static final int REQUEST_CODE_SELL = 10000;
    private static final int REQUEST_CODE_BUY = 10001;
    /**
     * The item passed in by the caller under TAG. Its pid keys the detail and push requests, and
     * its tradeid keys the deals, trade, cancel and search screens.
     */
    private Wisdom.ResultBean wisdom;
    private TextView titleView;
    private ImageView shareImage, pushButton;
    /**
     * Set from the push-permission reply and forced to false when a loaded detail has inserving at
     * or below zero; only the push click reads it.
     */
    private boolean canPush;
    private ViewPager viewPager;
    private WisdomDetailPagerAdapter pagerAdapter;
    private ImageView firstDot, secondDot;
    private View backButton, dealTab, storageTab, buyButton, sellButton, cancelButton, searchButton;
    private StaticScorllView scrollView;
    private PullToRefreshLayout refreshLayout;
    /**
     * Fragment now visible in the container. switchFragment hides it before showing another, so it
     * must be non-null once onContextReady has run.
     */
    private Fragment currentFragment;
    private FrameLayout fragmentContainer;
    private FragmentManager fragmentManager;
    private DealFragment dealFragment;
    private StorageFragment storageFragment;
    /**
     * Tab view drawn as selected; selectTab keeps it in step with currentFragment.
     */
    private View selectedTab;
    /**
     * Latest detail payload. It stays null until a successful reply and keeps its previous value
     * when a later reply fails or carries an error.
     */
    private WisdomDetailInfo.ResultBean detailInfo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wisdom_detail;
    }

    @Override
    public void initData(Bundle bundle) {
        // The cast is unchecked, so the caller must put a Wisdom.ResultBean under TAG. If it is
        // missing, initView throws when it reads the name.
        wisdom = (Wisdom.ResultBean) bundle.getSerializable(WisdomDetailActivity.TAG);
    }

    @Override
    protected void initView() {
        View topView = findViewById(R.id.wisdomdetail_top);
        backButton = topView.findViewById(R.id.back);
        titleView = topView.findViewById(R.id.title);
        titleView.setText(wisdom.getPname());
        shareImage = topView.findViewById(R.id.detail_img);
        // The share icon is shown only for items with status 2, and its click still needs a loaded
        // detail to do anything.
        if (wisdom.getStatus() == 2) {
            shareImage.setVisibility(View.VISIBLE);
            shareImage.setImageResource(R.mipmap.share);
        }
        pushButton = topView.findViewById(R.id.detail_push);
        // The button stays disabled until checkCanPush gets a non-null result, so taps before then
        // are not delivered.
        pushButton.setEnabled(false);
        viewPager = findViewById(R.id.wisdomdetail_viewpager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        firstDot = findViewById(R.id.first_dot);
        secondDot = findViewById(R.id.second_dot);
        fragmentContainer = findViewById(R.id.wisdomdetail_fragment);
        dealTab = findViewById(R.id.wisdomdetail_deal);
        storageTab = findViewById(R.id.wisdomdetail_storage);
        scrollView = findViewById(R.id.wisdomdetail_scrollview);
        buyButton = findViewById(R.id.wisdomdetail_buy);
        sellButton = findViewById(R.id.wisdomdetail_sell);
        cancelButton = findViewById(R.id.wisdomdetail_cancel);
        searchButton = findViewById(R.id.wisdomdetail_search);
        refreshLayout = findViewById(R.id.pulltorefreshlayout);
        // Pull-down refresh is off. Only bottom load-more is used, and widgetClick turns it on or
        // off for each tab.
        refreshLayout.setCanRefresh(false);
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
            }

            @Override
            public void loadMore() {
                // Paging applies only to the deals list, so a load-more that fires while storage
                // is showing is ignored. onLoadFinished closes the spinner when the deals fragment
                // reports back.
                if (currentFragment == dealFragment) {
                    dealFragment.loadDeals(false);
                }
            }
        });
        backButton.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        pushButton.setOnClickListener(this);
        dealTab.setOnClickListener(this);
        storageTab.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    /**
     * Needs the views from initView and the item from initData. It adds the deals fragment as the
     * first content and records it as both currentFragment and the selected tab, which gives
     * switchFragment and selectTab their starting point. It then loads the detail with initialize
     * true, so the reply builds the pager adapter.
     */
    @Override
    protected void onContextReady(Context context) {
        fragmentManager = getSupportFragmentManager();
        dealFragment = DealFragment.newInstance(String.valueOf(wisdom.getTradeid()), "");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.wisdomdetail_fragment, dealFragment);
        transaction.commit();
        dealTab.setSelected(true);
        selectedTab = dealTab;
        currentFragment = dealFragment;
        loadDetail(true);
        checkCanPush();
    }

    private void checkCanPush() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "TouguCanPush");
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("pid", String.valueOf(wisdom.getPid()));
        // Signed over the three keys named here. encrypt, source and token are put in afterward,
        // so those entries are outside the signed key list.
        String encrypt = RequestSigner.signWithSecret(params, new String[]{"action", "userid", "pid"}, "YOUR_SIGN_SECRET");
        params.put("encrypt", encrypt);
        params.put("source", "jigou_android");
        params.put("token", PrefsUtils.getString("access_token"));

        ApiService.getInstance().fetchPushStatus(params).enqueue(new ResponseCallback<>(this, new ResponseCallback.ResultListener() {
            @Override
            public void onSuccess(BaseCode result) {
                // Drops the reply once the activity is gone, and leaves the button disabled when
                // the result is null.
                if (isActivityDestroyed() || ((PushStatus) result).getResult() == null) {
                    return;
                }
                canPush = ((PushStatus) result).getResult().isCanpush();
                // The button is enabled even when canPush is false, so a tap still reaches
                // widgetClick, which then shows the refusal snackbar.
                pushButton.setEnabled(true);
            }

            @Override
            public void onError(String errMsg) {

            }
        }));

    }

    /**
     * Fetches the item's detail behind a progress dialog. With initialize true the reply builds a
     * new pager adapter. With false it updates the existing adapter and, on a response, also
     * updates the storage fragment if that tab was ever opened. Both paths hand detailInfo to the
     * pager even when it is null or stale.
     */
    private void loadDetail(final boolean initialize) {
        final ProgressDialog dialog = DialogHelper.showProgressDialog(context, "");
        Map<String, String> params = new HashMap<>();
        params.put("action", "JinnangInfoByid");
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("pid", String.valueOf(wisdom.getPid()));
        // Signed the same way as in checkCanPush.
        String encrypt = RequestSigner.signWithSecret(params, new String[]{"action", "userid", "pid"}, "YOUR_SIGN_SECRET");
        params.put("encrypt", encrypt);
        params.put("source", "jigou_android");
        params.put("token", PrefsUtils.getString("access_token"));

        ApiService.getInstance().fetchWisdomDetailInfo(params).enqueue(new Callback<WisdomDetailInfo>() {
            @Override
            public void onResponse(Call<WisdomDetailInfo> call, Response<WisdomDetailInfo> response) {
                // Skips all UI work, the dialog included, once the activity is destroyed.
                if (isDestroyed()) {
                    return;
                }
                dialog.dismiss();
                WisdomDetailInfo wisdomDetailInfo = response.body();
                // An errNo of -1 marks success in this reply. For example, errNo -1 stores the
                // result; errNo 3 with a message shows that message and keeps the previous
                // detailInfo; a null body or an empty message shows the generic server error.
                if (wisdomDetailInfo != null && -1 == wisdomDetailInfo.getErrNo()) {
                    detailInfo = wisdomDetailInfo.getResult();
                } else if (wisdomDetailInfo != null && !TextUtils.isEmpty(wisdomDetailInfo.getErrMsg())) {
                    Toast.makeText(context, wisdomDetailInfo.getErrMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
                // Not serving (inserving 0 or less) overrides the push permission. This step can
                // only lower canPush, and a later permission reply can set it again, so the push
                // click also checks inserving itself.
                if (detailInfo != null && detailInfo.getInserving() <= 0) {
                    canPush = false;
                }
                if (initialize) {
                    // The first reply creates the adapter. Later reloads reuse it through
                    // updateBean, so loadDetail(false) requires that an initial load has already
                    // set one.
                    viewPager.setAdapter(new WisdomDetailPagerAdapter(getSupportFragmentManager(), detailInfo));
                } else {
                    ((WisdomDetailPagerAdapter) viewPager.getAdapter()).updateBean(detailInfo);
                    // storageFragment is created lazily on the first storage tab click, so it may
                    // still be null here.
                    if (storageFragment != null) {
                        storageFragment.setBean(detailInfo);
                    }
                }

            }

            @Override
            public void onFailure(Call<WisdomDetailInfo> call, Throwable t) {
                if (isDestroyed()) {
                    return;
                }
                dialog.dismiss();
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                // On failure, the first load still gets an adapter, built from whatever detailInfo
                // holds, possibly null. The storage fragment is not updated on this path.
                if (initialize) {
                    viewPager.setAdapter(new WisdomDetailPagerAdapter(getSupportFragmentManager(), detailInfo));
                } else {
                    ((WisdomDetailPagerAdapter) viewPager.getAdapter()).updateBean(detailInfo);
                }
            }
        });
    }

    /**
     * Handles the clicks wired in initView, by view id.
     */
    @Override
    public void widgetClick(View v) {
        Intent intent;
        Bundle bundle;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.detail_img:
                // Sharing needs the loaded detail for the link, title and description. Before the
                // detail arrives, a tap does nothing.
                if (detailInfo != null) {
                    // The link is the tip base URL with the pid appended; for example, pid 42
                    // gives TIP_BASE_URL followed by 42.
                    final String shareUrl = AppConstants.TIP_BASE_URL + detailInfo.getPid();
                    final UMWeb web = new UMWeb(shareUrl);
                    web.setTitle(detailInfo.getPname());
                    web.setThumb(new UMImage(context, R.mipmap.share_logo));
                    // The description is set only when it is non-empty; otherwise the web object
                    // carries none.
                    if (!TextUtils.isEmpty(detailInfo.getPdesc())) {
                        web.setDescription(detailInfo.getPdesc());
                    }
                    DialogHelper dialogHelper = new DialogHelper(context);
                    dialogHelper.showShareDialog(new DialogHelper.OnShareListener() {
                        @Override
                        public void onShare(int position) {
                            // Dialog positions 0, 1 and 2 map to the three platforms below, and
                            // any other position shares nothing. Each share reports through
                            // shareListener.
                            switch (position) {
                                case 0:    //weibo
                                    new ShareAction(WisdomDetailActivity.this)
                                            .setPlatform(SHARE_MEDIA.SINA)
                                            .withMedia(web)
                                            .setCallback(shareListener)
                                            .share();
                                    break;
                                case 1:   //wx friends
                                    new ShareAction(WisdomDetailActivity.this)
                                            .setPlatform(SHARE_MEDIA.WEIXIN)
                                            .withMedia(web)
                                            .setCallback(shareListener)
                                            .share();
                                    break;
                                case 2:   //wx circle
                                    new ShareAction(WisdomDetailActivity.this)
                                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                            .withMedia(web)
                                            .setCallback(shareListener)
                                            .share();
                                    break;
                            }
                        }
                    }, false);
                }
                break;
            case R.id.detail_push:
                // Opening the editor needs three things together: a permission reply that allowed
                // it, a loaded detail, and a nonzero inserving. If any is missing, a snackbar is
                // shown instead.
                if (canPush && detailInfo != null && detailInfo.getInserving() != 0) {
                    intent = new Intent(context, WisdomPushEditActivity.class);
                    intent.putExtra(WisdomPushEditActivity.TAG, wisdom.getPid());
                    startActivity(intent);
                } else {
                    Snackbar.make(pushButton, "暂无权限使用", Snackbar.LENGTH_LONG).show();
                }
                break;
            case R.id.wisdomdetail_buy:
                intent = new Intent(this, SellBuyActivity.class);
                bundle = new Bundle();
                // The boolean picks the mode (false here, true for sell), and the trade id goes
                // under the same key in both cases. The result returns under REQUEST_CODE_BUY.
                bundle.putBoolean("sellbuy", false);
                bundle.putLong("sellOrBuy", wisdom.getTradeid());
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_BUY);
                break;
            case R.id.wisdomdetail_sell:
                intent = new Intent(this, SellBuyActivity.class);
                bundle = new Bundle();
                bundle.putBoolean("sellbuy", true);
                bundle.putLong("sellOrBuy", wisdom.getTradeid());
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_SELL);
                break;
            case R.id.wisdomdetail_cancel:
                intent = new Intent(this, RepealActivity.class);
                // The cancel screen gets the trade id, keyed by its own class name.
                intent.putExtra("RepealActivity", wisdom.getTradeid());
                startActivity(intent);
                break;
            case R.id.wisdomdetail_search:
                intent = new Intent(this, SearchActivity.class);
                // The search screen gets a mode string plus the trade id, both under keys named
                // after that screen.
                intent.putExtra("SearchActivity", "wisdom");
                intent.putExtra("SearchActivity_tradeid", wisdom.getTradeid());
                startActivity(intent);
                break;
            case R.id.wisdomdetail_deal:
                // Load-more is turned on at every tap of the deals tab, even when it is already
                // selected; the storage branch turns it off.
                refreshLayout.setCanLoadMore(true);
                if (selectedTab != dealTab) {
                    if (dealFragment == null) {
                        dealFragment = DealFragment.newInstance(String.valueOf(wisdom.getTradeid()), "");
                    }
                    switchFragment(dealFragment);
                    selectTab(dealTab);
                }
                break;
            case R.id.wisdomdetail_storage:
                refreshLayout.setCanLoadMore(false);
                if (selectedTab != storageTab) {
                    if (storageFragment == null) {
                        // The storage fragment gets whatever detailInfo holds at its first
                        // creation, which is null if the detail has not loaded yet. After a trade
                        // the reloaded detail reaches it through setBean.
                        storageFragment = StorageFragment.newInstance(detailInfo);
                    }
                    switchFragment(storageFragment);
                    selectTab(storageTab);
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_BUY:
                // Buy and sell results are handled the same way: reload the detail without
                // rebuilding the adapter (the reply also reaches storage if that tab was ever
                // opened), and reload deals from the start.
                if (resultCode == RESULT_OK) {
                    loadDetail(false);
                    dealFragment.loadDeals(true);
                }
                break;

            // Same handling as the buy case above.
            case REQUEST_CODE_SELL:
                if (resultCode == RESULT_OK) {
                    loadDetail(false);
                    dealFragment.loadDeals(true);
                }
                break;
        }

    }

    /**
     * Updates the two page dots. Position 0 highlights the first dot and any other position
     * highlights the second, so a third page would also light the second dot.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                firstDot.setBackgroundResource(R.drawable.shape_gray_round);
                secondDot.setBackgroundResource(R.drawable.shape_gray_dot);
            } else {
                secondDot.setBackgroundResource(R.drawable.shape_gray_round);
                firstDot.setBackgroundResource(R.drawable.shape_gray_dot);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * Shared callback for every share action. It shows a toast on success or error and ignores
     * start and cancel.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(context, "分享失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    /**
     * Swaps what the container shows without removing the old fragment. The current fragment is
     * hidden, and the target is added on first use and shown after that, so each fragment keeps
     * its state between tab switches. Passing the fragment already shown does nothing, and
     * currentFragment must be non-null.
     */
    public void switchFragment(Fragment targetFragment) {
        if (currentFragment != targetFragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!targetFragment.isAdded()) {
                transaction.hide(currentFragment).add(R.id.wisdomdetail_fragment, targetFragment).commit();
            } else {
                transaction.hide(currentFragment).show(targetFragment).commit();
            }
            currentFragment = targetFragment;
        }
    }

    /**
     * Marks the new tab before clearing the old one. Callers pass only a tab other than
     * selectedTab, because passing the same view would leave it unselected.
     */
    private void selectTab(View view) {
        view.setSelected(true);
        selectedTab.setSelected(false);
        selectedTab = view;
    }

    /**
     * Called by the deals fragment when a page arrives; it closes the load-more spinner whatever
     * the size.
     */
    @Override
    public void onLoadFinished(int size) {
        refreshLayout.finishLoadMore();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share API instance held for this activity.
        UMShareAPI.get(this).release();
    }
}
