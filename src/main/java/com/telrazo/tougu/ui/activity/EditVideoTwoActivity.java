/*
 * Second step of publishing a recorded video: the user gives a title, an optional cover image, an
 * optional charge flag and a list of linked stocks, then presses done. Done runs a chain of
 * asynchronous calls: a signed request for upload credentials, an optional cover upload, the video
 * upload, and a signed publish request that carries both uploaded paths. The done button stays
 * disabled during the chain and is re-enabled on every failure branch, so a retry starts again
 * from a new credentials request. Upload progress goes from the upload SDK's callbacks through
 * uploadHandler to a progress dialog. A successful publish deletes the local recording and asks
 * the application to finish every activity in its shared list.
 */
package com.telrazo.tougu.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.cjt2325.cameralibrary.util.FileUtil;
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
import com.telrazo.tougu.utils.AppConstants;
import com.telrazo.tougu.utils.DialogHelper;
import com.telrazo.tougu.utils.QuoteApiClient;
import com.telrazo.tougu.utils.KeyboardUtils;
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

public class EditVideoTwoActivity extends BaseActivity {
    public static final String ACTIVITY_NAME = "EditVideoTwoActivity";

    /**
     * The what codes for uploadHandler messages: show the upload dialog, report progress, close it
     * after success, or close it after failure and re-enable done.
     */
    public static final int MSG_SHOW_DIALOG = 0;
    public static final int MSG_UPLOAD_DONE = 2;
    public static final int MSG_UPLOAD_FAILED = 3;
    public static final int MSG_UPDATE_PROGRESS = 1;

    /**
     * Request code matched in onActivityResult to tell the stock search result apart from other
     * results this activity receives.
     */
    public static final int REQUEST_STOCK_SEARCH = 0;

    /**
     * Shared application-wide list. This activity adds itself in onContextReady and removes itself
     * in onDestroy, so the list holds it only while it exists.
     */
    private List<Activity> activityStack;
    private ProgressDialog uploadDialog;
    private ImageView coverImage;
    private EditText titleEdit;
    private CheckBox chargeCheckBox;
    private View doneButton;
    private ProgressDialog requestDialog;
    private PhotoDialogFragment photoDialog;
    /**
     * Local path of the recorded video, read from the launch bundle. The video upload reads this
     * file, and it is deleted only after the publish succeeds.
     */
    private String videoPath;
    /**
     * Trimmed title captured when done is pressed. publishArticle reads this copy, not the live
     * EditText, so edits made during the upload do not reach the request.
     */
    private String titleText;
    private DialogHelper confirmDialog;

    private TextView addStockButton;
    private RecyclerView stockRecyclerView;
    private StockAddedAdapter stockAdapter;
    /**
     * Stocks linked to the video. onActivityResult replaces it with the list returned by the
     * search screen, querySnapshot fills in prices, and buildStocksJson serialises it for the
     * publish request.
     */
    private List<Spirit.ListBean> selectedStocks = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_video_two;
    }

    @Override
    public void initData(Bundle bundle) {
        // The launching intent must put the video path under the key ACTIVITY_NAME; without it
        // videoPath is null and the video upload has no file.
        videoPath = bundle.getString(ACTIVITY_NAME);
    }

    @Override
    protected void initView() {
        View topBar = findViewById(R.id.editvideotwo_top);
        ((TextView) topBar.findViewById(R.id.title)).setText("视频发布");
        View backButton = topBar.findViewById(R.id.back);

        coverImage = findViewById(R.id.editvideotwo_cover);
        View editButton = findViewById(R.id.editvideotwo_edit);
        doneButton = findViewById(R.id.editvideotwo_done);
        titleEdit = findViewById(R.id.editvideotwo_title);
        chargeCheckBox = findViewById(R.id.editvideotwo_checkbox);
        View chargeLayout = findViewById(R.id.editvideotwo_charge);

        // The charge option appears only when the stored chargestatus equals 100; otherwise the
        // layout keeps its own visibility. Unchecked means the publish sends isfree as "true".
        if (PrefsUtils.getInt("chargestatus") == 100) {
            chargeLayout.setVisibility(View.VISIBLE);
            chargeCheckBox.setChecked(false);
        }

        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        // The upload dialog uses a horizontal bar and cannot be cancelled, so the user cannot
        // dismiss it mid-upload; only uploadHandler's done and failed messages close it.
        uploadDialog = new ProgressDialog(this);
        uploadDialog.setMessage("上传视频中...");
        uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        uploadDialog.setIndeterminate(false);
        uploadDialog.setProgress(100);
        // A null number format hides the "current/max" text, so only the bar and percent show. The
        // default maximum is 100, which the percent values from uploadHandler match directly.
        uploadDialog.setProgressNumberFormat(null);
        uploadDialog.setCancelable(false);

        confirmDialog = new DialogHelper(context);

        View stockChooseLayout = findViewById(R.id.editvideotwo_stockchoose);
        addStockButton = stockChooseLayout.findViewById(R.id.stockchoose_textview_add);
        addStockButton.setOnClickListener(this);
        stockRecyclerView = stockChooseLayout.findViewById(R.id.stockchoose_rv);

        stockRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        stockRecyclerView.setNestedScrollingEnabled(false);
        // The adapter gets the same list object as selectedStocks; after onActivityResult replaces
        // that object, setStockList must be called again, as the code does.
        stockAdapter = new StockAddedAdapter(0);

        stockAdapter.setStockList(selectedStocks);
        stockAdapter.setListener(stockListener);
        stockRecyclerView.setAdapter(stockAdapter);
    }

    @Override
    protected void onContextReady(Context context) {
        // 1600 by 900 matches the 16:9 ratio passed with it, so cropped covers come out in
        // landscape video proportion.
        setCropParams(1600, 900, 16, 9);
        activityStack = ((App) getApplication()).getActivities();
        activityStack.add(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Both the top-bar back button and the system back key ask for confirmation first;
                // this path also hides the keyboard before finishing.
                confirmDialog.showConfirmDialog("是否重新录制？", new DialogHelper.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        KeyboardUtils.hideKeyboard(titleEdit, context);
                        EditVideoTwoActivity.this.finish();
                    }
                });
                break;
            case R.id.editvideotwo_edit:
                // The photo dialog is created once and reused, so its listener is attached only on
                // first creation.
                if (photoDialog == null) {
                    photoDialog = new PhotoDialogFragment();
                    photoDialog.setListener(photoListener);
                }
                photoDialog.show(getSupportFragmentManager(), "photo");
                break;
            case R.id.editvideotwo_done:
                // A title made only of spaces trims to empty and is rejected with a toast; no
                // request is sent and done stays enabled.
                titleText = titleEdit.getText().toString().trim();
                KeyboardUtils.hideKeyboard(titleEdit, context);
                if (TextUtils.isEmpty(titleText)) {
                    Toast.makeText(context, "请填写标题", Toast.LENGTH_SHORT).show();
                } else {
                    requestOssToken();
                    // Done is disabled right after the credentials request starts, so a second tap
                    // cannot start a parallel chain of uploads.
                    doneButton.setEnabled(false);
                }
                break;
            case R.id.stockchoose_textview_add:
                Intent intent = new Intent(context, StockSearchActivity.class);
                // The current selection is passed to the search screen so it can show what is
                // already chosen; the screen returns the full updated list under "stockResult".
                intent.putExtra("StockSearchActivity", (Serializable) selectedStocks);
                startActivityForResult(intent, REQUEST_STOCK_SEARCH);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search leaves selectedStocks and the adapter as they were.
        if (resultCode == RESULT_CANCELED)
            return;

        if (requestCode == REQUEST_STOCK_SEARCH) {
            if (resultCode == RESULT_OK) {
                try {
                    // The returned list replaces the old one outright rather than being merged
                    // into it.
                    selectedStocks = (List<Spirit.ListBean>) data.getSerializableExtra("stockResult");
                    stockAdapter.setStockList(selectedStocks);
                    // Joins the security codes with commas for one snapshot query, e.g. two stocks
                    // with codes A and B give "A,B" once the trailing comma is removed.
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < selectedStocks.size() ; i++) {
                        sb.append(selectedStocks.get(i).getSecucode()).append(",");
                    }
                    if (sb.length() >0) {
                        sb.deleteCharAt(sb.length()-1);
                    }

                    // An empty selection sends no price request; the adapter already shows the
                    // empty list.
                    if (TextUtils.isEmpty(sb.toString())){
                        return;
                    }

                    querySnapshot(sb.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the latest quotes for the comma-joined codes and writes close price and change
     * percent into the matching entries of selectedStocks. The price is later sent as each stock's
     * price field in the publish request.
     */
    private void querySnapshot(String secucode) {
        requestDialog = DialogHelper.showProgressDialog(context,"请求股价...");
        Map<String, String> params = new HashMap<>();
        params.put("action", "getNewQuoteSnap");
        params.put("secucode", secucode);

        // The signature covers only action and secucode; source is added after signing, so it is
        // not part of the signed keys.
        params.put("encrypt", RequestSigner.signWithSecret(params, new String[]{"action", "secucode"}, "YOUR_QUOTE_SIGN_SECRET"));
        params.put("source", "tg_android");

        QuoteApiClient.getInstance().getApi()
                .fetchStockSnap(params)
                .enqueue(new Callback<StockSnap>() {
                    @Override
                    public void onResponse(Call<StockSnap> call, Response<StockSnap> response) {
                        // The response may arrive after the activity is gone; returning early
                        // avoids touching its dialog and adapter.
                        if (isActivityDestroyed()) return;
                        requestDialog.dismiss();

                        StockSnap snap = response.body();
                        if (response.isSuccessful() && snap != null && snap.getError() == 0) {
                            try {
                                List<StockSnap.SecuBean> stocks = snap.getSecu();
                                // Each local stock is compared with each returned quote by code. A
                                // stock with no matching quote keeps its previous price, and a
                                // failed or error response leaves every price unchanged.
                                for (int i = 0; i < selectedStocks.size() ; i++) {
                                    for (int j = 0; j < stocks.size(); j++) {
                                        Spirit.ListBean local = selectedStocks.get(i);
                                        StockSnap.SecuBean server = stocks.get(j);
                                        if (local.getStockCode().equals(server.getCode())) {
                                            local.setClose(server.getClose());
                                            local.setUpDownPer(server.getUpDownPer());
                                        }
                                    }
                                }
                                stockAdapter.setStockList(selectedStocks);
                            } catch (Exception e ) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<StockSnap> call, Throwable t) {
                        if (isActivityDestroyed()) return;
                        requestDialog.dismiss();
                    }
                });
    }

    /**
     * Item clicks on a linked stock are received but cause no action.
     */
    StockAddedAdapter.OnStockAddedActionListener stockListener = new StockAddedAdapter.OnStockAddedActionListener() {
        @Override
        public void onItemClick(int pos) {

        }
    };

    PhotoDialogFragment.OnPhotoItemClickListener photoListener = new PhotoDialogFragment.OnPhotoItemClickListener() {
        @Override
        public void onItemClick(DialogInterface dialog, int position) {
            // Item 0 of the photo dialog goes through the camera permission check; every other
            // item opens the gallery. Either path ends in onCropped once a cover is cropped.
            if (position == 0) {
                checkCameraPermission();
            } else {
                openGallery();
            }
        }
    };

    /**
     * Builds the stocks field for the publish request. An empty selection gives "", otherwise a
     * JSON array with one object per stock holding secucode, secuname, price and creationtime.
     */
    private String buildStocksJson() {
        String singleStocksStr = "";
        if (selectedStocks.size() == 0) {
            singleStocksStr = "";
        } else {
            try {
                JSONArray jsonArr = new JSONArray();
                for (int i = 0; i < selectedStocks.size(); i++) {
                    Spirit.ListBean stockRealDataBean = selectedStocks.get(i);
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("secucode", stockRealDataBean.getSecucode());
                    jsonObj.put("secuname", stockRealDataBean.getStockName());
                    jsonObj.put("price", stockRealDataBean.getClose());
                    String createTime = stockRealDataBean.getCreateTime();
                    // A missing creation time is sent as an empty string so every object has the
                    // same keys.
                    if (TextUtils.isEmpty(createTime)) {
                        createTime = "";
                    }
                    jsonObj.put("creationtime", createTime);
                    jsonArr.put(jsonObj);
                }
                // If a JSONException is thrown first, this assignment is skipped and the method
                // returns "".
                singleStocksStr = jsonArr.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return singleStocksStr;
    }

    @Override
    public void onBackPressed() {
        confirmDialog.showConfirmDialog("是否重新录制？", new DialogHelper.OnConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }
        });
    }

    /**
     * First step of the publish chain: fetches upload credentials, then either uploads the cover
     * first or goes straight to the video upload with an empty cover path.
     */
    private void requestOssToken() {
        requestDialog = DialogHelper.showProgressDialog(context, "");
        Map<String, String> params = new HashMap<>();
        params.put("action", "IaGetAppOssToken");
        params.put("userid", PrefsUtils.getString("uid"));
        // The current time in milliseconds is sent as optime and included in the signature, so
        // each request's signature differs.
        params.put("optime", String.valueOf(System.currentTimeMillis()));

        // The signature covers action, userid and optime; source and token are added afterwards
        // and are not among the signed keys.
        params.put("encrypt", RequestSigner.signWithSecret(params, new String[]{"action", "userid",
                "optime"}, "YOUR_API_SIGN_SECRET"));
        params.put("source", "jigou_android");
        params.put("token", PrefsUtils.getString("access_token"));

        ApiService.getInstance().fetchOssBean(params).enqueue(new Callback<OSSBean>() {
            @Override
            public void onResponse(Call<OSSBean> call, Response<OSSBean> response) {
                if (isDestroyed()) return;

                if (response.isSuccessful()) {
                    OSSBean ossToken = response.body();
                    // An errNo of -1 is the only value that moves on to the uploads; any other
                    // result shows the server's message, or a generic error when it has none.
                    if (ossToken != null && -1 == ossToken.getErrNo()) {
                        // A non-empty picturePath means a cover was cropped. The loading dialog
                        // stays open through the cover upload and is closed by its callbacks.
                        if (!TextUtils.isEmpty(picturePath)) {
                            uploadCover(ossToken.getResult());
                        } else {
                            // Without a cover the loading dialog closes here because the video
                            // upload shows its own progress dialog.
                            requestDialog.dismiss();
                            uploadVideo(ossToken.getResult(), "");
                        }
                    } else if (ossToken != null && !TextUtils.isEmpty(ossToken.getErrMsg())) {
                        requestDialog.dismiss();
                        Toast.makeText(context, ossToken.getErrMsg(), Toast.LENGTH_SHORT).show();
                        doneButton.setEnabled(true);
                    } else {
                        requestDialog.dismiss();
                        Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        doneButton.setEnabled(true);
                    }
                } else {
                    requestDialog.dismiss();
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    doneButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<OSSBean> call, Throwable t) {
                if (isDestroyed()) return;
                requestDialog.dismiss();
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                doneButton.setEnabled(true);
            }
        });
    }

    @Override
    public void onCropped() {
        Uri uri = Uri.parse("file://" + picturePath);
        coverImage.setImageURI(uri);
    }

    /**
     * Uploads the cropped cover with the credentials just fetched. On success the object key, with
     * a leading slash, becomes the cover value for the video upload and the publish request.
     */
    private void uploadCover(final OSSModel ossModel) {
        OssUploader
                .getInstance(context, ossModel)
                .uploadFile(picturePath, 0, new ProgressCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
                    }

                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        if (isActivityDestroyed()) return;

                        // The cover path is "/" plus the object key, e.g. key "img/a.jpg" gives
                        // "/img/a.jpg".
                        String cover = "/" + request.getObjectKey();
                        requestDialog.dismiss();
                        uploadVideo(ossModel, cover);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        // The upload SDK calls back on its own thread; the toast and views need
                        // the main one.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isActivityDestroyed()) return;

                                requestDialog.dismiss();
                                Toast.makeText(context, "发布封面图失败", Toast.LENGTH_SHORT).show();
                                doneButton.setEnabled(true);
                            }
                        });
                    }
                });
    }

    /**
     * Uploads the recorded video and hands each progress step to uploadHandler. On success it
     * builds the playback URL and calls publishArticle; on failure it sends the failed message,
     * which re-enables done.
     */
    private void uploadVideo(final OSSModel ossModel, final String cover) {
        // The show message goes through the handler so the dialog opens on the handler's thread
        // whichever thread called this method.
        uploadHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
        OssUploader
                .getInstance(context, ossModel)
                .uploadFile(videoPath, 2, new ProgressCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
                        // Sizes travel in the message bundle so uploadHandler can turn them into a
                        // percent.
                        Message msg = Message.obtain();
                        msg.what = MSG_UPDATE_PROGRESS;
                        Bundle bundle = new Bundle();
                        bundle.putLong("currentSize", currentSize);
                        bundle.putLong("totalSize", totalSize);
                        msg.setData(bundle);
                        uploadHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        if (isDestroyed()) return;

                        // The URL is the CDN base joined directly to the object key, with no
                        // separator added, so the base value must end where the key begins.
                        String videoUrl = AppConstants.VOD_CDN_BASE_URL + request.getObjectKey();
                        // The dialog is closed as soon as the upload succeeds. The local recording
                        // is kept until the publish succeeds, so a retry can upload it again.
                        uploadHandler.sendEmptyMessage(MSG_UPLOAD_DONE);
                        publishArticle(videoUrl, cover);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        if (isDestroyed()) return;

                        // The handler enables done again on the main thread. After a failure,
                        // pressing done again restarts from a fresh token, including the cover
                        // upload.
                        uploadHandler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                    }
                });
    }

    /**
     * Last step: sends the title, video URL, cover path, charge flag and stock JSON as a signed
     * publish request. Success broadcasts a refresh, deletes the recording and closes the listed
     * activities; every failure re-enables done.
     */
    private void publishArticle(String video, String cover) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "PublishArticles");
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("title", titleText);
        params.put("description", "");
        params.put("mediaurl", video);
        // description is always empty and jobid is always "-1" here; both are still included in
        // the signature.
        params.put("jobid", "-1");
        params.put("cover", cover);
        // The flag is inverted: a checked charge box sends isfree "false", an unchecked or hidden
        // one sends "true".
        params.put("isfree", chargeCheckBox.isChecked() ? "false" : "true");
        params.put("stocks", buildStocksJson());

        // Every content field is signed in this fixed key order; token and source are added after
        // signing and are not among the signed keys.
        params.put("encrypt", RequestSigner.signWithSecret(params, new String[]{"action", "userid", "title",
                "description", "mediaurl", "jobid", "cover", "isfree", "stocks"}, "YOUR_API_SIGN_SECRET"));
        params.put("token", PrefsUtils.getString("access_token"));
        params.put("source", "jigou_android");

        ApiService.getInstance().fetchPublish(params).enqueue(new Callback<Publish>() {
            @Override
            public void onResponse(Call<Publish> call, Response<Publish> response) {
                if (isDestroyed()) return;

                if (response.isSuccessful()) {
                    Publish publish = response.body();
                    if (publish != null && -1 == publish.getErrNo()) {
                        Toast.makeText(EditVideoTwoActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        // Broadcasts the "ykt.addArtical" action so any receiver registered for it
                        // can react to the new publication.
                        intent.setAction("ykt.addArtical");
                        sendBroadcast(intent);
                        // The local recording is no longer needed once it is published.
                        FileUtil.deleteFile(videoPath);

                        ((App) getApplication()).finishAllActivities();
                    } else if (publish != null && !TextUtils.isEmpty(publish.getErrMsg())) {
                        // Errors with a server message show that message; all other failures fall
                        // through to the generic server error below.
                        doneButton.setEnabled(true);
                        Toast.makeText(context, publish.getErrMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        doneButton.setEnabled(true);
                        Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    doneButton.setEnabled(true);
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Publish> call, Throwable t) {
                if (isDestroyed()) return;

                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                doneButton.setEnabled(true);
            }
        });
    }

    // Drives the video upload progress dialog from the OSS callbacks
    private Handler uploadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The handler is built with no Looper argument, so it runs on the thread that created
            // the activity, the main thread; messages from upload callbacks are handled there.
            switch (msg.what) {
                case MSG_SHOW_DIALOG:
                    uploadDialog.show();
                    break;
                case MSG_UPLOAD_FAILED:
                    uploadDialog.dismiss();
                    Toast.makeText(context, "发布视频失败", Toast.LENGTH_SHORT).show();
                    doneButton.setEnabled(true);
                    break;
                case MSG_UPLOAD_DONE:
                    uploadDialog.dismiss();
                    break;
                // The percent is currentSize * 100 / totalSize in long arithmetic before the int
                // cast, e.g. 3,000,000 of 12,000,000 bytes gives 25.
                case MSG_UPDATE_PROGRESS:
                    Bundle bundle = msg.getData();
                    final long currentSize = bundle.getLong("currentSize");
                    final long totalSize = bundle.getLong("totalSize");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            uploadDialog.setProgress((int) (currentSize * 100 / totalSize));
                        }
                    }).start();
                    break;
                default:
                    // Unknown message codes return false so the Handler's own handleMessage gets a
                    // chance at them.
                    return false;
            }
            return true;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list is null when onContextReady has not run, so the guard skips the removal in that
        // case.
        if (activityStack != null) {
            // This removes this activity's entry, matching the add in onContextReady.
            activityStack.remove(this);
        }
    }
}
