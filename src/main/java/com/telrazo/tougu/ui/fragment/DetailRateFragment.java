/*
 * Shows the yield and asset figures of one WisdomDetailInfo.ResultBean and compares them with the
 * 000300.SH index over the same period. onViewCreated binds the bean's own numbers at once and,
 * only when a bean was passed, starts loadHs300Kline. That request goes to the quote API through
 * QuoteApiClient rather than apiHelper, and its callback fills the index field once the response
 * arrives. The host must be an Activity that implements DetailRateInteractionListener.
 */
package com.telrazo.tougu.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.Husheng300;
import com.telrazo.tougu.bean.WisdomDetailInfo;
import com.telrazo.tougu.bean.market.Kline;
import com.telrazo.tougu.ui.BaseFragment;
import com.telrazo.tougu.utils.QuoteApiClient;
import com.telrazo.tougu.utils.RequestSigner;
import com.telrazo.tougu.widget.DoubleTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailRateFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private DetailRateInteractionListener listener;
    private TextView yieldText;
    private DoubleTextView monthYieldView;
    private DoubleTextView weekYieldView;
    private DoubleTextView hs300YieldView;
    private DoubleTextView positionRateView;
    private DoubleTextView totalAssetView;
    private DoubleTextView marketValueView;
    private WisdomDetailInfo.ResultBean bean;
    private Husheng300.SecuBean secuBean;
    private Activity hostActivity;

    public static DetailRateFragment newInstance(WisdomDetailInfo.ResultBean bean) {
        DetailRateFragment fragment = new DetailRateFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, bean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bean = (WisdomDetailInfo.ResultBean) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_detail_rate, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        yieldText = view.findViewById(R.id.wisdomdetail_incomerate);
        monthYieldView = view.findViewById(R.id.wisdomdetail_month);
        weekYieldView = view.findViewById(R.id.wisdomdetail_week);
        hs300YieldView = view.findViewById(R.id.wisdomdetail_300);
        positionRateView = view.findViewById(R.id.wisdomdetail_storage);
        totalAssetView = view.findViewById(R.id.wisdomdetail_property);
        marketValueView = view.findViewById(R.id.wisdomdetail_value);

        if (bean != null) {
            bindData(bean);
            // The index request needs the bean's first and last trade times, so it is only started
            // when a bean exists.
            loadHs300Kline();
        }
    }

    public void bindData(WisdomDetailInfo.ResultBean data) {
        try {
            // The yield is a fraction shown as a percentage with two decimals, so 0.12345 becomes
            // "12.35%". The colour is chosen from the raw value, so 0.00001 is shown as "0.00%"
            // but in red.
            yieldText.setText(String.format("%.2f", data.getTotalyield() * 100) + "%");
            if (data.getTotalyield() > 0) {
                yieldText.setTextColor(getResources().getColor(R.color.redC10202));
            } else if (data.getTotalyield() < 0) {
                yieldText.setTextColor(getResources().getColor(R.color.green069352));
            } else {
                yieldText.setTextColor(getResources().getColor(R.color.black333333));
            }

            monthYieldView.setContent(String.format("%.2f", data.getMonthyield() * 100) + "%");
            weekYieldView.setContent(String.format("%.2f", data.getWeekyield() * 100) + "%");
            positionRateView.setContent(String.format("%.2f", data.getPositionr() * 100) + "%");
            // Total assets and market value are plain two-decimal numbers, not percentages.
            totalAssetView.setContent(String.format("%.2f", data.getTotalasset()));
            marketValueView.setContent(String.format("%.2f", data.getMarketval()));
        } catch (Exception e) {
            // As in the income fragment, a failure midway leaves the remaining fields unset.
            e.printStackTrace();
        }
    }

    /**
     * 获取沪深300在首次交易到最近交易之间的涨幅
     */
    private void loadHs300Kline() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "getNewKline");
        params.put("adj", "0");
        params.put("cycle", "5");
        try {
            // Takes the first 10 characters and removes the dashes, so a "YYYY-MM-DD…" time
            // becomes "YYYYMMDD". If that throws, the keys after the failing line are never added
            // and the request is still sent without them.
            params.put("enddate", bean.getLasttrade().substring(0, 10).replace("-", ""));
            params.put("secucode", "000300.SH");
            params.put("startdate", bean.getFirsttrade().substring(0, 10).replace("-", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Signed with its own key list and secret for the quote service; source is added after
        // signing.
        params.put("encrypt", RequestSigner.signWithSecret(params,
                new String[]{"action", "secucode", "startdate", "enddate", "cycle", "adj"}, "YOUR_QUOTE_SIGN_SECRET"));
        params.put("source", "tg_android");
        QuoteApiClient.getInstance().getApi()
                .fetchKline(params)
                .enqueue(new Callback<Kline>() {
                    @Override
                    public void onResponse(Call<Kline> call, Response<Kline> response) {
                        if (isFragmentAlive()) {
                            Kline kLineInfo = response.body();
                            // The index rate is shown only when the HTTP status is a success, a
                            // body is present and error is 0.
                            if (response.isSuccessful() && kLineInfo != null && kLineInfo.getError() == 0) {
                                try {
                                    List<Kline.KLineBean> kLine = kLineInfo.getKLine();
                                    double close = kLine.get(0).getClose();
                                    // The close of the first bar is the starting level and the
                                    // security's close is the latest one: from 4000 to 4200 gives
                                    // (4200-4000)/4000 = 0.05, shown as "5.00%". An empty bar list
                                    // throws at get(0), and the exception is printed.
                                    double hsRate = (kLineInfo.getSecu().getClose() - close) / close;
                                    hs300YieldView.setContent(String.format("%.2f", hsRate * 100) + "%");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // A network failure leaves the index field as it was, with no message.
                    @Override
                    public void onFailure(Call<Kline> call, Throwable t) {

                    }
                });
    }

    public void notifyListener(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast comes before the interface check, so a host that is not an Activity fails here.
        hostActivity = (Activity) context;
        if (context instanceof DetailRateInteractionListener) {
            listener = (DetailRateInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement DetailRateInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface DetailRateInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
