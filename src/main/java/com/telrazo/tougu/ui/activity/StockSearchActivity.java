/*
 * Searches stocks as the user types, lets them mark results as added, then hands the added list
 * back to the caller as the activity result. Each non-empty edit of the input sends a signed quote
 * request. Replies are flagged against addedStocks by stock code before reaching
 * StockSearchAdapter, and add taps in the adapter append to addedStocks. Back, by the button or
 * the system key, hides the keyboard and returns addedStocks under EXTRA_STOCK_RESULT with
 * RESULT_OK.
 */
package com.telrazo.tougu.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.Spirit;
import com.telrazo.tougu.ui.BaseActivity;
import com.telrazo.tougu.ui.adapter.StockSearchAdapter;
import com.telrazo.tougu.utils.QuoteApiClient;
import com.telrazo.tougu.utils.KeyboardUtils;
import com.telrazo.tougu.utils.RequestSigner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 股票搜索
 */

public class StockSearchActivity extends BaseActivity {

    public static final String EXTRA_STOCK_RESULT = "stockResult";
    public static final String TAG = "StockSearchActivity";


    private EditText searchInput;

    private ImageView clearButton;


    private RecyclerView recyclerView;

    private View topBar;


    private StockSearchAdapter adapter;
    /**
     * This grows across searches and is what returnAddedStocks hands back to the caller.
     */
    private List<Spirit.ListBean> addedStocks = new ArrayList<>(); //已添加的
    private List<Spirit.ListBean> searchResults = new ArrayList<>(); //已搜索到的

    @Override
    public int getLayoutId() {
        return R.layout.activity_stock_search;
    }

    @Override
    public void initData(Bundle extras) {
        // Replaces the empty starting list with the caller's list, stored under the TAG key, so
        // stocks added on the previous screen show as added in new results.
        addedStocks = (List<Spirit.ListBean>) extras.getSerializable(TAG);
    }

    @Override
    protected void initView() {

        topBar = findViewById(R.id.layout_stocksearch_top);
        View backButton = topBar.findViewById(R.id.back);
        TextView title = topBar.findViewById(R.id.title);
        title.setText("股票搜索");

        searchInput = findViewById(R.id.edittext_stocksearch_input);
        searchInput.addTextChangedListener(searchWatcher);
        // Only changes the keyboard's action key; searching is driven by the text watcher, not by
        // that key.
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        clearButton = findViewById(R.id.imageview_stocksearch_delete);
        recyclerView = findViewById(R.id.rv_stocksearch);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new StockSearchAdapter();
        adapter.setListener(itemAddListener);
        recyclerView.setAdapter(adapter);

        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    protected void onContextReady(Context context) {

    }


    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.imageview_stocksearch_delete:
                // Clearing the text also fires the watcher's empty branch, so the results list
                // ends up cleared either way.
                searchInput.setText("");
                searchResults.clear();
                adapter.notifyDataSetChanged();

                break;
            case R.id.back:
                KeyboardUtils.hideKeyboard(searchInput, context);
                returnAddedStocks();
                break;

        }

    }

    /**
     * 添加股票的接口回调
     */
    StockSearchAdapter.OnStockSearchListener itemAddListener = new StockSearchAdapter.OnStockSearchListener() {
        @Override
        public void onStockAdd(Spirit.ListBean stock, int position) {
            // The timestamp and flag are set on the result object itself, so the adapter row and
            // the returned list share the same instance.
            stock.setCreateTime(System.currentTimeMillis()); //设置首次添加的当前时间戳
            stock.setAdded(true);
            addedStocks.add(stock);  //加入结果的集合

            // Refreshes just the tapped row so it can redraw in its added state.
            adapter.notifyItemChanged(position);
        }
    };


    /**
     * 搜索框的输入监听
     */
    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            String key = s.toString().trim();
            // Every non-empty change, one character at a time, sends its own request; the key
            // check in searchStocks discards replies for text that has since changed.
            if (!TextUtils.isEmpty(key)) {

                searchStocks(key);

            } else {
                // An empty or all-space field empties the list locally without a request.
                searchResults.clear();
                adapter.notifyDataSetChanged();

            }

        }
    };

    /**
     * Compares every added stock with every result by stock code, so a stock added on an earlier
     * search is flagged again in a new result list. It only sets the flag and never clears it.
     */
    private void markAdded(List<Spirit.ListBean> searchResults) {

        for (int i = 0; i < addedStocks.size(); i++)
            for (int j = 0; j < searchResults.size(); j++)
                if (addedStocks.get(i).getStockCode().equals(searchResults.get(j).getStockCode()))
                    searchResults.get(j).setAdded(true);  //设为已添加
    }


    /**
     * 股票搜索的请求
     */
    private void searchStocks(final String key) {

        //获取数据
        Map<String, String> params = new HashMap<>();
        params.put("action", "getNewSecurityKeyBord");
        params.put("type", "2");
        // The signature below is computed while params holds just these four keys and the action,
        // so the source added afterwards is not part of its input.
        params.put("count", "20");
        params.put("key", key);
        params.put("encrypt", RequestSigner.signWithSecret(params, new String[]{"action", "type", "count", "key"}, "STOCK_SIGN_SECRET"));
        params.put("source", "tg_android");

        QuoteApiClient.getInstance().getApi().fetchSpirit(params).enqueue(new Callback<Spirit>() {
            @Override
            public void onResponse(Call<Spirit> call, Response<Spirit> response) {
                // A reply for a key no longer in the field is dropped, so a late older reply
                // cannot replace the results of the text typed since.
                if (isDestroyed() || !key.equals(searchInput.getText().toString().trim()))
                    return;

                Spirit spirit = response.body();
                // This service marks success with error 0; a reply without a list counts as no matches.
                if (spirit != null && spirit.getError() == 0) {
                    // The returned list becomes searchResults itself, so markAdded flags the
                    // objects the adapter will show.
                    searchResults = spirit.getList() != null ? spirit.getList() : new ArrayList<Spirit.ListBean>();
                } else {
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    // On a service error the previous results are cleared rather than kept, so
                    // stale matches do not stay under a new key.
                    searchResults.clear();
                }

                markAdded(searchResults); //标志是否已添加
                adapter.setStocks(searchResults);
            }

            @Override
            public void onFailure(Call<Spirit> call, Throwable t) {
                if(isDestroyed())
                    return;
                // A network failure leaves the previous results on screen and only shows the error
                // toast.
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        });

    }


    @Override
    public void onBackPressed() {
        KeyboardUtils.hideKeyboard(searchInput, context);  //隐藏键盘
        returnAddedStocks();
        // returnAddedStocks has already set the result before the default back handling runs.
        super.onBackPressed();
    }

    private void returnAddedStocks() {
        //回调添加的股票到前一个页面
        Intent intent = new Intent();
        // The list is passed as Serializable, so its elements must stay serializable for the
        // caller to read them back.
        intent.putExtra(EXTRA_STOCK_RESULT, (Serializable) addedStocks);
        setResult(RESULT_OK, intent);
        finish();
    }
}
