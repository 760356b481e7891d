/*
 * Horizontal row of equal-width title tabs built from a list of strings; tapping one highlights it
 * and reports its index to the listener.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbemex.chedai.R;

import java.util.ArrayList;

/**
 * 一行标题，选中其一，并把序号告诉 SwitchListener
 */
public class CaiyiSwitchTitle extends LinearLayout {

    public interface SwitchListener {
        void onSwitch(int index);
    }

    public CaiyiSwitchTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier titles. The first title starts selected, but the listener is not told
     * about it.
     */
    public void setTitles(ArrayList<String> titles, final SwitchListener listener) {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            TextView title = new TextView(getContext());
            title.setText(titles.get(i));
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, 24, 0, 24);
            final int index = i;
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                    listener.onSwitch(index);
                }
            });
            // Width 0 with weight 1 splits the row evenly among the titles.
            addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        select(0);
    }

    /**
     * The chosen child gets the red background and the rest get the input background.
     */
    private void select(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundResource(i == index ? R.drawable.bg_btn_red : R.drawable.bg_phone_input);
        }
    }
}
