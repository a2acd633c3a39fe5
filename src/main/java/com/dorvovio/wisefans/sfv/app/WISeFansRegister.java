/*
 * Runs the sign-up screen. It reads optional prefill values and social tokens from the launching
 * intent, shows a terms dialog, checks the form locally when the register button is pressed, and
 * builds a WFUser that it passes to WFAccountProxy.register with itself as the AccountListener.
 * Both callbacks close the progress dialog shown before that call. On success it stores a flag
 * keyed by the email captured at submit, then opens AccountCreationNotificationActivity for a
 * result and passes that result code back to its own caller before finishing.
 */
package com.dorvovio.wisefans.sfv.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.common.Constants;
import com.dorvovio.wisefans.sfv.common.WKSessionStores;
import com.dorvovio.wisefans.sfv.model.PhoneCodeProxy;
import com.dorvovio.wisefans.sfv.model.WFAccountProxy;
import com.dorvovio.wisefans.sfv.model.task.AccountListener;
import com.dorvovio.wisefans.sfv.model.vo.WFUser;
import com.dorvovio.wisefans.sfv.util.EmailUtil;
import com.dorvovio.wisefans.sfv.util.ScreenUtil;
import com.dorvovio.wisefans.sfv.util.Utils;
import com.dorvovio.wisefans.sfv.util.WFLog;

import java.util.Locale;
import java.util.Vector;

public class WISeFansRegister extends ActivityBase implements
		AccountListener {

	/**
	 * Intent extra keys read in onCreate. KEY_REGISTER_TYPE decides which of the Facebook or
	 * Twitter extras are copied into the submitted user.
	 */
	public static final String KEY_REGISTER_TYPE = "register_type";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_NAME = "name";
	public static final String KEY_SOCIAL_USER_ID = "social_user_id";
	public static final String KEY_FB_TOKEN = "fb_token";
	public static final String KEY_FB_EXPIREDATE = "fb_token_expiredate";

	public static final String KEY_TW_TOKEN = "tw_token";
	public static final String KEY_TW_SECRET = "tw_token_secret";
	public static final String KEY_TW_SCEEN_NAME = "tw_screen_name";

	/**
	 * Values for KEY_REGISTER_TYPE. Any value other than VALUE_FB_TYPE or VALUE_TW_TYPE attaches
	 * no social token fields at submit.
	 */
	public static final int VALUE_NORMAL_TYPE = 0;
	public static final int VALUE_FB_TYPE = 1;
	public static final int VALUE_TW_TYPE = 2;
	WFAccountProxy accountProxy;
	/**
	 * Request code for the notification activity; onActivityResult acts only on this code.
	 */
	private final int REQUEST_CODE = 1;

	private Spinner spCountry;
	private TextView phoneCode;
	private CharSequence[] items;
	private EditText txtAge;
	private EditText txtEmail;
	private String socialUserId;
	private Spinner txtGender;

	private String FBToken;
	private long FBTokenExpireDate;

	private String TWToken;
	private String TWSecret;
	private String TWSceenName;

	/**
	 * Stays VALUE_NORMAL_TYPE when the intent carries no KEY_REGISTER_TYPE extra.
	 */
	private int registerType = VALUE_NORMAL_TYPE;

	private Vector<String> spinnerData = new Vector<String>();
	private PhoneCodeProxy codeProxy;
	private Vector<String> spinnerGenderData = new Vector<String>();
	/**
	 * Set only when a submit passes validation, so onSuccess can key the session flag by the
	 * submitted email; it is null before that.
	 */
	private String userEmail;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		registerType = intent.getIntExtra(KEY_REGISTER_TYPE,
				VALUE_NORMAL_TYPE);
		String email = intent.getStringExtra(KEY_EMAIL);
		String username = intent.getStringExtra(KEY_USERNAME);
		String name = intent.getStringExtra(KEY_NAME);
		socialUserId = intent.getStringExtra(KEY_SOCIAL_USER_ID);
		FBToken = intent.getStringExtra(KEY_FB_TOKEN);
		// Defaults to 0 when the extra is absent, for example in a normal or Twitter sign-up.
		FBTokenExpireDate = intent.getLongExtra(KEY_FB_EXPIREDATE, 0);

		TWToken = intent.getStringExtra(KEY_TW_TOKEN);
		TWSecret = intent.getStringExtra(KEY_TW_SECRET);
		TWSceenName = intent.getStringExtra(KEY_TW_SCEEN_NAME);
		// Tablets get a fixed layout. Other devices resolve a layout id from the R.array.register
		// array through ScreenUtil, which is created here only if not already set.
		if (Utils.isTablet(this)) {
			this.setContentView(R.layout.register_600);
		} else {
			if (mScreenUtil == null) {
				mScreenUtil = new ScreenUtil(this);
			}
			this.setContentView(mScreenUtil.getResourceID(R.array.register));
		}
		TextView title = (TextView) findViewById(R.id.txt_title);
		title.setText(getString(R.string.signup));
		accountProxy = WFAccountProxy.getInstance();

		codeProxy = new PhoneCodeProxy(this);
		txtEmail = (EditText) findViewById(R.id.reg_email);
		final EditText txtPass = (EditText) findViewById(R.id.reg_password);
		final EditText txtPhone = (EditText) findViewById(R.id.reg_phone);
		final EditText txtUsername = (EditText) findViewById(R.id.reg_username);
		final EditText txtConfirmPass = (EditText) findViewById(R.id.reg_confirm_password);
		final EditText txtFullName = (EditText) findViewById(R.id.reg_fullname);

		txtAge = (EditText) findViewById(R.id.reg_age);
		txtGender = (Spinner) findViewById(R.id.reg_gender);

		// for gender
		items = getResources().getStringArray(R.array.gender);
		for (CharSequence item : items) {
			spinnerGenderData.add(item.toString());
		}
		// show spinner
		ArrayAdapter<String> dataAdapterGender = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, spinnerGenderData);
		dataAdapterGender
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		txtGender.setAdapter(dataAdapterGender);

		Button btnRegister = (Button) findViewById(R.id.btnRegister);

		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onBackPressed();

			}
		});

		phoneCode = (TextView) findViewById(R.id.phone_code);
		spCountry = (Spinner) findViewById(R.id.country);
		// The spinner shows the proxy's country list, so a spinner position can be passed straight
		// back to codeProxy.findPhoneCode.
		spinnerData = codeProxy.getAllCountry();
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, spinnerData);
		// Drop down layout style - list view with radio button
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// attaching data adapter to spinner
		spCountry.setAdapter(dataAdapter);
		spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Shows the dialing code with a leading plus; if findPhoneCode returns "44", the
				// label reads "+44", and this label text is later prepended to the phone number.
				String text = codeProxy.findPhoneCode(position);
				phoneCode.setText("+" + text);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Preselects the country that matches the device locale; the selection listener above then
		// updates the phone-code label.
		String country = Locale.getDefault().getCountry();
		spCountry.setSelection(codeProxy.findCountryCode(country));

		// An email supplied by the caller, such as one from a social account, is shown and locked
		// so it cannot be edited.
		if (email != null) {
			this.txtEmail.setText(email);
			this.txtEmail.setEnabled(false);
		} else {
			this.txtEmail.setEnabled(true);
		}

		if (username != null) {
			txtUsername.setText(username);
		}
		if (name != null) {
			txtFullName.setText(name);
		}

		btnRegister.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				// Checks the network before validating, so an offline user only sees the
				// no-network toast.
				if (!Utils.checkNetworkAvailable(getApplicationContext())) {
					showToastMassage(R.string.msg_no_network);
				} else {

					// validateInput shows its own toast for the first rule that fails and returns
					// false, so nothing is sent.
					if (validateInput(txtFullName.getText().toString(),
							txtEmail.getText().toString(), txtPass.getText()
									.toString(), txtConfirmPass.getText()
									.toString(), txtPhone.getText().toString(),
							txtUsername.getText().toString())) {

						WFUser user = new WFUser();
						user.email = txtEmail.getText().toString();
						user.password = txtPass.getText().toString();
						// Phone is optional and is stored only if non-blank after trimming; the
						// code and number are joined with no separator, so "+44" and "123456"
						// become "+44123456".
						if (txtPhone.getText().toString().trim().length() > 0) {
							user.phone = phoneCode.getText()
									+ txtPhone.getText().toString();
						}
						user.name = txtFullName.getText().toString();
						user.username = txtUsername.getText().toString();
						// Copied for every register type, so it is null for a normal sign-up
						// without that extra.
						user.socialUserId = socialUserId;
						if (registerType == VALUE_FB_TYPE) {
							user.FBToken = FBToken;
							user.FBTokenExpireDate = FBTokenExpireDate;
						} else if (registerType == VALUE_TW_TYPE) {
							user.TWSceenName = TWSceenName;
							user.TWSecret = TWSecret;
							user.TWToken = TWToken;
							user.TWConsumerKey = "YOUR_TWITTER_CONSUMER_KEY";
							user.TWConsumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";
						}

						// Remembered for onSuccess, which runs later through the listener.
						userEmail = user.email;
						user.age = txtAge.getText().toString();

						String gender = txtGender.getSelectedItem().toString();
						if (!gender.equalsIgnoreCase(getString(R.string.regis_select_gender))) {
							user.gender = gender;
						}
						// Opened before the asynchronous register call; onSuccess and onFail both
						// close it.
						showProgressDialog(getString(R.string.processing_data));

						accountProxy.register(user, WISeFansRegister.this);

					}
				}
			}
		});

		// Runs on every creation, after the form is set up.
		checkTermCondition();
	}

	private void checkTermCondition() {
		String lable_accept = getString(R.string.i_accept);
		String lable_decline = getString(R.string.i_decline);
		String term_title = getString(R.string.term_title);

		LayoutInflater li = LayoutInflater.from(this);
		View term_layout = li.inflate(R.layout.term_layout, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so Back cannot dismiss the dialog. Decline finishes the activity; accept
		// only closes the dialog.
		builder.setCancelable(false)
				.setView(term_layout)
				.setNegativeButton(lable_decline,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								WISeFansRegister.this.finish();
							}
						})
				.setPositiveButton(lable_accept,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		builder.setTitle(term_title);
		AlertDialog alertDialog = builder.create();

		alertDialog.show();
	}

	/**
	 * Checks run in order and the first failure wins. Email, password, confirmation and username
	 * are required, while full name and phone are optional. A password needs at least 8 characters
	 * ("1234567" fails, "12345678" passes). A non-empty phone must match Patterns.PHONE and be at
	 * most 20 characters. Full name and username may be at most 80 characters.
	 */
	private boolean validateInput(String fullname, String email,
			String password, String confirmPass, String phone, String username) {

		// Phone is not null-checked here; the only caller passes EditText text, which is never
		// null.
		if ((email == null) || (email.equals("")) || (password == null)
				|| (password.equals("")) || (confirmPass == null)
				|| (confirmPass.equals("")) || (username == null)
				|| (username.equals(""))) {
			showToastMassage(R.string.validate_blank);
			return false;
		} else if (password.length() <= 7) {
			showToastMassage(R.string.validate_password_legth);
			return false;
		} else if (!password.equals(confirmPass)) {
			showToastMassage(R.string.validate_password_match);
			return false;
		}else if(!EmailUtil.isValidEmail(email)){
			showToastMassage(R.string.validate_email_format);
			return false;
		} else if (phone.length() > 0
				&& !Patterns.PHONE.matcher(phone).matches()) {
			showToastMassage(R.string.validate_numeric_format);
			return false;
		}else if(phone.length() > 0 && phone.length() >= 21){
			showToastMassage(R.string.validate_phone_length);
			return false;
		}else if ((fullname != null && fullname.length() >=81)  || username.length() >=81 ) {
			showToastMassage(R.string.validate_user_username_length);
			return false;
		}

		return true;
	}

	@Override
	public void onSuccess() {
		closeProgressDialog();
		// Stores true under the email captured at submit.
		WKSessionStores.getIntance().saveBoolean(userEmail, true);

		Toast.makeText(this, R.string.register_success, Toast.LENGTH_SHORT)
				.show();

		Intent intent = new Intent(this,
				AccountCreationNotificationActivity.class);
		intent.putExtra(Constants.FLAG_FROM, Constants.FLAG_FROM_REGISTER);
		// The result of this activity is handled in onActivityResult and passed on to this
		// screen's caller.
		startActivityForResult(intent, REQUEST_CODE);

	}

	@Override
	public void onFail(String msg) {
		closeProgressDialog();
		WFLog.getInstance().logD(msg);
		String message = getString(R.string.register_fail);

		if (msg.equals("The given email address is already registered.")) {
			message = message + " " + getString(R.string.email_exist);
		} else if (msg.equals("LogonID already exists, please re-enter LogonID")) {
			message = message + " " + getString(R.string.username_exist);
		} else if (msg
				.equals("The phone number must be in the following format: +XX XX XXX XXXX")) {
			message = message + " " + getString(R.string.phone_format_incorrect);
		} else if (msg.equals("The provided phone number is already used")) {
			message = message + " " + getString(R.string.phone_already_used);
		} else if (msg.equals("Connection error")) {
			message = message + " " + getString(R.string.msg_no_network);
		} else if (msg.contains("The full name must be no larger than 50 characters long")) {
			message = message + " " + getString(R.string.regis_fullname_error_50);
		} else if (msg.contains("Authentication failed due to system error")) {
			message = message + " " + getString(R.string.regis_authentication_error);
		} else if (msg.contains("Username must be 5-40 characters in length. It can contain alphanumeric characters, underscore (_), at(@), or dot(.) sign")) {
			message = message + " " + getString(R.string.regis_authentication_user_error);
		} else {
			message = message + " " + msg;
		}

		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public static final String TAPJOY_NEW_USER_CREATED_ENGAGEMENT_ID = "YOUR_TAPJOY_ENGAGEMENT_ID";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passes the notification screen's result code back to whoever started registration, then
		// closes; results for other request codes are ignored.
		if (requestCode == REQUEST_CODE) {
			setResult(resultCode);
			finish();
		}

	}
}
