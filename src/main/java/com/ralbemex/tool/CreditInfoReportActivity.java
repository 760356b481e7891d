/*
 * Shows one credit report, taken either from a CreditAccount passed in the intent or from an XML
 * response fetched by requestReport. On the fetch path, parseResponse turns each row into a
 * CreditAccount with four sections and posts the list to the handler as code 65537. A failed
 * request or a parse error posts code 0 instead. The handler runs on the main thread: it closes
 * the progress dialog, then passes code 65537 to showData and anything else to showNetState.
 * showData picks the account whose login name equals the "accountId" extra, or else the first one,
 * and fills the header fields and the four record views. Tapping the no-data or network-error view
 * repeats the request.
 */
package com.ralbemex.tool;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralbemex.chedai.R;
import com.ralbemex.data.CommonalityRecord;
import com.ralbemex.data.CreditAccount;
import com.ralbemex.data.CreditCardInfo;
import com.ralbemex.data.HttpResponse;
import com.ralbemex.data.LoanInfo;
import com.ralbemex.data.PublicRecordInfo;
import com.ralbemex.data.RecordData;
import com.ralbemex.data.RecordDetail;
import com.ralbemex.net.HttpCallback;
import com.ralbemex.net.HttpClient;
import com.ralbemex.ui.CreditInfoRecordView;
import com.ralbemex.util.CommonUtils;
import com.ralbemex.util.PreferenceStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 征信报告页
 */
public class CreditInfoReportActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Shared pattern for reading the creportdate attribute and for formatting the date again in
	 * showData, so the shown time has the same layout as the received text.
	 */
	public static final SimpleDateFormat timeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private View contentView;
	private View noDataView, netErrorView;
	private TextView noDataHint;
	private TextView reportIdView, reportTimeView, badPointsView;
	private TextView nameView, maritalStatusView, idNumView;
	private CreditInfoRecordView creditRecordView, loanRecordView,
			commonalityView, queryView;

	/**
	 * Login name from the "accountId" extra. When it is set, showData shows only the account with
	 * that login name; when it is empty, showData shows the first account.
	 */
	private String accountId;
	private List<CreditAccount> records;
	/**
	 * Account being shown. A non-null account from the intent skips the network request entirely.
	 */
	private CreditAccount selectedRecord;
	ProgressDialog progressDialog;
	/**
	 * The handler is created with the activity on the main thread, so messages posted from the
	 * HTTP callbacks are handled there. Every message first closes the progress dialog if it is
	 * showing.
	 */
	Handler handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 65537:
				showData(msg);
				break;
			default:
				showNetState(msg);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_info_report);
		accountId = getIntent().getStringExtra("accountId");
		// With an "accountData" extra, the account is wrapped in a one-element list and passed
		// straight to showData, bypassing the handler, so no dialog is involved. The message's
		// what stays 0, which showData never reads.
		selectedRecord = (CreditAccount) getIntent().getSerializableExtra("accountData");
		initViews();
		if(selectedRecord == null){
			requestReport();
		}else{
			records = new ArrayList<CreditAccount>();
			records.add(selectedRecord);
			Message msg = Message.obtain();
			msg.obj = records;
			showData(msg);
		}
		
	}

	private void initViews() {
		TextView titleTxt = (TextView) findViewById(R.id.header_title);
		titleTxt.setText("征信报告");
		
		contentView = findViewById(R.id.content);
		noDataView = findViewById(R.id.opencardlist_nodata);
		noDataHint = (TextView) noDataView.findViewById(R.id.nodata_hint);
		noDataHint.setText("没有征信账号信息");
		noDataView.setOnClickListener(this);
		netErrorView = findViewById(R.id.opencardlist_neterror);
		netErrorView.setOnClickListener(this);

		reportIdView = (TextView) findViewById(R.id.report_id);
		reportTimeView = (TextView) findViewById(R.id.report_time);
		badPointsView = (TextView) findViewById(R.id.bad_points);
		nameView = (TextView) findViewById(R.id.name);
		maritalStatusView = (TextView) findViewById(R.id.marital_status);
		idNumView = (TextView) findViewById(R.id.id_num);
		creditRecordView = (CreditInfoRecordView) findViewById(R.id.credit_record);
		loanRecordView = (CreditInfoRecordView) findViewById(R.id.loan_record);
		commonalityView = (CreditInfoRecordView) findViewById(R.id.commonality_record);
		queryView = (CreditInfoRecordView) findViewById(R.id.query_record);

		findViewById(R.id.header_back).setOnClickListener(this);
		// The report body stays hidden until showData runs, so a failed request leaves only the
		// no-data or error view visible.
		contentView.setVisibility(View.GONE);
	}

	/**
	 * Sends an empty parameter map. The progress dialog is shown after the request is issued and
	 * is closed by whichever message the callback posts.
	 */
	public void requestReport() {
		String url = PreferenceStore.getInstance(this).getCreditReportUrl();
		HashMap<String, String> params = new HashMap<String, String>();
		HttpClient.getInstance().request(this, url, params, new HttpCallback() {
			@Override
			public void onSuccess(HttpResponse result) {
				parseResponse(result);
			}

			@Override
			public void onFailure() {
				handler.sendEmptyMessage(0);
			}
		});
		progressDialog = CommonUtils.showProgressDialog(this);
	}

	/**
	 * Each <row> start tag begins a new account with all four sections attached, and later
	 * <details> tags append to the most recent one. Any exception, such as a missing or
	 * non-numeric integer attribute, stops parsing and posts code 0, as a failed request does.
	 */
	public void parseResponse(HttpResponse result) {
		try {
			XmlPullParser parser = result.getParser();
			int type = parser.getEventType();
			CreditAccount account = null;
			List<CreditAccount> accounts = new ArrayList<CreditAccount>();
			while (XmlPullParser.END_DOCUMENT != type) {
				String tag = null;
				switch (type) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if ("row".equals(tag)) {
						account = new CreditAccount();
						CreditCardInfo creditInfo = new CreditCardInfo(this);
						LoanInfo loanInfo = new LoanInfo(this);
						CommonalityRecord commonality = new CommonalityRecord(
								this);
						PublicRecordInfo pubRecord = new PublicRecordInfo(this);
						account.setCreditCardInfo(creditInfo);
						account.setLoanInfo(loanInfo);
						account.setCommonalityRecord(commonality);
						account.setPublicRecordInfo(pubRecord);
						// Accounts are added in document order, so records.get(0) in showData is
						// the first row.
						accounts.add(account);

						// parse creditaccount data
						account.setType(1);
						// Every parsed account gets type 1. The login name read here is the value
						// showData compares with accountId.
						account.setLoginName(parser.getAttributeValue(null, "cloginname"));
						account.setReportNo(parser.getAttributeValue(null, "creportno"));
						// Only ParseException is caught here, so an unparseable creportdate leaves
						// the report date unset and the rest of the row is still read. showData
						// prints an empty time when getReportDate returns null.
						try {
							account.setReportDate(timeFormat.parse(parser.getAttributeValue(
									null, "creportdate")));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						account.setTotalDefault(Integer.parseInt(parser.getAttributeValue(
								null, "itotaldefault")));
						account.setRealName(parser.getAttributeValue(null, "crealname"));
						account.setMaritalStatus(parser.getAttributeValue(null, "cmarstatus"));
						account.setIdCard(parser.getAttributeValue(null, "cidcard"));
						account.setIdType(parser.getAttributeValue(null, "cidtype"));

						// parse creditcardinfo data
						creditInfo.setAccountCount(Integer.parseInt(parser.getAttributeValue(
								null, "icreditcc")));
						creditInfo.setUnclosedCount(Integer.parseInt(parser.getAttributeValue(
								null, "icreditcu")));
						creditInfo.setOverdueCount(Integer.parseInt(parser.getAttributeValue(
								null, "icreditco")));
						creditInfo.setSeriousOverdueCount(Integer.parseInt(parser.getAttributeValue(
								null, "icreditcso")));
						creditInfo.setGuaranteeCount(Integer.parseInt(parser.getAttributeValue(
								null, "icreditcg")));

						// parse loaninfo data
						loanInfo.setAccountCount(Integer.parseInt(parser.getAttributeValue(
								null, "iloanc")));
						loanInfo.setUnclosedCount(Integer.parseInt(parser.getAttributeValue(
								null, "iloanu")));
						loanInfo.setOverdueCount(Integer.parseInt(parser.getAttributeValue(
								null, "iloano")));
						loanInfo.setSeriousOverdueCount(Integer.parseInt(parser.getAttributeValue(
								null, "iloanso")));
						loanInfo.setGuaranteeCount(Integer.parseInt(parser.getAttributeValue(
								null, "iloang")));

						// parse commonality data
						commonality.setOwedTaxCount(Integer.parseInt(parser.getAttributeValue(
								null, "iot")));
						commonality.setCivilJudgmentCount(Integer.parseInt(parser.getAttributeValue(
								null, "icj")));
						commonality.setEnforcementCount(Integer.parseInt(parser.getAttributeValue(
								null, "ice")));
						commonality.setPenaltyCount(Integer.parseInt(parser.getAttributeValue(
								null, "iap")));
						commonality.setArrearsCount(Integer.parseInt(parser.getAttributeValue(
								null, "ita")));

						// parse pubRecord data
						pubRecord.setPersonalQueryCount(Integer.parseInt(parser.getAttributeValue(
								null, "ipi")));
						pubRecord.setInstitutionQueryCount(Integer.parseInt(parser.getAttributeValue(
								null, "imi")));

					} else if ("details".equals(tag)) {
						// itype chooses the section and the entry. Values 0 to 2 go to credit card
						// entries 0 to 2, 3 and 4 to public record entries 0 and 1, 5 and 6 to
						// loan entries 0 and 1, and 7 to 11 to commonality entries 0 to 4. Other
						// values are ignored. For example, itype 9 appends the value to
						// commonality entry 2.
						int itype = Integer.parseInt(parser.getAttributeValue(
								null, "itype"));
						switch (itype) {
						case 0:
							// A value is appended only when the section already has a non-empty
							// detail list. An index past that list's end throws, which ends
							// parsing like any other error.
							if (CommonUtils.isNotEmpty(account.getCreditCardInfo().getDetailList())) {
								account.getCreditCardInfo().getDetailList()
										.get(0)
										.getValues()
										.add(parser.getAttributeValue(null,
												"value"));
							}
							break;
						case 1:
							if (CommonUtils.isNotEmpty(account.getCreditCardInfo().getDetailList())) {
								account.getCreditCardInfo().getDetailList()
										.get(1)
										.getValues()
										.add(parser.getAttributeValue(null,
												"value"));
							}
							break;
						case 2:
							if (CommonUtils.isNotEmpty(account.getCreditCardInfo().getDetailList())) {
								account.getCreditCardInfo().getDetailList()
										.get(2)
										.getValues()
										.add(parser.getAttributeValue(null,
												"value"));
							}
							break;
						case 3:
							if (CommonUtils.isNotEmpty(account.getPublicRecordInfo().getDetailList())) {
								account.getPublicRecordInfo().getDetailList()
										.get(0)
										.getValues()
										.add(parser.getAttributeValue(null,
												"value"));
							}
							break;
						case 4:
							if (CommonUtils.isNotEmpty(account.getPublicRecordInfo().getDetailList())) {
								account.getPublicRecordInfo().getDetailList()
										.get(1)
										.getValues()
										.add(parser.getAttributeValue(null,
												"value"));
							}
							break;
						case 5:
							if (CommonUtils.isNotEmpty(account.getLoanInfo().getDetailList())) {
								account.getLoanInfo().getDetailList()
										.get(0)
										.getValues()
										.add(parser.getAttributeValue(null,
												"value"));
							}
							break;
						case 6:
							if (CommonUtils.isNotEmpty(account.getLoanInfo().getDetailList())) {
								account.getLoanInfo().getDetailList()
										.get(1)
										.getValues()
										.add(parser.getAttributeValue(null,
												"value"));
							}
							break;
						case 7:
							if (CommonUtils.isNotEmpty(account.getCommonalityRecord().getDetailList())) {
								account.getCommonalityRecord().getDetailList()
										.get(0)
										.getValues()
										.add(parser.getAttributeValue(null,
												"value"));
							}
							break;
						case 8:
							if (CommonUtils.isNotEmpty(account.getCommonalityRecord().getDetailList())) {
								account.getCommonalityRecord().getDetailList()
										.get(1)
										.getValues()
										.add(parser.getAttributeValue(null,
												"value"));
							}
							break;
						case 9:
							if (CommonUtils.isNotEmpty(account.getCommonalityRecord().getDetailList())) {
								account.getCommonalityRecord().getDetailList()
										.get(2)
										.getValues()
										.add(parser.getAttributeValue(null,
												"value"));
							}
							break;
						case 10:
							if (CommonUtils.isNotEmpty(account.getCommonalityRecord().getDetailList())) {
								account.getCommonalityRecord().getDetailList()
										.get(3)
										.getValues()
										.add(parser.getAttributeValue(null,
												"value"));
							}
							break;
						case 11:
							if (CommonUtils.isNotEmpty(account.getCommonalityRecord().getDetailList())) {
								account.getCommonalityRecord().getDetailList()
										.get(4)
										.getValues()
										.add(parser.getAttributeValue(null,
												"value"));
							}
							break;
						default:
							break;
						}
					}
					break;
				}
				// Only start tags are inspected. Text, end tags and other events are skipped by
				// advancing here.
				type = parser.next();
			}

			// An empty list is still posted as success. showData then reveals the content view but
			// fills nothing.
			Message msg = Message.obtain();
			msg.what = 65537;
			msg.obj = accounts;
			handler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Reveals the content, stores the list in records, chooses selectedRecord and writes its
	 * fields. With a null or empty list, only the visibility changes.
	 */
	private void showData(Message msg) {
		contentView.setVisibility(View.VISIBLE);
		records  = (List<CreditAccount>) msg.obj;
		if (CommonUtils.isNotEmpty(records)) {

			// selectedRecord is not cleared before the search. So when no login name matches, an
			// earlier selection, such as the intent's account, is still shown. Only when no
			// selection exists does the method return, leaving the content visible but blank.
			if (!TextUtils.isEmpty(accountId)) {
				for (CreditAccount account : records) {
					if (accountId.equals(account.getLoginName())) {
						selectedRecord = account;
						break;
					}
				}
				if (selectedRecord == null) {
					return;
				}
			} else {
				selectedRecord = records.get(0);
			}

			reportIdView.setText(selectedRecord.getReportNo());
			reportTimeView.setText(selectedRecord.getReportDate() == null ? ""
					: timeFormat.format(selectedRecord.getReportDate()));
			// The total is followed by a fixed suffix, so a total of 3 shows "3条违约记录". Only a
			// total above zero switches the text to the red colour.
			badPointsView.setText(selectedRecord.getTotalDefault() + "条违约记录");
			if (selectedRecord.getTotalDefault() > 0) {
				badPointsView.setTextColor(getResources().getColor(
						R.color.credit_red));
			}
			nameView.setText(selectedRecord.getRealName());
			maritalStatusView.setText(selectedRecord.getMaritalStatus());
			idNumView.setText(selectedRecord.getIdCard());
			CreditCardInfo creditInfo = selectedRecord.getCreditCardInfo();
			// Accounts from parseResponse always carry all four sections, so a section is hidden
			// only for an intent-supplied account that lacks it.
			if (creditInfo != null) {
				fillRecordView("信用卡记录", creditInfo.getRecordDataList(), creditInfo.getDetailList(),
						creditRecordView);
			}else{
				creditRecordView.setVisibility(View.GONE);
			}
			LoanInfo loanInfo = selectedRecord.getLoanInfo();
			if (loanInfo != null) {
				fillRecordView("贷款记录", loanInfo.getRecordDataList(), loanInfo.getDetailList(),
						loanRecordView);
			}else{
				loanRecordView.setVisibility(View.GONE);
			}
			CommonalityRecord commonalityRecord = selectedRecord.getCommonalityRecord();
			if (commonalityRecord != null) {
				fillRecordView("公共记录", commonalityRecord.getRecordDataList(), commonalityRecord.getDetailList(),
						commonalityView);
			}else{
				commonalityView.setVisibility(View.GONE);
			}
			PublicRecordInfo publicRecord = selectedRecord.getPublicRecordInfo();
			if (publicRecord != null) {
				fillRecordView("查询记录", publicRecord.getRecordDataList(), publicRecord.getDetailList(), queryView);
			}else{
				queryView.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Passes the title, the summary rows and the detail entries to the custom view, which does the
	 * rendering.
	 */
	private void fillRecordView(String title, List<RecordData> recordData,
			List<RecordDetail> detailData, CreditInfoRecordView view) {
		view.setTitle(title);
		view.setRecordDataList(recordData);
		view.setDetailData(detailData);
	}

	/**
	 * A failure while the network is up is shown as the no-data view; with no network it is shown
	 * as the error view. The message content is not read.
	 */
	private void showNetState(Message msg) {
		if (CommonUtils.isNetworkAvailable(this)) {
			netErrorView.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
		} else {
			netErrorView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.opencardlist_nodata:
		case R.id.opencardlist_neterror:
			// Each tap on either view starts a new request with its own progress dialog and hides
			// both views until the next result arrives.
			requestReport();
			netErrorView.setVisibility(View.GONE);
			noDataView.setVisibility(View.GONE);
			break;
		case R.id.add_btn:
			// Opens the login page with the "initAccount" extra set to false.
			Intent intent = new Intent(this, CreditInfoLoginActivity.class);
			intent.putExtra("initAccount", false);
			startActivity(intent);
			break;
		}
	}

}
