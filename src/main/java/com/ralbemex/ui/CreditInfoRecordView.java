/*
 * One vertical section of a report: a title, a block of label：count lines, then a block of detail
 * titles with their values. Each setter clears and rebuilds only its own block, so the setters can
 * be called again in any order.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbemex.data.RecordData;
import com.ralbemex.data.RecordDetail;

import java.util.List;

/**
 * 征信报告的一节：标题、各项计数和明细栏
 */
public class CreditInfoRecordView extends LinearLayout {

    private TextView titleView;
    private LinearLayout recordLayout, detailLayout;

    public CreditInfoRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(17);
        titleView.setTextColor(Color.BLACK);
        // Extra top padding separates this section from the one above it.
        titleView.setPadding(0, 24, 0, 8);
        addView(titleView);
        recordLayout = new LinearLayout(context);
        recordLayout.setOrientation(VERTICAL);
        addView(recordLayout);
        detailLayout = new LinearLayout(context);
        detailLayout.setOrientation(VERTICAL);
        addView(detailLayout);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setRecordDataList(List<RecordData> list) {
        recordLayout.removeAllViews();
        for (RecordData data : list) {
            // For example, label X with count 3 shows as X：3.
            addLine(recordLayout, data.getLabel() + "：" + data.getCount(), Color.DKGRAY);
        }
    }

    public void setDetailData(List<RecordDetail> list) {
        detailLayout.removeAllViews();
        for (RecordDetail detail : list) {
            addLine(detailLayout, detail.getTitle(), Color.BLACK);
            // A detail with no values still gets one gray 无 line, so every title has a line below
            // it.
            if (detail.getValues().isEmpty()) {
                addLine(detailLayout, "无", Color.GRAY);
            }
            for (String value : detail.getValues()) {
                addLine(detailLayout, value, Color.GRAY);
            }
        }
    }

    /**
     * Each line is a plain TextView added at the end of the given block.
     */
    private void addLine(LinearLayout parent, String text, int color) {
        TextView line = new TextView(getContext());
        line.setText(text);
        line.setTextColor(color);
        parent.addView(line);
    }
}
