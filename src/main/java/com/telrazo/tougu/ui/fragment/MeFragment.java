/*
 * Shows the profile page for the user stored under the uid preference, plus an app-update check.
 * On view creation it fills the name, identity and fan labels from cached preferences. On each
 * start, and each time the fragment is unhidden, it requests fresh profile data, writes it to the
 * views and caches it again for next time. The version row checks a separate Retrofit service and,
 * when the server's version code is higher, queues a DownloadManager job whose install receiver is
 * registered on the hosting MainActivity. The static App.downloading flag keeps a second check or
 * download from starting while one is running.
 */
package com.telrazo.tougu.ui.fragment;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cjt2325.cameralibrary.util.FileUtil;
import com.telrazo.tougu.App;
import com.telrazo.tougu.R;
import com.telrazo.tougu.api.ApiService;
import com.telrazo.tougu.api.ServiceApi;
import com.telrazo.tougu.bean.Mine;
import com.telrazo.tougu.bean.VersionUpdate;
import com.telrazo.tougu.ui.BaseFragment;
import com.telrazo.tougu.ui.activity.ContactActivity;
import com.telrazo.tougu.ui.activity.InComeActivity;
import com.telrazo.tougu.ui.activity.MainActivity;
import com.telrazo.tougu.ui.activity.MineInfoActivity;
import com.telrazo.tougu.ui.activity.NotifyActivity;
import com.telrazo.tougu.utils.AppConstants;
import com.telrazo.tougu.utils.ClickUtil;
import com.telrazo.tougu.utils.DialogHelper;
import com.telrazo.tougu.utils.ImageLoader;
import com.telrazo.tougu.utils.PrefsUtils;
import com.telrazo.tougu.utils.RequestSigner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MeFragment extends BaseFragment {

    public static final int OPTION_0 = 0;
    public static final int OPTION_1 = 1;
    public static final int OPTION_2 = 2;
    public static final int OPTION_3 = 3;
    /**
     * Bundle keys used by newInstance to store the two strings and by onCreate to read them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private TextView mNameView;
    private TextView mIdentityView;
    private TextView mFansView;
    private ImageView mPhotoView;
    private static final String TAG = "MeFragment";
    private TextView mCurrentVersionView;
    private View mCheckVersionView;
    private ProgressBar mVersionProgressBar;
    /**
     * Set in onAttach and used as the Context for every toast, dialog, intent and system service
     * here, so it is null before the fragment is attached.
     */
    private Activity mActivity;
    private Mine.ResultBean mMineResult;
    /**
     * Created anew by each checkVersion call; dismissing it cancels that call's pending request.
     */
    private ProgressDialog mUpdateDialog;
    /**
     * Built lazily on the first version check and reused afterwards, so only one Retrofit instance
     * for the file base URL is ever made per fragment.
     */
    private ServiceApi mUpdateApi;
    private DownloadManager mDownloadManager;

    public MeFragment() {
        // Required empty public constructor
    }

    /**
     * The strings go into the arguments Bundle rather than fields, so they survive the fragment
     * being recreated by the system.
     */
    public static MeFragment newInstance(String param1, String param2) {
        MeFragment fragment = new MeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    /**
     * Cached values are shown first so the page is not blank while loadMineInfo is in flight; an
     * empty cached value leaves whatever text the layout provides.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        View top = view.findViewById(R.id.mine_top);
        mNameView = view.findViewById(R.id.mine_name);
        if (!TextUtils.isEmpty(PrefsUtils.getString("me_name")))
            mNameView.setText(PrefsUtils.getString("me_name"));
        mIdentityView = view.findViewById(R.id.mine_identity);
        if (!TextUtils.isEmpty(PrefsUtils.getString("me_identify")))
            mIdentityView.setText(PrefsUtils.getString("me_identify"));
        mFansView = view.findViewById(R.id.mine_fans);
        if (!TextUtils.isEmpty(PrefsUtils.getString("me_fans")))
            mFansView.setText(PrefsUtils.getString("me_fans"));
        mPhotoView = view.findViewById(R.id.mine_photo);
        View notice = view.findViewById(R.id.mine_notice);

        View income = view.findViewById(R.id.mine_money);
        View match = view.findViewById(R.id.mine_match);

        mCurrentVersionView = view.findViewById(R.id.mine_current_version);
        // mActivity is already set here because onAttach runs before the view is created.
        mCurrentVersionView.setText(ClickUtil.getVersionName(mActivity));
        mCheckVersionView = view.findViewById(R.id.mine_check_version);
        mVersionProgressBar = view.findViewById(R.id.mine_version_progressbar);

        View contactUs = view.findViewById(R.id.mine_contact);

        // The fragment itself is passed as the listener; onViewClicked below switches on these
        // same view ids.
        top.setOnClickListener(this);
        notice.setOnClickListener(this);
        income.setOnClickListener(this);
        match.setOnClickListener(this);
        mCheckVersionView.setOnClickListener(this);
        contactUs.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, not only the first, so the profile is refreshed whenever the page
        // comes back to the foreground.
        loadMineInfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Showing a fragment through a hide/show transaction does not call onStart again, so the
        // reload is triggered here when it becomes visible.
        if (!hidden) {
            loadMineInfo();
        }
    }

    /**
     * Builds the form parameters, signs them, sends the profile request asynchronously and applies
     * the answer on the main-thread callback.
     */
    private void loadMineInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "IaGetMe");
        params.put("userid", PrefsUtils.getString("uid"));
        // Signature over the action and userid parameters
        String sign = RequestSigner.signWithSecret(params, new String[]{"action", "userid"}, "YOUR_SIGN_SECRET");
        // The signature is taken before token and source are added, so those two fields are
        // outside it; signing more fields means extending the key array passed to signWithSecret.
        params.put("encrypt", sign);
        params.put("token", PrefsUtils.getString("access_token"));
        params.put("source", "jigou_android");

        Call<Mine> call = ApiService.getInstance().fetchMine(params);
        call.enqueue(new Callback<Mine>() {
            @Override
            public void onResponse(Call<Mine> call, Response<Mine> response) {
                // The reply can arrive after the fragment's view is gone; returning early keeps
                // the callback from touching destroyed views or a detached activity.
                if (!isFragmentAlive()) {
                    return;
                }

                Mine body = response.body();
                // In this API an errNo of -1 marks success; any other code only shows a toast, and
                // only when the server sent a non-empty message.
                if (body != null && -1 == body.getErrNo()) {
                    try {
                        Mine.ResultBean result = body.getResult();

                        mNameView.setText(result.getTouguname());
                        // Title and job name are joined with no separator, and an empty or null
                        // part becomes "": a title "A" with a null job name gives "A".
                        mIdentityView.setText((TextUtils.isEmpty(result.getTougutitle()) ? "" : result.getTougutitle())
                                + (TextUtils.isEmpty(result.getJobname()) ? "" : result.getJobname()));
                        mFansView.setText("粉丝  " + result.getUsers_subscribed());
                        PrefsUtils.putString("me_name", result.getTouguname());
                        PrefsUtils.putString("me_identify", (TextUtils.isEmpty(result.getTougutitle()) ? "" : result.getTougutitle())
                                + (TextUtils.isEmpty(result.getJobname()) ? "" : result.getJobname()));
                        // The avatar is looked up by the stored uid, not by any field of the
                        // response.
                        ImageLoader.loadAvatar(mActivity, PrefsUtils.getString("uid"), mPhotoView);
                        PrefsUtils.putString("me_fans", "粉丝  " + result.getUsers_subscribed());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (body != null && !TextUtils.isEmpty(body.getErrMsg())) {
                    Toast.makeText(mActivity, body.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            // Network failures are ignored, so the page keeps showing the cached values.
            @Override
            public void onFailure(Call<Mine> call, Throwable t) {
            }
        });
    }

    @Override
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.mine_top:
                startActivity(new Intent(mActivity, MineInfoActivity.class));
                break;
            case R.id.mine_notice:
                startActivity(new Intent(mActivity, NotifyActivity.class));
                break;
            case R.id.mine_money:
                startActivity(new Intent(mActivity, InComeActivity.class));
                break;
            case R.id.mine_check_version:
                onCheckVersionClick();
                break;
            case R.id.mine_contact:
                startActivity(new Intent(mActivity, ContactActivity.class));
                break;
        }
    }

    /**
     * Queues the APK download, marks it as running in App, and makes sure the host has an install
     * receiver for the file path.
     */
    private void downloadApk(String url, int versionCode) {
        // The file name carries the version code, so version 57 becomes "YKTJG57.apk", and any
        // earlier file at that path is deleted first.
        String fileName = "YKTJG" + versionCode + ".apk";
        String fileDownloadPath = FileUtil.initPath(3, mActivity) + fileName;
        FileUtil.deleteFile(fileDownloadPath);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle("有看投机构版");
        request.setDescription("下载中...");
        request.setAllowedOverRoaming(false);
        // The request is written to the app's external Downloads directory under the same file
        // name; fileDownloadPath is what the install receiver is given.
        request.setDestinationInExternalFilesDir(mActivity, Environment.DIRECTORY_DOWNLOADS, fileName);

        mDownloadManager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download id and the running flag are kept in App statics, where onCheckVersionClick
        // and the update dialog read the flag.
        App.downloadId = mDownloadManager.enqueue(request);
        App.downloading = true;
        // The cast throws ClassCastException if the host is not MainActivity, and the receiver is
        // registered only when the host has none yet.
        MainActivity ma = (MainActivity) mActivity;
        if (ma.downloadReceiver == null) {
            ma.registerInstallReceiver(fileDownloadPath);
        }
    }

    /**
     * Shows a progress dialog, fetches the latest version info, and either offers an update or
     * reports that the app is current or that the request failed.
     */
    private void checkVersion() {
        mUpdateDialog = DialogHelper.showProgressDialog(mActivity, "检查新版本中...");
        if (mUpdateApi == null) {
            mUpdateApi = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(AppConstants.FILE_BASE_URL)
                    .build().create(ServiceApi.class);
        }

        final Call<VersionUpdate> call = mUpdateApi.fetchVersionUpdate();
        // Dismissing the dialog, including by the back key, cancels the request; the call is final
        // so this listener can reach it.
        mUpdateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (call != null) {
                    call.cancel();
                }
            }
        });
        // Retrofit also calls onFailure for a call cancelled by dismissing the dialog.
        call.enqueue(new Callback<VersionUpdate>() {
            @Override
            public void onResponse(Call<VersionUpdate> call, Response<VersionUpdate> response) {
                if (!isFragmentAlive()) {
                    return;
                }

                mUpdateDialog.dismiss();
                if (response.isSuccessful()) {
                    final VersionUpdate update = response.body();
                    // Unlike the profile request, this endpoint marks success with errno 0.
                    if (update != null && update.getErrno() == 0) {
                        // Only the first list entry is used; its verno must parse as an integer.
                        // Example: with "58" and an installed version code 57 the update dialog is
                        // shown, and with 57 the already-latest toast is shown.
                        String verno = update.getResult().getList().get(0).getVerno();
                        final int lastVerno = Integer.valueOf(verno);
                        if (lastVerno > ClickUtil.getVersionCode(mActivity)) {
                            new AlertDialog.Builder(mActivity)
                                    .setMessage("有新版本，确定更新？")
                                    .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Checked again at tap time because another download
                                            // may have started while this dialog was open.
                                            if (App.downloading) {
                                                Toast.makeText(mActivity, "正在下载中，请稍后。", Toast.LENGTH_SHORT).show();
                                            } else {
                                                downloadApk(update.getResult().getList().get(0).getDownurl(), lastVerno);
                                            }
                                        }
                                    })
                                    .setNegativeButton("取消", null)
                                    .show();
                        } else {
                            Toast.makeText(mActivity, "已经是最新版本了", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mActivity, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mActivity, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<VersionUpdate> call, Throwable t) {
                if (!isFragmentAlive()) {
                    return;
                }

                mUpdateDialog.dismiss();
                Toast.makeText(mActivity, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Refuses a new check while App.downloading is set, so a second download cannot be queued from
     * here.
     */
    private void onCheckVersionClick() {
        if (App.downloading) {
            Toast.makeText(mActivity, "正在下载中，请稍后。", Toast.LENGTH_SHORT).show();
        } else {
            checkVersion();
        }
    }

    private void installApk(final String urlPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(urlPath);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri contentUri = FileProvider.getUriForFile(mActivity, "com.telrazo.tougu.installapk", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(urlPath)), "application/vnd.android.package-archive");
        }
        mActivity.startActivity(intent);
    }

    public void notifyListener(Uri path) {
        if (mListener != null) {
            mListener.onFragmentInteraction(path);
        }
    }

    /**
     * The activity is stored before the listener check; a host that does not implement
     * OnFragmentInteractionListener makes attach throw.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the listener is cleared; mActivity keeps its reference after detach.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri path);
    }
}
