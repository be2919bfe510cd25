/*
 * Third step of the approval flow: shows one of two forms (tg or vip) chosen from the shared
 * Approve object's jobtype, collects location, work years, gender, organization and text fields,
 * and on next writes them into that Approve object before starting ApproveFourActivity. initData
 * must run before initView, since isTgType decides which layout's views are bound and the other
 * group's fields stay null. onContextReady then builds the option lists, parses the city data and,
 * when hasData is set and a profile is saved, prefills the form and Approve from it. Pickers and
 * onActivityResult also write straight into Approve, so the next button validates mostly what is
 * already stored there.
 */
package com.telrazo.tougu.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telrazo.tougu.App;
import com.telrazo.tougu.R;
import com.telrazo.tougu.api.ApiService;
import com.telrazo.tougu.bean.Approve;
import com.telrazo.tougu.bean.Area;
import com.telrazo.tougu.bean.City;
import com.telrazo.tougu.bean.MeProfile;
import com.telrazo.tougu.bean.Organization;
import com.telrazo.tougu.ui.BaseActivity;
import com.telrazo.tougu.utils.DialogHelper;
import com.telrazo.tougu.utils.KeyboardUtils;
import com.telrazo.tougu.utils.RequestSigner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * @Description:入驻审核三级页面
 */
public class ApproveThreeActivity extends BaseActivity {

    /**
     * Key of the boolean extra that ApproveTwoActivity writes when it opens this screen; initData
     * reads it back from the bundle.
     */
    public static final String KEY_HAS_DATA = "hasData";
    /**
     * Request code for OrganizationActivity; onActivityResult matches on it to read the chosen
     * organization.
     */
    public static final int REQUEST_ORGANIZATION = 1;
    //顶栏布局
    private View topBar;
    private ImageView backButton;
    private TextView titleText;
    private ImageView nextButton;
    private App app;
    /**
     * Shared form object owned by App; prefill, every picker callback and the next button all
     * write into it, and it is what later steps see.
     */
    private Approve approve;
    private MeProfile.ResultBean profile;
    /**
     * When true and a profile exists, onContextReady prefills the form; it is also forwarded
     * unchanged to ApproveFourActivity.
     */
    private boolean hasData;
    /**
     * List held by App; this screen adds itself in initData and removes itself in onDestroy.
     */
    private List<Activity> activityStack;
    // 投顾相关布局
    private View tgLayout;
    private TextView tgOrganizationText;
    private TextView tgLocationText;
    private EditText tgDepartmentEdit;
    private EditText tgNumberEdit;
    private TextView tgAgeText;
    private EditText tgRealNameEdit;
    private TextView tgSexText;

    // VIP相关布局
    private View vipLayout;
    private EditText vipRealNameEdit;
    private TextView vipSexText;
    private EditText vipNicknameEdit;
    private EditText vipCompanyEdit;
    private TextView vipLocationText;
    private TextView vipAgeText;
    private EditText vipQqEdit;
    private EditText vipCodeEdit;
    private EditText vipReferNameEdit;
    private EditText vipReferTelEdit;

    /**
     * Built in onContextReady; every picker (work years, gender, the three-level location) goes
     * through it.
     */
    private DialogHelper pickerDialog;

    // 当前入驻人员是否是投顾
    private boolean isTgType = true;

    // 性别
    private ArrayList<String> genderList = new ArrayList<>();

    // 从业年限
    private ArrayList<String> workYearList = new ArrayList<>();

    // 证券机构列表
    private List<Organization.ResultBean> organizations = new ArrayList<>();

    // 获取所选机构
    private Organization.ResultBean selectedOrganization;

    // 省市区数据
    private City[] cities;

    private String selectedCityId;
    /**
     * Rebuilt empty each time showLocationPicker opens; each level appends its name, giving
     * "province city area" with single spaces.
     */
    private StringBuilder selectedPath;


    @Override
    public int getLayoutId() {
        return R.layout.activity_approve_three;
    }

    @Override
    public void initData(Bundle bundle) {
        // Approve and the activity list come from App, so this screen shares them with the other
        // approval screens.
        app = (App) getApplication();
        approve = app.getApprove();
        activityStack = app.getActivities();
        // This screen is added to the shared list here, and onDestroy removes its entry again,
        // wherever it stands in the list.
        activityStack.add(this);

        // With no bundle, hasData stays false and no prefill happens.
        if (bundle != null) {
            hasData = bundle.getBoolean(KEY_HAS_DATA);
        }
        // 已保存的用户资料
        profile = app.getProfile();
        // Both branches apply the same test, so the form depends only on jobtype:
        // "investment-talent" selects the vip form; any other value, null included, keeps the
        // default tg form.
        if (profile != null) {
            if ("investment-talent".equals(approve.getJobtype())) {
                isTgType = false;
            }
        } else if ("investment-talent".equals(approve.getJobtype())) {
            isTgType = false;
        }
    }

    @Override
    protected void initView() {
        topBar = findViewById(R.id.approvethree_top);
        backButton = topBar.findViewById(R.id.back);
        titleText = topBar.findViewById(R.id.title);
        titleText.setText("身份认证");
        nextButton = findViewById(R.id.approvethree_next);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // 初始化控件
        if (isTgType) {
            // Only the chosen layout's views are looked up; code touching either group must check
            // isTgType first, as widgetClick and the back button do.
            tgLayout = findViewById(R.id.approvethree_tg);
            tgLayout.setVisibility(View.VISIBLE);
            tgOrganizationText = findViewById(R.id.approvethree_tg_organization);
            tgLocationText = findViewById(R.id.approvethree_tg_location);
            tgDepartmentEdit = findViewById(R.id.approvethree_tg_sale);
            tgNumberEdit = findViewById(R.id.approvethree_tg_number);
            tgAgeText = findViewById(R.id.approvethree_tg_age);
            tgRealNameEdit = findViewById(R.id.approvethree_tg_realname);
            tgSexText = findViewById(R.id.approvethree_tg_sex);

            // These four fields are not typed into; each click opens a chooser handled in
            // widgetClick.
            tgOrganizationText.setOnClickListener(this);
            tgLocationText.setOnClickListener(this);
            tgAgeText.setOnClickListener(this);
            tgSexText.setOnClickListener(this);

        } else {
            // The vip form has three choosers (gender, location, work years) and typed fields for
            // the rest.
            vipLayout = findViewById(R.id.approvethree_vip);
            vipLayout.setVisibility(View.VISIBLE);
            vipRealNameEdit = findViewById(R.id.approvethree_vip_realname);
            vipSexText = findViewById(R.id.approvethree_vip_sex);
            vipNicknameEdit = findViewById(R.id.approvethree_vip_nickname);
            vipCompanyEdit = findViewById(R.id.approvethree_vip_company);
            vipLocationText = findViewById(R.id.approvethree_vip_lopcation);
            vipAgeText = findViewById(R.id.approvethree_vip_age);
            vipQqEdit = findViewById(R.id.approvethree_vip_qq);
            vipCodeEdit = findViewById(R.id.approvethree_vip_code);
            vipReferNameEdit = findViewById(R.id.approvethree_vip_refername);
            vipReferTelEdit = findViewById(R.id.approvethree_vip_refertel);

            vipSexText.setOnClickListener(this);
            vipLocationText.setOnClickListener(this);
            vipAgeText.setOnClickListener(this);
        }
    }

    @Override
    protected void onContextReady(Context context) {
        pickerDialog = new DialogHelper(context);

        // 性别
        genderList.add("男");
        // The order is significant: the chosen index plus one is stored as the gender code, so "男"
        // is 1 and "女" is 2, and prefill maps back by subtracting one.
        genderList.add("女");

        // 从业年限
        workYearList.add("1年以下");
        // The index itself is the stored work-year code, e.g. "3-5年" is saved as "2"; prefill uses
        // the saved code directly as an index into this list.
        workYearList.add("1-3年");
        workYearList.add("3-5年");
        workYearList.add("5-10年");
        workYearList.add("10年以上");

        // 获取地区数据
        try {
            // If the resource fails to parse, cities stays null; showLocationPicker then fails
            // inside its try block and no dialog appears.
            cities = new Gson().fromJson(getString(R.string.city), City[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Prefill also copies work year, gender and city id into Approve, so a user who changes
        // nothing passes the checks on next.
        if (hasData && profile != null) {
            if (isTgType) {
                // Runs asynchronously; the organization text and id are filled in later, when the
                // response arrives.
                loadOrganizations();
                tgDepartmentEdit.setText(profile.getDepartment());
                // Concatenation with "" turns the code into text for the edit field.
                tgNumberEdit.setText(profile.getProfessionalcode() + "");
                // The saved work year is an index: a value of 3 shows "5-10年" and is stored back
                // as "3".
                tgAgeText.setText(workYearList.get(profile.getWorkyear()));
                approve.setWorkyear(profile.getWorkyear() + "");
                tgRealNameEdit.setText(profile.getRealname());
                // The saved gender is one-based: 2 maps to index 1, "女".
                tgSexText.setText(genderList.get(profile.getGender() -1));
                approve.setGender(profile.getGender() + "");
                // 所在地：城市id转名称
                for (int i = 0; i < cities.length; i++) {
                    for (int j = 0; j < cities[i].getCities().size(); j++) {
                        // Scans every city of every province for an aid equal to the saved city id
                        // as text; a match shows "province  city" with two spaces and stores that
                        // aid. The loops do not stop, so a later match overwrites an earlier one.
                        if (String.valueOf(profile.getCityid()).equals(cities[i].getCities().get(j).getAid())){
                            tgLocationText.setText(cities[i].getName() + "  " + cities[i].getCities().get(j).getName());
                            approve.setCityid(cities[i].getCities().get(j).getAid());
                        }
                    }
                }
            } else {
                vipRealNameEdit.setText(profile.getRealname());
                vipSexText.setText(genderList.get(profile.getGender() -1));
                approve.setGender(profile.getGender() + "");
                vipNicknameEdit.setText(profile.getNickname());
                vipCompanyEdit.setText(profile.getWorkunit());
                // 所在地：城市id转名称
                for (int i = 0; i < cities.length; i++) {
                    for (int j = 0; j < cities[i].getCities().size(); j++) {
                        if (String.valueOf(profile.getCityid()).equals(cities[i].getCities().get(j).getAid())){
                            vipLocationText.setText(cities[i].getName() + "  " + cities[i].getCities().get(j).getName());
                            approve.setCityid(cities[i].getCities().get(j).getAid());
                        }
                    }
                }
                // Same index mapping as the tg form: the saved number selects the text and is
                // stored back unchanged.
                vipAgeText.setText(workYearList.get(profile.getWorkyear()));
                approve.setWorkyear(profile.getWorkyear() + "");
                // String.valueOf gives text for the QQ field whatever type the profile returns.
                vipQqEdit.setText(String.valueOf(profile.getQq()));
                vipCodeEdit.setText(profile.getInvited_code());
                vipReferNameEdit.setText(profile.getInviter_name());
                vipReferTelEdit.setText(profile.getInviter_phonenumber());
            }
        }

    }

    // 是否仍为未选择状态
    private boolean isUnselected(TextView textView) {
        // True while the view still shows the placeholder text; once a choice replaces it, this
        // returns false.
        return "请选择".equals(textView.getText());
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.approvethree_tg_organization:
                // 选择机构
                Intent intent = new Intent(context, OrganizationActivity.class);
                // The selection comes back through onActivityResult under REQUEST_ORGANIZATION.
                startActivityForResult(intent, REQUEST_ORGANIZATION);
                break;
            case R.id.approvethree_tg_location:
                // 地区选择
                showLocationPicker(tgLocationText);
                break;
            case R.id.approvethree_tg_age:
                // 从业年限
                pickerDialog.showSingleChoiceDialog("从业年限", workYearList, new DialogHelper.OnItemSelectListener() {

                    @Override
                    public void onItemSelected(int position) {
                        // Shows the chosen text and stores its index as the work-year code, e.g.
                        // position 0 gives "0".
                        tgAgeText.setText(workYearList.get(position));
                        approve.setWorkyear(position + "");
                    }

                });
                break;
            case R.id.approvethree_tg_sex:
                // 性别
                pickerDialog.showSingleChoiceDialog("选择性别", genderList, new DialogHelper.OnItemSelectListener() {

                    @Override
                    public void onItemSelected(int position) {
                        tgSexText.setText(genderList.get(position));
                        // Stores position plus one, so "男" becomes "1" and "女" becomes "2".
                        approve.setGender((position + 1) +"");
                    }

                });
                break;
            case R.id.approvethree_vip_sex:
                // 性别
                pickerDialog.showSingleChoiceDialog("选择性别", genderList, new DialogHelper.OnItemSelectListener() {

                    @Override
                    public void onItemSelected(int position) {
                        vipSexText.setText(genderList.get(position));
                        // Same one-based gender code as the tg form.
                        approve.setGender((position + 1) + "");
                    }

                });
                break;
            case R.id.approvethree_vip_lopcation:
                // 地区选择
                showLocationPicker(vipLocationText);
                break;
            case R.id.approvethree_vip_age:
                // 从业年限
                pickerDialog.showSingleChoiceDialog("从业年限", workYearList, new DialogHelper.OnItemSelectListener() {

                    @Override
                    public void onItemSelected(int position) {
                        vipAgeText.setText(workYearList.get(position));
                        // Same index-as-code rule as the tg work-year picker.
                        approve.setWorkyear(position + "");
                    }

                });
                break;
            case R.id.approvethree_next:
                // 必要参数的判断
                if (TextUtils.isEmpty(approve.getCityid())) {
                    Toast.makeText(app, "请选择所在地", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(approve.getWorkyear())) {
                    Toast.makeText(app, "请选择从业年限", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(approve.getGender())) {
                    Toast.makeText(app, "请选择性别", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each value is written into Approve as soon as its check passes, so an early
                // return can leave the fields checked before it already updated.
                if (isTgType) {
                    if (TextUtils.isEmpty(tgRealNameEdit.getText().toString())) {
                        Toast.makeText(app, "请填写真实姓名", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        approve.setRealname(tgRealNameEdit.getText().toString());
                    }
                    // The organization is judged by its displayed text, not by an id in Approve.
                    if (isUnselected(tgOrganizationText)) {
                        Toast.makeText(app, "请选择机构", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Department is optional; when empty, whatever Approve already holds is kept.
                    if (!TextUtils.isEmpty(tgDepartmentEdit.getText())) {
                        approve.setDepartment(tgDepartmentEdit.getText().toString());
                    }
                    if (TextUtils.isEmpty(tgNumberEdit.getText().toString())) {
                        Toast.makeText(app, "请填写资格编号", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        approve.setProfessionalcode(tgNumberEdit.getText().toString());
                    }
                } else {
                    // For vip, real name and company are required; nickname, QQ, invite code and
                    // referrer details are optional and written only when not empty, so empty
                    // fields leave earlier Approve values untouched.
                    if (TextUtils.isEmpty(vipRealNameEdit.getText().toString())) {
                        Toast.makeText(app, "请填写真实姓名", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        approve.setRealname(vipRealNameEdit.getText().toString());
                    }
                    if (!TextUtils.isEmpty(vipNicknameEdit.getText().toString())) {
                        approve.setNickname(vipNicknameEdit.getText().toString());
                    }
                    if (TextUtils.isEmpty(vipCompanyEdit.getText().toString())) {
                        Toast.makeText(app, "请填写公司", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        approve.setWorkunit(vipCompanyEdit.getText().toString());
                    }
                    if (!TextUtils.isEmpty(vipQqEdit.getText().toString())) {
                        approve.setQq(vipQqEdit.getText().toString());
                    }
                    if (!TextUtils.isEmpty(vipCodeEdit.getText().toString())) {
                        approve.setInvited_code(vipCodeEdit.getText().toString());
                    }
                    if (!TextUtils.isEmpty(vipReferNameEdit.getText().toString())) {
                        approve.setInviter_name(vipReferNameEdit.getText().toString());
                    }
                    if (!TextUtils.isEmpty(vipReferTelEdit.getText().toString())) {
                        approve.setInviter_phonenumber(vipReferTelEdit.getText().toString());
                    }
                }
                // 跳转
                Intent intent_next = new Intent(this, ApproveFourActivity.class);
                // Forwards hasData under the same "hasData" key the next step reads.
                intent_next.putExtra("hasData", hasData);
                startActivity(intent_next);
                break;
            case R.id.back:
                // Uses the name field of whichever layout is bound, since the other group's views
                // are null.
                if (isTgType) {
                    KeyboardUtils.hideKeyboard(tgRealNameEdit, context);
                } else {
                    KeyboardUtils.hideKeyboard(vipRealNameEdit, context);
                }
                finish();
                break;
            default:
                break;
        }
    }

    // 从服务器请求证券机构列表
    private void loadOrganizations() {
        // The signature is computed over the params with only the "action" key listed; "source"
        // and "encrypt" are added afterwards, so they are not part of it.
        Map<String, String> params = new HashMap<>();
        params.put("action", "GetIaSecuritiesCompanies");
        String secret = "YOUR_SIGN_SECRET";
        String sign = RequestSigner.signWithSecret(params, new String[]{"action"}, secret);
        params.put("source", "jigou_android");
        params.put("encrypt", sign);
        ApiService.getInstance().fetchOrganization(params).enqueue(new retrofit2.Callback<Organization>() {

            @Override
            public void onResponse(Call<Organization> call, Response<Organization> response) {
                Organization data = response.body();
                // An errNo of -1 is the success case here; anything else goes to the error
                // branches.
                if (data != null && -1 == (data.getErrNo())) {
                    organizations.addAll(data.getResult());
                    organizations = data.getResult();
                    // Matches the profile's saved organization id against each entry; a match
                    // shows its title and stores the id as text in Approve.
                    for (int i = 0; i < organizations.size(); i++) {
                        // This method is only called from onContextReady once profile is known to be
                        // non-null, and this comparison depends on that.
                        if(organizations.get(i).getId()== profile.getSecuritiescompany_id()){
                            tgOrganizationText.setText(organizations.get(i).getTitle());
                            approve.setSecuritiescompany_id(profile.getSecuritiescompany_id() + "");
                        }
                    }

                } else if (data != null && !TextUtils.isEmpty(data.getErrMsg())) {
                    Toast.makeText(context, data.getErrMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Organization> call, Throwable t) {
                // 网络错误
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ORGANIZATION:
                // A cancelled pick leaves the previous organization text and id in place.
                if (resultCode == Activity.RESULT_OK) {
                    // OrganizationActivity returns the chosen entry as a serializable extra under
                    // "organization".
                    selectedOrganization = (Organization.ResultBean) data.getSerializableExtra("organization");
                    tgOrganizationText.setText(selectedOrganization.getTitle());
                    approve.setSecuritiescompany_id(selectedOrganization.getId() + "");
                }
                break;
            default:
                break;
        }
    }

    // 依次选择省份、城市、地区
    private void showLocationPicker(final TextView target) {
        // Three list dialogs are chained: choosing a province opens its cities, choosing a city
        // opens its areas. Approve is updated only at the last step, so closing midway leaves it
        // unchanged; the partly built path is discarded on the next open.
        selectedPath = new StringBuilder();
        try {
            // Province names in array order, so a dialog position indexes cities directly.
            final String[] provinceArray = new String[cities.length];
            for (int i = 0; i < cities.length; i++) {
                provinceArray[i] = cities[i].getName();
            }
            pickerDialog.showListDialog("选择省份", provinceArray, new DialogHelper.OnItemSelectListener() {

                @Override
                public void onItemSelected(int position) {
                    final City city = cities[position];
                    selectedCityId = city.getCityID();
                    selectedPath.append(city.getName()).append(" ");

                    String[] cityArray = new String[city.getCities().size()];
                    for (int i = 0; i < city.getCities().size(); i++) {
                        cityArray[i] = city.getCities().get(i).getName();
                    }

                    pickerDialog.showListDialog("选择城市", cityArray, new DialogHelper.OnItemSelectListener() {

                        @Override
                        public void onItemSelected(int position) {
                            final City.CitiesBean citiesBean = city.getCities().get(position);
                            selectedPath.append(citiesBean.getName()).append(" ");

                            // A city with no areas gives an empty third list.
                            String[] areaArray = new String[citiesBean.getArea().size()];
                            for (int i = 0; i < areaArray.length; i++) {
                                areaArray[i] = citiesBean.getArea().get(i).getName();
                            }

                            pickerDialog.showListDialog("选择地区", areaArray, new DialogHelper.OnItemSelectListener() {

                                @Override
                                public void onItemSelected(int position) {
                                    Area area = citiesBean.getArea().get(position);
                                    selectedPath.append(area.getName());
                                    // For province "A", city "B" and area "C" the text becomes "A
                                    // B C".
                                    target.setText(selectedPath.toString());
                                    // The stored id is the city's aid, not the area's; it is the
                                    // same id that prefill searches for.
                                    approve.setCityid(citiesBean.getAid());
                                }

                            });
                        }

                    });
                }

            });
        } catch (Exception e) {
            // 地区数据异常时不弹出选择框
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list is assigned only in initData, so it is null here only if that never ran.
        if (activityStack != null) {
            // This removes this screen's entry, wherever it stands in the list.
            activityStack.remove(this);
        }
    }

}
