/*
 * Loads pages of trade records for the trade id passed as the first argument and shows them
 * grouped into runs of the same day. loadDeals sends a signed, paged request. On success it
 * appends the page to deals, or first clears deals when isRefresh is set, then groupDealsByDay
 * rebuilds sortedDeals from everything loaded and advances page. The adapter holds the same
 * sortedDeals list, so the regroup and notifyDataSetChanged are all it needs to redraw. Every
 * response is reported to the host through onLoadFinished, 0 for success and 1 otherwise, and the
 * host must implement DealInteractionListener.
 */
package com.telrazo.tougu.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.SortedDeal;
import com.telrazo.tougu.bean.WisdomDetailDeal;
import com.telrazo.tougu.ui.BaseFragment;
import com.telrazo.tougu.ui.adapter.WisdomDetailDealAdapter;
import com.telrazo.tougu.utils.PrefsUtils;
import com.telrazo.tougu.utils.RequestSigner;
import com.telrazo.tougu.widget.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 成交
 * Shows the trade records for tradeId, pageSize per request, grouped into one section per trade
 * day.
 */
public class DealFragment extends BaseFragment implements LoadMoreRecyclerView.OnPullLoadMoreListener{

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Read from the first fragment argument and sent as tradeid with every page request.
     */
    private String tradeId;
    private String mParam2;
    private Context context;
    private DealInteractionListener listener;
    private List<WisdomDetailDeal.ResultBean> deals;
    private WisdomDetailDealAdapter adapter;
    private RecyclerView recyclerView;
    private List<SortedDeal> sortedDeals;
    private LoadMoreRecyclerView loadMoreRecyclerView;
    /**
     * A 1-based page number sent as pageno; only groupDealsByDay advances it, and a refresh resets
     * it.
     */
    private int page=1;
    /**
     * Fixed number of records asked for per request, sent as pagesize.
     */
    private int pageSize=20;
    public static DealFragment newInstance(String param1, String param2) {
        DealFragment fragment = new DealFragment();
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
            tradeId = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        deals = new ArrayList<>();
        // Both lists are created again with each view, and paging starts over with them. The
        // adapter keeps this same sortedDeals instance, so it is only cleared and refilled and
        // never reassigned.
        sortedDeals = new ArrayList<>();
        page = 1;
        return inflater.inflate(R.layout.fragment_deal, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        adapter = new WisdomDetailDealAdapter(context);
        loadMoreRecyclerView = view.findViewById(R.id.loadmore_rv);
        // initLayout runs before the listener and the push flag are set on the widget.
        loadMoreRecyclerView.initLayout();
        loadMoreRecyclerView.setOnPullLoadMoreListener(this);
        // Load-more at the bottom is on, and each load-more asks for the next page.
        loadMoreRecyclerView.setPushRefreshEnable(true);
        recyclerView =loadMoreRecyclerView.getRecyclerView();
        // Turns off nested scrolling for the inner RecyclerView.
        recyclerView.setNestedScrollingEnabled(false);

        adapter.setDeals(sortedDeals);
        recyclerView.setAdapter(adapter);
        // The first page is loaded as a non-refresh, so it is appended to the empty lists made in
        // onCreateView.
        loadDeals(false);
    }



    public void loadDeals(final boolean isRefresh) {
        // The reset happens before the request is built, so a refresh always sends pageno 1.
        if(isRefresh){
            page=1;
        }
        Map<String, String> params = new HashMap<>();
        params.put("action", "TradeInfoById");
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("tradeid", tradeId);
        /**
         * 添加分页标识
         */
        params.put("pageno",page+"");
        params.put("pagesize",pageSize+"");


        // The signature covers the paging keys as well, so page and pageSize must be put in before
        // this line; source and token come after it and are not signed.
        params.put("encrypt", RequestSigner.signWithSecret(params,
                new String[]{"action", "userid", "tradeid", "pageno","pagesize"}, "YOUR_API_SIGN_SECRET"));
        params.put("source", "jigou_android");
        params.put("token", PrefsUtils.getString("access_token"));
        apiHelper.getApi().fetchWisdomDetailDeal(params)
                .enqueue(new Callback<WisdomDetailDeal>() {
                    @Override
                    public void onResponse(Call<WisdomDetailDeal> call, Response<WisdomDetailDeal> response) {
                        if (isFragmentAlive()) {
                            WisdomDetailDeal deal = response.body();
                            if (deal != null && -1 == deal.getErrNo()) {
                                /***
                                 * 判断是加载还是刷新标志
                                 */
                                if(isRefresh){
                                    // deals is cleared only after a successful refresh response,
                                    // so a refresh that fails keeps the rows already shown.
                                    deals.clear();
                                }
                                deals.addAll(deal.getResult());
                                // Regroups the whole accumulated list, not only the new page,
                                // because a day's run can continue across a page boundary.
                                groupDealsByDay();
                                if (listener != null) {
                                    // 0 tells the host the load succeeded.
                                    listener.onLoadFinished(0);
                                }
                            } else {
                                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                                if (listener != null) {
                                    // 1 is reported, after a net_error toast, when the body is
                                    // missing or errNo is not -1.
                                    listener.onLoadFinished(1);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<WisdomDetailDeal> call, Throwable t) {
                        if (isFragmentAlive()) {
                            if (listener != null) {
                                // A network failure also reports 1, but shows no toast.
                                listener.onLoadFinished(1);
                            }
                        }
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // Load-more keeps the current page value and appends, relying on the last successful
        // regroup to have advanced it.
        loadDeals(false);
    }

    /**
     * 按交易日期把成交記錄分組,分組後頁碼+1
     */
    private void groupDealsByDay() {
        try {
            /**
             * 清除上次分組的數據
             */
            sortedDeals.clear();

            if(deals.size()>0){
                /**
                 * 第一項的交易日期
                 */
                String groupDate=deals.get(0).getTradeday().substring(0,10);
                List<WisdomDetailDeal.ResultBean> list=new ArrayList<>();
                /**
                 * 表示添加列表當前第一項到第一日期項中
                 */
                list.add(deals.get(0));
                // The first record opens the first group, so the loop starts at index 1 and only
                // compares each record with the date of the current group.
                sortedDeals.add(new SortedDeal(groupDate,list));
                for(int j=1;j<deals.size();j++){
                    String otherDay=deals.get(j).getTradeday().substring(0,10);
                    if(groupDate.equals(otherDay)){
                        /**
                         * 與上一項同一天,加入最後一組
                         */
                        sortedDeals.get(sortedDeals.size() - 1).getResultBeenList().add(deals.get(j));
                        groupDate=otherDay;
                    }else{
                        /**
                         * 日期不同,新建一組
                         */
                        List<WisdomDetailDeal.ResultBean> otherList=new ArrayList<>();
                        otherList.add(deals.get(j));
                        sortedDeals.add(new SortedDeal(otherDay,otherList));
                        groupDate=otherDay;
                    }
                }
                adapter.notifyDataSetChanged();
                page++;
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof DealInteractionListener) {
            listener = (DealInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement DealInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface DealInteractionListener {
        void onLoadFinished(int code);
    }
}
