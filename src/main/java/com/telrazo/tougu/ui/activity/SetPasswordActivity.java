/*
 * Collects a new password of at least six characters and submits it in one of three modes chosen
 * from the launching extras: registration with a confirmation token, forgotten-password reset, or
 * password change. initData fixes the mode and keeps the contact and token values, initView titles
 * the screen by mode, and the complete button builds that mode's request. Success in registration
 * or reset restarts at LoginActivity in a fresh task, while success in change asks App to finish
 * its tracked activities. The activity joins App's activity list in onContextReady and leaves it
 * in onDestroy.
 */
package com.telrazo.tougu.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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
import com.telrazo.tougu.utils.KeyboardUtils;
import com.telrazo.tougu.utils.OauthApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 设置密码
 */

public class SetPasswordActivity extends BaseActivity {

    /**
     * These names are both the extra keys read in initData and, for mode 0, the parameter names
     * sent to register.
     */
    public static String EXTRA_CONTACT_INFO = "contact_info", EXTRA_CONTACT_TYPE = "contact_type",
            EXTRA_CONFIRMATION_TOKEN = "confirmationtoken", EXTRA_FROM = "from", EXTRA_ID = "id";


    private ImageView backButton;

    private TextView titleView;

    private View topBar;

    private EditText passwordEdit;

    private ImageView eyeButton;

    private TextView completeButton;


    private String contactInfo;
    private String contactType;
    /**
     * confirmationToken is sent as confirmation_token in mode 0 and as validation_code in modes 1
     * and 2; userId is only set and sent in modes 1 and 2.
     */
    private String confirmationToken, userId;
    /**
     * App's shared list, not a copy: adding and removing here changes what App.finishAllActivities
     * works on.
     */
    private List<Activity> activityStack;

    private int mode;  //0:普通登录  1:忘记密码  2:修改密码
    /**
     * Starts false to match an input that begins masked; the eye branch and
     * switchPasswordInputType both depend on it reflecting the state before a tap.
     */
    private boolean isVisible = false;


    @Override
    public int getLayoutId() {
        return R.layout.activity_set_password;
    }

    @Override
    public void initData(Bundle extras) {
        // "forget" gives mode 1 and "change" gives mode 2; any other value, including a missing
        // extra, falls to mode 0, the only mode that reads the contact type.
        String from = extras.getString(EXTRA_FROM);
        if ("forget".equals(from)) {
            userId = extras.getString(EXTRA_ID);
            mode = 1;
        } else if ("change".equals(from)) {
            mode = 2;
            userId = extras.getString(EXTRA_ID);
        } else {
            contactType = extras.getString(EXTRA_CONTACT_TYPE);
            mode = 0;
        }
        contactInfo = extras.getString(EXTRA_CONTACT_INFO);
        confirmationToken = extras.getString(EXTRA_CONFIRMATION_TOKEN);
    }

    @Override
    protected void initView() {
        topBar = findViewById(R.id.set_top);
        backButton = topBar.findViewById(R.id.back);
        titleView = topBar.findViewById(R.id.title);


        // Modes 1 and 2 share a title, so the user cannot tell reset from change by the header
        // alone.
        switch (mode) {
            case 0:
                titleView.setText("设置登录密码");
                break;
            case 1:
                titleView.setText("设置新密码");
                break;
            case 2:
                titleView.setText("设置新密码");
                break;
        }

        passwordEdit = findViewById(R.id.set_password);
        eyeButton = findViewById(R.id.set_eye);
        completeButton = findViewById(R.id.set_complete);

        backButton.setOnClickListener(this);
        eyeButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
    }

    @Override
    protected void onContextReady(Context context) {
        // Registering here lets a later password change close this screen along with the others in
        // the list.
        activityStack = ((App) getApplication()).getActivities();
        activityStack.add(this);       //加入栈
    }



    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {

            case R.id.back:
                // Hides the soft keyboard first so it does not stay on screen over the previous
                // activity.
                if (passwordEdit != null)
                    KeyboardUtils.hideKeyboard(passwordEdit, context);
                finish();
                break;

            case R.id.set_eye:  //查看或隐藏密码

                // The icon follows the new state: tapping while visible shows the unvisible icon,
                // and tapping while masked shows the visible one.
                if (isVisible) {
                    //隐藏密码
                    eyeButton.setBackgroundResource(R.mipmap.unvisible);
                } else
                    eyeButton.setBackgroundResource(R.mipmap.visible);
                // switchPasswordInputType reads isVisible before the flip below, so it must stay
                // ahead of it: a tap while visible switches to the masked type.
                switchPasswordInputType();
                isVisible = !isVisible;

                break;

            case R.id.set_complete:
                // Trimmed, so surrounding spaces count neither toward the length nor in the value
                // sent.
                final String password = passwordEdit.getText().toString().trim();
                // Fewer than 6 characters after trimming are rejected, 6 or more pass; the outer
                // break stops any request.
                if (password.length() < 6) { //密码长度小于6
                    Toast.makeText(context, "密码长度需大于6位", Toast.LENGTH_SHORT).show();
                    break;
                }
                Map<String, String> params = new HashMap<>();
                switch (mode) {
                    case 0: //普通注册登录

                        params.put(EXTRA_CONTACT_INFO, contactInfo);
                        params.put(EXTRA_CONTACT_TYPE, contactType);
                        params.put(EXTRA_CONFIRMATION_TOKEN, confirmationToken);

                        //设置登录密码
                        params.put("plain_password", password);
                        // Only the registration request carries a source tag; the reset requests
                        // in modes 1 and 2 send none.
                        params.put("source", "ykt_android");

                        OauthApiClient.getInstance().getApi().register(params).enqueue(new Callback<Code>() {
                            @Override
                            public void onResponse(Call<Code> call, Response<Code> response) {
                                if (isDestroyed())
                                    return;
                                Code code = response.body();
                                // The OAuth service marks success with return code "0000".
                                if (code != null && "0000".equals(code.getReturncode())) {
                                    // NEW_TASK with CLEAR_TASK drops every activity in the task,
                                    // this one included, so login starts on an empty back stack.
                                    Intent intent = new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);

                                } else {
                                    if (code != null && !TextUtils.isEmpty(code.getReturnmsg()))
                                        Toast.makeText(context, code.getReturnmsg(), Toast.LENGTH_SHORT).show();
                                    else
                                        Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<Code> call, Throwable t) {
                                if (isDestroyed())
                                    return;
                                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case 1: //忘记密码
                        params.put("id", userId);
                        params.put("contact_info", contactInfo);
                        params.put("validation_code", confirmationToken);
                        params.put("new_password", password);

                        // Reset reuses the values gathered on the verification step: the id,
                        // contact and token passed in through the extras.
                        OauthApiClient.getInstance().getApi().resetPassword(params).enqueue(new Callback<Code>() {
                            @Override
                            public void onResponse(Call<Code> call, Response<Code> response) {
                                if (isDestroyed())
                                    return;
                                Code code = response.body();
                                if (code != null && "0000".equals(code.getReturncode())) {
                                    Intent intent = new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                } else {
                                    if (code != null && !TextUtils.isEmpty(code.getReturnmsg()))
                                        Toast.makeText(context, code.getReturnmsg(), Toast.LENGTH_SHORT).show();
                                    else
                                        Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<Code> call, Throwable t) {
                                if (isDestroyed())
                                    return;
                                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case 2: //修改密码
                        params.put("id", userId);
                        params.put("contact_info", contactInfo);
                        params.put("validation_code", confirmationToken);
                        params.put("new_password", password);

                        // Change sends the same request as reset; the two modes differ only in
                        // what happens after success.
                        OauthApiClient.getInstance().getApi().resetPassword(params).enqueue(new Callback<Code>() {
                            @Override
                            public void onResponse(Call<Code> call, Response<Code> response) {
                                if (isDestroyed())
                                    return;
                                Code code = response.body();
                                if (code != null && "0000".equals(code.getReturncode())) {

                                   ((App)getApplication()).finishAllActivities();//结束所有的activity
                                    Toast.makeText(context, code.getReturnmsg(), Toast.LENGTH_SHORT).show();

                                } else {
                                    if (code != null && !TextUtils.isEmpty(code.getReturnmsg()))
                                        Toast.makeText(context, code.getReturnmsg(), Toast.LENGTH_SHORT).show();
                                    else
                                        Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<Code> call, Throwable t) {
                                if (isDestroyed())
                                    return;
                                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                }

                break;

        }
    }

    /**
     * isVisible still holds the state before the tap.
     */
    private void switchPasswordInputType() {

          // Called before isVisible is flipped, so true here means the text was showing and must
          // now be masked.
          if (isVisible) {

              passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);  //隐藏密码
          } else
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);   //显示密码
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This removes this activity's entry, wherever it stands in the list.
        if (activityStack != null && activityStack.size() > 0)
            activityStack.remove(this);  //栈中移除当前的
    }
}
