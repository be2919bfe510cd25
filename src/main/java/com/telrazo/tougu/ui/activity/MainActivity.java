/*
 * Runs the main screen: a bottom tab bar swaps a service list page and a me page inside one
 * container, while the stock and edit tabs open a full-screen popup for posting text, voice or
 * video. Before the content is set, it may ask the server for the account's review status, which
 * it stores in preferences; the stored "accepted" value is what later lets the stock and edit tabs
 * open the popup. Once the context is ready, it marks the app as logged in and, after a short
 * delay, checks a version endpoint. A newer version code offers a DownloadManager download, and
 * the completion broadcast installs the APK only when its package name and signatures match the
 * installed app. Pages are swapped by hiding the visible fragment and adding or showing the
 * target, and currentFragment and currentTab track what is on screen.
 */
package com.telrazo.tougu.ui.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cjt2325.cameralibrary.util.FileUtil;
import com.telrazo.tougu.App;
import com.telrazo.tougu.R;
import com.telrazo.tougu.api.ApiService;
import com.telrazo.tougu.api.ServiceApi;
import com.telrazo.tougu.bean.TouguStatus;
import com.telrazo.tougu.bean.VersionUpdate;
import com.telrazo.tougu.bean.Viewpoint;
import com.telrazo.tougu.ui.BaseActivity;
import com.telrazo.tougu.ui.fragment.ClassFragment;
import com.telrazo.tougu.ui.fragment.LiveFragment;
import com.telrazo.tougu.ui.fragment.MeFragment;
import com.telrazo.tougu.ui.fragment.QuestionFragment;
import com.telrazo.tougu.ui.fragment.ServiceFragment;
import com.telrazo.tougu.ui.fragment.StockFragment;
import com.telrazo.tougu.ui.fragment.ViewpointFragment;
import com.telrazo.tougu.ui.fragment.WisdomFragment;
import com.telrazo.tougu.utils.AppConstants;
import com.telrazo.tougu.utils.ClickUtil;
import com.telrazo.tougu.utils.PrefsUtils;
import com.telrazo.tougu.utils.RequestSigner;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements the hosted fragments' interaction listeners so they can call back into this activity;
 * onFragmentInteraction(Uri) below has an empty body.
 */
public class MainActivity extends BaseActivity
        implements ClassFragment.ClassInteractionListener, LiveFragment.LiveInteractionListener, MeFragment.OnFragmentInteractionListener, QuestionFragment.OnFragmentInteractionListener, ServiceFragment.OnFragmentInteractionListener, StockFragment.OnFragmentInteractionListener, ViewpointFragment.OnFragmentInteractionListener, WisdomFragment.OnFragmentInteractionListener {

    /**
     * Extras key for the page type: its value becomes the service list's page type, defaulting to
     * "jnlist", and "postvideo" also opens the edit popup once the context is ready.
     */
    public static final String TYPE_KEY = "type";
    /**
     * Extras key deciding where an empty server status leads: true goes to the first approval
     * screen, false or absent goes to login.
     */
    public static final String CHECK_STATUS_KEY = "checkStatus";
    /**
     * Delay in milliseconds before the version check runs; it is passed straight to postDelayed.
     */
    private int checkDelayMs = 1000;

    /**
     * Built on first use inside the delayed check and reused by later checks from this activity.
     */
    private ServiceApi versionApi;
    /**
     * Holds the latest install receiver so onDestroy can unregister it; each downloadApk call
     * registers a new one into this field.
     */
    public BroadcastReceiver downloadReceiver;
    /**
     * Assigned in downloadApk; the receiver skips its query while this is still null.
     */
    private DownloadManager downloadManager;
    /**
     * Rebuilt by every showEditPopup call, so popClickListener always dismisses the popup that is
     * currently shown.
     */
    private PopupWindow popupWindow;
    private String pageType;
    private boolean checkStatus;
    /**
     * currentTab is the one tab marked selected; selectTab moves the mark and updates it.
     */
    private View serviceTab, stockTab, editTab, meTab, currentTab;
    private FrameLayout contentLayout;
    private TextView popTextView, popVoiceView, popVideoView;
    private ImageView popCloseView;
    private FragmentManager fragmentManager;
    /**
     * The fragment now visible in main_fragment; switchFragment hides it before showing another,
     * so it must be set before the first switch.
     */
    private Fragment currentFragment;
    private ServiceFragment serviceFragment;
    private StockFragment stockFragment;
    private MeFragment meFragment;
    /**
     * Handles the four popup buttons: each choice that opens a screen also dismisses the popup,
     * while a storage shortfall shows a toast and breaks out, leaving the popup open.
     */
    View.OnClickListener popClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.pop_text:
                    Intent intent = new Intent(context, EditTextActivity.class);
                    startActivity(intent);
                    popupWindow.dismiss();
                    break;
                case R.id.pop_voice:
                    // Voice needs 10 MB free and video 100 MB, as FileUtil.getAvailSize counts in
                    // megabytes.
                    if (!FileUtil.getAvailSize(10)) {
                        Toast.makeText(context, "当前手机空间不足", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    intent = new Intent(context, EditVoiceActivity.class);
                    startActivity(intent);
                    popupWindow.dismiss();
                    break;
                case R.id.pop_video:
                    if (!FileUtil.getAvailSize(100)) {
                        Toast.makeText(context, "当前手机空间不足", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // startVideoEdit may only request permissions instead of opening the editor;
                    // the popup is dismissed in both cases.
                    startVideoEdit();
                    popupWindow.dismiss();
                    break;
                case R.id.pop_close:
                    popupWindow.dismiss();
                    break;
            }
        }
    };

    /**
     * Shared by the permission request and by the video editor's result, so onActivityResult
     * recognises the editor's reply by this value.
     */
    private final int REQUEST_VIDEO_CODE = 100;

    @Override
    public void setupBeforeContent() {
        if (!"accepted".equals(PrefsUtils.getString("status"))) {
            requestTouguStatus();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initData(Bundle extras) {
        // Read from the launch intent's extras. Started without extras, pageType stays null and
        // checkStatus false, so an empty server status leads to login rather than approval.
        if (null != extras) {
            pageType = extras.getString(TYPE_KEY, "jnlist");
            checkStatus = extras.getBoolean(CHECK_STATUS_KEY);
        }
    }

    @Override
    protected void initView() {
        contentLayout = findViewById(R.id.main_fragment);
        serviceTab = findViewById(R.id.main_service);
        stockTab = findViewById(R.id.main_stock);
        editTab = findViewById(R.id.main_edit);
        meTab = findViewById(R.id.main_me);

        // The service tab starts selected, so selectTab has a current tab to clear and widgetClick
        // ignores taps on the already shown service page.
        serviceTab.setSelected(true);
        currentTab = serviceTab;
        serviceTab.setOnClickListener(this);
        stockTab.setOnClickListener(this);
        editTab.setOnClickListener(this);
        meTab.setOnClickListener(this);

        //向主界面添加服务号列表，以供后续切换
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // A recreated activity gets its pages back from the fragment manager: they are reused, the
        // service list shown and the me page hidden, as the service tab is selected again.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof ServiceFragment) serviceFragment = (ServiceFragment) restored;
            if (restored instanceof MeFragment) {
                meFragment = (MeFragment) restored;
                fragmentTransaction.hide(meFragment);
            }
        }
        if (serviceFragment != null) {
            fragmentTransaction.show(serviceFragment);
        } else {
            // An empty pageType falls back to "jnlist", the same default used when reading the extras.
            serviceFragment = ServiceFragment.newInstance(TextUtils.isEmpty(pageType) ? "jnlist" : pageType, "");
            fragmentTransaction.add(R.id.main_fragment, serviceFragment);
        }
        fragmentTransaction.commit();
        // Marks the service list as visible, so the first switchFragment call hides it.
        currentFragment = serviceFragment;
    }

    //根据API获取机构现有状态
    private void requestTouguStatus() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "IaGetTouguStatus");
        map.put("userid", PrefsUtils.getString("uid"));
        // The signature covers only the action and userid entries and is computed before token and
        // source are added, so those two are not part of it.
        map.put("encrypt", RequestSigner.signWithSecret(map, new String[]{"action", "userid"}, "SIGN_SECRET_PLACEHOLDER"));
        map.put("token", PrefsUtils.getString("access_token"));
        map.put("source", "jigou_android");
        ApiService.getInstance().fetchTouguStatus(map).enqueue(new Callback<TouguStatus>() {
            @Override
            public void onResponse(Call<TouguStatus> call, Response<TouguStatus> response) {
                // The reply can arrive after the activity is destroyed; returning here stops it
                // from starting screens or showing toasts.
                if (isDestroyed()) return;
                if (response.isSuccessful()) {
                    TouguStatus data = response.body();
                    if (data != null && -1 == data.getErrNo()) {
                        TouguStatus.ResultBean status = data.getResult();
                        Intent intent = new Intent();
                        if (TextUtils.isEmpty(status.getStatus())) {
                            if (checkStatus) {
                                ((App) getApplication()).setInitialized(true);
                                intent.setClass(context, ApproveOneActivity.class);
                                intent.putExtra("hasData", false);
                                intent.putExtra("showBack", false);
                                startActivity(intent);
                            } else {
                                //返回登录
                                intent.setClass(context, LoginActivity.class);
                                startActivity(intent);
                            }
                            // Both branches finish, so pressing back from the next screen does not
                            // return to this one.
                            finish();
                        } else if ("accepted".equals(status.getStatus())) {
                            PrefsUtils.putString("status", "accepted");
                        } else if ("rejected".equals(status.getStatus())) {
                            //审核不通过 返回登录页
                            ((App) getApplication()).setInitialized(true);
                            PrefsUtils.putString("status", "rejected");
                            intent.setClass(context, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else if ("pending".equals(status.getStatus())) {
                            PrefsUtils.putString("status", "pending");
                        }
                    } else if (data != null) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<TouguStatus> call, Throwable t) {
                if (isDestroyed()) return;
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //获取收费状态并保存
    private void requestSellInfo() {
        // Same signed request layout as requestTouguStatus. The result goes to "chargestatus"; failures and
        // error replies leave any earlier value in place. Only preferences are touched, so no
        // destroyed check is made.
        Map<String, String> map = new HashMap<>();
        map.put("action", "IaDianjinSellInfo");
        map.put("userid", PrefsUtils.getString("uid"));
        map.put("encrypt", RequestSigner.signWithSecret(map, new String[]{"action", "userid"}, "SIGN_SECRET_PLACEHOLDER"));
        map.put("token", PrefsUtils.getString("access_token"));
        map.put("source", "jigou_android");
        // The reply is read as a Viewpoint, and its result status is stored as an int.
        ApiService.getInstance().fetchViewpoint(map).enqueue(new Callback<Viewpoint>() {
            @Override
            public void onResponse(Call<Viewpoint> call, Response<Viewpoint> response) {
                try {
                    Viewpoint data = response.body();
                    if (data != null && -1 == data.getErrNo()) {
                        PrefsUtils.putInt("chargestatus", data.getResult().getStatus());
                    } else if (data != null && !TextUtils.isEmpty(data.getErrMsg())) {
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<Viewpoint> call, Throwable t) {
            }
        });
    }

    @Override
    protected void onContextReady(Context context) {
        // Assigned here rather than in initView; switchFragment uses it, so tab switches depend on
        // this having run.
        fragmentManager = getSupportFragmentManager();
        ((App) getApplication()).setLoggedIn(true);
        // performClick goes through widgetClick, so with a status other than "accepted" this shows
        // the pending toast instead of the popup.
        if ("postvideo".equals(pageType)) editTab.performClick();

        checkVersionUpdate();
    }

    /**
     * Waits checkDelayMs on a Handler created on this thread, then queries the version list. Here
     * success is errno 0, not the -1 used by the status endpoints. Only the first entry's verno is
     * compared: for example, "25" against an installed version code of 24 shows the update dialog,
     * while 24 or lower does nothing.
     */
    private void checkVersionUpdate() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null == versionApi) {
                    versionApi = new Retrofit.Builder()
                            .addConverterFactory(GsonConverterFactory.create())
                            .baseUrl(AppConstants.FILE_BASE_URL)
                            .build().create(ServiceApi.class);
                }

                versionApi.fetchVersionUpdate().enqueue(new Callback<VersionUpdate>() {
                    @Override
                    public void onResponse(Call<VersionUpdate> call, Response<VersionUpdate> response) {
                        // Stops here when the activity is gone before the reply arrives, so no
                        // dialog is built on a dead context.
                        if (isActivityDestroyed()) return;
                        if (response.isSuccessful()) {
                            final VersionUpdate versionUpdate = response.body();
                            if (null == versionUpdate || 0 != versionUpdate.getErrno()) {
                                return;
                            }

                            // verno is parsed as a decimal integer, and the same value names the
                            // downloaded file.
                            final int versionCode = Integer.valueOf(versionUpdate.getResult().getList().get(0).getVerno());
                            if (versionCode > ClickUtil.getVersionCode(context)) {
                                // The dialog can't be cancelled, so it stays until a button is
                                // pressed; "取消" only closes it, and the check runs again the next
                                // time onContextReady runs.
                                new AlertDialog.Builder(context)
                                        .setMessage("有新版本，是否更新？")
                                        .setCancelable(false)
                                        .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                downloadApk(versionUpdate.getResult().getList().get(0).getDownurl(), versionCode);
                                            }
                                        })
                                        .setNegativeButton("取消", null)
                                        .show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<VersionUpdate> call, Throwable t) {
                    }
                });
            }
        }, checkDelayMs);
    }

    /**
     * Builds the file name from the version code, so 25 gives "YKTJG25.apk". Any earlier file with
     * that name under FileUtil.initPath(3) is deleted first. The receiver is given a path built
     * the same way, and it installs from that path once the download succeeds.
     */
    private void downloadApk(String downurl, int versionCode) {
        String apkName = "YKTJG" + versionCode + ".apk";
        FileUtil.deleteFile(FileUtil.initPath(3, context) + apkName);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downurl));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle("有看投机构版");
        request.setDescription("下载中...");
        // Roaming is not allowed, so while roaming the DownloadManager does not use mobile data
        // for this download.
        request.setAllowedOverRoaming(false);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, apkName);
        downloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
        // Set to true here and back to false when a completion broadcast arrives. App.downloadId
        // holds the download id the receiver queries.
        App.downloading=true;
        App.downloadId = downloadManager.enqueue(request);

        registerInstallReceiver(FileUtil.initPath(3, context) + apkName);
    }

    /**
     * Listens for every DOWNLOAD_COMPLETE broadcast and clears App.downloading when one arrives.
     * It then looks up the row for App.downloadId instead of reading the id from the broadcast,
     * and installs only when that row's status is STATUS_SUCCESSFUL; any other status does nothing
     * more.
     */
    public void registerInstallReceiver(final String file) {
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                App.downloading=false;
                if (downloadManager != null) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(App.downloadId);
                    Cursor c = downloadManager.query(query);
                    if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (DownloadManager.STATUS_SUCCESSFUL == status) {
                            installApk(file);
                        }
                    }
                    // Closed whether or not a row was found for the id.
                    c.close();
                }
            }
        };
        registerReceiver(downloadReceiver, intentFilter);
    }

    /**
     * Returns true only when the archive can be parsed, carries this app's package name, and has
     * the same set of signatures as the installed app. Order and duplicates are ignored: {A}
     * against {A} passes, {A,B} against {A} fails, and missing or empty arrays on either side
     * fail.
     */
    private boolean matchesInstalledPackage(String file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file, PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)) return false;
        PackageInfo installed;
        try {
            installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        Signature[] archiveSigs = archive.signatures;
        Signature[] installedSigs = installed.signatures;
        if (archiveSigs == null || archiveSigs.length == 0 || installedSigs == null || installedSigs.length == 0) return false;
        return new HashSet<>(Arrays.asList(archiveSigs)).equals(new HashSet<>(Arrays.asList(installedSigs)));
    }

    private void installApk(String file) {
        // When the archive check fails, nothing is installed and no message is shown.
        if (!matchesInstalledPackage(file)) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // This branch uses a content URI with a temporary read grant. The authority
        // "com.telrazo.tougu.installapk" must match the FileProvider declared for this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0及以上使用此方法
            File file1 = new File(file);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apkUri = FileProvider.getUriForFile(context, "com.telrazo.tougu.installapk", file1);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(file)), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.main_service:
                if (!serviceTab.isSelected()) {
                    if (serviceFragment == null)
                        serviceFragment = ServiceFragment.newInstance("", "");

                    switchFragment(serviceFragment);
                    selectTab(serviceTab);
                }
                break;
            case R.id.main_stock:
            case R.id.main_edit:
                // check if allowed.
                if (PrefsUtils.getString("status").equals("accepted")) {
                    requestSellInfo();
                    showEditPopup();
                } else {
                    Toast.makeText(context, getString(R.string.status_pending), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.main_me:
                if (!meTab.isSelected()) {
                    if (meFragment == null)
                        meFragment = MeFragment.newInstance("", "");

                    switchFragment(meFragment);
                    selectTab(meTab);
                }
                break;
        }
    }

    /**
     * Hides the current page instead of removing it, so each page keeps its views and state, and
     * adds the target the first time it is shown. Passing the fragment that is already current
     * does nothing. The method needs fragmentManager from onContextReady and a current fragment
     * from initView.
     */
    public void switchFragment(Fragment targetFragment) {
        if (currentFragment != targetFragment) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (!targetFragment.isAdded()) {
                fragmentTransaction
                        .hide(currentFragment)
                        .add(R.id.main_fragment, targetFragment)
                        .commit();
            } else {
                fragmentTransaction
                        .hide(currentFragment)
                        .show(targetFragment)
                        .commit();
            }
            currentFragment = targetFragment;
        }
    }

    /**
     * The target is marked before the current tab is cleared, so passing the current tab would
     * leave it cleared; callers pass only a tab that is not selected.
     */
    private void selectTab(View targetTab) {
        targetTab.setSelected(true);
        currentTab.setSelected(false);
        currentTab = targetTab;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Inflates a fresh layout on each call and rebinds the pop* fields, so popClickListener and
     * playPopupAnimation act on the newest popup. The window is focusable and full screen, and its
     * transparent background drawable lets back dismiss it. Showing is posted to editTab so it
     * runs after layout, and the popup is placed at the top of the visible frame given by
     * getVisibleTop.
     */
    private void showEditPopup() {
        View popup = getLayoutInflater().inflate(R.layout.layout_edit, null);
        // Alpha 250 out of 255 keeps the background nearly opaque.
        popup.findViewById(R.id.pop).getBackground().setAlpha(250);

        popTextView = popup.findViewById(R.id.pop_text);
        popVoiceView = popup.findViewById(R.id.pop_voice);
        popVideoView = popup.findViewById(R.id.pop_video);
        popCloseView = popup.findViewById(R.id.pop_close);

        popTextView.setOnClickListener(popClickListener);
        popVideoView.setOnClickListener(popClickListener);
        popVoiceView.setOnClickListener(popClickListener);
        popCloseView.setOnClickListener(popClickListener);

        popupWindow = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        editTab.post(new Runnable() {
            @Override
            public void run() {
                popupWindow.showAtLocation(editTab, Gravity.NO_GRAVITY, 0, getVisibleTop(MainActivity.this));
                playPopupAnimation();
            }
        });
    }

    //启动视频上传逻辑
    private void startVideoEdit() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //6.0才用动态权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    ||ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)!=PackageManager.PERMISSION_GRANTED
                    ||ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)!=PackageManager.PERMISSION_GRANTED
                    ) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA
                }, REQUEST_VIDEO_CODE);
                return;
            }
            startActivityForResult(new Intent(MainActivity.this, EditVideoActivity.class), REQUEST_VIDEO_CODE);
        } else {
            startActivityForResult(new Intent(MainActivity.this, EditVideoActivity.class), REQUEST_VIDEO_CODE);
        }

    }

    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long lastBackTime = 0;

    @Override
    public void onBackPressed() {
        exitOnDoubleBack();
    }

    /**
     * A first press shows the toast and records the time, for example 10000; a press at 11500
     * comes 1500 ms later, within the 2000 ms window, so the activity finishes and the process
     * exits. A press at 12500 would instead show the toast again and restart the window.
     */
    private void exitOnDoubleBack() {
        if ((System.currentTimeMillis() - lastBackTime) > 2000) {
            Toast.makeText(MainActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
            lastBackTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * Returns the top of the window's visible display frame, which lies below the status bar, and
     * the popup uses it as its y offset.
     */
    public int getVisibleTop(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_VIDEO_CODE:
                if (Activity.RESULT_OK == resultCode) {
                    Toast.makeText(this,"请检查相机权限~", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (downloadReceiver != null) unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates each of the three buttons from its current values to translationY -400 px and alpha
     * 1 over 500 ms with an overshoot. Starts are staggered by 0, 100 and 200 ms, and one pair of
     * value holders is shared by all three animators.
     */
    private void playPopupAnimation() {
        PropertyValuesHolder pvhYText = PropertyValuesHolder.ofFloat("translationY", -400);
        PropertyValuesHolder pvhXAlpha = PropertyValuesHolder.ofFloat("alpha", 1);

        ObjectAnimator oaText = ObjectAnimator.ofPropertyValuesHolder(popTextView, pvhYText, pvhXAlpha);
        oaText.setDuration(500);
        oaText.setInterpolator(new OvershootInterpolator());

        ObjectAnimator oaVoice = ObjectAnimator.ofPropertyValuesHolder(popVoiceView, pvhYText, pvhXAlpha);
        oaVoice.setDuration(500);
        oaVoice.setInterpolator(new OvershootInterpolator());
        oaVoice.setStartDelay(100);

        ObjectAnimator oaVideo = ObjectAnimator.ofPropertyValuesHolder(popVideoView, pvhYText, pvhXAlpha);
        oaVideo.setDuration(500);
        oaVideo.setInterpolator(new OvershootInterpolator());
        oaVideo.setStartDelay(200);

        AnimatorSet listSet = new AnimatorSet();
        listSet.playTogether(oaText, oaVoice, oaVideo);
        listSet.start();
    }
}
