/*
 * Drives one screen that serves three flows, chosen by the launching bundle: registration,
 * forgotten password and password change. initData sets mode, onContextReady retitles the screen
 * for that mode and adds the activity to the app-wide activity list, and widgetClick handles every
 * tap. Tapping the verify text checks the phone number, starts a 60-second countdown and sends a
 * signed code request, through requestRegisterCode in mode 0 or requestResetCode in the other
 * modes; a failed request ends the countdown early. Tapping the login text then either checks the
 * code with the server (mode 0) or passes the number, the code and verifyId to
 * SetPasswordActivity.
 */
package com.telrazo.tougu.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrazo.tougu.App;
import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.personal.Code;
import com.telrazo.tougu.ui.BaseActivity;
import com.telrazo.tougu.utils.ClickUtil;
import com.telrazo.tougu.utils.KeyboardUtils;
import com.telrazo.tougu.utils.OauthApiClient;
import com.telrazo.tougu.utils.RequestSigner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 注册和忘记密码界面
 */
public class RegisterAndForgetActivity extends BaseActivity {

    public static final String TAG = "RegisterAndForgetActivity";
    private ImageView backButton;
    private TextView titleView;
    private TextView detailView;
    private TextView warningText;
    private EditText telEdit;
    private EditText passwordEdit;
    private TextView verifyText;
    private View noticeLayout;
    private TextView loginText;
    private int mode;   //默认是0，注册为0；忘记密码为1；修改密码为2
    /**
     * Server id from a successful requestResetCode; it stays null until then and is read only when
     * moving on to SetPasswordActivity in modes 1 and 2.
     */
    private String verifyId;
    /**
     * Shared list obtained from App in onContextReady; it is null until then, which onDestroy
     * checks before removing this instance.
     */
    private List<Activity> activityStack;
    private TextView agreementText;


    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void initData(Bundle bundle) {
        // Any value other than "register" or "forget", including a missing key (getString then
        // returns null), falls through to mode 2, so the password-change flow is the fallback.
        String temp = bundle.getString("RegisterAndForgetActivity");
        if ("register".equals(temp)) {
            mode = 0;
        } else if ("forget".equals(temp)) {
            mode = 1;
        } else {
            mode = 2;
        }
    }

    @Override
    protected void initView() {
        View topLayout = findViewById(R.id.layout_top);
        backButton = topLayout.findViewById(R.id.back);
        titleView = topLayout.findViewById(R.id.title);
        detailView = topLayout.findViewById(R.id.detail);
        // The detail text is made visible in every mode; it reads "登录" only in mode 0 and is blank
        // in the others, but its click listener is set regardless.
        detailView.setVisibility(View.VISIBLE);

        warningText = findViewById(R.id.text_warning);
        telEdit = findViewById(R.id.edit_tel);
        passwordEdit = findViewById(R.id.edit_password);
        verifyText = findViewById(R.id.text_verify);
        noticeLayout = findViewById(R.id.layout_notice);
        loginText = findViewById(R.id.text_login);
        agreementText = findViewById(R.id.register_agreement);


        backButton.setOnClickListener(this);
        verifyText.setOnClickListener(this);
        loginText.setOnClickListener(this);
        detailView.setOnClickListener(this);
        agreementText.setOnClickListener(this);
    }

    @Override
    protected void onContextReady(Context context) {
        // Only mode 0 makes the notice layout visible; modes 1 and 2 relabel the login text as the
        // next step instead.
        switch (mode) {
            case 0:
                titleView.setText("注册");
                detailView.setText("登录");
                noticeLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                titleView.setText("找回登录密码");
                detailView.setText("");
                loginText.setText("下一步");
                break;
            case 2:
                titleView.setText("修改密码");
                detailView.setText("");
                loginText.setText("下一步");
                break;
            default:
                break;
        }

        // This activity joins the app-wide list here. onDestroy removes its entry again, wherever
        // it stands in the list.
        activityStack = ((App) getApplication()).getActivities();
        activityStack.add(this);

    }

    @Override
    public void widgetClick(View view) {
        switch (view.getId()) {
            // Back and detail behave the same: they hide the soft keyboard tied to the password
            // field, then close the screen.
            case R.id.back:
                if (passwordEdit != null) {
                    KeyboardUtils.hideKeyboard(passwordEdit, context);
                }
                finish();
                break;
            case R.id.detail:
                if (passwordEdit != null) {
                    KeyboardUtils.hideKeyboard(passwordEdit, context);
                }
                finish();
                break;
            case R.id.text_verify: {
                String tel = telEdit.getText().toString().trim();
                // An empty or malformed number only shows the warning and returns, so neither the
                // countdown nor any request starts.
                if (TextUtils.isEmpty(tel) || !ClickUtil.isMobileNumber(tel)) {
                    warningText.setVisibility(View.VISIBLE);
                    return;
                } else {
                    // Hides a warning left over from an earlier invalid attempt.
                    if (warningText.isShown()) {
                        warningText.setVisibility(View.GONE);
                    }
                    // The countdown starts and the button is disabled before the request is sent,
                    // which blocks repeated taps; the request callbacks undo both through onFinish
                    // if the request fails.
                    countDownTimer.start();
                    verifyText.setEnabled(false);
                }

                Map<String, String> params = new HashMap<>();
                params.put("contact_info", tel);
                params.put("contact_type", "0");
                // The sign value covers only contact_info and contact_type, so it is added once
                // both are in the map and before client_id and source, which the signature does
                // not cover.
                params.put("sign", RequestSigner.signKeyValuesWithSecret(params, new String[]{"contact_info", "contact_type"}, "YOUR_SIGN_SECRET"));
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("source", "ykt_android");
                // Registration and the two password flows use different endpoints, but both get
                // the same signed parameter map.
                switch (mode) {
                    case 0:
                        requestRegisterCode(params);
                        break;
                    case 1:
                    case 2:
                        requestResetCode(params);
                        break;
                    default:
                        break;
                }
                break;
            }

            case R.id.register_agreement:
                //点击注册协议 查看协议内容
                new AlertDialog.Builder(context).setTitle("使用协议").setMessage(getString(R.string.register_agreement)).setPositiveButton("确定", null).show();
                break;
            case R.id.text_login:
                // The password field holds the verification code here: its value is sent as the
                // confirmation token, and its empty check asks for the code.
                final String password = passwordEdit.getText().toString().trim();
                final String telNumber = telEdit.getText().toString().trim();
                if (TextUtils.isEmpty(telNumber)) {
                    Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only registration has the server check the code before leaving this screen;
                // modes 1 and 2 hand the code to SetPasswordActivity as entered.
                switch (mode) {
                    case 0:
                        Map<String, String> params = new HashMap<>();
                        params.put("contact_info", telNumber);
                        params.put("contact_type", "0");
                        params.put("confirmationtoken", password);
                        OauthApiClient.getInstance().getApi()
                                .checkValidationCode(params)
                                .enqueue(new Callback<Code>() {
                                    @Override
                                    public void onResponse(Call<Code> call, Response<Code> response) {
                                        // Callbacks can arrive after the screen is gone, so they
                                        // return early rather than show toasts or start activities
                                        // from a destroyed activity.
                                        if (isDestroyed()) {
                                            return;
                                        }
                                        Code code = response.body();
                                        // "0000" is the success return code, and on success the
                                        // number, code and "register" source go to
                                        // SetPasswordActivity; a non-empty server message is shown
                                        // as it is, and a null body or empty message falls back to
                                        // the generic server error.
                                        if (code != null && "0000".equals(code.getReturncode())) {
                                            Intent intent = new Intent(context, SetPasswordActivity.class);
                                            intent.putExtra(SetPasswordActivity.EXTRA_CONTACT_INFO, telNumber);
                                            intent.putExtra(SetPasswordActivity.EXTRA_CONTACT_TYPE, "0");
                                            intent.putExtra(SetPasswordActivity.EXTRA_CONFIRMATION_TOKEN, password);
                                            intent.putExtra(SetPasswordActivity.EXTRA_FROM, "register");
                                            startActivity(intent);
                                        } else if (code != null && !TextUtils.isEmpty(code.getReturnmsg())) {
                                            Toast.makeText(context, code.getReturnmsg(), Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Code> call, Throwable t) {
                                        if (isDestroyed()) {
                                            return;
                                        }
                                        Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                                    }
                                });
                        break;
                    case 1:
                        // verifyId is set only by a successful requestResetCode, so this blocks
                        // moving on until a code request from this screen has succeeded.
                        if (TextUtils.isEmpty(verifyId)) {
                            Toast.makeText(context, "请获取验证码", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent(context, SetPasswordActivity.class);
                        intent.putExtra(SetPasswordActivity.EXTRA_CONTACT_INFO, telNumber);
                        intent.putExtra(SetPasswordActivity.EXTRA_CONFIRMATION_TOKEN, password);
                        intent.putExtra(SetPasswordActivity.EXTRA_ID, verifyId);
                        intent.putExtra(SetPasswordActivity.EXTRA_FROM, "forget");
                        startActivity(intent);
                        break;
                    case 2:
                        Intent intent2 = new Intent(context, SetPasswordActivity.class);
                        intent2.putExtra(SetPasswordActivity.EXTRA_CONTACT_INFO, telNumber);
                        intent2.putExtra(SetPasswordActivity.EXTRA_CONFIRMATION_TOKEN, password);
                        intent2.putExtra(SetPasswordActivity.EXTRA_ID, verifyId);
                        intent2.putExtra(SetPasswordActivity.EXTRA_FROM, "change");
                        startActivity(intent2);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }


    /**
     * 忘记密码和修改密码的验证码获取
     *
     * @param params 请求参数
     */
    private void requestResetCode(Map<String, String> params) {
        // Used by modes 1 and 2. On success it shows the server message and keeps the returned id
        // in verifyId for the next step; on any error it shows a message and resets the countdown.
        OauthApiClient.getInstance().getApi()
                .forgotPassword(params)
                .enqueue(new Callback<Code>() {
                    @Override
                    public void onResponse(Call<Code> call, Response<Code> response) {
                        if (isDestroyed()) {
                            return;
                        }
                        Code code = response.body();
                        if (code != null && "0000".equals(code.getReturncode())) {
                            Toast.makeText(context, code.getReturnmsg(), Toast.LENGTH_SHORT).show();
                            verifyId = code.getId();
                        } else if (code != null && !TextUtils.isEmpty(code.getReturnmsg())) {
                            Toast.makeText(context, code.getReturnmsg(), Toast.LENGTH_SHORT).show();
                            // onFinish is called directly to restore the button label and enable
                            // the button at once, and cancel stops the remaining ticks so onTick
                            // cannot overwrite that label.
                            countDownTimer.onFinish();
                            countDownTimer.cancel();
                        } else {
                            Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                            countDownTimer.onFinish();
                            countDownTimer.cancel();
                        }
                    }

                    @Override
                    public void onFailure(Call<Code> call, Throwable t) {
                        if (isDestroyed()) {
                            return;
                        }
                        Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                        countDownTimer.onFinish();
                        countDownTimer.cancel();
                    }
                });
    }


    /**
     * 注册的验证码获取
     *
     * @param params 请求参数
     */
    private void requestRegisterCode(Map<String, String> params) {
        // Used in mode 0 only; its error handling matches requestResetCode and likewise ends the
        // countdown early.
        OauthApiClient.getInstance().getApi()
                .requestRegistrationCode(params)
                .enqueue(new Callback<Code>() {
                    @Override
                    public void onResponse(Call<Code> call, Response<Code> response) {
                        if (isDestroyed()) {
                            return;
                        }
                        Code code = response.body();
                        // Register success stores no id. The code is checked later through
                        // checkValidationCode.
                        if (code != null && "0000".equals(code.getReturncode())) {
                            Toast.makeText(context, code.getReturnmsg(), Toast.LENGTH_SHORT).show();
                        } else if (code != null && !TextUtils.isEmpty(code.getReturnmsg())) {
                            Toast.makeText(context, code.getReturnmsg(), Toast.LENGTH_SHORT).show();
                            countDownTimer.onFinish();
                            countDownTimer.cancel();
                        } else {
                            Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                            countDownTimer.onFinish();
                            countDownTimer.cancel();
                        }
                    }

                    @Override
                    public void onFailure(Call<Code> call, Throwable t) {
                        if (isDestroyed()) {
                            return;
                        }
                        Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                        countDownTimer.onFinish();
                        countDownTimer.cancel();
                    }
                });
    }

    /**
     * 让获取验证码按钮计时的计时器
     */
    CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            verifyText.setText(String.valueOf(millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            verifyText.setText("获取验证码");
            verifyText.setEnabled(true);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from touching verifyText after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Removes this instance, wherever it stands in the list.
        if (activityStack != null && activityStack.size() > 0) {
            activityStack.remove(this);
        }
    }
}
