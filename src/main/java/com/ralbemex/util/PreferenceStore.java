/*
 * Wraps one private SharedPreferences file as a single shared store. It builds server URLs from a
 * base plus a path, and keeps the credit status, account, cookie and calculator settings. Setters
 * write synchronously with commit, so a value can be read as soon as the call returns. The account
 * is the exception: saveAccount only stages it until commitAccount. getSelectedCity relies on
 * getCityRateJson, which falls back to the raw city_rate resource read through
 * CommonUtils.readStream.
 */
package com.ralbemex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralbemex.chedai.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings: the server URL and the paths read from it, the credit status (0 new, 200
 * logged in, 301 reset pending, 310 report application pending), the saved account, the session
 * cookie and the calculator's city and rates.
 */
public class PreferenceStore {

    /**
     * Rebuilt whenever a different application context comes in, so a new application never sees
     * the old store.
     */
    private static PreferenceStore instance;
    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Holds the account edits staged between saveAccount and commitAccount, or null when nothing
     * is pending.
     */
    private SharedPreferences.Editor accountEditor;

    private PreferenceStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("chedai", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceStore getInstance(Context context) {
        // Only the application context is kept, so an activity passed in is not held by the store.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new PreferenceStore(app);
        }
        return instance;
    }

    private String getUrl(String path) {
        // A stored server_url overrides the bundled string. The path is appended directly, so the
        // base must end with a slash, as the value written by the tests does.
        return prefs.getString("server_url", context.getString(R.string.server_url)) + path;
    }

    public String getAuthCodeUrl() {
        return getUrl("authcode");
    }

    public String getLoginUrl() {
        return getUrl("login");
    }

    public String getAccountListUrl() {
        return getUrl("accounts");
    }

    public String getCreditReportUrl() {
        return getUrl("report");
    }

    public String getForgetPasswordUrl() {
        return getUrl("forgetpwd");
    }

    public String getResetPasswordUrl() {
        return getUrl("resetpwd");
    }

    public String getQuestionsUrl() {
        return getUrl("questions");
    }

    public String getAnswersUrl() {
        return getUrl("answers");
    }

    public String getReportCodeUrl() {
        return getUrl("reportcode");
    }

    public String getRegisterUrl() {
        return getUrl("register");
    }

    public int getCreditStatus() {
        return prefs.getInt("credit_status", 0);
    }

    public void setCreditStatus(int status) {
        prefs.edit().putInt("credit_status", status).commit();
    }

    public String getApplyTip() {
        return prefs.getString("apply_tip", "");
    }

    public void setApplyTip(String tip) {
        prefs.edit().putString("apply_tip", tip).commit();
    }

    /**
     * A missing entry comes back as an empty string, never null.
     */
    public Map<String, String> getSavedAccount() {
        Map<String, String> info = new HashMap<String, String>();
        info.put("username", prefs.getString("username", ""));
        info.put("pwd", prefs.getString("pwd", ""));
        info.put("phone", prefs.getString("phone", ""));
        return info;
    }

    /**
     * Staged until commitAccount.
     */
    public void saveAccount(String username, String pwd, String phone) {
        // Each call replaces any editor staged earlier, so only the last account staged before
        // commitAccount is written.
        accountEditor = prefs.edit().putString("username", username).putString("pwd", pwd)
                .putString("phone", phone);
    }

    public void commitAccount() {
        if (accountEditor != null) {
            // Cleared after writing, so a second commitAccount with no new saveAccount does
            // nothing.
            accountEditor.commit();
            accountEditor = null;
        }
    }

    public String getCookies() {
        return prefs.getString("cookies", "");
    }

    public void setCookies(String cookies) {
        prefs.edit().putString("cookies", cookies).commit();
    }

    public void resetCookies() {
        setCookies("");
    }

    /**
     * The session cookie is all the app keeps of the server's session.
     */
    public void resetSession() {
        resetCookies();
    }

    /**
     * The first city of the rate data until one is saved.
     */
    public String getSelectedCity() {
        String city = prefs.getString("selected_city", null);
        if (city != null) {
            return city;
        }
        // Reads cityName from the first element of data. Any JSONException, including one from an
        // empty string or an empty data array, gives an empty city.
        try {
            return new JSONObject(getCityRateJson()).getJSONArray("data").getJSONObject(0).getString("cityName");
        } catch (JSONException e) {
            return "";
        }
    }

    public void setSelectedCity(String city) {
        prefs.edit().putString("selected_city", city).commit();
    }

    public String getCustomRate() {
        return prefs.getString("custom_rate", "");
    }

    public void setCustomRate(String rate) {
        prefs.edit().putString("custom_rate", rate).commit();
    }

    /**
     * What is stored, else the shipped rate data.
     */
    public String getCityRateJson() {
        String json = prefs.getString("city_rate_json", null);
        if (json != null) {
            return json;
        }
        try {
            // The resource is decoded as UTF-8 on every call until a value is stored. A read
            // failure gives an empty string, which getSelectedCity turns into an empty city.
            return new String(CommonUtils.readStream(context.getResources().openRawResource(R.raw.city_rate)), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
