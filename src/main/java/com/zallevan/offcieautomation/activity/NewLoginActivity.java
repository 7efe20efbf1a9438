/*
 * Drives the login screen: it fills the form from saved preferences, enables the sign-in button
 * only for acceptable input, and posts the credentials to the server. A second path authorizes
 * through WaferLogin and then fetches the user by token. Both paths share the requestLogin
 * callback. That callback stores the profile in preferences, then either returns RESULT_OK to a
 * caller that asked for author login, or runs InitData and opens AttentionFragmentActivity. Every
 * callback dismisses progressDialog, which only showProgress creates.
 */
package com.zallevan.offcieautomation.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zallevan.offcieautomation.activity.mine.AttentionFragmentActivity;
import com.zallevan.offcieautomation.base.BaseActivity;
import com.zallevan.offcieautomation.base.InitData;
import com.zallevan.offcieautomation.base.MyApplication;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.protocol.result.UserInfo;
import com.zallevan.offcieautomation.protocol.result.UserInfoObj;
import com.zallevan.offcieautomation.protocol.result.UserInfoResult;
import com.zallevan.offcieautomation.protocol.send.BaseSend;
import com.zallevan.offcieautomation.protocol.send.UserLogin;
import com.zallevan.offcieautomation.server.RequestResult;
import com.zallevan.offcieautomation.util.ImageTool;
import com.zallevan.offcieautomation.util.PlatformUtil;
import com.zallevan.offcieautomation.util.StringUtil;
import com.zallevan.offcieautomation.util.TimeUtil;
import com.zallevan.offcieautomation.util.Util;
import com.zallevan.officeautomation.R;
import com.zallevan.wfauthorize.authorize.WaferLogin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via Domain / user ID / password.
 * 
 */
public class NewLoginActivity extends BaseActivity {

	public static final String EXT_TOKEN = "token";
	/**
	 * When this intent extra is true, a successful login ends with setResult(RESULT_OK) and
	 * finish, and skips data initialization and the main screen.
	 */
	public static final String EXT_IS_AUTHOR_LOGIN = "isAuthorLogin";
	private ImageView appNameImage;
	private ProgressDialog progressDialog;
	private EditText mUserIdView;
	private EditText mDomainView;
	private EditText mPasswordView;
	private EditText mServerURLView;
	private ImageView mUserIdClear;
	private CheckBox remmberMeBox;
	/**
	 * Snapshot of the form, or of stored values in autoLogin, taken just before a request;
	 * saveUserInfo persists these fields rather than the live view text.
	 */
	private String mUserID;
	private String mDomain;
	private String mPassword;
	private String mServerURL;
	private boolean remmberMe;
	private Button submitBtn;
	private Bundle linkBundle;
	private RelativeLayout loginLayout;
	private Button regestBtn;
	private RelativeLayout loginly;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_vsc);
		// Passed on unchanged to AttentionFragmentActivity in goToMainActivity; it is null when
		// the launching intent carried no such extra.
		linkBundle = getIntent().getBundleExtra("linkBundle");

		init();
		initLoginForm();
	}

	private void init() {
		appNameImage = (ImageView) findViewById(R.id.home_logo_iv);
		loginLayout = (RelativeLayout) findViewById(R.id.login_layout);

		mUserIdView = (EditText) findViewById(R.id.user_id);
		mDomainView = (EditText) findViewById(R.id.domain);
		mUserIdClear = (ImageView) findViewById(R.id.login_clear_username);
		mPasswordView = (EditText) findViewById(R.id.password);
		mServerURLView = (EditText) findViewById(R.id.login_server_url);
		remmberMeBox = (CheckBox) findViewById(R.id.loging_remmber_user_checkbox);
		submitBtn = (Button) findViewById(R.id.sign_in_button);
		loginly = (RelativeLayout) findViewById(R.id.login_new_ly);
	}

	/**
	 * urlViewShow turns true once the server URL field is revealed; only after that does tapping
	 * the layout hide the keyboard. showServerView counts long presses on the logo.
	 */
	private boolean urlViewShow = false;
	private int showServerView = 0;

	private void initLoginForm() {
		// The remember-me box defaults to checked here. updatePhoto compares the saved id with the
		// user id field, so it must run after that field is filled.
		mDomainView.setText(mSharedPreferences.getString("lastdomain", ""));
		mServerURLView.setText(mSharedPreferences.getString("serverURL", "https://m.officeserver.example/taskreport"));
		remmberMeBox.setChecked(mSharedPreferences.getBoolean("remmberloginstatus", true));
		mUserIdView.setText(MyApplication.getPref().getString("fullUserid", ""));
		updatePhoto();
		loginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (urlViewShow) {
					Util.hideKeyboard(null, NewLoginActivity.this);
				}
			}
		});

		// While the domain field has focus the user id field is hidden, and it reappears when
		// focus leaves.
		mDomainView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mUserIdView.setVisibility(View.GONE);
				} else {
					mUserIdView.setVisibility(View.VISIBLE);
				}

			}
		});

		// The keyboard's send or done action submits directly, without looking at the button's
		// enabled state, so only sendLoginRequest's empty-password check applies; returning true
		// consumes the action.
		mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				if (id == EditorInfo.IME_ACTION_SEND || id == EditorInfo.IME_ACTION_DONE) {
					getLogin();
					return true;
				}
				return false;
			}
		});

		mPasswordView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Both text watchers re-evaluate the button after every edit.
				checkLoginButton();
			}
		});

		mUserIdView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while the user id field holds text.
				if (s.length() > 0) {
					mUserIdClear.setVisibility(View.VISIBLE);
				} else {
					mUserIdClear.setVisibility(View.GONE);
				}
				checkLoginButton();
			}
		});
		mUserIdClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mUserIdView.setText("");
				mUserIdClear.setVisibility(View.GONE);
			}
		});

		// the server URL field appears after the logo has been long-pressed three times
		appNameImage.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showServerView++;
				Log.i("loginUrl", "prepare show server url, times is=" + showServerView);
				// The counter never resets, so the third and every later long press show the
				// field; returning false leaves the long press unconsumed.
				if (showServerView >= 3) {
					urlViewShow = true;
					mServerURLView.setVisibility(View.VISIBLE);
				}

				return false;
			}
		});

		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.sign_in_button:
					getLogin();
					break;
				default:
					break;
				}

			}
		});
		mUserIdView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Refreshing on focus loss means retyping the saved id brings back the stored
					// photo.
					updatePhoto();
				}
			}
		});

		loginly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Alternative login: the typed server URL is saved immediately, before
				// authorization has succeeded, and then auth runs.
				remmberMe = remmberMeBox.isChecked();
				mServerURL = mServerURLView.getText().toString();
				mSharedPreferences.edit().putString("serverURL", mServerURL).commit();
				auth();
			}
		});
	}

	private void auth() {
		try {
			// On success the JSON's user.token and user.userid go into inherited fields, and the
			// profile is fetched by token. If either key is missing, the exception is only logged
			// and no request or dialog follows. On failure the numeric error code is toasted as
			// text.
			WaferLogin mWaferLogin = WaferLogin.getInstance(this, "workreport", "report");
			mWaferLogin.authorize(new WaferLogin.OnAuthResultListener() {
				@Override
				public void onAuthSuccess(String jsonInfo) {
					try {
						JSONObject userObj = new JSONObject(jsonInfo);
						token = userObj.getJSONObject("user").getString("token");
						userLongid = userObj.getJSONObject("user").getString("userid");
						getUserInfo();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onAuthFailed(int errorCode) {
					Util.sendToast(NewLoginActivity.this, "" + errorCode);
				}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void getUserInfo() {
		// Only language and token are sent, and the URL comes from PrefName.getServerUrl, not
		// mServerURL. The reply reaches requestLogin, so saveUserInfo persists whatever mUserID
		// and mPassword already hold; they are still null if getLogin or autoLogin never ran.
		BaseSend obj = new BaseSend();
		obj.setLang(langString);
		obj.setToken(token);
		sendRequest(PrefName.getServerUrl() + "/taskhelper/login/getUserInfoByToken", obj, "POST",
				ProtocolType.USERLOGIN, requestLogin);
		showProgress();
	}

	RequestResult requestLogin = new RequestResult() {

		@Override
		public ProtocolType getType() {
			return ProtocolType.USERLOGIN;
		}

		@Override
		public void onSuccess(Object result) {
			// The result is cast to UserInfoResult. In author-login mode the dialog closes and the
			// activity finishes. Otherwise the dialog stays open with a new message until InitData
			// calls onFinish.
			super.onSuccess(result);
			UserInfoResult res = (UserInfoResult) result;
			UserInfoObj userInfo = res.getData();
			saveUserInfo(userInfo.getResObj());

			if (getIntent().getBooleanExtra(EXT_IS_AUTHOR_LOGIN, false)) {
				Intent login = new Intent();
				setResult(RESULT_OK, login);
				progressDialog.dismiss();
				finish();
			} else {
				new InitData(NewLoginActivity.this).startUpdate(initDataCallBack, true, true);
				progressDialog.setMessage(getString(R.string.init_data_progress));
			}
		}

		@Override
		public void onFailure(CharSequence result) {
			// onFailure shows the server's message, while OnErrorResult shows a fixed string; both
			// close the dialog.
			progressDialog.dismiss();
			Util.sendToast(NewLoginActivity.this, result.toString());
		}

		@Override
		public void OnErrorResult(CharSequence result) {
			progressDialog.dismiss();
			Util.sendToast(NewLoginActivity.this, R.string.login_failed);
		}
	};

	private InitData.InitDataCallBack initDataCallBack = new InitData.InitDataCallBack() {

		@Override
		public void onFinish() {
			progressDialog.dismiss();
			goToMainActivity();
		}
	};

	protected void autoLogin() {
		// Reads the credentials from preferences instead of the form. The password is stored only
		// when remember-me was on, so an empty stored password makes sendLoginRequest return
		// without a request. Remember-me defaults to false here, unlike the form.
		mUserID = mSharedPreferences.getString("fullUserid", "");
		mPassword = mSharedPreferences.getString("userpasswd", "");
		mServerURL = mSharedPreferences.getString("serverURL", "https://m.officeserver.example/taskreport");
		remmberMe = mSharedPreferences.getBoolean("remmberloginstatus", false);
		sendLoginRequest();
	}

	private void updatePhoto() {
		// The default head is shown unless the field is non-empty and equals the saved fullUserid.
		// In that case the saved photo URL is loaded, rounded through ImageTool, and replaced by
		// the default if loading fails. For example, with "ann" saved, typing "ann" shows the
		// photo and "bob" shows the default.
		if (!mSharedPreferences.getString("fullUserid", "").equals(mUserIdView.getText().toString())
				|| "".equals(mUserIdView.getText().toString())) {
			appNameImage.setImageResource(R.drawable.login_head);
		} else {
			String photoUrl = mSharedPreferences.getString("userPhoto", "");
			ImageLoader.getInstance().displayImage(photoUrl, appNameImage, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					((ImageView) view).setImageResource(R.drawable.login_head);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					((ImageView) view).setImageBitmap(ImageTool.getRoundedBitmap(loadedImage));
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
	}

	private void checkLoginButton() {
		int usernameLength = mUserIdView.getText().toString().length();
		int pwdLength = mPasswordView.getText().toString().length();

		// The password must have at least five characters. For example, user "a" with password
		// "abcd" disables the button, while "abcde" enables it.
		if (usernameLength > 0 && pwdLength > 4) {
			submitBtn.setEnabled(true);
			submitBtn.setBackgroundResource(R.drawable.button_login_click);
		} else {
			submitBtn.setEnabled(false);
			submitBtn.setBackgroundResource(R.drawable.button_login_unclickable);
		}
	}

	private void getLogin() {
		mUserID = mUserIdView.getText().toString();
		mDomain = mDomainView.getText().toString();
		mPassword = mPasswordView.getText().toString();
		mServerURL = mServerURLView.getText().toString();
		remmberMe = remmberMeBox.isChecked();
		sendLoginRequest();
	}

	private void sendLoginRequest() {
		UserLogin obj = new UserLogin();
		obj.setUserId(mUserID);
		// An empty or null password returns before any request, so no dialog appears and the
		// partly filled object is dropped.
		if (mPassword == null || "".equals(mPassword)) {
			return;
		}
		try {
			obj.setPassword(mPassword);
		} catch (Exception e) {
			e.printStackTrace();
		}
		obj.setClientType(PlatformUtil.getClientInfo());
		obj.setVersion(PlatformUtil.getClientVersion(this));
		// The path is appended directly to mServerURL, so the stored URL must not end with a
		// slash.
		sendRequest(mServerURL + "/taskhelper/login/go", obj, "POST", ProtocolType.USERLOGIN, requestLogin);
		showProgress();
	}

	private void showProgress() {
		// A single dialog is reused across requests. It cannot be cancelled, so only the request
		// callbacks dismiss it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(getString(R.string.login_progress_signing_in));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private void goToMainActivity() {
		// The login day is recorded before leaving, and finish removes this screen from the back
		// stack.
		mSharedPreferences.edit().putLong("lastLoginTime", TimeUtil.getToDay()).commit();
		Intent intent = new Intent();
		intent.setClass(this, AttentionFragmentActivity.class);
		intent.putExtra("linkBundle", linkBundle);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_zoom_in, R.anim.activity_zoom_out);
		finish();
		overridePendingTransition(R.anim.activity_zoom_in, R.anim.activity_zoom_out);
	}

	private void saveUserInfo(UserInfo userInfo) {
		Log.i("resetPasswd", "user info is: " + userInfo.getUsername());
		try {
			// Each key is committed on its own, so an exception partway through keeps the earlier
			// keys and skips the rest. The password is kept only with remember-me on. The token is
			// replaced by the server's value. The stored userid is the part before the first "@",
			// so "ann@corp" becomes "ann".
			mSharedPreferences.edit().putString("fullUserid", mUserID).commit();
			mSharedPreferences.edit().putString("serverURL", mServerURL).commit();
			mSharedPreferences.edit().putBoolean("remmberloginstatus", remmberMe).commit();
			mSharedPreferences.edit().putString("portalUrl", userInfo.getPortalUrl()).commit();
			mSharedPreferences.edit().putString("userPhoto", userInfo.getIcon()).commit();
			token = userInfo.getToken();
			mSharedPreferences.edit().putString("currenttoken", token).commit();
			mSharedPreferences.edit().putString("userid", userInfo.getUserid().substring(0, userInfo.getUserid().indexOf("@"))).commit();
			mSharedPreferences.edit().putString("userpasswd", remmberMe ? mPassword : "").commit();
			mSharedPreferences.edit().putString("username", userInfo.getUsername()).commit();
			mSharedPreferences.edit().putInt("id", userInfo.getId()).commit();
			mSharedPreferences.getString("currenttoken", "");
			mSharedPreferences.edit().putString("useremail", userInfo.getEmail()).commit();
			mSharedPreferences.edit().putString("userjob", userInfo.getDomainName()).commit();
			mSharedPreferences.edit().putString("userdept", userInfo.getDomainName()).commit();
			mSharedPreferences.edit().putInt("calType", 3).commit();
			mSharedPreferences.edit().putString("calUser", "").commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected boolean needAutoLogin() {
		// Returns true exactly when isFirstLoginAfterUpdate does.
		if (isFirstLoginAfterUpdate()) {
			return true;
		}
		return false;
	}

	private boolean isFirstLoginAfterUpdate() {
		// The needAutoLogin flag is cleared on first read, so later calls return false. The result
		// is true only when the flag was set and the installed versionName differs from
		// lastVersion. For example, with the flag set, lastVersion "1.2" and installed "1.3", it
		// stores "1.3" and returns true.
		boolean isAfterUpdate = mSharedPreferences.getBoolean("needAutoLogin", false);
		if (isAfterUpdate) {
			mSharedPreferences.edit().putBoolean("needAutoLogin", false).commit();
			String version = "";
			try {
				PackageManager manager = getPackageManager();
				PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
				version = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
			String lastVersion = mSharedPreferences.getString("lastVersion", "");
			if (!version.equals(lastVersion)) {
				// A blank version, left when the package lookup fails, still returns true but is
				// not stored, so lastVersion keeps its old value.
				if (StringUtil.isNotBlank(version)) {
					mSharedPreferences.edit().putString("lastVersion", version).commit();
				}
				return true;
			}
		}
		return false;
	}

}
