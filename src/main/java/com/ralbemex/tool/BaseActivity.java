/*
 * Shared base for the pages, covering fragment hosting, the header's title and back button,
 * required text fields and form posts through HttpClient. readField and submit both report
 * problems in the check_tip view, so a layout that uses them needs R.id.check_tip. initHeader
 * needs header_title and header_back in the same way.
 */
package com.ralbemex.tool;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbemex.chedai.R;
import com.ralbemex.data.HttpResponse;
import com.ralbemex.net.HttpCallback;
import com.ralbemex.net.HttpClient;
import com.ralbemex.util.CommonUtils;

import java.util.HashMap;

/**
 * 各页面的基类
 */
public class BaseActivity extends FragmentActivity {

    /**
     * submit calls this only for answers whose code is "1"; refusals and network failures never
     * reach it.
     */
    interface Accepted {
        void onAccepted(HttpResponse result);
    }

    /**
     * Shows the fragment with the intent's extras as its arguments; showBack is true unless the
     * intent says otherwise.
     */
    protected void hostFragment(Fragment fragment) {
        setContentView(R.layout.activity_fragment_host);
        Bundle args = new Bundle();
        // It is put before putAll, so an intent extra named showBack overrides this default.
        args.putBoolean("showBack", true);
        if (getIntent().getExtras() != null) {
            args.putAll(getIntent().getExtras());
        }
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
    }

    protected void initHeader(String title) {
        ((TextView) findViewById(R.id.header_title)).setText(title);
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * check_tip is the single message line, so a later call overwrites the earlier text.
     */
    protected void showTip(String tip) {
        TextView tipView = (TextView) findViewById(R.id.check_tip);
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(tip);
    }

    /**
     * The field's text, or null once the tip is shown when it is empty.
     */
    protected String readField(int id, String emptyTip) {
        // Trimming means a field holding only spaces counts as empty.
        String text = ((EditText) findViewById(id)).getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            showTip(emptyTip);
            return null;
        }
        return text;
    }

    /**
     * Posts to the server behind a progress dialog. A code 1 answer goes to accepted; any other
     * answer shows its message in the check tip.
     */
    protected void submit(String url, HashMap<String, String> params, final Accepted accepted) {
        final ProgressDialog dialog = CommonUtils.showProgressDialog(this);
        HttpClient.getInstance().request(this, url, params, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse result) {
                dialog.dismiss();
                // The constant comes first, so a null code counts as a refusal instead of
                // throwing.
                if ("1".equals(result.getCode())) {
                    // INVISIBLE keeps the tip's space in the layout, so the page does not shift
                    // when an earlier error is cleared.
                    findViewById(R.id.check_tip).setVisibility(View.INVISIBLE);
                    accepted.onAccepted(result);
                } else {
                    showTip(result.getMessage());
                }
            }

            @Override
            public void onFailure() {
                // Both branches dismiss the dialog before anything else, so it never outlives the
                // request.
                dialog.dismiss();
                showTip("网络连接失败，请稍后重试");
            }
        });
    }
}
