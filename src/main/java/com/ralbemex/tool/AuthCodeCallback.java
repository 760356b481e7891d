/*
 * HTTP callback for the login fragment's captcha request: it decodes the returned bytes into the
 * image view, and in either outcome it hides the loading view and lets the image be tapped again.
 */
package com.ralbemex.tool;

import android.graphics.BitmapFactory;
import android.view.View;

import com.ralbemex.data.HttpResponse;
import com.ralbemex.net.HttpCallback;

/**
 * Shows the captcha PNG; the image can be tapped again once an answer has come.
 */
class AuthCodeCallback implements HttpCallback {

    private final FragmentCILogin fragment;

    AuthCodeCallback(FragmentCILogin fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(HttpResponse result) {
        byte[] png = result.getBytes();
        fragment.authCodeImage.setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
        // Reuses the failure cleanup so that success and failure end in the same view state.
        onFailure();
    }

    @Override
    public void onFailure() {
        fragment.loadingView.setVisibility(View.GONE);
        fragment.authCodeImage.setClickable(true);
    }
}
