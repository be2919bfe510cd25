/*
 * Adapts a Retrofit call to a two-method ResultListener and shows a short Toast for each error.
 * onSuccess fires only when the HTTP call succeeds and the body's errNo equals
 * AppConstants.ERR_NO_SUCCESS. Every other outcome calls onError with the body's errMsg or the
 * net_error string. Both callbacks do nothing once the activity is destroyed.
 */
package com.telrazo.tougu.net;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.BaseCode;
import com.telrazo.tougu.utils.AppConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 带有回调的retrofit
 */
public class ResponseCallback<T extends BaseCode> implements Callback<T> {
    private ResultListener listener;
    private Activity activity;


    public ResponseCallback(Activity activity, ResultListener listener) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Checked first so that no listener call or Toast reaches a destroyed activity.
        if (activity.isDestroyed()) {
            return;
        }
        T body = response.body();


        if (response.isSuccessful()) {

            if (body != null && AppConstants.ERR_NO_SUCCESS == body.getErrNo()) {
                listener.onSuccess(body);
            } else if (body != null && !TextUtils.isEmpty(body.getErrMsg())) {

                // A business error with a non-empty message: both the listener and the Toast get
                // that message.
                listener.onError(body.getErrMsg());
                Toast.makeText(activity, body.getErrMsg(), Toast.LENGTH_SHORT).show();
            } else {
                // A null body, or an errNo other than success with an empty message, falls through
                // to the generic string.
                listener.onError(activity.getString(R.string.net_error));

                Toast.makeText(activity, activity.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        } else {

            listener.onError(activity.getString(R.string.net_error));
            Toast.makeText(activity, activity.getString(R.string.net_error), Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (activity.isDestroyed()) {
            return;
        }
        listener.onError(activity.getString(R.string.net_error));

        Toast.makeText(activity, activity.getString(R.string.net_error), Toast.LENGTH_SHORT).show();

    }

    public interface ResultListener {
        void onSuccess(BaseCode bean);

        void onError(String msg);
    }
}
