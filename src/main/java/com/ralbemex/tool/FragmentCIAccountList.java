/*
 * Shows the list of credit-center accounts. onCreateView inflates the layout, hides the content
 * area and calls loadAccounts, which requests the account-list URL held in PreferenceStore with no
 * parameters and shows a progress dialog. parseAccountXml turns the XML reply into CreditAccount
 * objects and posts them through the handler. Each account carries credit-card, loan, commonality
 * and public-record sections. showAccounts takes that list, reveals the content area and hands the
 * list to the adapter. Taps on the no-data or network-error views repeat the load, and the add
 * button opens the login screen.
 */
package com.ralbemex.tool;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbemex.adapter.AccountListAdapter;
import com.ralbemex.chedai.R;
import com.ralbemex.data.CommonalityRecord;
import com.ralbemex.data.CreditAccount;
import com.ralbemex.data.CreditCardInfo;
import com.ralbemex.data.HttpResponse;
import com.ralbemex.data.LoanInfo;
import com.ralbemex.data.PublicRecordInfo;
import com.ralbemex.net.HttpClient;
import com.ralbemex.util.CommonUtils;
import com.ralbemex.util.PreferenceStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Acts as its own click listener: one onClick serves the add button and both empty-state views,
 * told apart by view id.
 */
public class FragmentCIAccountList extends Fragment implements View.OnClickListener {

    /**
     * Set again each time loadAccounts runs. Package-visible, so other code in this package can
     * reach the open dialog.
     */
    ProgressDialog progressDialog;
    private ListView accountList;
    /**
     * Replaced wholesale by showAccounts with the list carried in the handler message; the adapter
     * receives the same list object.
     */
    private List<CreditAccount> accounts;
    private AccountListAdapter adapter;
    private View noDataView;
    private TextView noDataHint;
    private View contentView;
    private View errorView;
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    /**
     * Receives what parseAccountXml posts: a message whose obj is the account list on success, or
     * an empty message with what 0 when parsing throws. It is given this fragment at construction.
     */
    Handler handler = new AccountListHandler(this);

    /**
     * Expects msg.obj to hold the List<CreditAccount> built by parseAccountXml; the unchecked cast
     * fails at runtime on any other object. It only reveals the content area and leaves the
     * no-data and error views as they are.
     */
    void showAccounts(Message msg) {
        contentView.setVisibility(View.VISIBLE);
        accounts = (List<CreditAccount>) msg.obj;
        adapter.setAccounts(accounts);
    }

    /**
     * Chooses between the two empty-state views from current connectivity: online shows the
     * no-data hint, offline shows the network-error view. The message argument is not read.
     */
    final void updateNetworkState(Message msg) {
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            errorView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the framework adds the returned view to the container.
        View rootView = inflater.inflate(R.layout.activity_credit_info_account_list, container, false);
        initViews(rootView);
        // The request starts as soon as the views exist, so initViews must run first: the adapter
        // and the views used when results arrive must already be set.
        loadAccounts();
        return rootView;
    }


    private void initViews(View rootView) {
        TextView title = (TextView) rootView.findViewById(R.id.header_title);
        title.setText("征信中心");
        contentView = rootView.findViewById(R.id.content);
        accountList = (ListView) rootView.findViewById(R.id.account_list);
        // The adapter starts empty; rows appear only after showAccounts passes it a list.
        adapter = new AccountListAdapter(getActivity());
        accountList.setAdapter(adapter);
        noDataView = rootView.findViewById(R.id.opencardlist_nodata);
        noDataHint = (TextView) noDataView.findViewById(R.id.nodata_hint);
        noDataHint.setText("没有征信账号信息");
        // Both the no-data view and the error view act as retry buttons through onClick.
        noDataView.setOnClickListener(this);
        errorView = rootView.findViewById(R.id.opencardlist_neterror);
        errorView.setOnClickListener(this);
        View backBtn = rootView.findViewById(R.id.header_back);
        backBtn.setVisibility(View.GONE);
        View addBtn = rootView.findViewById(R.id.add_btn);
        addBtn.setOnClickListener(this);
        // Hidden until showAccounts makes it visible, so no empty list shows before the first
        // reply.
        contentView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_btn:
                // Opens the login screen with extras asking it not to prefill a saved account
                // (initAccount false) and carrying requestCode 2000. It is started with
                // startActivity, so no result comes back here.
                Intent intent = new Intent(getActivity(), CreditInfoLoginActivity.class);
                intent.putExtra("initAccount", false);
                intent.putExtra("requestCode", 2000);
                startActivity(intent);
                break;
            // Retry: a new load starts first, then both empty-state views are hidden while it
            // runs.
            case R.id.opencardlist_nodata:
            case R.id.opencardlist_neterror:
                loadAccounts();
                errorView.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                break;
        }
    }

    public void loadAccounts() {
        String url = PreferenceStore.getInstance(getActivity()).getAccountListUrl();
        HashMap<String, String> map = new HashMap<String, String>();
        // No request parameters are sent; the reply goes to an AccountListCallback created with
        // this fragment.
        HttpClient.getInstance().request(getActivity(), url, map, new AccountListCallback(this));
        // The dialog is shown after the request is handed to HttpClient, and it replaces any
        // dialog reference kept from an earlier load.
        progressDialog = CommonUtils.showProgressDialog(getActivity());
    }

    /**
     * Walks the pull parser from its current event to END_DOCUMENT. Each row start tag creates a
     * new CreditAccount with its four sections. Each details start tag adds one value to a detail
     * entry of the account opened by the latest row, so details must follow their row in document
     * order. Text, end tags and other tags are skipped.
     */
    public void parseAccountXml(HttpResponse entity) {
        try {
            XmlPullParser parser = entity.getParser();
            int event = parser.getEventType();
            // This local list shadows the field; the field is set only when showAccounts receives
            // the list.
            List<CreditAccount> accounts = new ArrayList<CreditAccount>();
            CreditAccount creditAccount = null;
            while (XmlPullParser.END_DOCUMENT != event) {
                String name = parser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if ("row".equals(name)) {
                            creditAccount = new CreditAccount();
                            CreditCardInfo creditCardInfo = new CreditCardInfo(getActivity());
                            LoanInfo loanInfo = new LoanInfo(getActivity());
                            CommonalityRecord commonalityRecord = new CommonalityRecord(getActivity());
                            PublicRecordInfo publicRecordInfo = new PublicRecordInfo(getActivity());
                            creditAccount.setCreditCardInfo(creditCardInfo);
                            creditAccount.setLoanInfo(loanInfo);
                            creditAccount.setCommonalityRecord(commonalityRecord);
                            creditAccount.setPublicRecordInfo(publicRecordInfo);
                            // Added to the list before its attributes are read, but any exception
                            // below still drops the whole list through the outer catch.
                            accounts.add(creditAccount);

                            // Type 1 is fixed for every account parsed here.
                            creditAccount.setType(1);
                            creditAccount.setLoginName(parser.getAttributeValue(null, "cloginname"));
                            creditAccount.setReportNo(parser.getAttributeValue(null, "creportno"));
                            // A bad report date is only logged and parsing goes on with no report
                            // date set. The date is read with CreditInfoReportActivity.timeFormat,
                            // not with this class's dateFormat.
                            try {
                                creditAccount.setReportDate(CreditInfoReportActivity.timeFormat.parse(parser.getAttributeValue(null, "creportdate")));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Every count attribute goes through Integer.parseInt. A missing or
                            // non-numeric value throws NumberFormatException, which ends parsing
                            // and sends the failure message instead of any accounts.
                            creditAccount.setTotalDefault(Integer.parseInt(parser.getAttributeValue(null, "itotaldefault")));
                            creditAccount.setRealName(parser.getAttributeValue(null, "crealname"));
                            creditAccount.setMaritalStatus(parser.getAttributeValue(null, "cmarstatus"));
                            creditAccount.setIdCard(parser.getAttributeValue(null, "cidcard"));
                            creditAccount.setIdType(parser.getAttributeValue(null, "cidtype"));

                            // The icreditc* attributes fill the credit-card section and the iloan*
                            // attributes fill the loan section. Each section gets its counts in
                            // the same order: total, unclosed, overdue, serious overdue,
                            // guarantee.
                            creditCardInfo.setAccountCount(Integer.parseInt(parser.getAttributeValue(null, "icreditcc")));
                            creditCardInfo.setUnclosedCount(Integer.parseInt(parser.getAttributeValue(null, "icreditcu")));
                            creditCardInfo.setOverdueCount(Integer.parseInt(parser.getAttributeValue(null, "icreditco")));
                            creditCardInfo.setSeriousOverdueCount(Integer.parseInt(parser.getAttributeValue(null, "icreditcso")));
                            creditCardInfo.setGuaranteeCount(Integer.parseInt(parser.getAttributeValue(null, "icreditcg")));

                            loanInfo.setAccountCount(Integer.parseInt(parser.getAttributeValue(null, "iloanc")));
                            loanInfo.setUnclosedCount(Integer.parseInt(parser.getAttributeValue(null, "iloanu")));
                            loanInfo.setOverdueCount(Integer.parseInt(parser.getAttributeValue(null, "iloano")));
                            loanInfo.setSeriousOverdueCount(Integer.parseInt(parser.getAttributeValue(null, "iloanso")));
                            loanInfo.setGuaranteeCount(Integer.parseInt(parser.getAttributeValue(null, "iloang")));

                            // Five commonality counts and two public-record query counts come from
                            // short attribute names, read as given.
                            commonalityRecord.setOwedTaxCount(Integer.parseInt(parser.getAttributeValue(null, "iot")));
                            commonalityRecord.setCivilJudgmentCount(Integer.parseInt(parser.getAttributeValue(null, "icj")));
                            commonalityRecord.setEnforcementCount(Integer.parseInt(parser.getAttributeValue(null, "ice")));
                            commonalityRecord.setPenaltyCount(Integer.parseInt(parser.getAttributeValue(null, "iap")));
                            commonalityRecord.setArrearsCount(Integer.parseInt(parser.getAttributeValue(null, "ita")));

                            publicRecordInfo.setPersonalQueryCount(Integer.parseInt(parser.getAttributeValue(null, "ipi")));
                            publicRecordInfo.setInstitutionQueryCount(Integer.parseInt(parser.getAttributeValue(null, "imi")));

                        } else if ("details".equals(name)) {
                            // itype selects the section and the detail entry the value belongs to
                            int itype = Integer.parseInt(parser.getAttributeValue(null, "itype"));
                            // Index map: itype 0–2 fill credit-card entries 0–2, 3–4 fill
                            // public-record entries 0–1, 5–6 fill loan entries 0–1, and 7–11 fill
                            // commonality entries 0–4. For example, itype 9 appends its value to
                            // commonality entry 2. Any other itype adds nothing. A details tag
                            // before the first row has no account to use, throws, and ends in the
                            // failure message.
                            switch (itype) {
                                case 0:
                                    // Values build up in document order, so several details with
                                    // the same itype make a list for that entry. When the
                                    // section's detail list is empty, the value is dropped.
                                    if (CommonUtils.isNotEmpty(creditAccount.getCreditCardInfo().getDetailList())) {
                                        creditAccount.getCreditCardInfo().getDetailList().get(0).getValues().add(parser.getAttributeValue(null, "value"));
                                    }
                                    break;
                                case 1:
                                    if (CommonUtils.isNotEmpty(creditAccount.getCreditCardInfo().getDetailList())) {
                                        creditAccount.getCreditCardInfo().getDetailList().get(1).getValues().add(parser.getAttributeValue(null, "value"));
                                    }
                                    break;
                                case 2:
                                    if (CommonUtils.isNotEmpty(creditAccount.getCreditCardInfo().getDetailList())) {
                                        creditAccount.getCreditCardInfo().getDetailList().get(2).getValues().add(parser.getAttributeValue(null, "value"));
                                    }
                                    break;
                                case 3:
                                    if (CommonUtils.isNotEmpty(creditAccount.getPublicRecordInfo().getDetailList())) {
                                        creditAccount.getPublicRecordInfo().getDetailList().get(0).getValues().add(parser.getAttributeValue(null, "value"));
                                    }
                                    break;
                                case 4:
                                    if (CommonUtils.isNotEmpty(creditAccount.getPublicRecordInfo().getDetailList())) {
                                        creditAccount.getPublicRecordInfo().getDetailList().get(1).getValues().add(parser.getAttributeValue(null, "value"));
                                    }
                                    break;
                                case 5:
                                    if (CommonUtils.isNotEmpty(creditAccount.getLoanInfo().getDetailList())) {
                                        creditAccount.getLoanInfo().getDetailList().get(0).getValues().add(parser.getAttributeValue(null, "value"));
                                    }
                                    break;
                                case 6:
                                    if (CommonUtils.isNotEmpty(creditAccount.getLoanInfo().getDetailList())) {
                                        creditAccount.getLoanInfo().getDetailList().get(1).getValues().add(parser.getAttributeValue(null, "value"));
                                    }
                                    break;
                                case 7:
                                    if (CommonUtils.isNotEmpty(creditAccount.getCommonalityRecord().getDetailList())) {
                                        creditAccount.getCommonalityRecord().getDetailList().get(0).getValues().add(parser.getAttributeValue(null, "value"));
                                    }
                                    break;
                                case 8:
                                    if (CommonUtils.isNotEmpty(creditAccount.getCommonalityRecord().getDetailList())) {
                                        creditAccount.getCommonalityRecord().getDetailList().get(1).getValues().add(parser.getAttributeValue(null, "value"));
                                    }
                                    break;
                                case 9:
                                    if (CommonUtils.isNotEmpty(creditAccount.getCommonalityRecord().getDetailList())) {
                                        creditAccount.getCommonalityRecord().getDetailList().get(2).getValues().add(parser.getAttributeValue(null, "value"));
                                    }
                                    break;
                                case 10:
                                    if (CommonUtils.isNotEmpty(creditAccount.getCommonalityRecord().getDetailList())) {
                                        creditAccount.getCommonalityRecord().getDetailList().get(3).getValues().add(parser.getAttributeValue(null, "value"));
                                    }
                                    break;
                                case 11:
                                    if (CommonUtils.isNotEmpty(creditAccount.getCommonalityRecord().getDetailList())) {
                                        creditAccount.getCommonalityRecord().getDetailList().get(4).getValues().add(parser.getAttributeValue(null, "value"));
                                    }
                                    break;
                            }
                        }
                        break;
                }
                event = parser.next();
            }
            // An empty document leaves the loop at once and still posts an empty list as a
            // success.
            Message msg = Message.obtain();
            // Success uses what 65537 and the catch below uses 0; the handler decides what each
            // code does.
            msg.what = 65537;
            msg.obj = accounts;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(0);
        }
    }
}
