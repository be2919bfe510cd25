/*
 * Holds the app's shared constants: request parameter keys and signing values, content type and
 * role names, broadcast action names, storage bucket names and the base URLs of the services.
 * Every base URL and the storage endpoint pass through onServer when the class initializes.
 * Setting the tougu.server system property before first use therefore sends all of them to one
 * server while keeping each URL's path. The property is read only at initialization, so later
 * changes to it have no effect on these fields.
 */
package com.telrazo.tougu.utils;

public class AppConstants {

    /**
     * Format with two decimals
     */
    public static final String FORMAT_TWO_DECIMALS = "%.2f";

    public static final String JPG_SUFFIX = ".jpg";
    public static final String KEY_USER_ID = "userid";
    public static final String KEY_STATUS = "status";
    public static final String KEY_CHARGE_STATUS = "chargestatus";
    public static final String STATUS_PENDING = "pending";
    public static final String STATUS_REJECTED = "rejected";
    public static final String STATUS_ACCEPTED = "accepted";

    public static final int DEFAULT_LIMIT = 100;
    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;
    public static final int VALUE_MINUS_ONE = -1;

    /**
     * 内容类型
     * **/
    public static final String TYPE_TEXT_WITH_THUMBNAIL = "text-with-thumbnail";
    public static final String TYPE_TEXT_WITHOUT_THUMBNAIL = "text-without-thumbnail";
    public static final String TYPE_VIDEO_WITHOUT_THUMBNAIL = "video-without-thumbnail";
    public static final String TYPE_VIDEO_WITH_THUMBNAIL = "video-with-thumbnail";
    public static final String TYPE_AUDIO_WITHOUT_THUMBNAIL = "audio-without-thumbnail";
    public static final String TYPE_AUDIO_WITH_THUMBNAIL = "audio-with-thumbnail";
    public static final String TYPE_VIDEO_WITH_THUMBNAIL_ALT = "video-with-thumbnail";
    public static final String TYPE_VIDEO_WITHOUT_THUMBNAIL_ALT = "video-without-thumbnail";
    public static final String TYPE_AUDIO_WITH_THUMBNAIL_ALT = "audio-with-thumbnail";
    public static final String TYPE_AUDIO_WITHOUT_THUMBNAIL_ALT = "audio-without-thumbnail";

    public static final String TYPE_TEXT_WITH_THUMBNAIL_ALT = "text-with-thumbnail";
    public static final String TYPE_TEXT_WITHOUT_THUMBNAIL_ALT = "text-without-thumbnail";
    public static final String TYPE_PDF_WITH_THUMBNAIL = "pdf-with-thumbnail";
    public static final String TYPE_PDF_WITHOUT_THUMBNAIL = "pdf-without-thumbnail";

    /**
     * With the system property tougu.server set (e.g. "http://127.0.0.1:43210"), a base URL keeps
     * its path but moves onto that server; unset, the URL is returned as written.
     */
    private static String onServer(String url) {
        String server = System.getProperty("tougu.server");
        if (server == null || server.isEmpty())
            return url;
        // Finds the first "/" after the host. For a URL starting "https", indexOf("://") is 5, so
        // the search begins at index 8, past the two slashes of the scheme, and substring keeps
        // everything from that slash on, such as "/quotehandler/".
        int path = url.indexOf('/', url.indexOf("://") + 3);
        // Trailing slashes are stripped from the server so that joining it with a path that starts
        // with "/" gives exactly one slash. When the URL has no path (path is -1), only the server
        // is returned.
        return server.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
    }

    /**
     * onServer is a static method, so these field initializers can call it whatever their order in
     * the class.
     */
    public static final String OAUTH_BASE_URL = onServer("https://oauth.finance.example/");
    public static final String PATH_JN_LIST = "jnlist";
    public static final String PATH_VIDEO_LIST = "videolist";

    public static final String PATH_POST_VIDEO = "postvideo";
    public static final String PATH_TG_IDENTIFY = "tgidentify";
    public static final String PATH_JIGOU_REMIND = "jigouremind";
    public static final String PATH_NOT_ANSWER = "notanswer";

    public static final String KEY_ME_NAME = "me_name";
    public static final String KEY_ME_IDENTIFY = "me_identify";
    public static final String KEY_ME_FANS = "me_fans";

    public static final String ACTION_REFRESH_FEE = "ykt.refreshfee";
    public static final String ACTION_DELETE_ARTICLE = "ykt.deleteArtical";
    public static final String ACTION_ADD_ARTICLE = "ykt.addArtical";
    public static final String ACTION_ANSWER_ASKME = "ykt.answerAskme";
    public static final String ACTION_ANSWER_ASKME_RUSH = "ykt.answerAskme.rush";
    public static final String ACTION_ANSWER_PUBLISH_FINISHED = "ykt.answerPublishFinished";
    public static final String ACTION_ANSWER_MORE_TEXT_IMG = "ykt.answerMoreTextImg";
    public static final String ACTION_ANSWER_MORE_VOICE = "ykt.answerMoreVoice";

    public static final int DEFAULT_MAX_LENGTH = 500;

    public static final String SIMULATE_TRADE_BASE_URL = onServer("https://jigou.finance.example/simulatetrade/");

    public static final String QUOTE_BASE_URL = onServer("https://quoteapi.finance.example/quotehandler/");

    public static final String IMAGE_CDN_BASE_URL = onServer("http://imgcdn.finance.example/vms-storage/uploads/uspics/oauth2uploads/");

    /** The image host alone: the object paths added to it ("/IaApp/image/...") begin with "/". */
    public static final String IMAGE_BASE_URL = onServer("http://img.finance.example");

    public static final String VOD_CDN_BASE_URL = onServer("http://a2b.vodcdn.finance.example/");
    public static final String PATH_SEPARATOR = "/";

    public static final String FILE_BASE_URL = onServer("https://open2.finance.example/file/");
    public static final String TIP_BASE_URL = onServer("https://m.portal.finance.example/tip/");
    public static final String COURSE_BASE_URL = onServer("https://m.portal.finance.example/course/");
    public static final String SHARE_ARTICLE_BASE_URL = onServer("https://m.portal.finance.example/share/article/");

    /**
     * The storage endpoint is redirected like the base URLs; having no path, it becomes the server
     * alone.
     */
    public static final String OSS_ENDPOINT = onServer("https://oss-cn-shanghai.aliyuncs.com");
    public static final String OSS_UPLOAD_BUCKET = "finance-mvms-upload";
    public static final String OSS_IMAGE_BUCKET = "financemvmsimg";

    public static final String ROLE_IDENTITY = "identity";
    public static final String ROLE_ADVISOR = "advisor";
    public static final String ROLE_ANALYST = "analyst";
    public static final String ROLE_INVESTMENT_TALENT = "investment-talent";

    /**
     * 签名key value值
     */
    public static final String KEY_ACTION = "action";//请求动作
    /**
     * Passed to RequestSigner.signWithSecret together with the keys to sign, as WisdomFragment
     * does for its list request.
     */
    public static final String SIGN_SECRET_KEY = "YOUR_SIGN_SECRET";
    public static final String APP_SECRET = "YOUR_APP_SECRET";
    public static final String KEY_SOURCE = "source";
    /**
     * Values sent under KEY_SOURCE; WisdomFragment sends the jigou value.
     */
    public static final String SOURCE_JIGOU_ANDROID = "jigou_android";
    public static final String SOURCE_TG_ANDROID = "tg_android";
    /**
     * Key under which the computed signature is sent alongside the signed parameters.
     */
    public static final String KEY_ENCRYPT = "encrypt";

    /**
     * Success is -1, not 0. ResponseCallback and MyReceiver compare errNo against this value.
     */
    public static final int ERR_NO_SUCCESS = -1;
    public static final String KEY_REG_ID = "regid";
    /**
     * WisdomFragment adds the token after signing, so it is not covered by the signature.
     */
    public static final String KEY_TOKEN = "token";
}
