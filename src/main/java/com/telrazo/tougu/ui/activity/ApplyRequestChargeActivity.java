/*
 * Collects an application for paid Q&A: a price tier from 20 to 50 and a reason that is not blank.
 * Option clicks move the highlight and set price together. Done trims the reason and posts a
 * signed form through askForWenguRight, using a ResponseCallback built with this activity. On
 * success it opens ApplyChargeDoneActivity, whose done button finishes every activity in App's
 * list. That includes this form, which joins the list in onContextReady.
 */
package com.telrazo.tougu.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telrazo.tougu.App;
import com.telrazo.tougu.R;
import com.telrazo.tougu.api.ApiService;
import com.telrazo.tougu.net.ResponseCallback;
import com.telrazo.tougu.bean.BaseCode;
import com.telrazo.tougu.ui.BaseActivity;
import com.telrazo.tougu.utils.DialogHelper;
import com.telrazo.tougu.utils.PrefsUtils;
import com.telrazo.tougu.utils.RequestSigner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplyRequestChargeActivity extends BaseActivity {

    /**
     * Also serves as the extras key that initData reads the user status from.
     */
    public final static String TAG = ApplyRequestChargeActivity.class.getSimpleName();

    private TextView optionTwo, optionThree, optionFour, optionFive;
    private TextView optionOne;

    private EditText reasonInput;

    private int userStatus;

    private TextView countView;//字数计数器

    private View selectedOption, doneButton;

    private List<Activity> activityStack;

    private App app;

    /**
     * Matches optionTwo, which onContextReady preselects.
     */
    private String price = "20";//默认20

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int textCount = s.length();
            // Red only at exactly 100 characters. For example, "100/100" shows in the red color
            // and "99/100" in the grey.
            if (textCount == 100) {
                countView.setTextColor(ContextCompat.getColor(context, R.color.redC10202));
            } else {
                countView.setTextColor(ContextCompat.getColor(context, R.color.greyA0A0A0));
            }
            countView.setText(textCount + "/100");
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_apply_request_charge;
    }

    @Override
    public void initData(Bundle extras) {
        // Reads the advisor's Q&A status, as QuestionFragment passes it, under the TAG key.
        userStatus = extras.getInt(TAG);
    }

    @Override
    protected void initView() {
        View topView = findViewById(R.id.request_charge_top);
        View backView = topView.findViewById(R.id.back);
        ((TextView) topView.findViewById(R.id.title)).setText("申请付费问答");
        optionOne = findViewById(R.id.request_charge_one);
        optionTwo = findViewById(R.id.request_charge_two);
        optionThree = findViewById(R.id.request_charge_three);
        optionFour = findViewById(R.id.request_charge_four);
        optionFive = findViewById(R.id.request_charge_five);
        reasonInput = findViewById(R.id.request_charge_reason);
        countView = findViewById(R.id.request_charge_count);
        doneButton = findViewById(R.id.request_charge_done);

        optionOne.setOnClickListener(this);
        optionTwo.setOnClickListener(this);
        optionThree.setOnClickListener(this);
        optionFour.setOnClickListener(this);
        optionFive.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        backView.setOnClickListener(this);

        reasonInput.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onContextReady(Context context) {
        app = (App) getApplication();
        activityStack = app.getActivities();
        activityStack.add(this);

        // setSelectedOption dereferences selectedOption, so it has to be set here before any
        // option click is handled.
        selectedOption = optionTwo;
        selectedOption.setSelected(true);
    }

    private void setSelectedOption(View view) {
        if (view != selectedOption) {
            selectedOption.setSelected(false);
            selectedOption = view;
            selectedOption.setSelected(true);
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.request_charge_two:
                setSelectedOption(optionTwo);
                price = "20";
                break;
            case R.id.request_charge_three:
                setSelectedOption(optionThree);
                price = "30";
                break;
            case R.id.request_charge_four:
                setSelectedOption(optionFour);
                price = "40";
                break;
            case R.id.request_charge_five:
                setSelectedOption(optionFive);
                price = "50";
                break;
            case R.id.request_charge_done:
                // Trimmed, so a reason made only of spaces is rejected, and the trimmed text is
                // what gets sent.
                String reason = reasonInput.getText().toString().trim();
                if (reason.length() == 0) {
                    Toast.makeText(app, "请输入申请理由", Toast.LENGTH_SHORT).show();
                } else {
                    submitRequest(reason);
                }
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * 提交申请
     */
    private void submitRequest(String reason) {
        final ProgressDialog progressDialog = DialogHelper.showProgressDialog(context, "提交申请中，请稍后。");
        Map<String, String> params = new HashMap<>();
        params.put("action", "AskforWenguRight");
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("price", price);
        // Derived from price. The tiers set here ("20" to "50") all give "true", and only a price
        // of "0" would give "false".
        params.put("needpay","0".equals(price)? "false":"true");
        params.put("reason", reason);
        // The signature covers these five fields, so they must all be put before this line. token
        // and source come afterwards and stay outside the signature.
        params.put("encrypt", RequestSigner.signWithSecret(params, new String[]{"action",
                "userid", "price","needpay", "reason"}, "SIGN_SECRET_PLACEHOLDER"));
        params.put("token", PrefsUtils.getString("access_token"));
        params.put("source", "jigou_android");

        ApiService.getInstance()
                .askForWenguRight(params)
                .enqueue(new ResponseCallback<>(this, new ResponseCallback.ResultListener() {
                    @Override
                    public void onSuccess(BaseCode body) {
                        progressDialog.dismiss();
                        Intent intent = new Intent(context, ApplyChargeDoneActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(String msg) {
                        // Only the dialog is dismissed, so the user stays on the filled form and
                        // can submit again.
                        progressDialog.dismiss();
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this instance, wherever it stands in the list.
        if (activityStack.size() > 0)
            activityStack.remove(this);
    }
}
