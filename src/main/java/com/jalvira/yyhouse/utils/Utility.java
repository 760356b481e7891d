/*
 * Fetches startup-page settings from a remote endpoint, parses them with Gson into a StartModel
 * and, when the reply code is 1 and startup parameters are present, passes the header background
 * URL and Android jump target to loadRemoteIntropage. That method adds a screen-size suffix to the
 * image URL, loads the bitmap through Glide only when the stored URL differs, and writes it as a
 * JPEG into the external cache under an MD5-based name. The SpDataManager keys INTROPAGE_KEY and
 * INTROPAGE_TARGET_KEY hold the last saved image URL and its target.
 */
package com.jalvira.yyhouse.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.f.b.g;
import com.google.gson.Gson;
import com.youyu.housefindmodule.a.c;
import com.jalvira.anbdata.data.local.SpDataManager;
import com.jalvira.yyhouse.bean.StartModel;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.ab;
import okhttp3.q;
import okhttp3.x;
import okhttp3.z;

import rx.a.b.a;
import rx.c_2;
import rx.i;

public class Utility {
    /**
     * Passes through a null digest unchanged; only a non-null result is upper-cased.
     */
    public static String getMd5(String str, boolean isUpperCase) {
        String md5 = DigestUtil.getDigest(str, "MD5");
        if (isUpperCase && md5 != null) {
            md5 = md5.toUpperCase();
        }
        return md5;
    }

    /**
     * 启动页的数据
     */
    public static void checkStart(Context context) {
        // The asynchronous callbacks keep ctx, so the application context is held rather than the
        // caller's.
        final Context ctx = context.getApplicationContext();
        final x okClient = c.a(ctx).a();
        q body = new q.a().a("appType", "1").a();
        final z request = new z.a().a("https://startup.example/api/config/query_startup_page").a(body).c();
        c_2.a(new c_2.a<StartModel>() {
            @Override
            public void call(i<? super StartModel> subscriber) {
                ab response = null;
                try {
                    response = okClient.a(request).b();
                    if (response.c()) {
                        InputStream is = response.g().byteStream();
                        StartModel model = new Gson().fromJson(new InputStreamReader(is), StartModel.class);
                        // A successful parse emits exactly one model and then completes the
                        // stream.
                        subscriber.onNext(model);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new RuntimeException("code = " + response.g() + " message = " + response.d()));
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                } finally {
                    // Closing the body closes its stream and reader too, and frees the connection.
                    if (response != null) {
                        closeSilent(response.g());
                    }
                }
            }
        }).b(rx.f.a.b()).a(a.a()).b(new i<StartModel>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(StartModel startModel) {
                if (startModel != null) {
                    StartModel.ResultsBean results = startModel.getResults();
                    if (startModel.getCode() == 1 && results != null) {
                        StartModel.ResultsBean.StartupParameterBean parameterBean = results.getStartupParameter();
                        if (parameterBean != null) {
                            loadRemoteIntropage(ctx, parameterBean.getHomeheaderbg(), parameterBean.getAndroidJumpHerf());
                        }
                    }
                }
            }
        });
    }

    /**
     * An empty or null url is stored as-is together with targetUrl, and nothing is downloaded.
     */
    public static void loadRemoteIntropage(final Context ctx, String url, final String targetUrl) {
        if (TextUtils.isEmpty(url)) {
            SpDataManager.getInstance().put("INTROPAGE_KEY", url);
            SpDataManager.getInstance().put("INTROPAGE_TARGET_KEY", targetUrl);
            return;
        }
        String pixels = getScreenPixels(ctx);
        int dotIndex = url.lastIndexOf(".");
        if (dotIndex != -1 && dotIndex < url.length()) {
            // The size text goes before the last dot, e.g. ".../bg.jpg" with "720*1280" becomes
            // ".../bg_720*1280.jpg".
            url = url.substring(0, dotIndex) + "_" + pixels + url.substring(dotIndex);
        }
        // Compares the suffixed URL, so a new image or a different size bucket triggers a fresh
        // download.
        if (!TextUtils.equals((String) SpDataManager.getInstance().get("INTROPAGE_KEY", ""), url)) {
            final String pixelUrl = url;
            com.bumptech.glide.i.b(ctx).a(pixelUrl).j().a(new g<Bitmap>() {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // A failed load clears both keys.
                    SpDataManager.getInstance().put("INTROPAGE_KEY", "");
                    SpDataManager.getInstance().put("INTROPAGE_TARGET_KEY", "");
                }

                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.f.a.c<? super Bitmap> glideAnimation) {
                    String pathname = ctx.getExternalCacheDir() + File.separator + Utility.getDownloadFileNameByUrl(pixelUrl);
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(new File(pathname));
                        resource.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        // Both keys are written only after the file is flushed; if writing throws,
                        // they keep their old values.
                        SpDataManager.getInstance().put("INTROPAGE_KEY", pixelUrl);
                        SpDataManager.getInstance().put("INTROPAGE_TARGET_KEY", targetUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        closeSilent(fos);
                    }
                }
            });
        }
    }

    /**
     * Snaps the display height to the nearest of 1280, 1920 or 2160, and width follows. A height
     * of 2340 is 420 from 1920 and 180 from 2160, giving "1080*2160". On a tie the larger bucket
     * wins: 1600 gives "1080*1920".
     */
    public static String getScreenPixels(Context context) {
        int height = context.getResources().getDisplayMetrics().heightPixels;
        int width;
        if (Math.abs(height - 1280) < Math.abs(height - 1920)) {
            width = 720;
            height = 1280;
        } else {
            width = 1080;
            if (Math.abs(height - 1920) < Math.abs(height - 2160)) {
                height = 1920;
            } else {
                height = 2160;
            }
        }
        return width + "*" + height;
    }

    /**
     * Null is ignored and IOException is swallowed, but any other exception from close still
     * propagates.
     */
    public static void closeSilent(Closeable cl) {
        if (cl != null) {
            try {
                cl.close();
            } catch (IOException e) {
                //ignore
            }
        }
    }

    /**
     * For ".../bg_720*1280.jpg" the result is the MD5 of the whole URL, then "_bg_720*1280.jpg".
     * With no slash, or a slash at the end, only the MD5 is returned. The MD5 is not upper-cased.
     */
    public static String getDownloadFileNameByUrl(String url) {
        int slash = url.lastIndexOf("/");
        String fileName;
        if (slash != -1 && slash < url.length() - 1) {
            fileName = getMd5(url, false) + "_" + url.substring(slash + 1);
        } else {
            fileName = getMd5(url, false);
        }
        return fileName;
    }
}
