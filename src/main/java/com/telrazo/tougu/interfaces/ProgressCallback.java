/*
 * Adds progress reports, with current and total size, to ResultCallback's success and failure
 * calls.
 */
package com.telrazo.tougu.interfaces;

public interface ProgressCallback<T1, T2> extends ResultCallback<T1, T2> {
    void onProgress(T1 request, long currentSize, long totalSize);
}
