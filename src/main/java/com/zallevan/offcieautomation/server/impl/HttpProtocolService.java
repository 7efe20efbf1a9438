/*
 * Sends a request object to a URL on a new thread and delivers the parsed reply on the main
 * thread. send is the shared path: post writes the object as JSON, or as multipart form data in
 * the file modes, and returns the body; ObjectJsonMapper turns that body into the ProtocolType's
 * result class; then one RequestResult gets exactly one of error, success or failure. The instance
 * route looks its callback up in BaseActivity when the reply arrives and can be muted with
 * isInterrupt, while the static route takes its callback directly and cannot be muted.
 */
package com.zallevan.offcieautomation.server.impl;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallevan.offcieautomation.base.BaseActivity;
import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.protocol.result.BaseResult;
import com.zallevan.offcieautomation.server.RequestResult;
import com.zallevan.offcieautomation.server.SendProtocolImpl;
import com.zallevan.offcieautomation.util.ObjectJsonMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 发送请求: posts the send object to the server off the main thread and hands the parsed answer
 * back on the main thread.
 */
public class HttpProtocolService implements SendProtocolImpl {

	/**
	 * Each part starts with "--" plus this text, and writePart closes the body with the same text
	 * followed by "--".
	 */
	private static final String BOUNDARY = "----officeautomation";
	/**
	 * The handler is built once on the main looper, so every callback runs on the UI thread
	 * whichever thread sent the request.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Read at delivery time: once it is true, every reply still to arrive for this instance is
	 * dropped, including replies to requests sent before it was set.
	 */
	private boolean isInterrupt;

	/**
	 * The answer goes to the callback registered for the type when it arrives.
	 */
	@Override
	public void sendProtocol(String mode, Object content, String url, ProtocolType type) {
		// A null callback together with this instance makes delivery use BaseActivity's callback
		// for the type and honour isInterrupt.
		send(url, content, mode, type, null, this);
	}

	@Override
	public void isInterrupt(boolean isInterrupt) {
		this.isInterrupt = isInterrupt;
	}

	public static void sendProtocol(String url, Object send, String mode, ProtocolType type, RequestResult cb) {
		send(url, send, mode, type, cb, null);
	}

	private static void send(final String url, final Object send, final String mode, final ProtocolType type,
			final RequestResult cb, final HttpProtocolService service) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				try {
					body = post(url, send, mode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A missing body, from an exception or a non-200 status, still goes to the mapper;
				// whenever the mapper yields null, OnErrorResult is called below.
				final BaseResult result = ObjectJsonMapper.getObjectBy(body, type.getResultClass());
				// When a body exists, the error text is that raw body, so a reply the mapper could
				// not parse is shown as it came; with no body the text is "no answer from " plus
				// the url.
				final String error = body == null ? "no answer from " + url : body;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The registered callback is looked up when the reply arrives, not when
						// the request is sent, so whichever callback the type holds at that moment
						// receives it.
						RequestResult requestResult = cb != null ? cb : BaseActivity.getResult(type);
						// With no callback, or on a muted instance, the reply is dropped without
						// any notice.
						if (requestResult == null || (service != null && service.isInterrupt)) {
							return;
						}
						if (result == null) {
							requestResult.OnErrorResult(error);
						} else if (result.isSuccess()) {
							requestResult.onSuccess(result);
						} else {
							requestResult.onFailure(result.getMsg());
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Returns the answer's body, or null for an HTTP error.
	 */
	private static String post(String url, Object send, String mode) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The limits are 15 s to connect and 30 s to read; a timeout throws, which send turns into
		// a null body.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		String json = ObjectJsonMapper.getJsonStringBy(send);
		OutputStream out;
		if ("file".equals(mode) || "morefile".equals(mode) || "postTaskFile".equals(mode)) {
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			out = conn.getOutputStream();
			// The object goes to JSON and back into a Map so the parts follow the JSON keys;
			// findField then matches each key to a declared field, inherited ones included, to
			// spot File-typed fields.
			Map<?, ?> fields = new ObjectMapper().readValue(json, Map.class);
			for (Map.Entry<?, ?> entry : fields.entrySet()) {
				String name = (String) entry.getKey();
				Field field = findField(send.getClass(), name);
				// A null value sends no part at all, not even an empty one.
				if (entry.getValue() == null) {
					continue;
				}
				// A File-typed field is sent as file content, with the value's text taken as its
				// path.
				if (field != null && field.getType() == File.class) {
					writeFilePart(out, name, new File(entry.getValue().toString()));
				} else if ("morefile".equals(mode) && "file".equals(name)) {
					for (String path : entry.getValue().toString().split(",")) {
						writeFilePart(out, name, new File(path));
					}
				} else {
					// Every other value is sent as a text part, encoded as UTF-8 through toString.
					writePart(out, "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
					out.write(entry.getValue().toString().getBytes("UTF-8"));
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			// The closing boundary must come after the last part, or the body is incomplete.
			writePart(out, null);
		} else {
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			out = conn.getOutputStream();
			out.write(json.getBytes("UTF-8"));
		}
		out.close();
		// A non-200 reply returns null without reading the error body.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		copy(in, answer);
		in.close();
		// The reply is decoded as UTF-8 whatever charset the server declares.
		return answer.toString("UTF-8");
	}

	private static Field findField(Class<?> cls, String name) {
		// The loop walks up the superclass chain, so inherited fields are found too; a key with no
		// field returns null and is treated as text.
		for (; cls != null; cls = cls.getSuperclass()) {
			try {
				return cls.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		return null;
	}

	/**
	 * Starts a part with the given headers, or ends the body when headers is null.
	 */
	private static void writePart(OutputStream out, String headers) throws Exception {
		// For example, a null headers argument writes "------officeautomation--\r\n", which ends
		// the body.
		out.write(("--" + BOUNDARY + (headers == null ? "--\r\n" : "\r\n" + headers)).getBytes("UTF-8"));
	}

	private static void writeFilePart(OutputStream out, String name, File file) throws Exception {
		writePart(out, "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName()
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
		InputStream in = new FileInputStream(file);
		copy(in, out);
		in.close();
		// The CRLF after the content is what separates the part from the next boundary.
		out.write("\r\n".getBytes("UTF-8"));
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[8192];
		// The copy runs in 8192-byte chunks until read returns -1.
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
	}
}
