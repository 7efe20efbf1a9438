/*
 * onCreate launches the helper once, and onActivityResult sorts the answer into success or an
 * error code. finishWith then closes the screen and hands the outcome to the listener that
 * WaferLogin left in its static field. The client id and secret come from the extras WaferLogin
 * put on the starting intent.
 */
package com.zallevan.wfauthorize.authorize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zallevan.wfauthorize.config.Config;
import com.zallevan.wfauthorize.config.OfficePortalInfoLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A transparent screen that opens the office helper's authorize screen for a result and hands the
 * answer to WaferLogin's listener. The helper returns RESULT_OK with the JSON in the extra
 * EXTRA_AUTH_INFO.
 */
public class WaferLoginActivity extends Activity {

    static final String EXTRA_CLIENT_ID = "clientId";
    static final String EXTRA_SECRET = "secret";
    /** The extra of the helper's answer that holds the JSON. */
    public static final String EXTRA_AUTH_INFO = "authInfo";

    private static final int REQUEST_AUTH = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A recreated screen has already launched the helper; returning here stops a second
            // launch, and the result still comes to onActivityResult.
            return;
        }
        // The helper's scheme with the caller's clientId, secret and package name.
        Intent intent = new Intent(Config.HELPER_AUTHOR_ACTION,
                Uri.parse(Config.HELPER_AUTHOR_ACTIVITY_SCHEMA
                        + "?clientId=" + Uri.encode(getIntent().getStringExtra(EXTRA_CLIENT_ID))
                        + "&secret=" + Uri.encode(getIntent().getStringExtra(EXTRA_SECRET))
                        + "&packageName=" + getPackageName()));
        // Limits the intent to the helper's package, so only the helper can answer it; if no
        // activity there matches, startActivityForResult throws ActivityNotFoundException.
        intent.setPackage(new OfficePortalInfoLoader().getPackageName());
        try {
            startActivityForResult(intent, REQUEST_AUTH);
        } catch (ActivityNotFoundException e) {
            finishWith(null, WaferLogin.ERROR_NOT_INSTALLED);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK counts as cancelled, including the helper closing with
        // back. The requestCode is not checked because this screen starts only one request.
        if (resultCode != RESULT_OK) {
            finishWith(null, WaferLogin.ERROR_CANCELLED);
            return;
        }
        String json = data == null ? null : data.getStringExtra(EXTRA_AUTH_INFO);
        if (json != null) {
            try {
                // The JSON is only checked here: it must have a user object with token and userid
                // present, or getString throws. The listener then gets the whole original string,
                // not the parsed object. Example: {"user":{"token":"t","userid":"u"}} succeeds,
                // while one missing userid falls through to ERROR_BAD_REPLY.
                JSONObject user = new JSONObject(json).getJSONObject("user");
                user.getString("token");
                user.getString("userid");
                finishWith(json, 0);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached when there is no data, no extra, or JSON that failed the check.
        finishWith(null, WaferLogin.ERROR_BAD_REPLY);
    }

    /**
     * Closes this screen and tells the listener: the json, or else the error code.
     */
    private void finishWith(String json, int errorCode) {
        // finish only asks for the screen to close, so the listener still runs now, inside this
        // screen's callback.
        finish();
        WaferLogin.OnAuthResultListener listener = WaferLogin.sListener;
        // The field is cleared before the call, so a listener that starts a new authorize keeps
        // the listener it sets. With none stored, the result is dropped.
        WaferLogin.sListener = null;
        if (listener == null) {
            return;
        }
        if (json != null) {
            listener.onAuthSuccess(json);
        } else {
            listener.onAuthFailed(errorCode);
        }
    }
}
