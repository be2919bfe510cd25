/*
 * Lets the user write a title and reason for a push about one item, then send it after a
 * confirmation. The item's pid comes from the start bundle, and the reason field drives a live
 * character counter. submitPush sends a signed request and, on success, opens the done screen.
 * Like that screen, it adds itself to the application's activity list in onContextReady and
 * removes itself in onDestroy.
 */
package com.telrazo.tougu.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrazo.tougu.App;
import com.telrazo.tougu.R;
import com.telrazo.tougu.api.ApiService;
import com.telrazo.tougu.bean.BaseCode;
import com.telrazo.tougu.net.ResponseCallback;
import com.telrazo.tougu.ui.BaseActivity;
import com.telrazo.tougu.utils.DialogHelper;
import com.telrazo.tougu.utils.PrefsUtils;
import com.telrazo.tougu.utils.RequestSigner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WisdomPushEditActivity extends BaseActivity {
    /**
     * Bundle key under which the caller passes the pid; WisdomDetailActivity puts it with
     * putExtra.
     */
    public static final String TAG = WisdomPushEditActivity.class.getSimpleName();
    private long pid;
    private EditText titleEdit, reasonEdit;
    private View backButton;
    private TextView countView;
    private ImageView doneButton;
    private App app;
    private List<Activity> activityStack;
    private TextView warnView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wisdom_push_edit;
    }

    @Override
    public void initData(Bundle bundle) {
        // getLong returns 0 when the key is absent, so a missing pid is sent as 0.
        pid = bundle.getLong(TAG);
    }

    @Override
    protected void initView() {
        View topView = findViewById(R.id.wisdom_push_top);
        TextView titleView = topView.findViewById(R.id.title);
        titleView.setText("锦囊推送提醒");

        backButton = topView.findViewById(R.id.back);
        titleEdit = findViewById(R.id.edittext_wisdom_push_title);
        reasonEdit = findViewById(R.id.edittext_wisdom_push_reason);
        countView = findViewById(R.id.tv_wisdom_push_count);
        doneButton = findViewById(R.id.iv_wisdom_push_done);
        warnView = findViewById(R.id.tv_wisdom_push_warn);

        warnView.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        reasonEdit.addTextChangedListener(textWatcher);
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Rewrites the counter after each edit as the length over 20. For example, 19 characters
        // show 19/20 in the normal colour and 20 show 20/20 in red; any other length, including
        // longer ones, uses the normal colour.
        @Override
        public void afterTextChanged(Editable s) {
            countView.setText(s.length() + "/20");
            if (s.length() == 20) {
                countView.setTextColor(ContextCompat.getColor(context, R.color.redC10202));
            } else {
                countView.setTextColor(ContextCompat.getColor(context, R.color.black333333));
            }
        }
    };

    @Override
    protected void onContextReady(Context context) {
        app = (App) getApplication();
        activityStack = app.getActivities();
        // Registers in the list that the done screen also uses.
        activityStack.add(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_wisdom_push_warn:
                Intent intent = new Intent(context, WisdomPushNoticeActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_wisdom_push_done:
                // Both fields must be non-empty. Each missing field stops here with its own
                // message before the confirm dialog opens, and only a confirmed dialog calls
                // submitPush.
                final String title = titleEdit.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    Toast.makeText(context, "请填写推送标题", Toast.LENGTH_SHORT).show();
                    return;
                }
                final String content = reasonEdit.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(context, "请填写推送内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                new DialogHelper(context).showConfirmDialog("确定发送？", new DialogHelper.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        submitPush(title, content);
                    }
                });
                break;
        }
    }

    private void submitPush(String title, String content) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "AddPush");
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("pid", String.valueOf(pid));
        params.put("title", title);
        params.put("content", content);
        // The signature covers the five keys named here. encrypt, source and token are added
        // afterward and are outside the signed list.
        String encrypt = RequestSigner.signWithSecret(params, new String[]{"action", "userid", "pid", "title", "content"}, "YOUR_SIGN_SECRET");
        params.put("encrypt", encrypt);
        params.put("source", "jigou_android");
        params.put("token", PrefsUtils.getString("access_token"));

        ApiService.getInstance().submitOperation(params).enqueue(new ResponseCallback<>(this, new ResponseCallback.ResultListener() {
            @Override
            public void onSuccess(BaseCode result) {
                // Only the success callback moves on to the done screen. This listener does
                // nothing on error, so the form stays open with its text intact.
                Intent intent = new Intent(context, WisdomPushDoneActivity.class);
                startActivity(intent);
            }

            @Override
            public void onError(String errMsg) {

            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen's entry, wherever it stands in the list.
        activityStack.remove(this);
    }
}
