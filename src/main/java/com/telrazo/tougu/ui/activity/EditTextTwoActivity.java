/*
 * Collects a post's title and body from the launching intent, lets the user pick a cover image and
 * a list of stocks, and publishes it as an image-and-text post. On Done with no cover,
 * publishArticle runs at once with an empty cover. With a cover, an upload token is requested
 * first, uploadCover sends the picture and passes its object key to publishArticle. Picked stocks
 * come back from StockSearchActivity, and fetchStockQuotes writes prices into those same list
 * objects that the adapter shows and buildStocksJson later sends. doneView stays disabled while
 * requests run, and the failure branches dismiss the shared progress dialog and enable it again.
 */
package com.telrazo.tougu.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.telrazo.tougu.App;
import com.telrazo.tougu.R;
import com.telrazo.tougu.api.ApiService;
import com.telrazo.tougu.bean.OSSBean;
import com.telrazo.tougu.bean.OSSModel;
import com.telrazo.tougu.bean.Publish;
import com.telrazo.tougu.bean.Spirit;
import com.telrazo.tougu.bean.market.StockSnap;
import com.telrazo.tougu.interfaces.ProgressCallback;
import com.telrazo.tougu.ui.BaseActivity;
import com.telrazo.tougu.ui.adapter.StockAddedAdapter;
import com.telrazo.tougu.utils.DialogHelper;
import com.telrazo.tougu.utils.QuoteApiClient;
import com.telrazo.tougu.utils.RequestSigner;
import com.telrazo.tougu.utils.OssUploader;
import com.telrazo.tougu.utils.PrefsUtils;
import com.telrazo.tougu.widget.PhotoDialogFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 图文发布
 */
public class EditTextTwoActivity extends BaseActivity {

    /**
     * 封面
     */
    private ImageView coverImage;
    /**
     * 拍照
     */
    private PhotoDialogFragment photoDialog;
    /**
     * The app-wide activity list. This screen adds itself in onContextReady, and onDestroy removes
     * this screen's own entry, wherever it stands.
     */
    private List<Activity> activityStack;

    /**
     * Post title and body, read from the launching extras in initData and sent unchanged by
     * publishArticle.
     */
    private String title;
    private String content;
    private TextView addStockView;
    private RecyclerView stockRecyclerView;
    private CheckBox chargeCheckBox;
    /**
     * The one list the adapter, the quote update and buildStocksJson all read; onActivityResult
     * replaces it with the list the search screen returns and points the adapter at the new list.
     */
    private List<Spirit.ListBean> stockList = new ArrayList<>();
    public static final String TITLE_KEY = "title";
    public static final String CONTENT_KEY = "content";
    /**
     * Request code for StockSearchActivity; onActivityResult only acts on this code.
     */
    public static final int STOCK_REQUEST_CODE = 0;
    /**
     * A single field shared by the publish flow and the quote flow, so each new show replaces the
     * reference the older callbacks will dismiss.
     */
    private ProgressDialog progressDialog;
    private StockAddedAdapter stockAdapter;
    /**
     * Kept as a field so the network callbacks can enable it again after a failed publish.
     */
    private View doneView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_text_two;
    }

    @Override
    public void initData(Bundle extras) {
        // 接收传递过的内容
        title = extras.getString(TITLE_KEY);
        content = extras.getString(CONTENT_KEY);
    }

    @Override
    protected void initView() {
        View topParentView = findViewById(R.id.edittexttwo_top);
        ((TextView) topParentView.findViewById(R.id.title)).setText("图文发布");
        View backView = topParentView.findViewById(R.id.back);
        coverImage = findViewById(R.id.edittexttwo_cover);
        View editView = findViewById(R.id.edittexttwo_edit);
        doneView = findViewById(R.id.edittexttwo_done);
        chargeCheckBox = findViewById(R.id.edittexttwo_checkbox);
        View chargeParentView = findViewById(R.id.edittexttwo_charge);
        // The charge row is only made visible when the stored "chargestatus" is 100; otherwise it
        // keeps the visibility set in the layout and the box stays at its default.
        if (PrefsUtils.getInt("chargestatus") == 100) {
            chargeParentView.setVisibility(View.VISIBLE);
            // 默认不勾选
            chargeCheckBox.setChecked(false);
        }
        backView.setOnClickListener(this);
        editView.setOnClickListener(this);
        doneView.setOnClickListener(this);
        // 添加股票的父布局
        View stockParentView = findViewById(R.id.edittexttwo_stockchoose);
        // 添加股票
        addStockView = stockParentView.findViewById(R.id.stockchoose_textview_add);
        addStockView.setOnClickListener(this);
        stockRecyclerView = stockParentView.findViewById(R.id.stockchoose_rv);
        stockRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        stockRecyclerView.setNestedScrollingEnabled(false);
        // The adapter is given the same list object as this screen, so later changes to the beans'
        // prices show after setStockList is called again.
        stockAdapter = new StockAddedAdapter(0);
        stockAdapter.setStockList(stockList);
        stockAdapter.setListener(stockRemoveListener);
        stockRecyclerView.setAdapter(stockAdapter);
    }

    @Override
    protected void onContextReady(Context context) {
        // The crop size 1600×900 keeps the 16:9 ratio given by the last two arguments.
        setCropParams(1600, 900, 16, 9);
        // Registers this screen in the app-wide list so finishAllActivities after a successful
        // publish closes it too.
        activityStack = ((App) getApplication()).getActivities();
        activityStack.add(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.edittexttwo_done:// 完成
                // Disabled before any request starts so a second tap cannot send a second publish
                // while one is running.
                doneView.setEnabled(false);
                progressDialog = DialogHelper.showProgressDialog(context, "观点发布中...");
                if (TextUtils.isEmpty(picturePath)) {// 未选择图片
                    publishArticle("");
                } else {// 选择图片，先拿到上传参数
                    Map<String, String> params = new HashMap<>();
                    params.put("action", "IaGetAppOssToken");
                    params.put("userid", PrefsUtils.getString("uid"));
                    params.put("optime", String.valueOf(System.currentTimeMillis()));
                    // The signature covers only action, userid and optime, in that order; source
                    // and token are added after it and so are not signed.
                    params.put("encrypt", RequestSigner.signWithSecret(params, new String[]
                            {
                                    "action", "userid", "optime"
                            }, "YOUR_OSS_SIGN_KEY"));
                    params.put("source", "jigou_android");
                    params.put("token", PrefsUtils.getString("access_token"));
                    Call<OSSBean> tokenCall = ApiService.getInstance().fetchOssBean(params);
                    tokenCall.enqueue(new Callback<OSSBean>() {
                        @Override
                        public void onResponse(Call<OSSBean> call, Response<OSSBean> response) {
                            // Callbacks can arrive after the screen is gone; returning early
                            // avoids touching its views and dialog.
                            if (isDestroyed()) {
                                return;
                            }
                            if (response.isSuccessful()) {
                                OSSBean body = response.body();
                                // In this API an errNo of -1 means success, so only that value
                                // goes on to the upload.
                                if (null != body && -1 == body.getErrNo()) {// 成功
                                    uploadCover(body.getResult());
                                } else if (null != body && !TextUtils.isEmpty(body.getErrMsg())) {// 失败
                                    progressDialog.dismiss();
                                    Toast.makeText(context, body.getErrMsg(), Toast.LENGTH_SHORT).show();
                                    doneView.setEnabled(true);
                                } else {
                                    progressDialog.dismiss();
                                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                    doneView.setEnabled(true);
                                }
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                doneView.setEnabled(true);
                            }
                        }

                        @Override
                        public void onFailure(Call<OSSBean> call, Throwable t) {
                            if (isDestroyed()) {
                                return;
                            }
                            progressDialog.dismiss();
                            Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                            doneView.setEnabled(true);
                        }
                    });
                }
                break;
            case R.id.edittexttwo_edit:// 封面
                // Created on first tap and then reused, so the listener is attached only once.
                if (null == photoDialog) {
                    photoDialog = new PhotoDialogFragment();
                    photoDialog.setListener(photoSelectListener);
                }
                photoDialog.show(getSupportFragmentManager(), "photo");
                break;
            case R.id.back:// 返回
                finish();
                break;
            case R.id.stockchoose_textview_add:
                Intent intent = new Intent(context, StockSearchActivity.class);
                // Sends the current selection to the search screen as a Serializable extra under
                // the key "StockSearchActivity".
                intent.putExtra("StockSearchActivity", (Serializable) stockList);
                startActivityForResult(intent, STOCK_REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    /**
     * 监听返回值
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling leaves the current selection untouched.
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling leaves the current selection untouched.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case STOCK_REQUEST_CODE:
                if (resultCode == RESULT_OK) {// 添加股票
                    try {
                        // Unchecked cast of the returned extra; a null intent or a missing extra
                        // makes the code below throw, which is caught and only logged.
                        stockList = (List<Spirit.ListBean>) data.getSerializableExtra("stockResult");
                        stockAdapter.setStockList(stockList);
                        // 记录所有股票码
                        StringBuilder sb = new StringBuilder();
                        // Joins the codes with commas: codes 600000 and 000001 build
                        // "600000,000001,", and the last comma is then removed to give
                        // "600000,000001".
                        for (int i = 0; i < stockList.size(); i++) {
                            sb.append(stockList.get(i).getSecucode()).append(",");
                        }
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        String codes = sb.toString();
                        // An empty result list skips the quote request; the adapter still shows
                        // the empty list.
                        if (TextUtils.isEmpty(codes)) {
                            return;
                        }
                        fetchStockQuotes(codes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 拿到股票代码，实时请求股票行情
     * 这儿不处理失败状态
     *
     * @param codes
     */
    private void fetchStockQuotes(String codes) {
        // The progress dialog is shown here and is dismissed in both callbacks; a failed request
        // or a non-zero error leaves the prices as they were, with no message.
        progressDialog = DialogHelper.showProgressDialog(context, "请求股价...");
        Map<String, String> params = new HashMap<>();
        params.put("action", "getNewQuoteSnap");
        params.put("secucode", codes);
        // Signs only action and secucode; source is added after signing.
        params.put("encrypt", RequestSigner.signWithSecret(params, new String[]
                        {
                                "action", "secucode"
                        },
                "YOUR_QUOTE_SIGN_KEY"));
        params.put("source", "tg_android");
        Call<StockSnap> stockSnapCall = QuoteApiClient.getInstance().getApi().fetchStockSnap(params);
        stockSnapCall.enqueue(new Callback<StockSnap>() {
            @Override
            public void onResponse(Call<StockSnap> call, Response<StockSnap> response) {
                if (isActivityDestroyed()) {
                    return;
                }
                progressDialog.dismiss();
                StockSnap stockSnap = response.body();
                if (response.isSuccessful() && null != stockSnap) {
                    // This quote service reports success as error 0, unlike the publish API's
                    // errNo of -1.
                    if (stockSnap.getError() == 0) {// 成功
                        // 更新股价
                        try {
                            List<StockSnap.SecuBean> secu = stockSnap.getSecu();
                            // Compares every picked stock with every returned quote by code; a
                            // stock with no matching quote keeps its old close and change values.
                            for (int i = 0; i < stockList.size(); i++) {
                                for (int j = 0; j < secu.size(); j++) {
                                    Spirit.ListBean bean = stockList.get(i);
                                    StockSnap.SecuBean secuBean = secu.get(j);
                                    if (bean.getStockCode().equals(secuBean.getCode())) {
                                        bean.setClose(secuBean.getClose());
                                        bean.setUpDownPer(secuBean.getUpDownPer());
                                    }
                                }
                            }
                            // Re-sets the same list so the adapter shows the new prices.
                            stockAdapter.setStockList(stockList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<StockSnap> call, Throwable t) {
                if (isActivityDestroyed()) {
                    return;
                }
                progressDialog.dismiss();
            }
        });
    }

    /**
     * 将所选股票列表转成 JSON 字符串，无股票时返回空串
     *
     * @return
     */
    private String buildStocksJson() {
        String s;
        // With no stocks the field is sent as an empty string, not as "[]".
        if (stockList.size() == 0) {
            s = "";
        } else {
            try {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < stockList.size(); i++) {
                    Spirit.ListBean bean = stockList.get(i);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("secucode", bean.getSecucode());
                    jsonObject.put("secuname", bean.getStockName());
                    jsonObject.put("price", bean.getClose());
                    // A missing creation time is sent as an empty string rather than left out.
                    jsonObject.put("creationtime", TextUtils.isEmpty(bean.getCreateTime()) ? "" : bean.getCreateTime());
                    jsonArray.put(jsonObject);
                }
                s = jsonArray.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                s = "";
            }
        }
        return s;
    }

    /**
     * 上传观点
     *
     * @param cover
     */
    private void publishArticle(String cover) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "PublishArticles");
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("title", title);
        params.put("description", content);
        // Image posts send an empty media URL and a job id of "-1".
        params.put("mediaurl", "");
        params.put("jobid", "-1");
        params.put("cover", cover);
        // The checkbox marks a paid post, so a checked box sends isfree "false" and an unchecked
        // one sends "true".
        params.put("isfree", chargeCheckBox.isChecked() ? "false" : "true");
        params.put("stocks", buildStocksJson());
        // The signature covers the nine fields listed, in that order; token and source are added
        // after it.
        params.put("encrypt", RequestSigner.signWithSecret(params, new String[]
                {
                        "action",
                        "userid",
                        "title",
                        "description",
                        "mediaurl",
                        "jobid",
                        "cover",
                        "isfree",
                        "stocks",
                }, "YOUR_OSS_SIGN_KEY"));
        params.put("token", PrefsUtils.getString("access_token"));
        params.put("source", "jigou_android");
        Call<Publish> articlesCall = ApiService.getInstance().fetchPublish(params);
        articlesCall.enqueue(new Callback<Publish>() {
            @Override
            public void onResponse(Call<Publish> call, Response<Publish> response) {
                if (isDestroyed()) {
                    return;
                }
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    Publish body = response.body();
                    // On success the "ykt.addArtical" broadcast is sent first, and then every
                    // activity in the app list is finished.
                    if (null != body && -1 == body.getErrNo()) {// 成功
                        Toast.makeText(EditTextTwoActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                        // 回到首页并刷新
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("ykt.addArtical");
                        sendBroadcast(broadcastIntent);
                        ((App) getApplication()).finishAllActivities();
                    } else if (null != body && !TextUtils.isEmpty(body.getErrMsg())) {// 失败
                        Toast.makeText(EditTextTwoActivity.this, body.getErrMsg(), Toast.LENGTH_SHORT).show();
                        doneView.setEnabled(true);
                    } else {
                        Toast.makeText(EditTextTwoActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        doneView.setEnabled(true);
                    }
                } else {
                    Toast.makeText(EditTextTwoActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    doneView.setEnabled(true);
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<Publish> call, Throwable t) {
                if (isActivityDestroyed()) {
                    return;
                }
                progressDialog.dismiss();
                doneView.setEnabled(true);
                Toast.makeText(EditTextTwoActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 上传封面
     *
     * @param model
     */
    private void uploadCover(OSSModel model) {
        // The uploader is built from the token result that the IaGetAppOssToken request returned.
        OssUploader uploader = OssUploader.getInstance(context, model);
        uploader.uploadFile(picturePath, 0, new ProgressCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

            }

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Stops here if the screen has gone, so no publish is sent for a closed screen.
                if (isDestroyed()) {
                    return;
                }
                // The cover is sent as the object key with a leading slash, for example key
                // "img/a.jpg" gives "/img/a.jpg".
                String key = "/" + request.getObjectKey();
                publishArticle(key);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // The upload SDK calls back on its own thread; the toast and views need the main one.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) {
                            return;
                        }
                        Toast.makeText(context, "发布封面图失败", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        doneView.setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * 拍照监听
     */
    PhotoDialogFragment.OnPhotoItemClickListener photoSelectListener = new PhotoDialogFragment.OnPhotoItemClickListener() {
        @Override
        public void onItemClick(DialogInterface dialog, int which) {
            // Item 0 starts the camera after the permission check; any other item opens the
            // gallery.
            if (which == 0) {
                checkCameraPermission();
            } else {
                openGallery();
            }
        }
    };

    /**
     * 剪切完成回调
     */
    @Override
    public void onCropped() {
        Uri uri = Uri.parse("file://" + picturePath);
        coverImage.setImageURI(uri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before onContextReady has run.
        if (null != activityStack) {
            activityStack.remove(this);
        }
    }

    StockAddedAdapter.OnStockAddedActionListener stockRemoveListener = new StockAddedAdapter.OnStockAddedActionListener() {
        @Override
        public void onItemClick(int position) {

        }
    };
}
