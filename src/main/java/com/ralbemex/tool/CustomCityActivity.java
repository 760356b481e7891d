/*
 * Edits the 16 rate and base values of a city, starting from the rate passed in currentCtyDate. On
 * save it stores them in PreferenceStore as one colon-joined string and hands a new 自定义 rate to
 * the static callback. FragmentWuXian must set that callback with setRateCallback before this page
 * opens.
 */
package com.ralbemex.tool;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbemex.chedai.R;
import com.ralbemex.data.WuXainCityRate;
import com.ralbemex.util.PreferenceStore;

/**
 * 自定义城市：编辑 16 项比例与基数，保存后交回计算器
 */
public class CustomCityActivity extends BaseActivity implements View.OnClickListener {

    private static final String[] LABELS = {"养老个人(%)", "养老单位(%)", "医疗个人(%)", "医疗单位(%)",
            "失业个人(%)", "失业单位(%)", "工伤个人(%)", "工伤单位(%)", "生育个人(%)", "生育单位(%)",
            "公积金个人(%)", "公积金单位(%)", "公积金基数下限", "公积金基数上限", "社保基数下限", "社保基数上限"};
    /**
     * Static so the calculator fragment can register it without going through the intent; it is
     * shared by every instance of this page.
     */
    private static FragmentWuXian.RateCallback rateCallback;
    /**
     * Index i edits the value labeled LABELS[i], the same position it has in the rate's array.
     */
    private final EditText[] edits = new EditText[LABELS.length];

    public static void setRateCallback(FragmentWuXian.RateCallback callback) {
        rateCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_city);
        initHeader("自定义");
        WuXainCityRate current = (WuXainCityRate) getIntent().getSerializableExtra("currentCtyDate");
        // Must hold at least LABELS.length entries, in LABELS order, for the loop below.
        String[] values = current.getRate().toArray();
        LinearLayout fields = (LinearLayout) findViewById(R.id.rate_fields);
        for (int i = 0; i < LABELS.length; i++) {
            TextView label = new TextView(this);
            label.setText(LABELS[i]);
            fields.addView(label);
            edits[i] = new EditText(this);
            edits[i].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            edits[i].setText(values[i]);
            fields.addView(edits[i]);
        }
        findViewById(R.id.save_btn).setOnClickListener(this);
    }

    /**
     * Saves the 16 values as the ":" string, an empty one as 0 so that it always has 16 parts,
     * and hands the 自定义 rate to the calculator.
     */
    @Override
    public void onClick(View v) {
        String[] values = new String[LABELS.length];
        for (int i = 0; i < LABELS.length; i++) {
            String value = edits[i].getText().toString().trim();
            // For example, fields holding empty, 8 and 0.5 are saved as "0:8:0.5" followed by the
            // rest.
            values[i] = TextUtils.isEmpty(value) ? "0" : value;
        }
        PreferenceStore.getInstance(this).setCustomRate(TextUtils.join(":", values));
        WuXainCityRate custom = new WuXainCityRate();
        custom.setCityName("自定义");
        custom.setRate(new WuXainCityRate.RateEntity(values));
        rateCallback.setCurrentRate(custom);
        finish();
    }
}
