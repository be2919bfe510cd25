/*
 * Runs the fourth approval step, where the user picks up to three investment types and up to five
 * ability tags, writes a biography of at most 300 characters, and submits them. The selected flags
 * on the ApproveFourItem lists, together with selectedTypeCount and selectedTagCount, hold the
 * choice shown by two grids built from the same adapter class. When hasData is set and the App
 * holds a profile, onContextReady ticks the matching items and fills in the biography. The done
 * button validates the input and joins the choices into comma lists. buildParams then merges those
 * lists with fields from the App's shared Approve object into one signed request, sent either as a
 * profile update or as a first submission.
 */
package com.telrazo.tougu.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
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
import com.telrazo.tougu.bean.Approve;
import com.telrazo.tougu.bean.ApproveFourItem;
import com.telrazo.tougu.bean.BaseCode;
import com.telrazo.tougu.bean.ChangeProfile;
import com.telrazo.tougu.bean.MeProfile;
import com.telrazo.tougu.ui.BaseActivity;
import com.telrazo.tougu.ui.adapter.ApproveFourTypeAdapter;
import com.telrazo.tougu.utils.DialogHelper;
import com.telrazo.tougu.utils.KeyboardUtils;
import com.telrazo.tougu.utils.RequestSigner;
import com.telrazo.tougu.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 认证第四步。选择投资品种、能力标签和简介
 */

public class ApproveFourActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_approve_four;
    }

    /**
     * hasData is read from the launch intent's extras. Without KEY_HAS_DATA it stays false, which
     * skips the profile prefill below.
     */
    @Override
    public void initData(Bundle extras) {
        if (extras != null) {
            hasData = extras.getBoolean(KEY_HAS_DATA);
        }
    }

    @Override
    protected void initView() {
        // The top bar is looked up first because backButton and titleView are found inside it, not
        // in the whole layout.
        topView = findViewById(R.id.approvefour_top);
        backButton = topView.findViewById(R.id.back);
        titleView = topView.findViewById(R.id.title);
        titleView.setText("身份认证");
        briefEdit = findViewById(R.id.approvefour_edit_brief);
        // The limit of 300 is the same number that afterTextChanged shows as the maximum and turns
        // red on reaching.
        briefEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(300)
        });
        doneButton = findViewById(R.id.approvefour_done);
        countView = findViewById(R.id.approvefour_count);
        typeRecycler = findViewById(R.id.approvefour_rv_type);
        scrollView = findViewById(R.id.approvefour_scroll);
        // Both grids use four columns; the adapters get their items only later, in onContextReady,
        // so they are empty when this method ends.
        typeRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        typeAdapter = new ApproveFourTypeAdapter(this, typeListener);
        typeRecycler.setAdapter(typeAdapter);
        tagRecycler = findViewById(R.id.approvefour_rv_tag);
        tagRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        tagAdapter = new ApproveFourTypeAdapter(this, tagListener);
        tagRecycler.setAdapter(tagAdapter);
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        // Text set from code also fires the watcher, so the biography prefill in onContextReady
        // refreshes the counter as well.
        briefEdit.addTextChangedListener(briefWatcher);
    }

    @Override
    protected void onContextReady(Context baseContext) {
        // Uses typeAdapter, tagAdapter and briefEdit, and reads hasData, so initView and initData
        // must have run before this method.
        app = (App) getApplication();
        // approve is the App-wide object filled in by the earlier steps; buildParams reads the
        // identity fields and the jobtype from it.
        approve = app.getApprove();
        activityStack = app.getActivities();
        // Registers in the app-wide activity list. onDestroy removes this screen's entry again,
        // wherever it stands in the list.
        activityStack.add(this);
        typeItems = new ArrayList<>();
        tagItems = new ArrayList<>();
        // List order is grid order: the click listeners look up these lists by adapter position.
        typeItems.add(new ApproveFourItem("A股"));
        typeItems.add(new ApproveFourItem("美股"));
        typeItems.add(new ApproveFourItem("港股"));
        typeItems.add(new ApproveFourItem("基金"));
        typeItems.add(new ApproveFourItem("贵金属"));
        typeItems.add(new ApproveFourItem("期货"));
        typeItems.add(new ApproveFourItem("其他领域"));
        typeAdapter.setItems(typeItems);
        tagItems.add(new ApproveFourItem("技术面分析"));
        tagItems.add(new ApproveFourItem("波段操作"));
        tagItems.add(new ApproveFourItem("基本面分析"));
        tagItems.add(new ApproveFourItem("个股分析"));
        tagItems.add(new ApproveFourItem("大盘分析"));
        tagItems.add(new ApproveFourItem("长线操作"));
        tagItems.add(new ApproveFourItem("行业分析"));
        tagItems.add(new ApproveFourItem("基金理财"));
        tagItems.add(new ApproveFourItem("资产重组"));
        tagItems.add(new ApproveFourItem("打新"));
        tagItems.add(new ApproveFourItem("信托"));
        tagAdapter.setItems(tagItems);

        // The prefill ticks only items whose names exactly equal an entry in the stored
        // comma-separated strings; an unknown name or an entry with extra spaces matches nothing.
        MeProfile.ResultBean profile = app.getProfile();
        if (hasData && profile != null) {
            String ability_tag = profile.getAbility_tag();
            String good_at_investment = profile.getGood_at_investment();
            // A null ability_tag or good_at_investment throws before either loop runs, so nothing
            // is ticked, but the catch still lets the adapters refresh and the biography be set.
            try {
                List<String> tags = Arrays.asList(ability_tag.split(","));
                List<String> types = Arrays.asList(good_at_investment.split(","));
                // Each match ticks the item and raises the count that widgetClick checks and the
                // listeners cap; stored data can tick more than the click limits, after which the
                // listeners only allow unticking until the count is under the cap.
                for (int i = 0; i < tagItems.size(); i++) {
                    for (int j = 0; j < tags.size(); j++) {
                        if (tags.get(j).equals(tagItems.get(i).getItemName())) {
                            tagItems.get(i).setSelected(true);
                            selectedTagCount++;
                        }
                    }
                }
                for (int i = 0; i < typeItems.size(); i++) {
                    for (int j = 0; j < types.size(); j++) {
                        if (types.get(j).equals(typeItems.get(i).getItemName())) {
                            typeItems.get(i).setSelected(true);
                            selectedTypeCount++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The items were changed in place, so the grids need a full refresh to show the ticks.
            typeAdapter.notifyDataSetChanged();
            tagAdapter.notifyDataSetChanged();
            briefEdit.setText(profile.getBiography());
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                KeyboardUtils.hideKeyboard(briefEdit, context);
                finish();
                break;
            case R.id.approvefour_done:
                // Disabled at once so repeated taps cannot send twice; each early exit below and
                // the network callbacks enable it again.
                doneButton.setEnabled(false);
                if (selectedTypeCount == 0) {
                    Toast.makeText(context, "请选择投资品种", Toast.LENGTH_SHORT).show();
                    doneButton.setEnabled(true);
                    break;
                }
                if (selectedTagCount == 0) {
                    Toast.makeText(context, "请选择能力标签", Toast.LENGTH_SHORT).show();
                    doneButton.setEnabled(true);
                    break;
                }

                // Each builder ends with a trailing comma, e.g. "A股,港股,", which buildParams
                // strips. The two count checks above guarantee at least one entry each, so neither
                // builder is empty there. They start empty: an earlier tap that stopped at the
                // biography check left its entries behind.
                goodAtBuilder.setLength(0);
                abilityBuilder.setLength(0);
                for (ApproveFourItem item : typeItems) {
                    if (item.isSelected()) {
                        goodAtBuilder.append(item.getItemName() + ",");
                    }
                }
                for (ApproveFourItem item : tagItems) {
                    if (item.isSelected()) {
                        abilityBuilder.append(item.getItemName() + ",");
                    }
                }

                // Only empty text is rejected; a biography of spaces passes, because
                // TextUtils.isEmpty does not trim.
                if (TextUtils.isEmpty(briefEdit.getText().toString())) {
                    Toast.makeText(context, "请填写简介", Toast.LENGTH_SHORT).show();
                    doneButton.setEnabled(true);
                    break;
                }
                // The dialog is dismissed by the network callbacks or by the JSON error handling
                // in buildParams.
                progressDialog = DialogHelper.showProgressDialog(context, "提交中...");
                // Any one of three signs of an existing profile chooses the update path: the
                // launch flag, a profile cached in App, or a non-empty stored status such as the
                // "pending" written after a successful submit. Only a user with none of these gets
                // the first-submission action.
                if (hasData || app.getProfile() != null || !TextUtils.isEmpty(PrefsUtils.getString("status"))) {
                    // 修改资料
                    submitProfile(buildParams("IaPostMeProfile"));
                } else {
                    //首次提交
                    submitApprove(buildParams("TouguIdentify"));
                }
                break;
        }
    }

    /**
     * Builds the form map that the ApiService calls take: action, userid, parms as a JSON string,
     * an encrypt signature, token and source. The fields in parms depend on approve's jobtype,
     * which ApproveOneActivity sets before step two starts. Both builders must hold at least one
     * entry, as widgetClick ensures, because the trailing comma is cut off at length minus one.
     */
    private Map<String, String> buildParams(String action) {
        Map<String, String> params = new HashMap<>();
        JSONObject parms = new JSONObject();
        // investment-talent sends personal details and optional invite data; every other jobtype
        // sends the company id, professional code and an optional department instead.
        if (approve.getJobtype().equals("investment-talent")) {
            try {
                parms.put("jobtype", approve.getJobtype());
                parms.put("realname", approve.getRealname());
                parms.put("gender", approve.getGender());
                // Optional fields are left out of the JSON when empty, rather than sent as empty
                // strings.
                if (!TextUtils.isEmpty(approve.getNickname())) {
                    parms.put("nickname", approve.getNickname());
                }
                parms.put("workunit", approve.getWorkunit());
                parms.put("cityid", approve.getCityid());
                parms.put("workyear", approve.getWorkyear());
                if (!TextUtils.isEmpty(approve.getQq())) {
                    parms.put("qq", approve.getQq());
                }
                if (!TextUtils.isEmpty(approve.getInvited_code())) {
                    parms.put("invited_code", approve.getInvited_code());
                }
                if (!TextUtils.isEmpty(approve.getInviter_name())) {
                    parms.put("inviter_name", approve.getInviter_name());
                }
                if (!TextUtils.isEmpty(approve.getInviter_phonenumber())) {
                    parms.put("inviter_phonenumber", approve.getInviter_phonenumber());
                }
                // Example: goodAtBuilder "A股,港股," has length 6, so substring(0, 5) gives "A股,港股".
                parms.put("good_at_investment", goodAtBuilder.substring(0, goodAtBuilder.length() - 1));
                parms.put("ability_tag", abilityBuilder.substring(0, abilityBuilder.length() - 1));
                parms.put("biography", briefEdit.getText().toString());
            } catch (JSONException e) {
                // On a JSON error the button and dialog are reset here, inside buildParams.
                doneButton.setEnabled(true);
                progressDialog.dismiss();
                Toast.makeText(app, "请重新填写资料并重试", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else {
            try {
                parms.put("jobtype", approve.getJobtype());
                parms.put("securitiescompany_id", approve.getSecuritiescompany_id());
                parms.put("cityid", approve.getCityid());
                parms.put("workyear", approve.getWorkyear());
                parms.put("realname", approve.getRealname());
                parms.put("professionalcode", approve.getProfessionalcode());
                parms.put("gender", approve.getGender());
                if (!TextUtils.isEmpty(approve.getDepartment())) {
                    parms.put("department", approve.getDepartment());
                }
                parms.put("good_at_investment", goodAtBuilder.substring(0, goodAtBuilder.length() - 1));
                parms.put("ability_tag", abilityBuilder.substring(0, abilityBuilder.length() - 1));
                parms.put("biography", briefEdit.getText().toString());
            } catch (JSONException e) {
                doneButton.setEnabled(true);
                progressDialog.dismiss();
                Toast.makeText(app, "请重新填写资料并重试", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        // parms goes to the server as one JSON string in a single form field.
        params.put("parms", parms.toString());
        params.put("action", action);
        params.put("userid", PrefsUtils.getString("uid"));
        // The signature covers only action, userid and parms, so those three must already be in
        // the map; token and source are added afterwards and are not signed.
        params.put("encrypt", RequestSigner.signWithSecret(params, new String[]{"action", "userid", "parms"}, "YOUR_SIGN_KEY"));
        params.put("token", PrefsUtils.getString("access_token"));
        params.put("source", "jigou_android");
        // Clearing here as well leaves both builders empty after every completed build.
        goodAtBuilder.delete(0, goodAtBuilder.length());
        abilityBuilder.delete(0, abilityBuilder.length());
        return params;
    }

    /**
     * Sends the first-time application asynchronously; Retrofit delivers the callbacks on
     * Android's main thread, so they can touch views directly.
     */
    private void submitApprove(Map<String, String> params) {
        Call<BaseCode> call = ApiService.getInstance().submitApproval(params);
        call.enqueue(new Callback<BaseCode>() {
            @Override
            public void onResponse(Call<BaseCode> call, Response<BaseCode> response) {
                // The screen may be destroyed before the reply arrives; returning here keeps the
                // code from touching its views and dialog.
                if (ApproveFourActivity.this.isDestroyed()) {
                    return;
                }
                try {
                    doneButton.setEnabled(true);
                    progressDialog.dismiss();
                    if (response.isSuccessful()) {
                        BaseCode baseCode = response.body();
                        // An errNo of -1 marks success in this API; the stored "pending" status
                        // makes later submits from this screen take the update path.
                        if (baseCode != null && -1 == baseCode.getErrNo()) {
                            PrefsUtils.putString("status", "pending");
                            Intent intent = new Intent(context, ApproveDoneActivity.class);
                            startActivity(intent);
                        } else if (baseCode != null && !TextUtils.isEmpty(baseCode.getErrMsg())) {
                            Toast.makeText(context, baseCode.getErrMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<BaseCode> call, Throwable t) {
                if (ApproveFourActivity.this.isDestroyed()) {
                    return;
                }
                try {
                    doneButton.setEnabled(true);
                    progressDialog.dismiss();
                    Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the profile update; its reply is handled as in submitApprove, with the same -1 success
     * code, the same "pending" status and the same done screen.
     */
    private void submitProfile(Map<String, String> params) {
        Call<ChangeProfile> call = ApiService.getInstance().fetchChangeProfile(params);
        call.enqueue(new Callback<ChangeProfile>() {
            @Override
            public void onResponse(Call<ChangeProfile> call, Response<ChangeProfile> response) {
                if (ApproveFourActivity.this.isDestroyed()) {
                    return;
                }
                doneButton.setEnabled(true);
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    ChangeProfile changeProfile = response.body();
                    if (changeProfile != null && -1 == changeProfile.getErrNo()) {
                        PrefsUtils.putString("status", "pending");
                        Intent intent = new Intent(context, ApproveDoneActivity.class);
                        startActivity(intent);
                    } else if (changeProfile != null && !TextUtils.isEmpty(changeProfile.getErrMsg())) {
                        Toast.makeText(context, changeProfile.getErrMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ChangeProfile> call, Throwable t) {
                if (ApproveFourActivity.this.isDestroyed()) {
                    return;
                }
                doneButton.setEnabled(true);
                progressDialog.dismiss();
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen's entry, pairing with the add in onContextReady.
        activityStack.remove(this);
    }

    private View topView, backButton;
    private ImageView doneButton;
    private TextView titleView, countView;
    private EditText briefEdit;
    private RecyclerView typeRecycler, tagRecycler;
    private ApproveFourTypeAdapter typeAdapter, tagAdapter;
    private List<ApproveFourItem> typeItems, tagItems;
    /**
     * Counts of ticked items per grid; widgetClick rejects a submit when either is zero, and the
     * listeners cap them at three and five.
     */
    private int selectedTypeCount, selectedTagCount;
    private ScrollView scrollView;
    /**
     * Set only from the launch extras; it gates the prefill and is one of the signs that choose
     * the update path.
     */
    private boolean hasData;
    private Approve approve;
    private List<Activity> activityStack;
    private App app;
    private ProgressDialog progressDialog;
    /**
     * Reused across taps: widgetClick fills them, and buildParams reads them and then empties
     * them.
     */
    private StringBuilder goodAtBuilder = new StringBuilder();
    private StringBuilder abilityBuilder = new StringBuilder();

    ApproveFourTypeAdapter.ItemClickListener typeListener = new ApproveFourTypeAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position) {
            ApproveFourItem item = typeItems.get(position);
            // Unticking is always allowed, ticking only while fewer than three are ticked.
            // Example: with three ticked, tapping an unticked type does nothing, while tapping a
            // ticked one unticks it and lowers the count to two.
            if (item.isSelected() || (!item.isSelected() && selectedTypeCount < 3)) {
                item.setSelected(!item.isSelected());
                if (item.isSelected()) {
                    selectedTypeCount++;
                } else {
                    selectedTypeCount--;
                }
                typeAdapter.notifyItemChanged(position);
            }
        }
    };

    ApproveFourTypeAdapter.ItemClickListener tagListener = new ApproveFourTypeAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position) {
            ApproveFourItem item = tagItems.get(position);
            // Same rule as typeListener, with a cap of five tags.
            if (item.isSelected() || (!item.isSelected() && selectedTagCount < 5)) {
                item.setSelected(!item.isSelected());
                if (item.isSelected()) {
                    selectedTagCount++;
                } else {
                    selectedTagCount--;
                }
                tagAdapter.notifyItemChanged(position);
            }
        }
    };

    TextWatcher briefWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: 12 characters show "12/300" in the default color; red appears only at
            // exactly 300, the LengthFilter maximum, which typing cannot go past.
            countView.setText(s.length() + "/300");
            if (s.length() == 300) {
                countView.setTextColor(Color.RED);
            } else {
                countView.setTextColor(Color.parseColor("#333333"));
            }
        }
    };

    /**
     * Same string value as ApproveOneActivity.KEY_HAS_DATA, which that screen passes on to the
     * next step.
     */
    public static final String KEY_HAS_DATA = "hasData";
}
