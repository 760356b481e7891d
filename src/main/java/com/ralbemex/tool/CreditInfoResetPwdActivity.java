/*
 * Resets the credit-site password: validateInput checks the form's phone, new password,
 * confirmation and SMS code, and submitReset sends them. The server reply is either code "2",
 * whose message appears as a toast, or XML questions with options. parseResponse reads those
 * questions, sortAll orders them by number, and startAuthActivity hands them to
 * CreditInfoAuthenticationActivity before this page closes. Tapping the code link sends the phone
 * to the auth-code URL and starts a 60-second CountDownThread, whose Integer ticks share one
 * handler with the network results. The page registers with the default EventBus in onCreate, and
 * unregisters and cancels the countdown in onDestroy.
 */
package com.ralbemex.tool;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.chedai.R;
import com.ralbemex.data.AuthenticationOptionsData;
import com.ralbemex.data.AuthenticationQuestionData;
import com.ralbemex.data.HttpResponse;
import com.ralbemex.net.HttpCallback;
import com.ralbemex.net.HttpClient;
import com.ralbemex.util.CommonUtils;
import com.ralbemex.util.CountDownThread;
import com.ralbemex.util.PreferenceStore;
import com.lib.crypto.util.Encryptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

import de.greenrobot.event.EventBus;

/**
 * 密码重置输入页
 */
public class CreditInfoResetPwdActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText phoneNumEdit, passwordEdit, passwordConfirmEdit,
			authCodeEdit;
	TextView requestAuthCodeView, checkTipView, countDownView;
	private String phoneNum, password, confirmPassword, authCode;
	ProgressDialog progressDialog;
	CountDownThread countDownThread;
	boolean valid = false;
	/**
	 * Matches a 1, one character from the bracketed class, one digit and then 4 to 8 more digits,
	 * so accepted strings are 7 to 11 characters long. "13812345678" passes as 1, 3, 8 and then
	 * eight digits.
	 */
	public Pattern phonePattern = Pattern
			.compile("^1[3|4|5|7|8][0-9]\\d{4,8}$");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_info_reset_pwd);
		phoneNum = getIntent().getStringExtra("phoneNum");
		initViews();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		if (countDownThread != null) {
			countDownThread.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Any Integer posted to the default EventBus closes this page on the main thread. The value
	 * itself is ignored.
	 */
	public void onEventMainThread(Integer i){
	    finish();
	}

	private void initViews() {
		TextView titleView = (TextView) findViewById(R.id.header_title);
		TextView rightView = (TextView) findViewById(R.id.header_right);
		titleView.setText("密码重置");
		rightView.setText("注册");
		rightView.setTextColor(getResources().getColor(
				R.color.credit_info_btn_bg));
		rightView.setOnClickListener(this);
		rightView.setVisibility(View.VISIBLE);
		findViewById(R.id.header_back).setOnClickListener(this);

		passwordEdit = (EditText) findViewById(R.id.password);
		passwordConfirmEdit = (EditText) findViewById(R.id.password_confirm);
		phoneNumEdit = (EditText) findViewById(R.id.phone_num);
		authCodeEdit = (EditText) findViewById(R.id.authcode);
		requestAuthCodeView = (TextView) findViewById(R.id.request_authcode);
		requestAuthCodeView.setOnClickListener(this);
		countDownView = (TextView) findViewById(R.id.count_down);
		checkTipView = (TextView) findViewById(R.id.check_tip);
		findViewById(R.id.submit_btn).setOnClickListener(this);

		// Prefills the phone from the "phoneNum" extra and keeps phoneNum in step with typing.
		bindPhone();
	}

	/**
	 * While typing, phoneNum changes only when the field holds exactly 11 characters. A shorter edit
	 * leaves the last 11-character value in place until validateInput reads the field.
	 */
	public void bindPhone() {
		if (!TextUtils.isEmpty(phoneNum)) {
			phoneNumEdit.setText(phoneNum);
		}
		phoneNumEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if (!TextUtils.isEmpty(str) && s.length() == 11) {
					phoneNum = str;
				}
			}
		});
	}

	private boolean validateInput() {
		// Checks run in a fixed order and stop at the first failure, showing its hint in
		// checkTipView. On success, all four fields hold the current text. Reading the phone field
		// here replaces whatever the watcher stored.
		phoneNum = phoneNumEdit.getText().toString();
		if (!phonePattern.matcher(phoneNum).matches()) {
			checkTipView.setVisibility(View.VISIBLE);
			checkTipView.setText("请输入正确的手机号码");
			return false;
		}

		password = passwordEdit.getText().toString();
		if (TextUtils.isEmpty(password)) {
			checkTipView.setVisibility(View.VISIBLE);
			checkTipView.setText("请输入密码");
			return false;
		}

		confirmPassword = passwordConfirmEdit.getText().toString();
		if (TextUtils.isEmpty(confirmPassword)) {
			checkTipView.setVisibility(View.VISIBLE);
			checkTipView.setText("请输入确认密码");
			return false;
		}
		if (!confirmPassword.equals(password)) {
			checkTipView.setVisibility(View.VISIBLE);
			checkTipView.setText("确认密码与密码不一致");
			return false;
		}

		authCode = authCodeEdit.getText().toString();
		if (TextUtils.isEmpty(authCode)) {
			checkTipView.setVisibility(View.VISIBLE);
			checkTipView.setText("请输入验证码");
			return false;
		}
		// INVISIBLE rather than GONE keeps the hint's space in the layout.
		checkTipView.setVisibility(View.INVISIBLE);
		return true;
	}

	/**
	 * Both passwords go through Encryptor, while the phone and code are sent as typed. The dialog
	 * opens after the request starts and closes on the next handler message that is not a tick.
	 */
	public void submitReset() {
		String url = PreferenceStore.getInstance(this).getResetPasswordUrl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phoneNum);
		params.put("password", Encryptor.encrypt(password));
		params.put("confirmpassword", Encryptor.encrypt(confirmPassword));
		params.put("code", authCode);
		params.put("client", "0");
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

	public void parseResponse(HttpResponse result) {
		try {
			// Code "2" skips parsing. Its message goes to the handler as what 2 and is shown as a
			// toast.
			if ("2".equals(result.getCode())) {
				Message msg = Message.obtain();
				msg.what = 2;
				msg.obj = result.getMessage();
				handler.sendMessage(msg);
				return;
			}

			XmlPullParser parser = result.getParser();
			int type = parser.getEventType();
			AuthenticationQuestionData question = null;
			List<AuthenticationOptionsData> options = null;
			List<AuthenticationQuestionData> questions = new ArrayList<AuthenticationQuestionData>();
			while (XmlPullParser.END_DOCUMENT != type) {
				String tag = null;
				switch (type) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					// Each question starts a new options list, and later options tags join the
					// latest question. An options tag before any question throws, and the
					// resulting code 0 only closes the dialog, with no message to the user.
					if ("question".equals(tag)) {
						question = new AuthenticationQuestionData();
						question.setValue(parser.getAttributeValue(null, "value"));
						question.setQuestionNum(Integer.parseInt(parser.getAttributeValue(
								null, "quesnum")));
						options = new ArrayList<AuthenticationOptionsData>();
						question.setOptions(options);
						questions.add(question);
					} else if ("options".equals(tag)) {
						AuthenticationOptionsData option = new AuthenticationOptionsData();
						option.setValue(parser.getAttributeValue(null, "value"));
						option.setNum(Integer.parseInt(parser.getAttributeValue(
								null, "num")));
						options.add(option);
					}
					break;
				}
				type = parser.next();
			}
			// Sorting happens before the hand-off, so the next page receives questions and their
			// options in ascending number order.
			sortAll(questions);
			startAuthActivity(questions);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Bubble sort ascending by getQuestionNum. It is stable, because only a strictly greater
	 * number triggers a swap. Example: numbers 3, 1, 2 become 1, 3, 2 and then 1, 2, 3 in the
	 * first pass, and the second pass changes nothing. The list must allow removal and insertion
	 * by index.
	 */
	public void sortQuestions(List<AuthenticationQuestionData> list) {
		AuthenticationQuestionData temp01, temp02;
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = 0; j < list.size() - 1 - i; j++) {
				if (list.get(j).getQuestionNum() > list.get(j + 1).getQuestionNum()) {
					temp01 = list.get(j);
					temp02 = list.get(j + 1);
					// The swap works by index. Removing j shifts temp02 down to j, and inserting
					// temp02 there duplicates it. Removing j+1 drops the duplicate, and inserting
					// temp01 at j+1 completes the exchange.
					list.remove(j);
					list.add(j, temp02);
					list.remove(j + 1);
					list.add(j + 1, temp01);
				}
			}
		}
	}

	/**
	 * Same bubble sort as sortQuestions, keyed on getNum of each option.
	 */
	public void sortOptions(List<AuthenticationOptionsData> list) {
		AuthenticationOptionsData temp01, temp02;
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = 0; j < list.size() - 1 - i; j++) {
				if (list.get(j).getNum() > list.get(j + 1).getNum()) {
					temp01 = list.get(j);
					temp02 = list.get(j + 1);
					list.remove(j);
					list.add(j, temp02);
					list.remove(j + 1);
					list.add(j + 1, temp01);
				}
			}
		}
	}

	/**
	 * Every question built by parseResponse has a non-null options list, so each one can be sorted
	 * here.
	 */
	public void sortAll(List<AuthenticationQuestionData> list) {
		sortQuestions(list);
		for (int i = 0; i < list.size(); i++) {
			sortOptions(list.get(i).getOptions());
		}
	}

	/**
	 * Holds the last list passed to startAuthActivity.
	 */
	private List<AuthenticationQuestionData> questions;
	/**
	 * The cast relies on parseResponse building an ArrayList. This page closes, with its progress
	 * dialog, once the next one starts.
	 */
	private void startAuthActivity(List<AuthenticationQuestionData> list){
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		questions = list;
		Intent intent = new Intent(this, CreditInfoAuthenticationActivity.class);
		// The next page receives the fixed request code 300 and the sorted list as parcelables.
		intent.putExtra("requestCode", 300);
		intent.putParcelableArrayListExtra("questionList",
				(ArrayList<AuthenticationQuestionData>) questions);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Only the register case uses this intent.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.header_right:
			intent.setClass(this, CreditInfoRegisterFirstActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.submit_btn:
			if (validateInput()) {
				submitReset();
			}
			break;
		case R.id.request_authcode:
			// The request sends phoneNum as it stands, either the intent value or the last
			// 11-character entry, without validateInput. The countdown starts whether or not the
			// request later fails.
			requestAuthCode();
			startCountDown();
			break;
		}
	}

	private void requestAuthCode() {
		String url = PreferenceStore.getInstance(this).getAuthCodeUrl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phoneNum);
		HttpClient.getInstance().request(this, url, params, new HttpCallback() {
			@Override
			public void onSuccess(HttpResponse result) {
			}

			@Override
			public void onFailure() {
				handler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * Code 2 shows the server message. An Integer obj is a countdown tick in seconds, and at 0 the
	 * request button returns; a tick leaves the dialog up. Other messages only dismiss the dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!(msg.obj instanceof Integer) && progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (msg.what == 2) {
				Toast.makeText(CreditInfoResetPwdActivity.this,
						String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
			} else if (msg.obj instanceof Integer) {
				// count-down tick from the countdown thread
				int second = (Integer) msg.obj;
				countDownView.setText("" + second);
				if (second == 0) {
					requestAuthCodeView.setVisibility(View.VISIBLE);
					countDownView.setVisibility(View.GONE);
				}
			}
		}
	};
	/**
	 * Any earlier thread is cancelled first, so two countdowns do not post ticks together. The
	 * request link stays hidden until a tick of 0 brings it back.
	 */
	private void startCountDown(){
		if(countDownThread != null){
			countDownThread.cancel();
		}
		countDownThread = new CountDownThread(60, handler);
		countDownThread.start();
		requestAuthCodeView.setVisibility(View.GONE);
		countDownView.setVisibility(View.VISIBLE);
	}
}
