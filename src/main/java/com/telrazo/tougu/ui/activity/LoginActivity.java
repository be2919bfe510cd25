/*
 * Signs a user in with account and password, then routes them onward by their review status. login
 * posts an OAuth password grant, and on return code 0000 it stores tokens, expiry, account and uid
 * in PrefsUtils. registerJpush then reports the push registration id and, on any response, calls
 * checkTouguStatus, which opens ApproveOneActivity or MainActivity. The later two requests read
 * uid and access_token from preferences, so they depend on login having stored them. One
 * progressDialog spans the whole chain.
 */
package com.telrazo.tougu.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.telrazo.tougu.App;
import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.JpushID;
import com.telrazo.tougu.bean.TouguStatus;
import com.telrazo.tougu.bean.personal.Login;
import com.telrazo.tougu.ui.BaseActivity;
import com.telrazo.tougu.utils.DialogHelper;
import com.telrazo.tougu.utils.KeyboardUtils;
import com.telrazo.tougu.utils.OauthApiClient;
import com.telrazo.tougu.utils.PrefsUtils;
import com.telrazo.tougu.utils.RequestSigner;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {

    private RelativeLayout telLayout;
    private TextView registerText;
    private EditText userIdInput;
    private EditText passwordInput;
    private TextView loginButton;
    private TextView forgetText;
    private TextView verifyText;
    private TextView passwordLoginText;
    private View passwordFlagView;
    private TextView telLoginText;
    private View telFlagView;
    private ImageView headImage;
    private ScrollView scrollView;

    /**
     * False matches the password-mode branch of switchLoginMode, which is the only method that
     * changes it.
     */
    private boolean telLoginMode = false;
    /**
     * Created in login and dismissed by whichever later callback ends the chain, so it stays up
     * across all three requests.
     */
    private ProgressDialog progressDialog;
    /**
     * Last keyboard state seen by layoutListener, so the form is scrolled once per keyboard
     * appearance rather than on every layout pass.
     */
    private boolean keyboardVisible;

    int loginAttempts = 0;
    /**
     * Counts down 60000 ms in 1000 ms steps. onTick shows whole seconds left, so 59400 ms shows as
     * 59s. onFinish restores the label and re-enables the view that the verify click disabled.
     */
    CountDownTimer verifyTimer = new CountDownTimer(60 * 1000, 1000) {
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
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.login_text_register:
                Intent intent = new Intent(this, RegisterAndForgetActivity.class);
                intent.putExtra("RegisterAndForgetActivity", "register");
                startActivity(intent);
                break;
            // Both mode tabs call switchLoginMode only when the tapped tab is not already active,
            // because that method toggles the mode rather than setting it.
            case R.id.login_text_passwordlogin:
                if (telLoginMode) {
                    switchLoginMode();
                }
                break;
            case R.id.login_text_tellogin:
                if (!telLoginMode) {
                    switchLoginMode();
                }
                break;
            case R.id.login_text_forget:
                Intent intent2 = new Intent(this, RegisterAndForgetActivity.class);
                intent2.putExtra("RegisterAndForgetActivity", "forget");
                startActivity(intent2);
                break;
            case R.id.login_text_verify:
                // Disabling the text while the timer runs stops repeat taps from restarting the
                // countdown until onFinish enables it again.
                verifyTimer.start();
                verifyText.setEnabled(false);
                break;
            case R.id.login_text_login:
                //登录操作
                final String account = userIdInput.getText().toString().trim();
                final String password = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                    Toast.makeText(context, "请输入正确的账号密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                KeyboardUtils.hideKeyboard(passwordInput, context);
                login(account, password);
                break;
        }
    }

    @Override
    protected void initView() {
        registerText = findViewById(R.id.login_text_register);
        userIdInput = findViewById(R.id.login_edit_userid);
        telLayout = findViewById(R.id.login_rl_tel);
        passwordInput = findViewById(R.id.login_edit_password);
        loginButton = findViewById(R.id.login_text_login);
        forgetText = findViewById(R.id.login_text_forget);
        verifyText = findViewById(R.id.login_text_verify);
        passwordLoginText = findViewById(R.id.login_text_passwordlogin);
        passwordFlagView = findViewById(R.id.login_rl_passwordflag);
        telLoginText = findViewById(R.id.login_text_tellogin);
        telFlagView = findViewById(R.id.login_rl_telflag);
        headImage = findViewById(R.id.login_image_head);
        scrollView = findViewById(R.id.login_scroll_main);
        setListeners();
    }

    private void setListeners() {
        passwordLoginText.setOnClickListener(this);
        telLoginText.setOnClickListener(this);
        forgetText.setOnClickListener(this);
        verifyText.setOnClickListener(this);
        registerText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // onGlobalLayout then runs after each layout change, including the window resize when the
        // keyboard opens or closes.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Calls setLoggedIn(false) on the App each time this screen's context becomes ready, before
     * any login attempt.
     */
    @Override
    protected void onContextReady(Context context) {
        ((App)getApplication()).setLoggedIn(false);
    }

    private void login(final String account, final String password) {
        Map<String, String> params = new HashMap<>();
        // Password-grant form for the OAuth client; username is the trimmed account, which is also
        // what gets stored as userid on success.
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("client_secret", "YOUR_CLIENT_SECRET");
        params.put("grant_type", "password");
        params.put("username", account);
        params.put("password", password);
        // Shown before the request is queued so it stays on screen for the whole chain; each
        // failure path below dismisses it.
        progressDialog = DialogHelper.showProgressDialog(context, "登录中...");
        OauthApiClient.getInstance().getApi().login(params).enqueue(new Callback<Login>() {
            @Override
            public void onResponse(Call<Login> call, Response<Login> response) {
                if (!isActivityDestroyed()) {
                    Login login = response.body();
                    // Only the exact return code 0000 counts as success. The dialog stays open on
                    // this path because registerJpush and checkTouguStatus continue the chain.
                    if (login != null && "0000".equals(login.getReturncode())) {
                        //保存token，userId
                        Login.ReturnobjectBean returnobjectBean = login.getReturnobject();
                        PrefsUtils.putString("access_token", returnobjectBean.getAccess_token());
                        PrefsUtils.putString("refresh_token", returnobjectBean.getRefresh_token());
                        PrefsUtils.putInt("expires_in", returnobjectBean.getExpires_in());
                        PrefsUtils.putString("userid", account);
                        PrefsUtils.putString("uid", returnobjectBean.getUid());
                        // Called after the preference writes because registerJpush and
                        // checkTouguStatus read uid and access_token back from PrefsUtils.
                        registerJpush();
                    } else if (login != null && !TextUtils.isEmpty(login.getReturnmsg())) {
                        progressDialog.dismiss();
                        Toast.makeText(context, login.getReturnmsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Login> call, Throwable t) {
                if (!isActivityDestroyed()) {
                    progressDialog.dismiss();
                    Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //注册jpush
    private void registerJpush() {
        String rid = JPushInterface.getRegistrationID(getApplicationContext());
        Map<String, String> params = new HashMap<>();
        params.put("action", "IaPutMeJpush");
        params.put("jpushid", rid);
        params.put("userid", PrefsUtils.getString("uid"));
        // The signature is computed while the map holds only action, jpushid and userid; token and
        // source are added after it.
        params.put("encrypt", RequestSigner.signWithSecret(params, new String[]{"action", "jpushid", "userid"}, "YOUR_SIGN_KEY"));
        params.put("token", PrefsUtils.getString("access_token"));
        params.put("source", "jigou_android");
        apiHelper.getApi().fetchJpushId(params).enqueue(new Callback<JpushID>() {
            @Override
            public void onResponse(Call<JpushID> call, Response<JpushID> response) {
                if (!isDestroyed()) {
                    JpushID jpushID = response.body();
                    // A toast appears only for an HTTP success whose errNo is not -1 and whose
                    // message is present. Every response still goes on to checkTouguStatus, so an
                    // error here does not stop sign-in.
                    if (response.isSuccessful() && jpushID != null && -1 != jpushID.getErrNo()
                            && !TextUtils.isEmpty(jpushID.getErrMsg())) {
                        Toast.makeText(context, jpushID.getErrMsg(), Toast.LENGTH_SHORT).show();
                    }
                    checkTouguStatus();
                }
            }

            @Override
            public void onFailure(Call<JpushID> call, Throwable t) {
                // On transport failure the chain stops here with the dialog dismissed and the user
                // left on this screen.
                if (!isDestroyed()) {
                    Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }
        });
    }

    //切换登录模式
    private void switchLoginMode() {
        // Branches on the mode being left. telLayout takes the place of userIdInput, the password
        // field is reused for the code with masking removed, and the forgot and verify links swap
        // visibility.
        if (telLoginMode) { //原先为验证码模式，切换到密码模式
            passwordLoginText.setTextColor(getResources().getColor(R.color.black333333));
            telLoginText.setTextColor(getResources().getColor(R.color.greyA0A0A0));
            passwordFlagView.setVisibility(View.VISIBLE);
            telFlagView.setVisibility(View.INVISIBLE);
            userIdInput.setVisibility(View.VISIBLE);
            telLayout.setVisibility(View.GONE);
            passwordInput.setHint("请输入密码");
            verifyText.setVisibility(View.INVISIBLE);
            forgetText.setVisibility(View.VISIBLE);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            passwordLoginText.setTextColor(getResources().getColor(R.color.greyA0A0A0));
            telLoginText.setTextColor(getResources().getColor(R.color.black333333));
            passwordFlagView.setVisibility(View.INVISIBLE);
            telFlagView.setVisibility(View.VISIBLE);
            userIdInput.setVisibility(View.GONE);
            telLayout.setVisibility(View.VISIBLE);
            passwordInput.setHint("请输入验证码");
            verifyText.setVisibility(View.VISIBLE);
            forgetText.setVisibility(View.INVISIBLE);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // Flipped after the views are updated, so the branch above always reads the old mode.
        telLoginMode = !telLoginMode;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from updating verifyText after the screen is gone.
        if (verifyTimer != null) {
            verifyTimer.cancel();
        }
    }

    private void checkTouguStatus() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "IaGetTouguStatus");
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("encrypt", RequestSigner.signWithSecret(params, new String[]{"action", "userid"}, "YOUR_SIGN_KEY"));
        params.put("token", PrefsUtils.getString("access_token"));
        params.put("source", "jigou_android");
        apiHelper.getApi().fetchTouguStatus(params).enqueue(new Callback<TouguStatus>() {
            @Override
            public void onResponse(Call<TouguStatus> call, Response<TouguStatus> response) {
                if (!isDestroyed()) {
                    // Dismissed first on any response. For an errNo other than -1 or an
                    // unrecognised status, nothing else happens and the user stays on this screen.
                    progressDialog.dismiss();
                    if (response.isSuccessful()) {
                        TouguStatus status = response.body();
                        if (status != null && -1 == status.getErrNo()) {
                            TouguStatus.ResultBean result = status.getResult();
                            Intent intent = new Intent();
                            // An empty status and rejected both open ApproveOneActivity with
                            // hasData and showBack false and mark the App initialized; only
                            // rejected also stores status. accepted and pending store status and
                            // open MainActivity with checkStatus true. Each branch finishes this
                            // activity.
                            if (TextUtils.isEmpty(result.getStatus())) {
                                ((App) getApplication()).setInitialized(true);
                                intent.setClass(context, ApproveOneActivity.class);
                                intent.putExtra("hasData", false);
                                intent.putExtra("showBack", false);
                                startActivity(intent);
                                finish();
                            } else if ("accepted".equals(result.getStatus())) {
                                //进入首页
                                PrefsUtils.putString("status", "accepted");
                                intent.setClass(context, MainActivity.class);
                                intent.putExtra("checkStatus", true);
                                startActivity(intent);
                                finish();
                            } else if ("rejected".equals(result.getStatus())) {
                                PrefsUtils.putString("status", "rejected");
                                ((App) getApplication()).setInitialized(true);
                                intent.setClass(context, ApproveOneActivity.class);
                                intent.putExtra("hasData", false);
                                intent.putExtra("showBack", false);
                                startActivity(intent);
                                finish();
                            } else if ("pending".equals(result.getStatus())) {
                                PrefsUtils.putString("status", "pending");
                                intent.setClass(context, MainActivity.class);
                                intent.putExtra("checkStatus", true);
                                startActivity(intent);
                                finish();
                            }
                        }
                    } else {
                        Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<TouguStatus> call, Throwable t) {
                if (!isDestroyed()) {
                    Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }
        });
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            scrollView.getWindowVisibleDisplayFrame(rect);
            int statusBarHeight = getStatusBarHeight((Activity) context);
            // This is the root height not covered by the visible frame: the status bar plus the
            // keyboard when it is open. With a 1920 px root and a frame from 72 to 1200, it is
            // 792; minus a 72 px status bar that leaves 720, above 150, so the keyboard counts as
            // shown.
            int rootInvisibleHeight = scrollView.getRootView().getHeight() - (rect.bottom - rect.top);
            if (keyboardVisible) {//键盘原先可见
                // Each direction of the 150 px threshold is tested only against the opposite
                // stored state, so each crossing changes keyboardVisible once.
                if (rootInvisibleHeight - statusBarHeight < 150) {//键盘消失
                    keyboardVisible = false;
                }
            } else {//原先不可见
                if (rootInvisibleHeight - statusBarHeight > 150) {//键盘出现了
                    keyboardVisible = true;
                    // Scrolls toward y 800 once per keyboard appearance; ScrollView keeps the
                    // position within its scrollable range.
                    scrollView.smoothScrollTo(0, 800);//键盘打开
                }
            }
        }
    };

    /**
     * Returns the top of the decor view's visible display frame, which is the status bar height
     * while the status bar is shown.
     */
    public int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }
}
