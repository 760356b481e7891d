/*
 * Two-tab start page: each tap replaces the container's fragment with a fresh account list or
 * calculator, colors the chosen tab and turns the other gray.
 */
package com.ralbemex.tool;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.ralbemex.chedai.R;

/**
 * 启动页：征信中心与五险一金两个标签
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private TextView creditTab, wuxianTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        creditTab = (TextView) findViewById(R.id.tab_credit);
        wuxianTab = (TextView) findViewById(R.id.tab_wuxian);
        creditTab.setOnClickListener(this);
        wuxianTab.setOnClickListener(this);
        // Opens on the credit tab by running the same click path.
        onClick(creditTab);
    }

    @Override
    public void onClick(View v) {
        // Any view other than tab_credit counts as the calculator tab.
        boolean credit = v.getId() == R.id.tab_credit;
        // A new fragment is made every time, so switching tabs does not keep the previous tab's
        // state.
        Fragment fragment = credit ? new FragmentCIAccountList() : new FragmentWuXian();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        creditTab.setTextColor(credit ? getResources().getColor(R.color.credit_info_btn_bg) : Color.GRAY);
        wuxianTab.setTextColor(credit ? Color.GRAY : getResources().getColor(R.color.credit_info_btn_bg));
    }
}
