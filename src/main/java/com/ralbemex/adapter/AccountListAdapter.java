/*
 * Feeds a list view with one row per credit account: setAccounts swaps in the list and refreshes
 * the view. getView fills a recycled or freshly inflated row with the login name, real name,
 * report date and default count. A tap on a row starts CreditInfoReportActivity with that account
 * attached as the "accountData" extra. The adapter holds the caller's list itself rather than a
 * copy, so later changes to that list appear only after another setAccounts or
 * notifyDataSetChanged.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbemex.chedai.R;
import com.ralbemex.data.CreditAccount;
import com.ralbemex.tool.CreditInfoReportActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 征信账号列表：一行一个账号，点击打开该账号的报告
 */
public class AccountListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts empty, so getCount returns 0 before the first setAccounts; setAccounts must not be
     * given null, because getCount and getItem call methods on the list.
     */
    private List<CreditAccount> accounts = new ArrayList<CreditAccount>();

    public AccountListAdapter(Context context) {
        this.context = context;
    }

    public void setAccounts(List<CreditAccount> accounts) {
        this.accounts = accounts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public CreditAccount getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when the list has no view to recycle; a recycled row keeps every text
            // and listener from its previous account until the lines below overwrite them.
            convertView = View.inflate(context, R.layout.item_account, null);
        }
        // A null report date is shown as an empty string and is never passed to the formatter.
        final CreditAccount account = getItem(position);
        ((TextView) convertView.findViewById(R.id.login_name)).setText(account.getLoginName());
        ((TextView) convertView.findViewById(R.id.real_name)).setText(account.getRealName());
        ((TextView) convertView.findViewById(R.id.report_date)).setText(account.getReportDate() == null ? ""
                : CreditInfoReportActivity.timeFormat.format(account.getReportDate()));
        TextView defaults = (TextView) convertView.findViewById(R.id.defaults);
        defaults.setText(account.getTotalDefault() + "条违约记录");
        // Red when the account has one or more defaults and grey at zero; for example, 2 shows
        // "2条违约记录" in red.
        defaults.setTextColor(context.getResources().getColor(account.getTotalDefault() > 0
                ? R.color.credit_red : android.R.color.darker_gray));
        // Set again on every bind so that a reused row opens the account it now shows, not the one
        // it showed before; the listener captures the final local account.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CreditInfoReportActivity.class);
                intent.putExtra("accountData", account);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
