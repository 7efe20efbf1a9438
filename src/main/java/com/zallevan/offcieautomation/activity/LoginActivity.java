/*
 * Sends login credentials, taken either from the form or from saved preferences, to the server. On
 * success it stores the user's profile and session token, then either returns a result to the
 * calling screen or loads initial data and opens the main screen. Control runs from getLogin
 * (form) or autoLogin (preferences) into sendLoginRequest, which posts the request and shows a
 * blocking progress dialog. The requestLogin callback then drives saveUserInfo and, through
 * InitData, initDataCallBack and goToMainActivity. The fields mUserID, mPassword, mServerURL and
 * remmberMe are shared: they are filled before sendLoginRequest and read again by saveUserInfo
 * when the response arrives.
 */
package com.zallevan.offcieautomation.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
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

import com.zallevan.offcieautomation.activity.mine.AttentionFragmentActivity;
import com.zallevan.offcieautomation.base.BaseActivity;
import com.zallevan.offcieautomation.base.InitData;
import com.zallevan.offcieautomation.base.MyApplication;
import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.protocol.result.UserInfo;
import com.zallevan.offcieautomation.protocol.result.UserInfoObj;
import com.zallevan.offcieautomation.protocol.result.UserInfoResult;
import com.zallevan.offcieautomation.protocol.send.UserLogin;
import com.zallevan.offcieautomation.server.RequestResult;
import com.zallevan.offcieautomation.util.PlatformUtil;
import com.zallevan.offcieautomation.util.StringUtil;
import com.zallevan.offcieautomation.util.TimeUtil;
import com.zallevan.offcieautomation.util.Util;
import com.zallevan.officeautomation.R;

public class LoginActivity extends BaseActivity {
    /**
     * Intent extra read in onSuccess; when true the activity finishes with RESULT_OK after saving
     * the user instead of loading data and opening the main screen.
     */
    public static final String EXT_IS_AUTHOR_LOGIN = "isAuthorLogin";
    public static final String EXT_TOKEN = "token";
    private EditText mUserIdView, mPasswordView, mDomainView, mServerURLView;
    /**
     * Request values captured just before sending; saveUserInfo persists mUserID, mServerURL and
     * mPassword from here, not from the response.
     */
    private String mUserID, mPassword, mDomain, mServerURL;
    private Button submitBtn;
    private Button regestBtn;
    private boolean remmberMe;
    /**
     * Created lazily by showProgress and reused across attempts; every response callback dismisses
     * it.
     */
    private ProgressDialog progressDialog;
    private RelativeLayout loginLayout;
    /**
     * Counts long presses on the logo; nothing here resets it, so once the server URL field
     * appears it stays visible.
     */
    private int showServerView = 0;
    private ImageView appNameImage;
    private CheckBox remmberMeBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before initLoginForm, because initLoginForm dereferences the views that
        // init looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
        initLoginForm();
    }

    private void showHelper() {
    }

    private void init() {
        appNameImage = (ImageView) findViewById(R.id.home_logo_iv);
        loginLayout = (RelativeLayout) findViewById(R.id.login_layout);
        mUserIdView = (EditText) findViewById(R.id.user_id);
        mDomainView = (EditText) findViewById(R.id.domain);
        mPasswordView = (EditText) findViewById(R.id.password);
        mServerURLView = (EditText) findViewById(R.id.login_server_url);
        remmberMeBox = (CheckBox) findViewById(R.id.loging_remmber_user_checkbox);
        submitBtn = (Button) findViewById(R.id.sign_in_button);
    }

    private void initLoginForm() {
        mDomainView.setText(mSharedPreferences.getString("lastdomain", ""));
        mServerURLView.setText(mSharedPreferences.getString("serverURL", "https://m.taskserver.example/taskreport"));
        // The remember flag defaults to true when it has never been saved, so a first launch
        // prefills the user id.
        remmberMeBox.setChecked(mSharedPreferences.getBoolean("remmberloginstatus", true));
        if (mSharedPreferences.getBoolean("remmberloginstatus", true)) {
            // The user id is read through MyApplication.getPref() rather than mSharedPreferences.
            mUserIdView.setText(MyApplication.getPref().getString("fullUserid", ""));
            updatePhoto();
        }

        findViewById(R.id.login_forgot_password_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // Tapping the empty background hides the soft keyboard.
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideKeyboard(null, LoginActivity.this);
            }
        });
        // The user id field is hidden while the domain field has focus and restored when focus
        // leaves.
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
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Send or Done on the password keyboard submits like the button does; returning
                // true consumes the action, and other actions fall through to default handling.
                if (id == EditorInfo.IME_ACTION_SEND || id == EditorInfo.IME_ACTION_DONE) {
                    getLogin();
                    return true;
                }
                return false;
            }
        });
        // Long-pressing the logo three times reveals the server URL field
        appNameImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showServerView++;
                Log.i("loginUrl", "prepare show server url, times is=" + showServerView);
                // For example, the third long press makes the count 3 and shows the field.
                // Returning false leaves the long press unconsumed.
                if (showServerView >= 3) {
                    mServerURLView.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.sign_in_button:
                        getLogin();
                        break;
                }
            }

        });
        mUserIdView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    updatePhoto();
                }
            }
        });
        // Checked after every listener is attached, so an auto-login can start as soon as the
        // screen opens.
        if (needAutoLogin()) {
            autoLogin();
        }
    }

    public void showGetGuestSuccess() {
        new AlertDialog.Builder(this).setTitle(R.string.alert_title_message)
                .setMessage(R.string.guest_login_alert).setNegativeButton(getString(R.string.guest_login_alert_ok),
                        guestGetSuccessOkClick).show();
    }

    /**
     * Sends the login with whatever values the shared request fields already hold.
     */
    private DialogInterface.OnClickListener guestGetSuccessOkClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            sendLoginRequest();
        }
    };

    /**
     * Unlike initLoginForm, the remember flag defaults to false here, and mDomain is not set.
     * saveUserInfo stores an empty "userpasswd" when remember is off, and in that case
     * sendLoginRequest returns without sending anything.
     */
    protected void autoLogin() {
        mUserID = mSharedPreferences.getString("fullUserid", "");
        mPassword = mSharedPreferences.getString("userpasswd", "");
        mServerURL = mSharedPreferences.getString("serverURL", "https://m.taskserver.example/taskreport");
        remmberMe = mSharedPreferences.getBoolean("remmberloginstatus", false);
        sendLoginRequest();
    }

    private void updatePhoto() {
    }

    private void getLogin() {
        // Snapshots the form into the shared fields so that saveUserInfo later saves exactly what
        // was sent.
        mUserID = mUserIdView.getText().toString();
        mDomain = mDomainView.getText().toString();
        mPassword = mPasswordView.getText().toString();
        mServerURL = mServerURLView.getText().toString();
        remmberMe = remmberMeBox.isChecked();
        sendLoginRequest();
    }

    private void sendLoginRequest() {
        UserLogin userLogin = new UserLogin();
        userLogin.setUserId(mUserID);
        // A null or empty password ends the attempt silently: no request, no progress dialog and
        // no message.
        if (mPassword == null || "".equals(mPassword)) {
            return;
        }
        try {
            userLogin.setPassword(mPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        userLogin.setClientType(PlatformUtil.getClientInfo());
        userLogin.setVersion(PlatformUtil.getClientVersion(this));
        // The endpoint is the chosen server URL with a fixed path appended; the response goes to
        // requestLogin.
        sendRequest(mServerURL + "/taskhelper/login/go", userLogin, "POST", ProtocolType.USERLOGIN, requestLogin);
        showProgress();
    }

    private void showProgress() {
        // Reused if already created, so repeated attempts share one dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(R.string.login_progress_signing_in));
        progressDialog.setCanceledOnTouchOutside(false);
        // The dialog is not cancelable by back or outside touch, so only the response callbacks or
        // initDataCallBack close it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void goToMainActivity() {
        // Records the login day from TimeUtil.getToDay before leaving this screen.
        mSharedPreferences.edit().putLong("lastLoginTime", TimeUtil.getToDay()).commit();
        Intent intent = new Intent();
        intent.setClass(this, AttentionFragmentActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_zoom_in, R.anim.activity_zoom_out);
        // Finishing removes the login screen from the back stack, so Back on the main screen does
        // not return here.
        finish();
        overridePendingTransition(R.anim.activity_zoom_in, R.anim.activity_zoom_out);
    }

    private void saveUserInfo(UserInfo userInfo) {
        Log.i("resetPasswd", "user info is: " + userInfo.getUsername());
        try {
            // Each key is committed in its own edit. If a later step throws, the catch leaves the
            // earlier keys saved and skips the rest.
            mSharedPreferences.edit().putString("fullUserid", mUserID).commit();
            mSharedPreferences.edit().putString("serverURL", mServerURL).commit();
            mSharedPreferences.edit().putBoolean("remmberloginstatus", remmberMe).commit();
            mSharedPreferences.edit().putString("portalUrl", userInfo.getPortalUrl()).commit();
            mSharedPreferences.edit().putString("userPhoto", userInfo.getIcon()).commit();
            // token is inherited from BaseActivity; it is set here before being stored as
            // "currenttoken".
            token = userInfo.getToken();
            mSharedPreferences.edit().putString("currenttoken", token).commit();
            // Stores the part of the server's user id before "@"; for example, "abc@x" becomes
            // "abc".
            mSharedPreferences.edit().putString("userid", userInfo.getUserid().substring(0, userInfo.getUserid().indexOf("@"))).commit();
            // The password is stored only when remember is checked; autoLogin depends on this
            // value.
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

    RequestResult requestLogin = new RequestResult() {
        @Override
        public ProtocolType getType() {
            return ProtocolType.USERLOGIN;
        }

        @Override
        public void onSuccess(Object result) {
            super.onSuccess(result);
            // The result is cast to UserInfoResult, and the profile is persisted before either
            // branch below runs.
            UserInfoResult response = (UserInfoResult) result;
            UserInfoObj userInfoObj = response.getData();
            saveUserInfo(userInfoObj.getResObj());
            // The return skips InitData and the main screen, handing RESULT_OK back to the caller.
            if (getIntent().getBooleanExtra(EXT_IS_AUTHOR_LOGIN, false)) {
                Intent returnIntent = new Intent();
                setResult(BaseActivity.RESULT_OK, returnIntent);
                progressDialog.dismiss();
                finish();
                return;
            }
            // The dialog stays up with a new message until InitData calls
            // initDataCallBack.onFinish.
            new InitData(LoginActivity.this).startUpdate(initDataCallBack, true,true);
            progressDialog.setMessage(getString(R.string.init_data_progress));
        }

        @Override
        public void onFailure(CharSequence strResult) {
            // A failure shows the server's own message text.
            progressDialog.dismiss();
            Util.sendToast(LoginActivity.this, strResult.toString());
        }

        @Override
        public void OnErrorResult(CharSequence strResult) {
            progressDialog.dismiss();
            // An error shows the fixed login-failed string instead of the error text.
            Util.sendToast(LoginActivity.this, R.string.login_failed);
        }
    };
    private InitData.InitDataCallBack initDataCallBack = new InitData.InitDataCallBack() {
        @Override
        public void onFinish() {
            // Closes the dialog left open by onSuccess, then moves to the main screen.
            progressDialog.dismiss();
            goToMainActivity();
        }
    };

    protected boolean needAutoLogin() {
        return isFirstLoginAfterUpdate();
    }

    /**
     * Returns true only on the first check after the "needAutoLogin" flag is set and the installed
     * version differs from the one last recorded. For example, with the flag true, "lastVersion"
     * "1.0" and current "1.1", it returns true, clears the flag and stores "1.1". With the flag
     * false, it returns false without comparing versions.
     */
    private boolean isFirstLoginAfterUpdate() {
        boolean needAuto = false;
        boolean isAfterUpdate = mSharedPreferences.getBoolean("needAutoLogin", false);
        boolean result = false;
        String lastVersion = "";
        String currentVersion = "";
        try {
            // If the package lookup fails, currentVersion stays empty and still takes part in the
            // comparison below.
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (isAfterUpdate) {
            // The flag is cleared before the comparison, so one setting of the flag allows at most
            // one auto-login check.
            mSharedPreferences.edit().putBoolean("needAutoLogin", false).commit();
            lastVersion = mSharedPreferences.getString("lastVersion", "");
            if (!currentVersion.equals(lastVersion)) {
                result = true;
            }
            // A blank current version is never saved, so the previous "lastVersion" is kept.
            if (StringUtil.isNotBlank(currentVersion)) {
                mSharedPreferences.edit().putString("lastVersion", currentVersion).commit();
            }
            needAuto = result;
        }
        return needAuto;
    }

}
