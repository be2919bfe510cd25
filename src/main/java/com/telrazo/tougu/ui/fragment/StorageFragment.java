/*
 * Shows a trade record's portfolio summary from a WisdomDetailInfo.ResultBean, plus a position
 * list fetched from the server. The bean goes into the fragment's arguments in newInstance and is
 * read back in onCreate. Once onViewCreated binds the views, setBean fills the summary through
 * showDetail and starts loadPositionInfo, whose callback hands the result list to StorageAdapter.
 * The host activity, captured in onAttach, is the context for toasts, colours and the layout
 * manager. It must implement OnFragmentInteractionListener or attaching throws.
 */
package com.telrazo.tougu.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrazo.tougu.R;
import com.telrazo.tougu.api.ApiService;
import com.telrazo.tougu.bean.Storage;
import com.telrazo.tougu.bean.WisdomDetailInfo;
import com.telrazo.tougu.ui.BaseFragment;
import com.telrazo.tougu.ui.adapter.StorageAdapter;
import com.telrazo.tougu.utils.PrefsUtils;
import com.telrazo.tougu.utils.RequestSigner;
import com.telrazo.tougu.widget.DoubleTextView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StorageFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the serialized bean and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";

    /**
     * Stays null when no arguments were set; setBean then skips both the request and the display.
     */
    private WisdomDetailInfo.ResultBean bean;

    private DoubleTextView totalAssetView;    //总资产
    private DoubleTextView validValView;      //可用余额
    private DoubleTextView marketValView;     //市值
    private DoubleTextView positionRateView;  //仓位
    private DoubleTextView totalYieldView;    //总收益率
    private DoubleTextView monthYieldView;    //月收益率
    private DoubleTextView weekYieldView;     //周收益率
    private DoubleTextView feeView;           //月费
    private TextView firstTradeView;          //初次交易
    private TextView lastTradeView;           //最近交易
    private TextView pdescView;               //描述
    private RecyclerView recyclerView;

    private StorageAdapter adapter;

    private ScrollView scrollView;

    private float offset;

    private OnFragmentInteractionListener listener;

    /**
     * Set in onAttach; onViewCreated and the network callbacks use it as their context, so they
     * assume the fragment is attached.
     */
    private Activity hostActivity;

    public StorageFragment() {
    }

    /**
     * Storing the bean in the arguments Bundle lets the framework restore it when it recreates the
     * fragment, which a constructor argument would not.
     */
    public static StorageFragment newInstance(WisdomDetailInfo.ResultBean bean) {
        StorageFragment fragment = new StorageFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, bean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.bean = (WisdomDetailInfo.ResultBean) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_storage, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        pdescView = view.findViewById(R.id.wisdomdetail_storage_pdesc);
        totalAssetView = view.findViewById(R.id.wisdomdetail_storage_totalasset);
        validValView = view.findViewById(R.id.wisdomdetail_storage_validval);
        marketValView = view.findViewById(R.id.wisdomdetail_storage_marketval);
        positionRateView = view.findViewById(R.id.wisdomdeatil_storage_positionr);
        totalYieldView = view.findViewById(R.id.wisdomdeatil_storage_totalyield);
        monthYieldView = view.findViewById(R.id.wisdomdeatil_storage_monthyield);
        weekYieldView = view.findViewById(R.id.wisdomdeatil_storage_weekyield);
        feeView = view.findViewById(R.id.wisdomdetail_storage_fee);
        firstTradeView = view.findViewById(R.id.wisdomdetail_storage_firsttrade);
        lastTradeView = view.findViewById(R.id.wisdomdetail_storage_lasttrade);
        recyclerView = view.findViewById(R.id.wisdomdetail_storage_rv);
        // The scroll view belongs to the host activity's layout, so it is looked up there and not
        // in this fragment's view.
        scrollView = hostActivity.findViewById(R.id.wisdomdetail_scrollview);
        // Takes the list out of nested scrolling, so an enclosing scrolling parent handles the
        // scroll.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
        adapter = new StorageAdapter();
        recyclerView.setAdapter(adapter);
        // Applies the bean read in onCreate only now, because showDetail writes into the views
        // bound just above.
        setBean(bean);
    }

    /**
     * Call only after onViewCreated: showDetail dereferences the bound views and catches only
     * Resources.NotFoundException, so a null view would throw.
     */
    public void setBean(WisdomDetailInfo.ResultBean bean) {
        this.bean = bean;
        if (bean != null) {
            loadPositionInfo();
            showDetail();
        }
    }

    /**
     * 加载仓位信息
     */
    private void loadPositionInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "PositionInfoById");
        map.put("userid", PrefsUtils.getString("uid"));
        map.put("tradeid", String.valueOf(bean.getTradeid()));
        // The signature covers action, userid and tradeid in that order; encrypt, token and source
        // are added afterwards and are not signed.
        String sign = RequestSigner.signWithSecret(map, new String[]{"action", "userid", "tradeid"}, "YOUR_SIGN_SECRET");
        map.put("encrypt", sign);
        map.put("token", PrefsUtils.getString("access_token"));
        map.put("source", "jigou_android");

        ApiService.getInstance().fetchStorage(map).enqueue(new Callback<Storage>() {
            @Override
            public void onResponse(Call<Storage> call, Response<Storage> response) {
                // The reply can arrive after the fragment is gone; returning early keeps it away
                // from views and from getString on a detached fragment.
                if (!isFragmentAlive()) return;

                Storage storage = response.body();
                if (response.isSuccessful()) {
                    // An errNo of -1 marks success; a null body or any other code takes the error
                    // branch.
                    if (storage != null && -1 == storage.getErrNo()) {
                        adapter.setStorageList(storage.getResult());
                    } else {
                        // Prefers the server's own message and falls back to the generic
                        // server_error text when the body is missing or the message is empty.
                        if (storage != null && !TextUtils.isEmpty(storage.getErrMsg())) {
                            Toast.makeText(hostActivity, storage.getErrMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(hostActivity, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Non-2xx HTTP status.
                    Toast.makeText(hostActivity, getString(R.string.server_error), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<Storage> call, Throwable t) {
                if (!isFragmentAlive()) return;
                // Reached when the request never produced a response, for example a connection
                // failure.
                Toast.makeText(hostActivity, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showDetail() {
        try {
            pdescView.setText(bean.getPdesc());
            // Money values get two decimals from the default locale, so the decimal separator
            // follows the device settings.
            totalAssetView.setContent(String.format("%.2f", bean.getTotalasset()));
            validValView.setContent(String.format("%.2f", bean.getValidval()));
            marketValView.setContent(String.format("%.2f", bean.getMarketval()));
            // Ratios are scaled to percent, e.g. a positionr of 0.4567 becomes "45.67%".
            positionRateView.setContent(String.format("%.2f", bean.getPositionr() * 100) + "%");
            totalYieldView.setContent(String.format("%.2f", bean.getTotalyield() * 100) + "%");
            // Positive values turn red and negative ones green; zero keeps whatever colour the
            // layout gave.
            if (bean.getTotalyield() > 0) {
                totalYieldView.setTextColor(hostActivity.getResources().getColor(R.color.redC10202));
            } else if (bean.getTotalyield() < 0) {
                totalYieldView.setTextColor(hostActivity.getResources().getColor(R.color.green069352));
            }
            monthYieldView.setContent(String.format("%.2f", bean.getMonthyield() * 100) + "%");
            if (bean.getMonthyield() > 0) {
                monthYieldView.setTextColor(hostActivity.getResources().getColor(R.color.redC10202));
            } else if (bean.getMonthyield() < 0) {
                monthYieldView.setTextColor(hostActivity.getResources().getColor(R.color.green069352));
            }
            weekYieldView.setContent(String.format("%.2f", bean.getWeekyield() * 100) + "%");
            if (bean.getWeekyield() > 0) {
                weekYieldView.setTextColor(hostActivity.getResources().getColor(R.color.redC10202));
            } else if (bean.getWeekyield() < 0) {
                weekYieldView.setTextColor(hostActivity.getResources().getColor(R.color.green069352));
            }
            // The cast truncates the price, e.g. 99.9 shows as "99/月".
            feeView.setContent((int) bean.getPrice() + "/月");
            // Both trade lines are hidden when the first trade time is empty, even if a last trade
            // time exists.
            if (TextUtils.isEmpty(bean.getFirsttrade())) {
                firstTradeView.setVisibility(View.GONE);
                lastTradeView.setVisibility(View.GONE);
            } else {
                try {
                    // Keeps the first 16 characters. A shorter string or a null last trade throws
                    // and is caught below, and the first line may already be set by then.
                    firstTradeView.setText("初次交易  " + bean.getFirsttrade().substring(0, 16));
                    lastTradeView.setText("最近交易  " + bean.getLasttrade().substring(0, 16));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards a Uri to the host; it does nothing once onDetach has cleared the listener.
     */
    public void notifyListener(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the context is an Activity.
        this.hostActivity = (Activity) context;
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            // Failing at attach makes a host that lacks the interface show up immediately, not at
            // the first notifyListener call.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener turns notifyListener into a no-op after detachment.
        listener = null;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
