/*
 * Lists trade records fetched for the stored user and one trade id over a date range, which
 * defaults to the month before today through today. onContextReady builds the shared date format
 * and Calendar, fills both date labels and runs the first query. Tapping a date label opens a
 * picker whose choice updates startDate or endDate and queries again. The refresh icon queries
 * again and confirms with a toast. Dates are held as yyyy-MM-dd strings and sent without dashes,
 * and queryTrades swaps each successful result list into the RepealAdapter.
 */
package com.telrazo.tougu.ui.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.SearchTrade;
import com.telrazo.tougu.ui.BaseActivity;
import com.telrazo.tougu.ui.adapter.RepealAdapter;
import com.telrazo.tougu.utils.RequestSigner;
import com.telrazo.tougu.utils.PrefsUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 交易查询
 */

public class SearchActivity extends BaseActivity {

    /**
     * Read with getLong in initData, so a launch without this extra gives tradeId 0 and the
     * request sends tradeid "0".
     */
    public static final String EXTRA_TRADE_ID = "SearchActivity_tradeid";
    public static final String TAG = "SearchActivity";

    private View backButton;

    private ImageView refreshButton;

    private TextView titleView;

    private View topBar;

    private TextView startDateView;

    private TextView endDateView;

    private RecyclerView recyclerView;


    /**
     * Created in onContextReady rather than at construction, so formatMonthBefore and queryTrades
     * must not run before onContextReady.
     */
    private SimpleDateFormat dateFormat;
    private RepealAdapter adapter;

    private List<SearchTrade.ResultBean> trades = new ArrayList<>();

    /**
     * Shared state: formatMonthBefore leaves it moved back one month, and showDatePicker opens the
     * dialog on whatever date it holds, so the picker starts on the default start date.
     */
    private Calendar calendar;
    private String startDate;
    private String endDate;
    private long tradeId;


    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void initData(Bundle extras) {

        tradeId = extras.getLong(EXTRA_TRADE_ID);
    }

    @Override
    protected void initView() {

        topBar = findViewById(R.id.search_top);
        backButton = topBar.findViewById(R.id.back);
        titleView = topBar.findViewById(R.id.title);
        refreshButton = topBar.findViewById(R.id.detail_img);
        refreshButton.setImageResource(R.mipmap.refresh);
        refreshButton.setVisibility(View.VISIBLE);

        startDateView = findViewById(R.id.search_startdate);
        endDateView = findViewById(R.id.search_enddate);
        recyclerView = findViewById(R.id.search_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        backButton.setOnClickListener(this);
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        titleView.setText("交易查询");

        adapter = new RepealAdapter(false);
        adapter.setSearchTradeList(trades);
        recyclerView.setAdapter(adapter);


    }

    /**
     * Any exception here is only printed, which leaves the labels empty and skips the first query.
     */
    @Override
    protected void onContextReady(Context context) {
        try {
            calendar = Calendar.getInstance();
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            endDate = dateFormat.format(new Date());

            // Calendar.add clamps the day to the shorter month, so the 31st of a month that
            // follows a 30-day month becomes the 30th.
            startDate = formatMonthBefore(new Date());
            endDateView.setText(endDate);
            startDateView.setText(startDate);
            //请求数据
            queryTrades(false);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * refresh only decides whether a success toast is shown; the request is the same either way.
     */
    private void queryTrades(boolean refresh) {

        Map<String, String> params = new HashMap<>();
        params.put("action", "IaHistoryTrade");
        params.put("userid", PrefsUtils.getString("uid"));
        // The yyyy-MM-dd text becomes yyyyMMdd, so both pickers and the defaults must keep the
        // dashed form.
        params.put("startdate", startDate.replace("-",""));
        params.put("enddate", endDate.replace("-",""));
        params.put("tradeid", String.valueOf(tradeId));
        // The signature is computed while params holds only the five listed keys, so source and
        // token, added afterwards, are not part of its input.
        params.put("encrypt", RequestSigner.signWithSecret(params, new String[]{"action", "userid", "tradeid", "startdate", "enddate"}, "TRADE_SIGN_SECRET"));
        params.put("source", "jigou_android");
        params.put("token", PrefsUtils.getString("access_token"));

        apiHelper.getApi().fetchSearchTrade(params).enqueue(new Callback<SearchTrade>() {
            @Override
            public void onResponse(Call<SearchTrade> call, Response<SearchTrade> response) {
                // The reply can arrive after the screen is closed; returning early avoids touching
                // views and toasting for a dead activity.
                if (isDestroyed()) {
                    return;
                }
                SearchTrade searchTrade = response.body();
                // This service reports success with errNo -1, not 0.
                if (searchTrade != null && -1 == searchTrade.getErrNo()) {
                    // Clearing first empties the list the adapter was given before; the new list
                    // is then handed to the adapter in its place.
                    trades.clear();
                    trades = searchTrade.getResult();
                    adapter.setSearchTradeList(trades);
                    if (refresh)
                        Toast.makeText(context, "已刷新", Toast.LENGTH_SHORT).show();
                } else {
                    // Prefers the server's own message and falls back to the generic server error
                    // text when the body or message is missing.
                    if (searchTrade != null && !TextUtils.isEmpty(searchTrade.getErrMsg()))
                        Toast.makeText(context, searchTrade.getErrMsg(), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SearchTrade> call, Throwable t) {
                if (isDestroyed())
                    return;
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 格式化上个月的月份
     */
    public String formatMonthBefore(Date date) {
        // Stays null if formatting fails, and that null is then shown as the start date and used
        // by queryTrades.
        String before = null;
        try {

            calendar.setTime(date); //设置当前日期

            calendar.add(Calendar.MONTH, -1); //月份减一
            date = calendar.getTime();
            before = dateFormat.format(date);//日期转String
        } catch (Exception e) {
            e.printStackTrace();
        }
        return before;
    }


    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search_startdate:

                showDatePicker(startDateView);


                break;
            case R.id.search_enddate:
                showDatePicker(endDateView);
                break;
            case R.id.detail_img:
                queryTrades(true);
                break;
        }

    }


    /**
     * The result reaches the screen through the listener, which sets the label, the matching date
     * field and runs a query.
     */
    private String showDatePicker(final TextView dateView) {

        final StringBuilder builder = new StringBuilder();

            DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(final DatePicker datePicker, final int year, final int monthOfYear, final int dayOfMonth) {

                   //月份默认从0开始，要加1处理
                    int month = monthOfYear + 1;
                    try {

                        // monthOfYear is zero-based, so 8 becomes month 9 and is written "09"; a
                        // day of 5 is written "05", keeping the yyyy-MM-dd shape queryTrades
                        // expects.
                        builder.append(year).
                                append("-").
                                append(month < 10 ? "0" + month : month).
                                append("-").
                                append(dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);
                        //直接展示
                        dateView.setText(builder);
                        //赋值给属性
                        if (startDateView == dateView)
                            startDate = builder.toString();
                        else
                            endDate = builder.toString();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                     //设置完日期直接查询
                    queryTrades(false);
                }
            },

                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
            dialog.show();

         return builder.toString();

    }

}
