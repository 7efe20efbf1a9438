/*
 * A base activity that loads session values from the "smartofficepreferences" file into static
 * fields each time it is created, registers and unregisters itself with MyApplication, and offers
 * navigation, request and progress-dialog helpers. Every activity shares the static fields, so
 * each newly created one overwrites them with current values. Request handlers go into a static
 * map keyed by protocol type, which BaseFragment also uses, so a handler is found by protocol no
 * matter which side registered it.
 */
package com.zallevan.offcieautomation.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.server.RequestResult;
import com.zallevan.offcieautomation.server.impl.ProtocolService;

import java.lang.reflect.InvocationTargetException;
import java.util.EnumMap;
import java.util.Locale;

/**
 * 负责定义基本信息
 */
public class BaseActivity extends Activity {

    public static String token;
    public static String langString;
    /**
     * Holds one handler per protocol type; registering again for the same type replaces the
     * earlier handler.
     */
    public static EnumMap<ProtocolType, RequestResult> requestResults = new EnumMap<ProtocolType, RequestResult>(ProtocolType.class);
    public static String serverUrl = "";
    public static String userLongid = "";
    public SharedPreferences mSharedPreferences;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSharedPreferences = getSharedPreferences("smartofficepreferences",
                MODE_PRIVATE);

        // Defaults apply when the keys are absent: "notoken" for the token, the given address for
        // the server, and "" for the user id.
        token = mSharedPreferences.getString("currenttoken", "notoken");
        serverUrl = mSharedPreferences.getString("serverURL",
                "https://server.example/taskreport");
        userLongid = mSharedPreferences.getString("userid", "");
        // A default locale whose language is "zh" maps to "zh_CN"; every other language, for
        // example "fr", maps to "en".
        if ("zh".equals(Locale.getDefault().getLanguage())) {
            langString = "zh_CN";
        } else {
            langString = "en";
        }

        // Paired with the finishActivity call in onDestroy.
        MyApplication.getInstance().addActivity(this);

    }

    public void JumpToActivity(Class<?> cls) {

        Intent intent = new Intent(this, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void JumpToActivity(Class<?> cls, Bundle bundle) {

        Intent intent = new Intent(this, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void JumpToActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {

        Intent intent = new Intent(this, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    public static void setRequestResult(RequestResult requestResult, ProtocolType protocol) {
        requestResults.put(protocol,requestResult);
    }

    public static RequestResult getResult(ProtocolType protocol){
        return requestResults.get(protocol);
    }

    /**
     * The handler is stored only after sendProtocol returns without throwing. If one of the four
     * reflection exceptions occurs, its trace is printed and nothing is registered.
     */
    public void sendRequest(String url, Object send, String mode, ProtocolType protocol, RequestResult requestResult) {
        try {
            ProtocolService.sendProtocol(url, send, mode, protocol);
            setRequestResult(requestResult,protocol);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * One dialog is created lazily and then reused; later calls only change its message and show
     * it again.
     */
    protected void showProgBar(String str) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage(str);
        progressDialog.show();
    }
    /**
     * Does nothing when no dialog was created or when it is not showing.
     */
    protected void hideProgBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().finishActivity(this);
    }
}
