/*
 * Receives the outcome of one HttpClient request; exactly one of the two methods runs for each
 * request.
 */
package com.ralbemex.net;

import com.ralbemex.data.HttpResponse;

/**
 * Called on the main thread: onSuccess for HTTP 200, else onFailure.
 */
public interface HttpCallback {

    void onSuccess(HttpResponse result);

    void onFailure();
}
