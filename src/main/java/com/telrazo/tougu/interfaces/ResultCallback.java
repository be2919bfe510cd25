/*
 * Reports the outcome of an OSS SDK request: its result on success, or client and service
 * exceptions on failure.
 */
package com.telrazo.tougu.interfaces;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

public interface ResultCallback<T1, T2> {
    void onSuccess(T1 request, T2 result);

    void onFailure(T1 request, ClientException clientException, ServiceException serviceException);
}
