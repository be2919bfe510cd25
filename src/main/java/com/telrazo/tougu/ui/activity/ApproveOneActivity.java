/*
 * Runs the first approval step, where the user picks one of three identity types, shown as
 * selectable text views with the advisor type ticked by default. selectTab keeps one view selected
 * at a time through selectedView. When launched with hasData, loadProfile fetches the stored
 * profile, caches it in App for later steps and moves the selection to the saved jobtype. The next
 * button maps the selected view to a jobtype string, writes it to the App's shared Approve object
 * and opens ApproveTwoActivity, passing hasData on.
 */
package com.telrazo.tougu.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrazo.tougu.App;
import com.telrazo.tougu.R;
import com.telrazo.tougu.api.ApiService;
import com.telrazo.tougu.bean.MeProfile;
import com.telrazo.tougu.ui.BaseActivity;
import com.telrazo.tougu.utils.RequestSigner;
import com.telrazo.tougu.utils.PrefsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 认证第一步。选择身份类型
 */

public class ApproveOneActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_approve_one;
    }

    /**
     * The back button is shown by default. Only the launch intent's extras can clear showBack or
     * set hasData here.
     */
    @Override
    public void initData(Bundle extras) {
        if (extras != null) {
            hasData = extras.getBoolean(KEY_HAS_DATA);
            showBack = extras.getBoolean(KEY_SHOW_BACK);
        }
    }

    @Override
    protected void initView() {
        topBar = findViewById(R.id.approveone_top);
        backButton = topBar.findViewById(R.id.back);
        // INVISIBLE rather than GONE hides the button but keeps its space, so the bar's layout
        // does not shift.
        if (!showBack) {
            backButton.setVisibility(View.INVISIBLE);
        }
        titleView = topBar.findViewById(R.id.title);
        titleView.setText("请选择您要认证的身份");
        advisorView = findViewById(R.id.approveone_tzgw);
        // 默认投资顾问
        advisorView.setSelected(true);
        // selectedView must never be null, since selectTab calls setSelected on it; starting with
        // advisorView meets that.
        selectedView = advisorView;
        analystView = findViewById(R.id.approveone_fxs);
        investmentView = findViewById(R.id.approveone_tyjb);
        nextButton = findViewById(R.id.approveone_next);

        backButton.setOnClickListener(this);
        advisorView.setOnClickListener(this);
        analystView.setOnClickListener(this);
        investmentView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void onContextReady(Context baseContext) {
        app = (App) getApplication();
        activityStack = app.getActivities();
        activityStack.add(this);
        // Without hasData no request is made and the advisor default stays.
        if (hasData) {
            loadProfile();
        }
    }

    /**
     * Signed the same way as the request in ApproveFourActivity, but over action and userid only.
     * A failed call, or a reply without a jobtype, leaves the default selection as it is.
     */
    private void loadProfile() { // 拿到数据后显示其身份
        Map<String, String> params = new HashMap<>();
        params.put("action", "IaGetMeProfile");
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("encrypt", RequestSigner.signWithSecret(params, new String[]{"action", "userid"}, "YOUR_SIGN_KEY"));
        params.put("token", PrefsUtils.getString("access_token"));
        params.put("source", "jigou_android");
        Call<MeProfile> call = ApiService.getInstance().fetchMeProfile(params);
        call.enqueue(new Callback<MeProfile>() {
            @Override
            public void onResponse(Call<MeProfile> call, Response<MeProfile> response) {
                if (response.isSuccessful()) {
                    MeProfile profile = response.body();
                    if (profile != null && -1 == profile.getErrNo()) {
                        MeProfile.ResultBean result = profile.getResult();
                        if (result != null && !TextUtils.isEmpty(result.getJobtype())) {
                            ((App) getApplication()).setProfile(result);
                            app.getApprove().setJobtype(result.getJobtype());
                            // An unknown jobtype matches no case: the profile and jobtype are
                            // still stored, but the selection stays unchanged.
                            switch (result.getJobtype()) {
                                case "analyst":
                                    selectTab(analystView);
                                    break;
                                case "advisor":
                                    selectTab(advisorView);
                                    break;
                                case "investment-talent":
                                    selectTab(investmentView);
                                    break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<MeProfile> call, Throwable t) {

            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.approveone_tzgw:
                selectTab(advisorView);
                break;
            case R.id.approveone_fxs:
                selectTab(analystView);
                break;
            case R.id.approveone_tyjb:
                selectTab(investmentView);
                break;
            case R.id.approveone_next:
                Intent intent = new Intent(this, ApproveTwoActivity.class);
                String jobtype;
                // Maps the view back to the server's jobtype string; anything other than the
                // analyst or investment view counts as advisor.
                if (selectedView == investmentView) {
                    jobtype = "investment-talent";
                } else if (selectedView == analystView) {
                    jobtype = "analyst";
                } else {
                    jobtype = "advisor";
                }
                // Written to the shared Approve before leaving, because buildParams in
                // ApproveFourActivity picks its set of fields by this value.
                app.getApprove().setJobtype(jobtype);
                intent.putExtra(KEY_HAS_DATA, hasData);
                startActivity(intent);
                break;
        }
    }

    /**
     * Unselects the old view before selecting the new one, so one view is selected at a time;
     * tapping the current view changes nothing.
     */
    private void selectTab(View newSelectView) {
        if (newSelectView != selectedView) {
            selectedView.setSelected(false);
            newSelectView.setSelected(true);
            selectedView = newSelectView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // activityStack is only assigned in onContextReady, hence the null check before removing
        // this screen's entry.
        if (activityStack != null) {
            activityStack.remove(this);
        }
    }

    private ImageView backButton;
    private ImageView nextButton;
    private TextView titleView;
    private TextView advisorView;
    private TextView analystView;
    private TextView investmentView;
    private View topBar;
    private View selectedView;
    private boolean hasData;
    private boolean showBack = true;
    private List<Activity> activityStack;
    private App app;

    public static final String KEY_HAS_DATA = "hasData";
    public static final String KEY_SHOW_BACK = "showBack";
}
