/*
 * Holds process-wide app state and starts the SDKs when the process starts. onCreate stores the
 * singleton, starts JPush with its debug mode tied to the build's DEBUG flag, and hands a private
 * SharedPreferences to PrefsUtils. It then calls initSdk, which builds the state objects and
 * configures the share and analytics SDKs. The login flag, the init flag and the profile are
 * static, so reset() can clear them without an instance.
 */
package com.telrazo.tougu;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.common.QueuedWork;
import com.telrazo.tougu.bean.Approve;
import com.telrazo.tougu.bean.MeProfile;
import com.telrazo.tougu.utils.PrefsUtils;
import com.zzhoujay.richtext.RichText;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {
    /** How the answer screens answer: 1 a question, 2 a follow-up ("answer more"), 3 a rush answer. */
    public static int answerMode;
    /** The DownloadManager id of the app update being downloaded. */
    public static long downloadId;
    /**
     * Set in onCreate and null before it runs.
     */
    private static App instance;
    /** An app update is being downloaded. */
    public static boolean downloading;
    /**
     * Created empty in initSdk and never filled here; callers add to it through getActivities().
     */
    private List<Activity>  activities;

    //实名认定状态
    private Approve approve;

    //登陆开关
    private static boolean loggedIn = false;

    //初始化开关
    private static boolean initialized = false;

    private static final String TAG = "JPush";

    /**
     * Starts as the result of a fresh MeProfile and becomes null after reset(), so getProfile()
     * can return null.
     */
    private static MeProfile.ResultBean profile;

    /**
     * Returns the Application type, so callers must cast to App to reach the accessors below.
     */
    public static Application getInstance(){
        return instance;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "[Application] onCreate");
        super.onCreate();
        // Assigned before any SDK setup, so getInstance() is non-null for all code run from here
        // on.
        instance = this;
        JPushInterface.setDebugMode(BuildConfig.DEBUG);
        JPushInterface.init(this);
        // PrefsUtils can only read and write once this store is installed, and that happens before
        // initSdk.
        PrefsUtils.setPreferences(getSharedPreferences("YKT", Context.MODE_PRIVATE));
        initSdk();
    }

    private void initSdk() {
        approve = new Approve();
        activities = new ArrayList<>();
        profile = new MeProfile().getResult();
        RichText.initCacheDir(this);
        // Any exception from SDK setup is caught and only printed, so startup goes on; the state
        // objects created above are already in place because they sit outside the try.
        try {
            Config.DEBUG = true;
            Config.isJumptoAppStore = true;
            QueuedWork.isUseThreadPool = false;
            new UMShareConfig().setSinaAuthType(1);
            UMShareAPI.get(this);
            PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
            PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://sns.whalecloud.com");
            Config.OpenEditor = true;
            UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
            UMConfigure.setLogEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<Activity> getActivities() {
        return activities;
    }

    public void finishAllActivities(){
        // finish() does not remove an activity from the list, so finished entries stay there after
        // this loop.
        for(Activity activity : activities){
            activity.finish();
        }
    }

    public Approve getApprove() {
        return approve;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        // loggedIn is static, so this write changes the one flag for the whole class, and reset()
        // clears it.
        this.loggedIn = loggedIn;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public MeProfile.ResultBean getProfile(){
        return profile;
    }

    public void setProfile(MeProfile.ResultBean profile){
        this.profile = profile;
    }

    /**
     * Clears only login, profile and initialization; approve and the activity list are left as
     * they are.
     */
    public static void reset(){
        loggedIn = false;
        profile = null;
        initialized = false;
    }


}
