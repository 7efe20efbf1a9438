/*
 * authorize runs on the caller's thread. Its two checks use the helper's package name and minimum
 * version from OfficePortalInfoLoader, and a failure is reported through the listener before
 * anything opens. Only when both pass does it store the listener in the static sListener and start
 * WaferLoginActivity with the client id and secret as extras; that screen later takes the
 * listener, clears the field and calls it.
 */
package com.zallevan.wfauthorize.authorize;

import android.app.Activity;
import android.content.Intent;

import com.zallevan.wfauthorize.config.OfficePortalInfoLoader;
import com.zallevan.wfauthorize.util.PackageUtil;

/**
 * 办公助手授权登录: asks the office-helper app (another program) for the user signed in there. The
 * helper's answer comes back to WaferLoginActivity, a transparent screen of this package, so the
 * caller needs no onActivityResult; the answer JSON holds user.token and user.userid.
 */
public class WaferLogin {

    /** 办公助手未安装 */
    public static final int ERROR_NOT_INSTALLED = 1;
    /** 办公助手版本过低 (below the info file's minVersion) */
    public static final int ERROR_VERSION_TOO_LOW = 2;
    /** 用户取消了授权 */
    public static final int ERROR_CANCELLED = 3;
    /** 办公助手的应答无法识别 */
    public static final int ERROR_BAD_REPLY = 4;

    public interface OnAuthResultListener {
        void onAuthSuccess(String json);

        void onAuthFailed(int code);
    }

    /** The listener of the authorization in progress; WaferLoginActivity takes it. */
    static OnAuthResultListener sListener;

    private Activity mActivity;
    private String mClientId;
    private String mSecret;

    private WaferLogin(Activity activity, String clientId, String secret) {
        mActivity = activity;
        mClientId = clientId;
        mSecret = secret;
    }

    /**
     * Returns a new object on every call; instances share only the static sListener.
     */
    public static WaferLogin getInstance(Activity activity, String clientId, String secret) {
        return new WaferLogin(activity, clientId, secret);
    }

    /**
     * Checks that the helper is installed and new enough (else onAuthFailed at once), then opens
     * it; the listener hears its answer.
     */
    public void authorize(OnAuthResultListener listener) {
        OfficePortalInfoLoader loader = new OfficePortalInfoLoader();
        String packageName = loader.getPackageName();
        if (!PackageUtil.isInstall(mActivity, packageName)) {
            // Failures here call the listener directly and leave sListener as it was.
            listener.onAuthFailed(ERROR_NOT_INSTALLED);
            return;
        }
        if (!PackageUtil.isVersionUseable(PackageUtil.getAppVersion(mActivity, packageName),
                loader.getMinVersion())) {
            listener.onAuthFailed(ERROR_VERSION_TOO_LOW);
            return;
        }
        // Set before the screen starts, because WaferLoginActivity reads it when the answer
        // arrives. A second authorize before then replaces it, and the first listener hears
        // nothing.
        sListener = listener;
        Intent intent = new Intent(mActivity, WaferLoginActivity.class);
        intent.putExtra(WaferLoginActivity.EXTRA_CLIENT_ID, mClientId);
        intent.putExtra(WaferLoginActivity.EXTRA_SECRET, mSecret);
        // Started from the caller's activity, so the helper's answer returns to WaferLoginActivity
        // rather than to the caller.
        mActivity.startActivity(intent);
    }
}
