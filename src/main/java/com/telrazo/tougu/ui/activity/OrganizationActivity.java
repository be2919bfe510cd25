/*
 * Fetches a list of organizations and shows it in a sectioned list with a side index bar, from
 * which the user picks one to return to the caller. initView builds the list, its section-header
 * decoration and the index bar around the single organizations list. onContextReady starts the
 * load only when the network is connected, and the callback appends the results and passes that
 * same list to the adapter, index bar and decoration. Tapping an item puts its bean in the result
 * Intent with RESULT_OK and finishes.
 */
package com.telrazo.tougu.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telrazo.tougu.R;
import com.telrazo.tougu.api.ApiService;
import com.telrazo.tougu.bean.Organization;
import com.telrazo.tougu.ui.BaseActivity;
import com.telrazo.tougu.ui.adapter.CityAdapter;
import com.telrazo.tougu.utils.NetworkUtils;
import com.telrazo.tougu.utils.RequestSigner;
import com.telrazo.tougu.widget.sortrv.IndexBar.widget.IndexBar;
import com.telrazo.tougu.widget.sortrv.suspension.SuspensionDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 机构列表
 */
public class OrganizationActivity extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * Shared with the index bar through setLayoutManager in initView.
     */
    private LinearLayoutManager layoutManager;
    private CityAdapter cityAdapter;
    /**
     * The one list behind the adapter, the index bar and the section decoration; items are looked
     * up by position on tap.
     */
    private List<Organization.ResultBean> organizations = new ArrayList<>();
    private IndexBar indexBar;
    private TextView sideBarHint;
    private SuspensionDecoration suspensionDecoration;

    @Override
    public int getLayoutId() {
        return R.layout.activity_organization;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        View topLayout = findViewById(R.id.organization_top);
        TextView titleText = topLayout.findViewById(R.id.title);
        titleText.setText("身份认证");
        View backView = topLayout.findViewById(R.id.back);
        backView.setOnClickListener(this);

        recyclerView = findViewById(R.id.rv);
        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
        cityAdapter = new CityAdapter(this, organizations);
        recyclerView.setAdapter(cityAdapter);
        // The decoration draws section headers from the same organizations list the adapter shows.
        suspensionDecoration = new SuspensionDecoration(context, organizations);
        recyclerView.addItemDecoration(suspensionDecoration);

        cityAdapter.setItemClickListener(itemClickListener);

        sideBarHint = findViewById(R.id.tvSideBarHint);
        indexBar = findViewById(R.id.indexBar);
        // The hint TextView is handed to the index bar through setPressedShowTextView, and the bar
        // also receives this list's layout manager.
        indexBar.setPressedShowTextView(sideBarHint)
                .setNeedRealIndex(true)
                .setLayoutManager(layoutManager);
        suspensionDecoration.setColorTitleBg(Color.parseColor("#f5f5f5"));

    }

    @Override
    protected void onContextReady(Context context) {
        // Without a connection nothing is requested and no message is shown, so the list stays
        // empty.
        if (NetworkUtils.isNetworkConnected(context)) {
            loadOrganizations();
        }
    }

    CityAdapter.OnItemClickListener itemClickListener = new CityAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // The adapter position indexes organizations directly. putExtra accepts the bean, so
            // ResultBean must be Serializable or Parcelable; the caller reads it under
            // "organization".
            Organization.ResultBean bean = organizations.get(position);
            Intent intent = new Intent();
            intent.putExtra("organization", bean);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private void loadOrganizations() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "GetIaSecuritiesCompanies");
        // The signature is computed while only action is in the map; source and encrypt come
        // after. This request carries no userid or token.
        String encrypt = RequestSigner.signWithSecret(params, new String[]{"action"}, "YOUR_SIGN_SECRET");
        params.put("source", "jigou_android");
        params.put("encrypt", encrypt);
        ApiService.getInstance().fetchOrganization(params).enqueue(new Callback<Organization>() {
            @Override
            public void onResponse(Call<Organization> call, Response<Organization> response) {
                // isDestroyed() exists only from API 17 (JELLY_BEAN_MR1). On older devices the
                // check is skipped and the callback always goes on to touch views.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                    return;
                }
                Organization organization = response.body();
                if (organization != null && -1 == organization.getErrNo()) {
                    // errNo -1 is the success case. The results are added to the shared list, and
                    // that same list is then passed to the adapter, index bar and decoration so
                    // all three stay in step.
                    organizations.addAll(organization.getResult());
                    cityAdapter.setItems(organizations);
                    cityAdapter.notifyDataSetChanged();
                    indexBar.setSourceDatas(organizations).invalidate();
                    suspensionDecoration.setDatas(organizations);
                } else if (organization != null && !TextUtils.isEmpty(organization.getErrMsg())) {
                    // Failures surface only as a Toast: the server's errMsg when it has one,
                    // otherwise the generic server error string.
                    Toast.makeText(context, organization.getErrMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Organization> call, Throwable t) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                    return;
                }
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
