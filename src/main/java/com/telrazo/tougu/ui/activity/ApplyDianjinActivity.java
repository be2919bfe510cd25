/*
 * Collects an application for a paid video: an update frequency, a live-or-recorded choice, one of
 * four price tiers and a reason whose length is counted against 100. Each click moves the selected
 * view in its group and sets liveFlag or price to match. Submit checks that both text fields are
 * filled, then posts a signed form through ApiService. When errNo is -1 it sets RESULT_OK with
 * result=1 and opens ApproveDoneActivity. KeyboardHeightWatcher reports keyboard changes, and
 * while the reason field has focus a delayed handler message scrolls the form to the bottom.
 */
package com.telrazo.tougu.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrazo.tougu.App;
import com.telrazo.tougu.R;
import com.telrazo.tougu.api.ApiService;
import com.telrazo.tougu.bean.BaseCode;
import com.telrazo.tougu.ui.BaseActivity;
import com.telrazo.tougu.utils.DialogHelper;
import com.telrazo.tougu.utils.KeyboardHeightWatcher;
import com.telrazo.tougu.utils.PrefsUtils;
import com.telrazo.tougu.utils.RequestSigner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class ApplyDianjinActivity extends BaseActivity implements KeyboardHeightWatcher.OnHeightChangeListener {

  private View topView;

  private ImageView backButton;

  private TextView titleView;

  private EditText frequencyInput;

  private TextView openButton, closeButton;

  private View oneButton, twoButton, threeButton, fourButton;//四种收费方式

  private EditText reasonInput;

  private View submitButton;

  private List<Activity> activityStack;

  private View selectedLiveOption;//直播/录播选择
  /**
   * Sent as the "blive" form value. The initial "true" matches the open button that initView
   * preselects, and the close button sets "false".
   */
  private String liveFlag = "true"; //直播标志
  private View selectedPriceOption;//收费方式选择
  /**
   * Held as a string because the form map holds strings. widgetClick always sets it together with
   * selectedPriceOption, so the value sent matches the highlighted tier.
   */
  private String price = "128";//默认是128的服务收费方式

  private TextView countView;//字数计数器

  private KeyboardHeightWatcher keyboardHelper;
  private ScrollView scrollView;
  /**
   * Message code that the handler below turns into a full scroll to the bottom.
   */
  public static final int MSG_SCROLL_TO_BOTTOM = 0;

  TextWatcher textWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

      countView.setText(s.length() + "/100");
      // Red only at exactly 100 characters. For example, 99 characters show "99/100" in #333333
      // and 100 show "100/100" in red. The watcher runs on every edit, so deleting one character
      // restores the grey.
      if (s.length() == 100) {
        countView.setTextColor(Color.RED);
      } else {
        countView.setTextColor(Color.parseColor("#333333"));
      }
    }
  };

  @Override
  public int getLayoutId() {
    return R.layout.activity_apply_dianjin;
  }

  @Override
  public void initData(Bundle savedInstanceState) {
  }

  @Override
  protected void initView() {

    topView = findViewById(R.id.apply_top);
    backButton = topView.findViewById(R.id.back);
    titleView = topView.findViewById(R.id.title);
    titleView.setText("申请付费视频");

    frequencyInput = findViewById(R.id.apply_frequency);

    openButton = findViewById(R.id.apply_open);
    // Preselects live to match liveFlag's initial value. setLiveSelected dereferences
    // selectedLiveOption, so it has to be set before any click.
    openButton.setSelected(true);
    selectedLiveOption = openButton;
    closeButton = findViewById(R.id.apply_close);

    oneButton = findViewById(R.id.apply_one);
    // Preselects the first tier to match the initial price of "128". setPriceSelected needs this
    // non-null starting value.
    selectedPriceOption = oneButton;
    oneButton.setSelected(true);
    twoButton = findViewById(R.id.apply_two);
    threeButton = findViewById(R.id.apply_three);
    fourButton = findViewById(R.id.apply_four);

    reasonInput = findViewById(R.id.apply_reason);

    submitButton = findViewById(R.id.apply_done);

    scrollView = findViewById(R.id.apply_scroll);

    countView = findViewById(R.id.apply_count);

    openButton.setOnClickListener(this);
    closeButton.setOnClickListener(this);
    oneButton.setOnClickListener(this);
    twoButton.setOnClickListener(this);
    threeButton.setOnClickListener(this);
    fourButton.setOnClickListener(this);
    submitButton.setOnClickListener(this);
    backButton.setOnClickListener(this);

    reasonInput.addTextChangedListener(textWatcher);
  }

  @Override
  protected void onContextReady(Context context) {
    activityStack = ((App) getApplication()).getActivities();
    activityStack.add(this);
    // From here on the watcher reports keyboard changes through onHeightChanged.
    keyboardHelper = new KeyboardHeightWatcher(this);
    keyboardHelper.setListener(this);
  }

  @Override
  public void widgetClick(View v) {
    switch (v.getId()) {
      case R.id.apply_open:
        setLiveSelected(openButton);
        liveFlag = "true";
        break;
      case R.id.apply_close:
        setLiveSelected(closeButton);
        liveFlag = "false";
        break;
      case R.id.apply_one:
        setPriceSelected(oneButton);
        price = "128";
        break;
      case R.id.apply_two:
        setPriceSelected(twoButton);
        price = "168";
        break;
      case R.id.apply_three:
        setPriceSelected(threeButton);
        price = "388";
        break;
      case R.id.apply_four:
        setPriceSelected(fourButton);
        price = "588";
        break;
      case R.id.apply_done:
        // Stops at the first empty field, so only one toast appears. isEmpty checks only length,
        // so a field of spaces counts as filled.
        if (TextUtils.isEmpty(frequencyInput.getText())) {
          Toast.makeText(context, "请填写更新频次", Toast.LENGTH_SHORT).show();
          break;
        }
        if (TextUtils.isEmpty(reasonInput.getText())) {
          Toast.makeText(context, "请填写申请理由", Toast.LENGTH_SHORT).show();
          break;
        }
        submitApplication();
        break;
      case R.id.back:
        finish();
        break;
    }
  }

  /**
   * 提交付费视频申请
   */
  private void submitApplication() {
    final ProgressDialog progressDialog = DialogHelper.showProgressDialog(context, "提交中...");
    // Disabled so a second submit cannot be sent while this one is pending. Both callbacks enable
    // it again.
    submitButton.setEnabled(false);
    Map<String, String> params = new HashMap<>();
    params.put("action", "AskforVideoPay");
    params.put("userid", PrefsUtils.getString("uid"));
    params.put("frequency", frequencyInput.getText().toString());
    params.put("blive", liveFlag);
    params.put("price", price);
    params.put("reason", reasonInput.getText().toString());
    // The signature covers the six listed fields, so it has to be computed after they are put.
    // token and source are added afterwards and stay outside it. Changing any signed value after
    // this line would make the form disagree with its signature.
    params.put("encrypt", RequestSigner.signWithSecret(params, new String[]{"action",
        "userid", "frequency", "blive", "price", "reason"}, "SIGN_SECRET_PLACEHOLDER"));
    params.put("token", PrefsUtils.getString("access_token"));
    params.put("source", "jigou_android");

    ApiService.getInstance()
        .submitOperation(params)
        .enqueue(new retrofit2.Callback<BaseCode>() {
          @Override
          public void onResponse(Call<BaseCode> call, Response<BaseCode> response) {
            // A callback can arrive after the screen has been destroyed, and then the dialog and
            // views are left alone. The try keeps an exception from the UI work inside the
            // callback.
            if (!isDestroyed()){
              try {
                progressDialog.dismiss();
                submitButton.setEnabled(true);
                BaseCode body = response.body();
                // errNo -1 is treated as success. This screen does not finish itself; the done
                // button of ApproveDoneActivity ends the activity list.
                if (body != null && -1 == body.getErrNo()) {
                  Intent intent = new Intent();
                  intent.putExtra("result", 1);
                  setResult(RESULT_OK, intent);
                  Intent request = new Intent(context, ApproveDoneActivity.class);
                  startActivity(request);
                } else if (body != null && !TextUtils.isEmpty(body.getErrMsg())) {
                  Toast.makeText(context, body.getErrMsg(), Toast.LENGTH_SHORT).show();
                } else
                  Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
              } catch (Exception ex){
                ex.printStackTrace();
              }
            }
          }

          @Override
          public void onFailure(Call<BaseCode> call, Throwable t) {
            if (!isDestroyed()){
              try{
                progressDialog.dismiss();
                submitButton.setEnabled(true);
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
              }catch (Exception ex){
                ex.printStackTrace();
              }
            }
          }
        });
  }

  private void setLiveSelected(View view) {
    // A click on the option already selected changes nothing. Otherwise the old view is cleared
    // before the new one is marked, which keeps exactly one option per group selected.
    if (view != selectedLiveOption) {
      selectedLiveOption.setSelected(false);
      selectedLiveOption = view;
      selectedLiveOption.setSelected(true);
    }
  }

  private void setPriceSelected(View view) {
    if (view != selectedPriceOption) {
      selectedPriceOption.setSelected(false);
      selectedPriceOption = view;
      selectedPriceOption.setSelected(true);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // activityStack is only set in onContextReady, hence the null check; this screen's own entry
    // is removed, wherever it stands in the list.
    if (activityStack != null) {
      activityStack.remove(this);
    }
  }

  @Override
  public void onHeightChanged(boolean keyboardOpen, int softInputHeight) {
    // Reacts only when the keyboard opens while the reason field has focus. The scroll is posted
    // with a 200 ms delay instead of running at once.
    if (keyboardOpen && reasonInput.isFocused()) {
      //滚动到底部
      handler.sendEmptyMessageDelayed(MSG_SCROLL_TO_BOTTOM, 200);
    }
  }

  /**
   * Built without an explicit Looper, so it uses the looper of the thread that constructs the
   * activity. It returns true for every message, marking each one handled.
   */
  Handler handler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      if (msg.what == MSG_SCROLL_TO_BOTTOM) {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
      }
      return true;
    }
  });
}
