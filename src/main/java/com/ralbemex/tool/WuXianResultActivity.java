/*
 * Shows one calculation from three serialized intent extras: the summary figures, the per-item
 * details for the list, and the city rate for its name. Each summary figure gets its own TextView
 * line.
 */
package com.ralbemex.tool;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbemex.adapter.DetailAdapter;
import com.ralbemex.chedai.R;
import com.ralbemex.data.WuXainCityRate;
import com.ralbemex.data.WuXainDetailDate;
import com.ralbemex.data.WuXianShowDate;

/**
 * 五险一金计算结果
 */
public class WuXianResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wuxian_result);
        initHeader("计算结果");
        WuXianShowDate show = (WuXianShowDate) getIntent().getSerializableExtra("wuXianShowDate");
        WuXainDetailDate detail = (WuXainDetailDate) getIntent().getSerializableExtra("listViewDate");
        // All three extras must be present, because each is used without a null check.
        WuXainCityRate city = (WuXainCityRate) getIntent().getSerializableExtra("mCurrnetCityRate");
        ((TextView) findViewById(R.id.result_city)).setText("缴存地：" + city.getCityName());
        LinearLayout fields = (LinearLayout) findViewById(R.id.result_fields);
        // Money amounts show two decimals. The rate is a fraction multiplied by 100 and shown as a
        // whole number, so 0.1 appears as 10%. The deduction shows no decimals.
        String[] lines = {
                "税前工资：" + String.format("%.2f", show.getPreTaxIncome()),
                "个人缴纳五险一金：" + String.format("%.2f", show.getPersonalInsurance()),
                "个人所得税：" + String.format("%.2f", show.getTaxAmount()),
                "税率：" + String.format("%.0f%%", show.getTaxRate() * 100),
                "速算扣除数：" + String.format("%.0f", show.getQuickDeduction()),
                "税后工资：" + String.format("%.2f", show.getNetIncome())};
        for (String line : lines) {
            TextView text = new TextView(this);
            text.setText(line);
            fields.addView(text);
        }
        ((ListView) findViewById(R.id.result_list)).setAdapter(new DetailAdapter(this, true, false, detail));
    }
}
