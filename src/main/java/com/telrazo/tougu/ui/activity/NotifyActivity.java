/*
 * Shows the notifications for the uid stored in prefs as a list that only grows page by page, and
 * marks an item as read when it is tapped. initView wires the header buttons, the list widget and
 * the adapter, then onContextReady fetches page 1. Each later page comes from onLoadMore, which
 * advances pageNo and calls loadNotifications again. The adapter gets notifyList through
 * setNotifyList, and the callbacks append to that same list before calling notifyDataSetChanged.
 * The header's second button opens NotifyManageActivity.
 */
package com.telrazo.tougu.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telrazo.tougu.R;
import com.telrazo.tougu.api.ApiService;
import com.telrazo.tougu.bean.BaseCode;
import com.telrazo.tougu.bean.Notify;
import com.telrazo.tougu.ui.BaseActivity;
import com.telrazo.tougu.ui.adapter.NotifyAdapter;
import com.telrazo.tougu.utils.DialogHelper;
import com.telrazo.tougu.utils.PrefsUtils;
import com.telrazo.tougu.utils.RequestSigner;
import com.telrazo.tougu.widget.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Paged list of notifications. Pull-to-refresh is turned off, so pages are only ever appended to
 * notifyList. pageNo grows with each push and steps back when a later page fails to load, so the
 * next push asks for that page again; nothing resets it to 1.
 */
public class NotifyActivity extends BaseActivity implements PullLoadMoreRecyclerView.OnPullLoadMoreListener {

    private PullLoadMoreRecyclerView pullLoadRecyclerView;
    private RecyclerView recyclerView;
    private TextView emptyView;

    private NotifyAdapter adapter;
    private ProgressDialog progressDialog;

    /**
     * 1-based page index sent as pageno; a value of 1 also turns on the first-page-only steps in
     * loadNotifications (progress dialog, empty-list text).
     */
    private int pageNo = 1;
    /**
     * Sent as pagesize with every request; no shown code changes it.
     */
    private int pageSize = 20;
    /**
     * Rows of the adapter and the lookup table for taps by position; the callbacks only ever
     * append to it.
     */
    private List<Notify.ResultBean> notifyList = new ArrayList<>();

    NotifyAdapter.OnItemClickListener itemClickListener = new NotifyAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // The tapped position indexes notifyList directly, so adapter rows must stay in the
            // same order as this list.
            Notify.ResultBean notify = notifyList.get(position);
            // Only items with read_status 1 send a markAsRead request, so tapping an item already
            // at 2 sends nothing. Every tap then sets 2 and redraws that row at once, without
            // waiting for the server's reply.
            if (notify.getRead_status() == 1) {
                markAsRead(notify);
            }
            notify.setRead_status(2);
            adapter.notifyItemChanged(position);

        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_notify;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        View topView = findViewById(R.id.notify_top);
        View backImg = topView.findViewById(R.id.back);
        TextView titleText = topView.findViewById(R.id.title);
        titleText.setText("通知");
        TextView manageText = topView.findViewById(R.id.detail);
        manageText.setText("管理");
        manageText.setVisibility(View.VISIBLE);

        emptyView = findViewById(R.id.notify_none);
        // Both header views use this activity as their click listener; widgetClick below branches
        // on their ids, back and detail.
        backImg.setOnClickListener(this);
        manageText.setOnClickListener(this);

        pullLoadRecyclerView = findViewById(R.id.notify_rv);
        pullLoadRecyclerView.setOnPullLoadMoreListener(this);
        pullLoadRecyclerView.setRefreshing(false);
        // With pull refresh off and push enabled, onLoadMore is the only way to fetch any page
        // after the first.
        pullLoadRecyclerView.setPullRefreshEnable(false);
        pullLoadRecyclerView.setPushRefreshEnable(true);
        pullLoadRecyclerView.setLinearLayout();
        recyclerView = pullLoadRecyclerView.getRecyclerView();

        adapter = new NotifyAdapter();
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setNotifyList(notifyList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onContextReady(Context context) {
        // pageNo is still 1 here, so this first call shows the progress dialog.
        loadNotifications();
    }

    private void markAsRead(final Notify.ResultBean bean) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "IaReadjigouPushMsg");
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("msgid", bean.getMsgid() + "");
        // The encrypt value is computed while the map holds only action, userid and msgid; token,
        // encrypt and source are added afterwards. The msgid is turned into a string by
        // concatenation.
        String encrypt = RequestSigner.signWithSecret(params, new String[]{"action", "userid", "msgid"}, "YOUR_SIGN_SECRET");
        params.put("token", PrefsUtils.getString("access_token"));
        params.put("encrypt", encrypt);
        params.put("source", "jigou_android");

        // Both callbacks are empty: the local status change made in the click handler stands
        // whatever the server answers.
        ApiService.getInstance().readPushMessage(params).enqueue(new Callback<BaseCode>() {
            @Override
            public void onResponse(Call<BaseCode> call, Response<BaseCode> response) {

            }

            @Override
            public void onFailure(Call<BaseCode> call, Throwable t) {

            }
        });
    }

    /**
     * Requests page pageNo, signed over action, userid, pageno and pagesize. errNo -1 is the
     * success case and appends the page. Otherwise the server's errMsg, or a generic server or
     * network error string, goes into emptyView, and pageNo steps back by one but never below 1.
     */
    private void loadNotifications() {
        // Only the first page opens a blocking dialog; the callbacks dismiss it under the same
        // pageNo == 1 test.
        if (pageNo == 1) {
            progressDialog = DialogHelper.showProgressDialog(context, "");
        }
        Map<String, String> params = new HashMap<>();
        params.put("action", "IaGetNotification");
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("pageno", pageNo + "");
        params.put("pagesize", pageSize + "");
        String encrypt = RequestSigner.signWithSecret(params, new String[]{"action", "userid", "pageno", "pagesize"}, "YOUR_SIGN_SECRET");
        params.put("token", PrefsUtils.getString("access_token"));
        params.put("encrypt", encrypt);
        params.put("source", "jigou_android");

        ApiService.getInstance().fetchNotify(params).enqueue(new Callback<Notify>() {
            @Override
            public void onResponse(Call<Notify> call, Response<Notify> response) {
                // A reply that arrives after the activity is destroyed is dropped before any view
                // is touched, leaving the list and pageNo as they were.
                if (isDestroyed()) {
                    return;
                }
                if (pageNo == 1) {
                    progressDialog.dismiss();
                }
                Notify notifyBean = response.body();
                if (notifyBean != null && -1 == notifyBean.getErrNo()) {
                    // Example: page 1 with 0 items shows the placeholder text. Page 3 with 0 items
                    // clears the text and appends nothing, and pageNo stays 3.
                    if (pageNo == 1 && notifyBean.getResult().size() == 0) {
                        emptyView.setText("暂无通知");
                    } else {
                        emptyView.setText("");
                    }
                    notifyList.addAll(notifyBean.getResult());
                    adapter.notifyDataSetChanged();
                } else if (notifyBean != null && !TextUtils.isEmpty(notifyBean.getErrMsg())) {
                    emptyView.setText(notifyBean.getErrMsg());
                    // Example: page 3 fails, so pageNo becomes 2. The next onLoadMore increments
                    // it and requests 3 again.
                    if (pageNo > 1) pageNo--;
                } else {
                    emptyView.setText(getString(R.string.server_error));
                    if (pageNo > 1) pageNo--;
                }
                // Reached on every handled response so the widget leaves its loading state;
                // onLoadMore will not fetch while isLoading() is true.
                pullLoadRecyclerView.setPullLoadMoreCompleted();
            }

            @Override
            public void onFailure(Call<Notify> call, Throwable t) {
                if (isDestroyed()) {
                    return;
                }
                if (pageNo == 1) {
                    progressDialog.dismiss();
                }
                emptyView.setText(getString(R.string.net_error));
                if (pageNo > 1) pageNo--;
                pullLoadRecyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.detail) {
            // Opens the push settings screen; this list is not reloaded when the user returns.
            Intent intent = new Intent(context, NotifyManageActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Skipped while the widget reports that it is loading. Otherwise pageNo moves forward
        // before the call, so loadNotifications asks for the next page.
        if (pullLoadRecyclerView != null && !pullLoadRecyclerView.isLoading()) {
            pageNo++;
            loadNotifications();
        }
    }

}
