/*
 * Uploads local files to Alibaba Cloud OSS using the temporary credentials held in an OSSModel.
 * getInstance keeps one shared uploader and rebuilds it whenever a different OSSModel object is
 * passed. The credential provider reads that model each time the SDK asks for a token, so it
 * always serves the credentials given most recently. uploadFile chooses the bucket and object key
 * from a type code and names each object with a random UUID under a per-user folder. putObject
 * then starts an asynchronous put and passes its progress, success and failure straight to the
 * caller's ProgressCallback.
 */
package com.telrazo.tougu.utils;

import android.content.Context;
import android.net.Uri;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.telrazo.tougu.bean.OSSModel;
import com.telrazo.tougu.interfaces.ProgressCallback;

import java.util.UUID;

public class OssUploader {
    private String endpoint = AppConstants.OSS_ENDPOINT;
    /**
     * The uid is read once, when the instance is built, so these folders belong to whoever was
     * logged in at that moment. PrefsUtils returns an empty string for a missing uid, which gives
     * a prefix such as IaApp/image//android/.
     */
    private String imageDirPrefix = "IaApp/image/"+ PrefsUtils.getString("uid")+"/android/";
    private String mediaDirPrefix = "IaApp/media/"+ PrefsUtils.getString("uid")+"/android/";
    /**
     * The single shared uploader; it is replaced, never updated in place, when the credentials
     * object changes.
     */
    private static OssUploader instance = null;
    private OSS ossClient;
    /**
     * Holds only the name chosen by the most recent uploadFile call.
     */
    private String fileName;
    private final OSSModel data;

    private OssUploader(Context context, OSSModel data) {
        this.data = data;
        // The token is rebuilt from the stored model on every request, so the expiration handed to
        // the SDK is whatever the model carried.
        OSSFederationCredentialProvider credentialProvider=new OSSFederationCredentialProvider(){
            @Override
            public OSSFederationToken getFederationToken() {
                return new OSSFederationToken(data.getAccessKeyId(),data.getAccessKeySecret(),data.getSecurityToken(),data.getExpiration());
            }
        };
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(10); // 最大并发请求数
        conf.setMaxErrorRetry(1); // 失败后最大重试次数
        conf.setIpWithHeader(Uri.parse(endpoint).getAuthority()); // Host头，endpoint为IP时使用
        OSSLog.enableLog();
        // The client keeps the application context rather than the context passed in.
        ossClient = new OSSClient(context.getApplicationContext(), endpoint, credentialProvider, conf);
    }

    public static OssUploader getInstance(Context context, OSSModel data) {
        // Freshly fetched credentials make a new uploader, with their token and the user logged in now.
        if (instance == null || instance.data != data) {
            // Models are compared by reference, so an equal but separate OSSModel still causes a
            // new client to be built.
            instance = new OssUploader(context, data);
        }
        return instance;
    }

    /**
     * Type 1 stores the file as .aac and type 2 as .mp4, both under the media folder in the upload
     * bucket. Any other value, including 0, goes to the image bucket as .jpg. For example, type 2
     * with UUID u gives the key IaApp/media/<uid>/android/u.mp4. The extension is only added to
     * the key; the file at filePath is never inspected.
     */
    public void uploadFile(final String filePath,int type, final ProgressCallback<PutObjectRequest, PutObjectResult> callback) {
        fileName=UUID.randomUUID().toString();
        PutObjectRequest put = null;
        switch (type){
            case 1:
                put= new PutObjectRequest(AppConstants.OSS_UPLOAD_BUCKET, mediaDirPrefix + fileName + ".aac", filePath);
                break;
            case 2:
                put= new PutObjectRequest(AppConstants.OSS_UPLOAD_BUCKET, mediaDirPrefix + fileName + ".mp4", filePath);
                break;
            default:
                put = new PutObjectRequest(AppConstants.OSS_IMAGE_BUCKET, imageDirPrefix + fileName + ".jpg", filePath);
                break;
        }
        putObject(put,callback);
    }

    /**
     * Returns as soon as the upload is queued. The progress and completion callbacks run later,
     * after this method has returned, and each one forwards its arguments unchanged to the
     * caller's callback.
     */
    private void putObject(PutObjectRequest put,final ProgressCallback<PutObjectRequest, PutObjectResult> callback) {
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                reportProgress(request, currentSize, totalSize);
            }

            public void reportProgress(PutObjectRequest request, long currentSize, long totalSize) {
                callback.onProgress(request,currentSize,totalSize);
            }
        });

        ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                handleSuccess(request, result);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                handleFailure(request, clientException, serviceException);
            }

            public void handleSuccess(PutObjectRequest request, PutObjectResult result) {
                callback.onSuccess(request,result);
            }

            public void handleFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                callback.onFailure(request,clientException,serviceException);
            }

        });
    }
}
