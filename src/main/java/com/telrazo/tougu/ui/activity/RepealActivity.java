/*
 * Lists the cancelable orders of one trade and cancels the one the user taps. loadCancelableOrders
 * fetches the list with a signed request, keeps it in results and hands it to the adapter; an item
 * tap reaches cancelOrder, which reads the order id from results at the tapped position. After a
 * successful cancel, or after either of two specific server error messages, the list is loaded
 * again. Both requests send the user id and access token stored in preferences, plus the trade id
 * read in initData.
 */
package com.telrazo.tougu.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telrazo.tougu.R;
import com.telrazo.tougu.api.ApiService;
import com.telrazo.tougu.bean.BaseCode;
import com.telrazo.tougu.bean.Repeal;
import com.telrazo.tougu.ui.BaseActivity;
import com.telrazo.tougu.ui.adapter.RepealAdapter;
import com.telrazo.tougu.utils.PrefsUtils;
import com.telrazo.tougu.utils.RequestSigner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RepealActivity extends BaseActivity {

    public static final String TAG = "RepealActivity";
    private String tradeId;
    private View backView;
    private TextView titleView;
    private RecyclerView recyclerView;
    private RepealAdapter adapter;
    private TextView emptyView;
    private View topBar;
    /**
     * Last list received from the server and passed to the adapter; it is null until
     * loadCancelableOrders first succeeds, and cancelOrder indexes it by the tapped position.
     */
    private List<Repeal.ResultBean> results;


    @Override
    public int getLayoutId() {
        return R.layout.activity_repeal;
    }

    @Override
    public void initData(Bundle bundle) {
        try {
            // getLong returns 0 when the key is missing, giving "0"; if bundle itself is null the
            // exception is caught and tradeId stays null.
            tradeId = String.valueOf(bundle.getLong("RepealActivity"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        topBar = findViewById(R.id.repeal_top);
        backView = topBar.findViewById(R.id.back);
        titleView = topBar.findViewById(R.id.title);
        emptyView = findViewById(R.id.repeal_noneview);

        recyclerView = findViewById(R.id.repeal_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RepealAdapter(true);
        // Item taps reach itemClickListener, declared below, which forwards the position to
        // cancelOrder.
        adapter.setListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        titleView.setText("撤单");
        backView.setOnClickListener(this);
    }

    @Override
    protected void onContextReady(Context context) {
        loadCancelableOrders();

    }

    @Override
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }

    }


    /**
     * 获取可撤委托列表
     */
    private void loadCancelableOrders() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "IaGetCancelOrderList");
        map.put("userid", PrefsUtils.getString("uid"));
        map.put("tradeid", tradeId);
        // The encrypt value covers action, userid and tradeid only, so it is computed after those
        // three are in the map and before source and token are added.
        map.put("encrypt", RequestSigner.signWithSecret(map, new String[]{"action", "userid", "tradeid"}, "YOUR_ENCRYPT_SECRET"));
        map.put("source", "jigou_android");
        map.put("token", PrefsUtils.getString("access_token"));
        ApiService.getInstance().fetchRepeal(map)
                .enqueue(new Callback<Repeal>() {
                    @Override
                    public void onResponse(Call<Repeal> call, Response<Repeal> response) {
                        // Each callback returns early once the activity is destroyed, so no toast
                        // or adapter update runs on a finished screen.
                        if (isDestroyed()) {
                            return;
                        }
                        Repeal repeal = response.body();
                        if (response.isSuccessful()) {
                            // An errNo of -1 marks success for this API; a null body or an empty
                            // message falls back to the generic server error.
                            if (repeal != null && -1 == repeal.getErrNo()) {
                                results = repeal.getResult();
                                adapter.setRepealList(results);
                                // Only the empty view's text changes: an empty list shows the hint
                                // and any other list clears it, so a hint left from an earlier
                                // load disappears once orders exist.
                                if (results.size() == 0) {
                                    //列表为空 显示提示内容
                                    emptyView.setText("暂时没有可撤委托");
                                } else {
                                    emptyView.setText("");
                                }
                            } else if (repeal != null && !TextUtils.isEmpty(repeal.getErrMsg())) {
                                Toast.makeText(context, repeal.getErrMsg(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Repeal> call, Throwable t) {
                        if (isDestroyed()) {
                            return;
                        }
                        Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();

                    }
                });
    }

    RepealAdapter.OnRepealClickListener itemClickListener = new RepealAdapter.OnRepealClickListener() {
        @Override
        public void onItemClick(int position) {
            cancelOrder(position);
        }

    };


    /**
     * 点击撤单item, 取消订单
     */
    private void cancelOrder(final int position) {
        // Cancelling requires the stored status to equal "accepted"; any other value stops here
        // with the pending-status toast, before any request is built.
        if(!"accepted".equals(PrefsUtils.getString("status"))){
            Toast.makeText(context, getString(R.string.status_pending), Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("action", "IaCancelOrder");
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("tradeid", tradeId);
        // position indexes results, the list last handed to the adapter by loadCancelableOrders.
        params.put("orderid", String.valueOf(results.get(position).getId()));
        // The signature here also covers orderid, with the keys listed as action, userid, tradeid,
        // orderid.
        params.put("encrypt", RequestSigner.signWithSecret(params, new String[]{"action", "userid", "tradeid", "orderid"}, "YOUR_ENCRYPT_SECRET"));
        params.put("token", PrefsUtils.getString("access_token"));
        params.put("source", "jigou_android");
        ApiService.getInstance().cancelOrder(params)
                .enqueue(new Callback<BaseCode>() {
                    @Override
                    public void onResponse(Call<BaseCode> call, Response<BaseCode> response) {
                        if (isDestroyed()) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            BaseCode baseCode = response.body();
                            if (baseCode != null && (-1) == baseCode.getErrNo()) {
                                // loadCancelableOrders is asynchronous, so the local remove and
                                // notify below run before the reloaded list arrives.
                                loadCancelableOrders();
                                Toast.makeText(context, "撤单成功", Toast.LENGTH_SHORT).show();

                                results.remove(position);
                                adapter.notifyDataSetChanged();
                            } else if (baseCode != null && !TextUtils.isEmpty(baseCode.getErrMsg())) {
                                Toast.makeText(context, baseCode.getErrMsg(), Toast.LENGTH_SHORT).show();
                                // For either of these two messages the list is reloaded so it
                                // matches the server; other error messages leave the shown list
                                // unchanged.
                                if("该笔交易已成功".equals(baseCode.getErrMsg()) || "订单不存在".equals(baseCode.getErrMsg())){
                                    loadCancelableOrders();
                                }

                            } else {
                                Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseCode> call, Throwable t) {
                        if (isDestroyed()) {
                            return;
                        }
                        Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
