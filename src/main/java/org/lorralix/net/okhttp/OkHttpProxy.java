/*
 * Builds form or multipart POST bodies, sends them asynchronously on one shared OkHttp client
 * under a tag, and posts each outcome to the main thread for the ResponseCallback. cancel(tag)
 * finds calls through that client's dispatcher, so nothing here keeps track of them. An
 * IOException gives a null body and -1; a non-2xx reply gives a null body and its own code.
 */
package org.lorralix.net.okhttp;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import org.lorralix.net.http.ResponseCallback;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the app's requests with OkHttp, each under a tag that cancel(tag) cancels. Answers come on
 * the main thread as onResponse(body or null, HTTP code or -1, message, 0, false), and never for a
 * cancelled request.
 */
public class OkHttpProxy {
	/**
	 * One client for every request, so its connection pool and dispatcher are shared; connecting
	 * and reading each time out after 20 seconds.
	 */
	private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
			.connectTimeout(20, TimeUnit.SECONDS)
			.readTimeout(20, TimeUnit.SECONDS)
			.build();
	private static final OkHttpProxy INSTANCE = new OkHttpProxy();

	/**
	 * Bound to the main looper, so answer() runs callbacks on the UI thread, whichever OkHttp
	 * thread the reply arrived on.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static OkHttpProxy getInstance() {
		return INSTANCE;
	}

	/** Form-urlencoded POST of params. */
	public void post(String url, String tag, Map<String, Object> params, ResponseCallback cb) {
		FormBody.Builder body = new FormBody.Builder();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			body.add(e.getKey(), String.valueOf(e.getValue()));
		}
		enqueue(url, tag, body.build(), cb);
	}

	/** Multipart form POST: params as fields and the file under the part name file.first. */
	public void upload(String url, String tag, Map<String, Object> params, Pair<String, File> file,
			ResponseCallback cb) {
		MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (Map.Entry<String, Object> e : params.entrySet()) {
			body.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
		}
		body.addFormDataPart(file.first, file.second.getName(),
				RequestBody.create(MediaType.parse("application/octet-stream"), file.second));
		enqueue(url, tag, body.build(), cb);
	}

	/** Cancels every queued or running request sent under tag. */
	public static void cancel(String tag) {
		// Both lists are scanned because the dispatcher keeps waiting calls and calls already
		// under way apart; tags are compared with equals.
		for (Call call : CLIENT.dispatcher().queuedCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
		for (Call call : CLIENT.dispatcher().runningCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
	}

	private void enqueue(String url, String tag, RequestBody body, final ResponseCallback cb) {
		Request request = new Request.Builder().url(url).tag(tag).post(body).build();
		CLIENT.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				answer(call, cb, null, -1, e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) {
				byte[] data = null;
				int code = response.code();
				try {
					if (response.isSuccessful()) {
						// The body is read whole into memory before the response is closed, so the
						// callback gets bytes that no longer need the connection.
						data = response.body().bytes();
					}
				} catch (IOException e) {
					// A body that fails to read is reported with code -1 and a null body, the same
					// shape as a network failure.
					code = -1;
				} finally {
					response.close();
				}
				answer(call, cb, data, code, response.message());
			}
		});
	}

	private void answer(final Call call, final ResponseCallback cb, final byte[] data, final int code,
			final String msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Checked at delivery time on the main thread, so a cancel made after the reply
				// arrived but before this post ran still suppresses the callback.
				if (!call.isCanceled()) {
					cb.onResponse(data, code, msg, 0, false);
				}
			}
		});
	}
}
