/*
 * Decides at startup where the user goes next, using values saved in the "smartofficepreferences"
 * SharedPreferences. A remembered session with stored credentials is logged in again through
 * sendLoginRequest. A remembered session without credentials is checked through WaferLogin
 * authorization. Anything else goes straight to NewLoginActivity. A successful login writes the
 * returned profile back to the same preferences, runs InitData, and opens
 * AttentionFragmentActivity. Before either target activity starts, comeFromLink parses the
 * launching URI's "backkey" parameter into linkBundle, which is passed along as an extra, and
 * reports the linked message to the server.
 */
package com.zallevan.offcieautomation.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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
import com.zallevan.offcieautomation.protocol.result.GroupList;
import com.zallevan.offcieautomation.protocol.result.GroupTaskReview;
import com.zallevan.offcieautomation.protocol.result.MessageList;
import com.zallevan.offcieautomation.protocol.result.TimeLine;
import com.zallevan.offcieautomation.protocol.result.UserInfo;
import com.zallevan.offcieautomation.protocol.result.UserInfoObj;
import com.zallevan.offcieautomation.protocol.result.UserInfoResult;
import com.zallevan.offcieautomation.protocol.send.MessageSend;
import com.zallevan.offcieautomation.protocol.send.UserLogin;
import com.zallevan.offcieautomation.server.RequestResult;
import com.zallevan.offcieautomation.util.ImageTool;
import com.zallevan.offcieautomation.util.PlatformUtil;
import com.zallevan.offcieautomation.util.StringUtil;
import com.zallevan.offcieautomation.util.TimeUtil;
import com.zallevan.offcieautomation.util.Util;
import com.zallevan.officeautomation.R;
import com.zallevan.wfauthorize.authorize.WaferLogin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

    /**
     * Delay in milliseconds used by startTimer before its task sets timerFinish.
     */
    private static final int MIN_DELAY_TIME = 800;
    /**
     * Delay in milliseconds of the Timer scheduled in startWelcome.
     */
    private static final int WELCOME_DURING_TIME = 500;
    /**
     * Length in milliseconds of the logo fade-out in showWelcomeAnim.
     */
    private static final int LOGO_HIDDEN_DURING = 300;
    /**
     * 保存Handler实例
     */
    private static Handler handler = new Handler(Looper.myLooper());
    /**
     * 保存 SharedPreferences 实例
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Stored "serverURL" value, or the built-in default; it is the base for the login endpoint in
     * sendLoginRequest.
     */
    private String mServerURL;

    private ImageView logoiv;

    private RelativeLayout loginly;

    private EditText urlet;

    /**
     * Filled by comeFromLink and passed as the "linkBundle" extra; stays null when the launching
     * intent has no URI or no backkey.
     */
    private Bundle linkBundle;

    private String mUserID;
    private String mPassword;
    /**
     * True only when a non-empty "currenttoken" is stored and "remmberloginstatus" is set;
     * goToNextActivity checks it again.
     */
    private boolean noNeedLogin = false;
    private boolean hasIdAndPwd = false;

    /**
     * Flags shared with the Timer thread in startTimer; the deferred navigation is posted only if
     * initFinish is already true when the timer fires.
     */
    private boolean initFinish = false;
    private boolean timerFinish = false;
    private int showServerView = 0;

    /**
     * Read from preferences in onCreate and compared with the current day in goToNextActivity;
     * goToMainActivity writes the new value.
     */
    private long lastLoginTime = 0;
    /**
     * 1000*60*60*24*7 = 604,800,000, which still fits in an int before widening to long.
     */
    private static final long A_WEEK_TIME = 1000 * 60 * 60 * 24 * 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mSharedPreferences = getSharedPreferences("smartofficepreferences",
                Context.MODE_PRIVATE);

        // Both conditions are needed: a token saved without the remember flag still leads to the
        // login screen.
        noNeedLogin = !"".equals(mSharedPreferences.getString("currenttoken", "")) &&
                mSharedPreferences.getBoolean("remmberloginstatus", false);
        hasIdAndPwd = !"".equals(mSharedPreferences.getString("fullUserid", "")) &&
                !"".equals(mSharedPreferences.getString("userpasswd", ""));

        // Falls back to the default base URL when no server has been saved yet.
        mServerURL = mSharedPreferences.getString("serverURL",
                "https://server.example/taskreport");
        // When nothing is stored, the default is today, so the week check in goToNextActivity
        // passes (difference 0).
        lastLoginTime = mSharedPreferences.getLong("lastLoginTime",
                TimeUtil.getToDay());
        // Three outcomes: token, remember flag and credentials go to autoLogin; token and remember
        // flag alone go to auth; otherwise the user goes to the login screen.
        if (noNeedLogin) {
            if (hasIdAndPwd) {
                autoLogin();
            } else {
                auth();
            }
        } else {
            goToLoginActivity();
        }

    }

    private void auth() {
        try {
            // 调用登录接口
            WaferLogin waferLogin = WaferLogin.getInstance(this,
                    "workreport", "report");
            waferLogin.authorize(new WaferLogin.OnAuthResultListener() {
                @Override
                public void onAuthSuccess(String jsonInfo) {
                    try {
                        JSONObject json = new JSONObject(jsonInfo);
                        // Sets the inherited token and userLongid fields from the "user" object of
                        // the authorization JSON.
                        token = json.getJSONObject("user").getString("token");
                        userLongid = json.getJSONObject("user").getString("userid");
                        // Compared with the default "notoken", so a missing stored token never
                        // matches; on a match, goToNextActivity still applies the one-week rule.
                        if (mSharedPreferences.getString("currenttoken", "notoken")
                                .equals(token)) {
                            goToNextActivity();
                        } else {
                            goToLoginActivity();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        goToLoginActivity();
                    }
                }

                @Override
                public void onAuthFailed(int errorCode) {
                    // The numeric error code is shown as the toast text.
                    Util.sendToast(HomeActivity.this, errorCode + "");
                    goToLoginActivity();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            goToLoginActivity();
        }
    }

    /**
     * The TimerTask runs on the Timer's own thread, so navigation is posted through the static
     * handler rather than called directly.
     */
    private void startTimer() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerFinish = true;
                if (initFinish) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            goToNextActivity();
                        }
                    });
                }
            }
        }, MIN_DELAY_TIME);
    }

    /**
     * 距上次登录不足一周时直接进入，否则跳转到登录页
     */
    protected void goToNextActivity() {
        // Absolute difference, so a stored time later than today counts the same as an earlier
        // one; the result is compared with 604,800,000, so TimeUtil.getToDay values must be on
        // that scale.
        long d = Math.abs(lastLoginTime - TimeUtil.getToDay());

        // For example, a stored time three days back passes and shows the welcome animation, while
        // eight days back sends the user to the login screen.
        if (noNeedLogin && d < A_WEEK_TIME) {
            startWelcome();
        } else {
            goToLoginActivity();
        }
    }

    /**
     * Called only when onCreate found both "fullUserid" and "userpasswd" non-empty.
     */
    private void autoLogin() {
        mUserID = mSharedPreferences.getString("fullUserid", "");
        mPassword = mSharedPreferences.getString("userpasswd", "");
        sendLoginRequest();
    }

    private void sendLoginRequest() {
        UserLogin userLogin = new UserLogin();
        userLogin.setUserId(mUserID);
        // With no password, no request is sent and no progress bar is shown, so the screen stays
        // as it is.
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
        // Posts to the login endpoint under mServerURL; the reply comes back in requestLogin,
        // tagged ProtocolType.USERLOGIN.
        sendRequest(mServerURL + "/taskhelper/login/go", userLogin, "POST",
                ProtocolType.USERLOGIN, requestLogin);
        // Hidden again by requestLogin's failure and error handlers, by the authorization-return
        // branch, or by initDataCallBack once data has loaded.
        showProgBar(getString(R.string.login_progress_signing_in));
    }

    /**
     * Handles the login reply: success stores the profile, and failure or error toasts a message
     * and goes to the login screen.
     */
    RequestResult requestLogin = new RequestResult() {

        @Override
        public ProtocolType getType() {
            return ProtocolType.USERLOGIN;
        }

        @Override
        public void onSuccess(Object obj) {
            super.onSuccess(obj);
            UserInfoResult result = (UserInfoResult) obj;
            UserInfoObj data = result.getData();
            saveUserInfo(data.getResObj());
            // When started with "isAuthorLogin", the activity only returns RESULT_OK to its caller
            // and finishes, without loading data or opening the main screen.
            if (getIntent().getBooleanExtra("isAuthorLogin", false)) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                hideProgBar();
                finish();
            } else {
                // Loading finishes in initDataCallBack, which opens the main screen.
                new InitData(HomeActivity.this).startUpdate(initDataCallBack, true, true);
                showProgBar(getString(R.string.init_data_progress));
            }
        }

        @Override
        public void onFailure(CharSequence results) {
            hideProgBar();
            Util.sendToast(HomeActivity.this, results.toString());
            goToLoginActivity();
        }

        @Override
        public void OnErrorResult(CharSequence results) {
            hideProgBar();
            Util.sendToast(HomeActivity.this, R.string.login_failed);
            goToLoginActivity();
        }

    };

    /**
     * Shared by both paths that end in the main screen, the login reply and startWelcome; the link
     * is parsed before navigation so linkBundle is ready for the intent.
     */
    private InitData.InitDataCallBack initDataCallBack = new InitData.InitDataCallBack() {

        @Override
        public void onFinish() {
            hideProgBar();
            comeFromLink();
            goToMainActivity();
        }
    };

    /**
     * Each key is committed on its own, so if one step throws, the keys written before it stay
     * saved and the later ones are skipped.
     */
    private void saveUserInfo(UserInfo data) {
        Log.i("resetPasswd", "user info is: " + data.getUsername());
        try {
            // Saves mUserID, the ID that was sent in the login request, not the one returned in
            // data.
            mSharedPreferences.edit().putString("fullUserid", mUserID)
                    .commit();
            mSharedPreferences.edit().putString("serverURL",
                    PrefName.getServerUrl()).commit();
            mSharedPreferences.edit().putBoolean("remmberloginstatus", true)
                    .commit();
            token = data.getToken();
            mSharedPreferences.edit().putString("currenttoken", token)
                    .commit();
            mSharedPreferences.edit().putString("portalUrl", data.getPortalUrl()).commit();
            mSharedPreferences.edit().putString("userPhoto",
                    data.getIcon()).commit();
            // Keeps the part before "@", for example "alice@corp" becomes "alice"; a user ID with
            // no "@" makes substring(0, -1) throw, which the catch absorbs.
            mSharedPreferences.edit().putString("userid", data.getUserid()
                    .substring(0, data.getUserid().indexOf("@"))).commit();
            mSharedPreferences.edit().putString("username", data.getUsername())
                    .commit();
            mSharedPreferences.edit().putInt("id", data.getId()).commit();
            mSharedPreferences.getString("currenttoken", "");
            mSharedPreferences.edit().putString("useremail", data.getEmail())
                    .commit();
            // The domain name is saved as both the job and the department value.
            mSharedPreferences.edit().putString("userjob", data.getDomainName()).commit();
            mSharedPreferences.edit().putString("userdept", data.getDomainName()).commit();
            mSharedPreferences.edit().putInt("calType", 3).commit();
            mSharedPreferences.edit().putString("calUser", "").commit();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The welcome animation and data loading run at the same time; initDataCallBack.onFinish ends
     * this screen.
     */
    private void startWelcome() {
        showWelcomeAnim();
        showProgBar(getString(R.string.init_data_progress));
        new InitData(this).startUpdate(initDataCallBack, true, true);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
            }
        }, WELCOME_DURING_TIME);
    }

    private void showWelcomeAnim() {
        RelativeLayout logoLayout = findViewById(R.id.home_logo_layout);
        final ImageView logoView = findViewById(R.id.home_logo_iv);
        final TextView nameView = findViewById(R.id.home_name_tv);
        // Fades the logo layout from fully opaque to fully transparent over LOGO_HIDDEN_DURING.
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(LOGO_HIDDEN_DURING);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The photo URL is the server URL followed by the stored "userphotoweb" path; if
                // no path is stored, only the server URL is requested.
                String photoUrl = PrefName.getServerUrl() + MyApplication.getPref().getString("userphotoweb", "");
                ImageLoader.getInstance().displayImage(photoUrl, logoView, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        ((ImageView) view).setImageResource(R.drawable.ico_login);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        ((ImageView) view).setImageBitmap(ImageTool.getRoundedBlodBitmap(loadedImage));
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
                nameView.setText(R.string.welcome_title);
            }
        });
        logoLayout.setAnimation(animation);
        // Set to invisible together with the animation so the layout stays hidden after the fade
        // ends.
        logoLayout.setVisibility(View.INVISIBLE);
        animation.startNow();
    }

    /**
     * Synchronized on the activity instance; it records today's date as the last login time, which
     * goToNextActivity uses for the next launch's week check.
     */
    private synchronized void goToMainActivity() {
        mSharedPreferences.edit().putLong("lastLoginTime", TimeUtil.getToDay()).commit();
        Intent intent = new Intent();
        intent.setClass(HomeActivity.this, AttentionFragmentActivity.class);
        intent.putExtra("linkBundle", linkBundle);
        startActivity(intent);
        // Called both before and after finish so that neither the opening nor the closing
        // transition is animated.
        overridePendingTransition(0, 0);
        finish();
        overridePendingTransition(0, 0);
    }

    private void goToLoginActivity() {
        // The link is parsed here too, so a deep link survives a detour through the login screen.
        comeFromLink();
        Intent intent = new Intent();
        intent.setClass(HomeActivity.this, NewLoginActivity.class);
        intent.putExtra("linkBundle", linkBundle);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Turns each semicolon-separated line of the file into an INSERT statement for contact_table;
     * column values are copied from fixed field positions.
     */
    public List<String> getFromAssets(File file) {
        try {
            FileInputStream fin = new FileInputStream(file);
            InputStreamReader inputreader = new InputStreamReader(fin);
            BufferedReader bufReader = new BufferedReader(inputreader);
            List<String> sql = new ArrayList<String>();
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                // Each line needs at least 11 fields (indices 0 to 10); a shorter line throws, and
                // the whole method then returns null instead of a partial list.
                String[] strs = line.split(";");
                // Field mapping: id=0, name=1, ipPhone=2, email=3, homePhone=4, job=5,
                // mobileNumber=6, type=7, dept=8, pId=9, photoUrl=10; selected, focus, childCount
                // and adType are fixed at '0'.
                String sql_option = "insert into contact_table(id, pId, ipPhone, mobileNumber, email, name, job, dept, photoUrl, type, selected, homePhone, focus, childCount, adType) values ('"
                        + strs[0]
                        + "','"
                        + strs[9]
                        + "','"
                        + strs[2]
                        + "','"
                        + strs[6]
                        + "','"
                        + strs[3]
                        + "','"
                        + strs[1]
                        + "','"
                        + strs[5]
                        + "','"
                        + strs[8]
                        + "','"
                        + strs[10]
                        + "','"
                        + strs[7] + "','0','" + strs[4] + "','0','0','0')";
                sql.add(sql_option);
            }
            return sql;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when opening or reading the file, or building a statement, threw.
        return null;
    }
    /*
     * team:(深度)圈子,fk_teamid task:点评,fk_taskid,fk_teamid taskcomment::点评回复
     * fk_taskid,fk_teamid workreport:日报:fk_workreportid reportcomment:日报批注
     * fk_workreportid
     */

    private void comeFromLink() {
        // Reads the backkey query parameter as comma-separated key=value pairs, for example
        // "type=task,teamId=5,taskId=12,f_id=3". That example gives a group with ID 5 and a task
        // with ID 12, targets TaskDetailActivity, and calls updateMessage("task", 3).
        MessageList message = new MessageList();
        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri == null) {
                return;
            }
            String temp = uri.getQueryParameter("backkey");
            if (temp == null) {
                return;
            }
            String[] arr = temp.split(",");
            for (int i = 0; i < arr.length; i++) {
                // Only the first two pieces are used, so "content=a=b" stores "a"; "teamId="
                // splits to one piece and is skipped by the length check.
                String[] keyvalue = arr[i].split("=");
                if (keyvalue.length < 2) {
                    continue;
                }
                try {
                    if ("type".equals(keyvalue[0])) {
                        message.setType(keyvalue[1]);
                    } else if ("teamId".equals(keyvalue[0])) {
                        if (StringUtil.isNotBlank(keyvalue[1])) {
                            message.setFk_teamid(Integer.parseInt(keyvalue[1]));
                        }
                    } else if ("taskId".equals(keyvalue[0])) {
                        if (StringUtil.isNotBlank(keyvalue[1])) {
                            message.setFk_taskid(Integer.parseInt(keyvalue[1]));
                        }
                    } else if ("workreportId".equals(keyvalue[0])) {
                        if (StringUtil.isNotBlank(keyvalue[1])) {
                            message.setFk_workreportid(Integer
                                    .parseInt(keyvalue[1]));
                        }
                    } else if ("f_id".equals(keyvalue[0])) {
                        if (StringUtil.isNotBlank(keyvalue[1])) {
                            message.setF_id(Integer.parseInt(keyvalue[1]));
                        }
                    } else if ("content".equals(keyvalue[0])) {
                        if (StringUtil.isNotBlank(keyvalue[1])) {
                            message.setContent("" + keyvalue[1]);
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        // Any backkey, even one with an unknown type, replaces linkBundle with a new Bundle; only
        // the types below add entries.
        linkBundle = new Bundle();
        // "msgFlag" and "className" tell the receiving activity that the launch came from a
        // message and which detail screen to open.
        if ("team".equals(message.getType())) {
            GroupList group = new GroupList();
            group.setId((int) message.getFk_teamid());
            linkBundle.putSerializable("group", group);
            linkBundle.putString("msgFlag", "1");
            linkBundle
                    .putString("className",
                            "com.zallevan.offcieautomation.activity.group.GroupDetailActivity");
            updateMessage(message.getType(), message.getF_id());
        } else if ("task".equals(message.getType()) || "taskcomment".equals(message.getType())) {
            GroupList group = new GroupList();
            GroupTaskReview task = new GroupTaskReview();
            group.setId((int) message.getFk_teamid());
            task.setId((int) message.getFk_taskid());
            linkBundle.putSerializable("group", group);
            linkBundle.putSerializable("task", task);
            linkBundle.putString("msgFlag", "1");
            linkBundle
                    .putString("className",
                            "com.zallevan.offcieautomation.activity.task.TaskDetailActivity");
            updateMessage(message.getType(), message.getF_id());
        } else if ("workreport".equals(message.getType()) || "reportcomment".equals(message.getType())) {
            TimeLine tl = new TimeLine();
            tl.setFkWorkreportId((int) message.getFk_workreportid());
            linkBundle.putSerializable("timeLine", tl);
            linkBundle.putString("msgFlag", "1");
            linkBundle
                    .putString("className",
                            "com.zallevan.offcieautomation.activity.daily.DailyDetailActivity");
            updateMessage(message.getType(), message.getF_id());
        } else if ("readOnly".equals(message.getType())) {
            updateMessage(message.getType(), message.getF_id());
        }
    }

    /**
     * Uses only the base RequestResult behavior for every outcome, so the result of the message
     * update does not affect navigation.
     */
    RequestResult updateRequestResult = new RequestResult() {

        @Override
        public ProtocolType getType() {
            return ProtocolType.ONETASK;
        }

        @Override
        public void onSuccess(Object obj) {
            super.onSuccess(obj);
        }

        @Override
        public void onFailure(CharSequence results) {
            super.onFailure(results);
        }

        @Override
        public void OnErrorResult(CharSequence results) {
            super.OnErrorResult(results);
        }
    };

    /**
     * Called from comeFromLink, so each parse of a recognized link sends this request again.
     */
    private void updateMessage(String type, long fid) {
        MessageSend messageSend = new MessageSend();
        messageSend.setToken(token);
        messageSend.setLang(langString);
        messageSend.setType(type);
        messageSend.setFid(fid);
        // Builds the URL from the inherited serverUrl field, not from mServerURL.
        sendRequest(serverUrl + "/taskhelper/message/updateMessage4AndroidBug",
                messageSend, "POST", ProtocolType.ONETASK, updateRequestResult);
    }
}
