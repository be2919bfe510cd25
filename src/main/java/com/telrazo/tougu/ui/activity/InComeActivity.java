/*
 * Shows a revenue summary for a date range and reloads it each time the user confirms a new start
 * or end date. onContextReady sets the range from one month before today to today, fills both date
 * views and calls loadIncome. Each date confirmed through showDatePicker rewrites startDate or
 * endDate and calls loadIncome again. loadIncome sends a signed request with the range as yyyyMMdd
 * and writes seven figures into the DoubleTextView fields, or shows a toast. The calendar and
 * dateFormat fields must exist before formatLastMonth runs.
 */
package com.telrazo.tougu.ui.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.Income;
import com.telrazo.tougu.ui.BaseActivity;
import com.telrazo.tougu.utils.PrefsUtils;
import com.telrazo.tougu.utils.RequestSigner;
import com.telrazo.tougu.widget.DoubleTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的营收页
 */

public class InComeActivity extends BaseActivity {

    /**
     * This and calendar serve formatLastMonth; calendar also seeds the date picker. formatLastMonth
     * leaves calendar one month before today, so the picker opens near the start date.
     */
    private SimpleDateFormat dateFormat;
    private Calendar calendar;
    private TextView endDateView;
    private TextView startDateView;
    private DoubleTextView totalIncome;
    private DoubleTextView wenguIncome;
    private DoubleTextView wisdomIncome;
    private DoubleTextView classIncome;
    private DoubleTextView dianjinIncome;
    private DoubleTextView totalBackPrice;
    private DoubleTextView backCount;
    /**
     * The current range as yyyy-MM-dd text, kept equal to what the two date views show; loadIncome
     * removes the dashes before sending.
     */
    private String startDate, endDate;

    @Override
    public void setupBeforeContent() {
        super.setupBeforeContent();
        // Keeps the soft keyboard hidden when the window first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_in_come;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        View toptitleView = findViewById(R.id.income_top);
        View backView = toptitleView.findViewById(R.id.back);
        ((TextView) toptitleView.findViewById(R.id.title)).setText("我的营收");
        startDateView = findViewById(R.id.income_startdate);
        endDateView = findViewById(R.id.income_enddate);
        totalIncome = findViewById(R.id.income_totalincome);
        wisdomIncome = findViewById(R.id.income_wisdome);
        classIncome = findViewById(R.id.income_class);
        dianjinIncome = findViewById(R.id.income_dianjin);
        totalBackPrice = findViewById(R.id.income_totalback);
        backCount = findViewById(R.id.income_backcount);
        View questionView = findViewById(R.id.income_question);
        wenguIncome = findViewById(R.id.income_wengu);
        backView.setOnClickListener(this);
        questionView.setOnClickListener(this);
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
    }

    @Override
    protected void onContextReady(Context context) {
        // calendar and dateFormat are created first because formatLastMonth uses both; the views
        // set below rely on initView having bound them.
        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        endDate = dateFormat.format(new Date());
        startDate = formatLastMonth(new Date());
        endDateView.setText(endDate);
        startDateView.setText(startDate);
        loadIncome();
    }

    /**
     * Moves the shared calendar back one month and formats it; Calendar.add clamps the day when
     * the earlier month is shorter, so day 31 becomes day 30 if that month has 30 days. calendar
     * keeps this value, and it later seeds the date picker.
     */
    public String formatLastMonth(Date date) {
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, -1);
        return dateFormat.format(calendar.getTime());
    }

    private void loadIncome() {
        // Order matters here: signWithSecret receives the map with only the four listed keys,
        // since source and token are put afterwards.
        Map<String, String> params = new HashMap<>();
        params.put("action", "IaGetMyRevenue");
        params.put("userid", PrefsUtils.getString("uid"));
        // A shown value in yyyy-MM-dd form is sent as yyyyMMdd.
        params.put("startdate", startDate.replace("-", ""));
        params.put("enddate", endDate.replace("-", ""));
        params.put("encrypt", RequestSigner.signWithSecret(params, new String[]{"action", "userid", "startdate", "enddate"}, "YOUR_SIGN_KEY"));
        params.put("source", "jigou_android");
        params.put("token", PrefsUtils.getString("access_token"));
        apiHelper.getApi().fetchIncome(params).enqueue(new Callback<Income>() {
            @Override
            public void onResponse(Call<Income> call, Response<Income> response) {
                // A reply can arrive after the screen has closed; this check keeps views and
                // toasts from being touched for a destroyed activity.
                if (!isDestroyed()) {
                    Income income = response.body();
                    // An errNo of -1 is treated as success; any other value falls through to the
                    // server message or the generic error.
                    if (income != null && -1 == income.getErrNo()) {
                        Income.ResultBean resultBean = income.getResult();
                        // Each amount is parsed and printed with two decimals, so 12.5 shows as
                        // 12.50; backnum is shown without decimal formatting.
                        totalIncome.setContent(String.format("%.2f", Double.valueOf(resultBean.getTotalIncome())));
                        wisdomIncome.setContent(String.format("%.2f", Double.valueOf(resultBean.getJinnangIncome())));
                        classIncome.setContent(String.format("%.2f", Double.valueOf(resultBean.getCourseIncome())));
                        dianjinIncome.setContent(String.format("%.2f", Double.valueOf(resultBean.getVideoIncome())));
                        totalBackPrice.setContent(String.format("%.2f", Double.valueOf(resultBean.getTotalbackprice())));
                        backCount.setContent(String.valueOf(resultBean.getBacknum()));
                        wenguIncome.setContent(String.format("%.2f", Double.valueOf(resultBean.getWenguincome())));
                    } else if (income != null && !TextUtils.isEmpty(income.getErrMsg())) {
                        Toast.makeText(context, income.getErrMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Income> call, Throwable t) {
                if (!isDestroyed()) {
                    // Transport failures only show the network toast, and the figures already on
                    // screen stay as they were.
                    Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        // Dispatches on view id for the four views that initView registered with this activity as
        // click listener.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.income_startdate:
                showDatePicker(startDateView);
                break;
            case R.id.income_enddate:
                showDatePicker(endDateView);
                break;
            case R.id.income_question:
                new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("收入数据仅供参考\n具体以实际运营为准").setPositiveButton("确定", null).show();
                break;
        }
    }

    /**
     * The picker opens on calendar's current value, which formatLastMonth left one month before
     * today, so both pickers start there rather than on the date shown. The chosen date is written
     * only when the user confirms, after this method has returned.
     */
    private String showDatePicker(final TextView dateView) {
        final StringBuilder builder = new StringBuilder();
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months are zero-based, so the month is incremented before padding;
                // month index 2 and day 5 append 03 and 05, matching the yyyy-MM-dd shape
                // dateFormat produces.
                month++;
                try {
                    builder.append(year).append("-").append(month < 10 ? "0" + month : month)
                            .append("-").append(day < 10 ? "0" + day : day);
                    dateView.setText(builder);
                    //修改startDate和enddate
                    if (startDateView == dateView) {
                        // An identity comparison decides which bound to update; any view other
                        // than startDateView updates endDate.
                        startDate = builder.toString();
                    } else
                        endDate = builder.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reloads after every confirmed pick, including when the exception branch was
                // taken.
                loadIncome();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        return builder.toString();
    }
}
