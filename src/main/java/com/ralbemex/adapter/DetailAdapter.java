/*
 * Shows a six-row table of personal and company amounts taken from one WuXainDetailDate, with an
 * optional header row above it. getCount adds one row when showHeader is set. getView subtracts
 * that same offset from the position, so the header falls at row -1 and the data rows index NAMES
 * and the amounts table together. isEnabled returns the single selectable flag for every row, the
 * header included.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbemex.chedai.R;
import com.ralbemex.data.WuXainDetailDate;

/**
 * 五险一金明细：养老、医疗、失业、工伤、生育、公积金各一行，个人与单位缴纳金额
 */
public class DetailAdapter extends BaseAdapter {

    /**
     * Row labels; their order must match the row order of the amounts table in getView, or names
     * and figures will be paired wrongly.
     */
    private static final String[] NAMES = {"养老", "医疗", "失业", "工伤", "生育", "公积金"};
    private final Context context;
    private final boolean showHeader;
    private final boolean selectable;
    private final WuXainDetailDate detail;

    /**
     * showHeader puts a 项目/个人/单位 row first; selectable lets the rows take taps.
     */
    public DetailAdapter(Context context, boolean showHeader, boolean selectable, WuXainDetailDate detail) {
        this.context = context;
        this.showHeader = showHeader;
        this.selectable = selectable;
        this.detail = detail;
    }

    @Override
    public int getCount() {
        return NAMES.length + (showHeader ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return selectable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_detail, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.item_name);
        TextView personal = (TextView) convertView.findViewById(R.id.item_personal);
        TextView company = (TextView) convertView.findViewById(R.id.item_company);
        // With a header, position 0 gives row -1 (the header) and position 3 gives row 2, the
        // third name; without a header, row equals position.
        int row = position - (showHeader ? 1 : 0);
        if (row < 0) {
            name.setText("项目");
            personal.setText("个人");
            company.setText("单位");
            return convertView;
        }
        // Rebuilt on each bind from the current detail values; row i of this table pairs with
        // NAMES[i], personal amount in column 0 and company amount in column 1.
        float[][] amounts = {
                {detail.getPensionPersonal(), detail.getPensionCompany()},
                {detail.getMedicalPersonal(), detail.getMedicalCompany()},
                {detail.getUnemploymentPersonal(), detail.getUnemploymentCompany()},
                {detail.getInjuryPersonal(), detail.getInjuryCompany()},
                {detail.getMaternityPersonal(), detail.getMaternityCompany()},
                {detail.getHousingFundPersonal(), detail.getHousingFundCompany()}};
        name.setText(NAMES[row]);
        // Two decimal places, so 123.456f is shown as 123.46.
        personal.setText(String.format("%.2f", amounts[row][0]));
        company.setText(String.format("%.2f", amounts[row][1]));
        return convertView;
    }
}
