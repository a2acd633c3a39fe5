/*
 * Shows a login screen for an email passed in the launching intent, where the user enters only a
 * password. The login button checks the network and blank input, then calls the shared account
 * proxy with this activity as the listener, so the result comes back through onSuccess or onFail.
 * On success the screen opens a follow-up activity for a result and, when social extras were
 * supplied, links that social account. The reset button runs a reset task for the same email.
 * Results from the follow-up screen decide whether this activity closes.
 */
package com.dorvovio.wisefans.sfv.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.account.ResetPasswordTask;
import com.dorvovio.wisefans.sfv.common.Constants;
import com.dorvovio.wisefans.sfv.model.WFAccountProxy;
import com.dorvovio.wisefans.sfv.model.task.AccountListener;
import com.dorvovio.wisefans.sfv.model.vo.WFUser;
import com.dorvovio.wisefans.sfv.util.ScreenUtil;
import com.dorvovio.wisefans.sfv.util.Utils;
import com.dorvovio.wisefans.sfv.view.WFCustomDialog;

public class LoginWisFanActivity extends ActivityBase  implements AccountListener{
    public static final String KEY_SOCIAL_ID="social_id";
    public static final String KEY_FBTOKEN="fb_token";
    public static final String KEY_FBTOKEN_EXPIREDATE="fb_token_expiredate";
    public static final String KEY_EMAIL="email_address";
    WFAccountProxy accountProxy;
    private Activity mActivity;
    private ScreenUtil mScreenUtil;
    /**
     * Stays null unless both the social id and token extras are present; onSuccess links the
     * account only when it is set.
     */
    private WFUser user = null;
	private String email;
	private final int REQUEST_CODE = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Tablets get a fixed layout, and other devices get one picked from an array by
        // ScreenUtil, so mScreenUtil stays null on tablets.
        if (Utils.isTablet(this)) {
            setContentView(R.layout.login_layout_600);
        }
        else {
            mScreenUtil = new ScreenUtil(this);
            setContentView(mScreenUtil.getResourceID(R.array.login_layout));
        }
        // This reference is cleared in onDestroy, so login callbacks that arrive after the screen
        // is gone skip their toasts and navigation.
        mActivity = this;
        accountProxy=WFAccountProxy.getInstance();
        final Intent intent=getIntent();
        if (intent != null) {
            email = intent.getStringExtra(KEY_EMAIL);
            String social_id=intent.getStringExtra(KEY_SOCIAL_ID);
            String fbtoken=intent.getStringExtra(KEY_FBTOKEN);
            if (social_id != null && fbtoken != null) {
                user = new WFUser();
                user.email = email;
                user.FBToken = fbtoken;
                user.socialUserId = social_id;
                // Falls back to 1000L when the intent carries no expiry extra.
                user.FBTokenExpireDate = intent.getLongExtra(KEY_FBTOKEN_EXPIREDATE, 1000L);
            }
        }
		final EditText txtPass = (EditText) findViewById(R.id.edt_pass);
		Button btnLogin = (Button) findViewById(R.id.btnLogin);
        Button btnResetPassWord = (Button) findViewById(R.id.btn_reset_pass);

		TextView tvEmail = (TextView) findViewById(R.id.label_email);
		// If the email extra is missing, string concatenation shows the word "null" after the
		// label.
		tvEmail.setText(getString(R.string.email) + ": " + email);
        RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView title = (TextView) findViewById(R.id.txt_title);
        title.setText(getString(R.string.login));
		btnLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.checkNetworkAvailable(
                        LoginWisFanActivity.this.getApplicationContext())) {
                    showToastMassage(R.string.msg_no_network);
                    return;
                }

                // The email comes only from the intent and cannot be edited here, so a missing
                // email fails validation just like a blank password.
                if (LoginWisFanActivity.this.validateInput(email,
                        txtPass.getText().toString())) {
                    showProgressDialog(getString(R.string.processing_data));
                    // The progress dialog shown above is closed in onSuccess or onFail, which the
                    // proxy calls back on this activity.
                    accountProxy.login(email,
                            txtPass.getText().toString(), LoginWisFanActivity.this);
                }
            }
        });

        btnResetPassWord.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.checkNetworkAvailable(
                        LoginWisFanActivity.this.getApplicationContext())) {
                    showToastMassage(R.string.msg_no_network);
                    return;
                }
                showProgressDialog(getString(R.string.processing_data));
                ResetPasswordTask task = new ResetPasswordTask(new ResetPasswordTask.IUpdate() {
                    @Override
                    public void finish(String returnCode, String errorMsg) {
                        closeProgressDialog();
                        // Only a return code of "0" counts as a successful reset; any other code
                        // falls through to the error toasts.
                        if (returnCode.equalsIgnoreCase("0")) {
                            WFCustomDialog.showAlertDialog(mActivity, getString(R.string.reset_pass_success), "", true);
                        } else {
                            // A message supplied by the task takes priority, and the generic
                            // failure text is used only when that message is null or empty.
                            if (errorMsg != null && errorMsg.length() > 0) {
                                showToastMassage(errorMsg);
                                return;
                            } else {
                                showToastMassage(R.string.failed_to_reset_password);
                            }
                        }

                    }
                }, LoginWisFanActivity.this);
                task.execute(email);
            }

        });
	}

	private boolean validateInput(String mail, String pass) {
		// Validation returns false after showing one blank-field toast whenever either value is
		// null or empty.
		if (mail == null || mail.equals("") || pass == null | pass.equals("")) {
			showToastMassage(R.string.validate_blank);
			return false;
		}

		return true;
	}
    @Override
    public void onSuccess() {
        closeProgressDialog();
        if(mActivity != null){
            Toast.makeText(mActivity, R.string.login_successful, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(mActivity, AccountCreationNotificationActivity.class);
            intent.putExtra(Constants.FLAG_FROM, Constants.FLAG_FROM_LOGIN);
            // The screen is started for a result so that onActivityResult can finish this login
            // screen once the user moves on.
            startActivityForResult(intent, REQUEST_CODE);
            if (user != null) {
                // Linking starts after the follow-up screen is launched and passes no listener, so
                // its outcome is not reported here.
                accountProxy.linkFB(user, null);
            }

        }
    }

    @Override
    public void onFail(String msg) {
        closeProgressDialog();
        // The verified flag is cleared on the shared proxy so other screens reading it do not
        // treat the user as logged in.
        WFAccountProxy.getInstance().userVerified = false;
        if(mActivity != null){
            String message =   mActivity.getString(R.string.login_unsuccessful);
            // Only an exact, case-insensitive match of this message is shown as wrong credentials;
            // every other failure message is shown as a network problem.
            if(msg.equalsIgnoreCase("Login failed. The username(or email) or password you entered were incorrect")){
                message = message + " " + mActivity.getString(R.string.username_password_incorrect);
            }else{
                message = message + " " + mActivity.getString(R.string.msg_no_network);
            }
             Toast.makeText(mActivity,message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For example, request code 1 with RESULT_OK closes the screen with OK, while code 1 with
        // a cancel keeps it open. Any other request code closes it with OK whatever the result.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode != REQUEST_CODE) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling this field makes the mActivity checks in the login callbacks skip work after
        // destruction.
        mActivity = null;
    }
}
