/*
 * The fragment counterpart of BaseActivity, with the same preference loading, navigation, request
 * and progress-dialog helpers, built on the host activity. Its token, language and server URL are
 * static fields separate from BaseActivity's, refreshed each time any BaseFragment is created.
 * Request handlers go into BaseActivity's shared map. It does not read the user id and does not
 * register with MyApplication.
 */
package com.zallevan.offcieautomation.base;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.server.RequestResult;
import com.zallevan.offcieautomation.server.impl.ProtocolService;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

public class BaseFragment extends Fragment {


	/**
	 * Static and shared by every BaseFragment; onCreate sets it from the preferences, or to
	 * "notoken" when the key is absent.
	 */
	public static String token;
	public static String langString;
	public static String serverUrl = "";
	public SharedPreferences mSharedPreferences;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onCreate runs after the fragment is attached, so getActivity returns the host here.
		mSharedPreferences = getActivity().getSharedPreferences(
				"smartofficepreferences", getActivity().MODE_PRIVATE);
		serverUrl = mSharedPreferences.getString("serverURL",
				"https://server.example/taskreport");
		token = mSharedPreferences.getString("currenttoken", "notoken");
		// Uses the same mapping as BaseActivity: language "zh" gives "zh_CN", and any other
		// language gives "en".
		if ("zh".equals(Locale.getDefault().getLanguage())) {
			langString = "zh_CN";
		} else {
			langString = "en";
		}
	}

	public void JumpToActivity(Class<?> cls) {

		Intent intent = new Intent(getActivity(), cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void JumpToActivity(Class<?> cls, Bundle bundle) {

		Intent intent = new Intent(getActivity(), cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void JumpToActivityForResult(Class<?> cls, Bundle bundle,
			int requestCode) {

		Intent intent = new Intent(getActivity(), cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Writes to BaseActivity.requestResults, so a handler registered here replaces one that an
	 * activity registered for the same protocol, and the reverse.
	 */
	public static void setRequestResult(RequestResult requestResult, ProtocolType protocol) {
		BaseActivity.requestResults.put(protocol,requestResult);
	}

	public static RequestResult getResult(ProtocolType protocol){
		return BaseActivity.requestResults.get(protocol);
	}

	/**
	 * Registers the handler only after sendProtocol returns without one of the caught exceptions.
	 */
	public void sendRequest(String url, Object send, String mode, ProtocolType protocol, RequestResult requestResult) {
		try {
			ProtocolService.sendProtocol(url, send, mode, protocol);
			setRequestResult(requestResult,protocol);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (java.lang.InstantiationException e) {
			// Fragment declares its own InstantiationException, so the java.lang one is named in full
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog is tied to the host activity and created once per fragment instance.
	 */
	protected void showProgBar(String str) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.setMessage(str);
		progressDialog.show();
	}
	protected void hideProgBar() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
