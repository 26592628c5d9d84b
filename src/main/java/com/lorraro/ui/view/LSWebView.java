/*
 * Wraps WebView with JavaScript turned on and two clients that turn page events into listener
 * calls. The WebViewClient keeps every followed link in this view, tells the open-url listener
 * when each page starts, shows the loading layout on start and hides it on finish or error. The
 * WebChromeClient forwards the page title and icon. Both listeners are optional and are read when
 * each event fires, so they can be set or replaced after construction.
 */
package com.lorraro.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's web page view: pages run JavaScript, links open in place, and the page's progress,
 * errors, title and icon are reported to the listeners.
 */
public class LSWebView extends WebView {

	public interface onReceiveInfoListener {
		public void showLoadingLayout();

		public void hideLoadingLayout();

		public void onReceivedError();

		public void OnReceiveTitle(String title);

		public void onReceiveIcon(Bitmap icon);

		public void setShareInfo(String title, String description, String url);
	}

	public interface OnOpenUrlListener {
		public void onOpenUrl(String url);
	}

	/**
	 * False by default, so the back key falls through to WebView's own handling.
	 */
	private boolean interceptBack;
	private onReceiveInfoListener infoListener;
	private OnOpenUrlListener openUrlListener;

	public LSWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The open-url listener hears about the page before the loading layout appears.
				if (openUrlListener != null) {
					openUrlListener.onOpenUrl(url);
				}
				if (infoListener != null) {
					infoListener.showLoadingLayout();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (infoListener != null) {
					infoListener.hideLoadingLayout();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// An error also ends loading, so the loading layout is hidden before the error is
				// reported.
				if (infoListener != null) {
					infoListener.hideLoadingLayout();
					infoListener.onReceivedError();
				}
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (infoListener != null) {
					infoListener.OnReceiveTitle(title);
				}
			}

			@Override
			public void onReceivedIcon(WebView view, Bitmap icon) {
				if (infoListener != null) {
					infoListener.onReceiveIcon(icon);
				}
			}
		});
	}

	/**
	 * When set, the back key steps back through the page history while there is one.
	 */
	public void setInterceptBack(boolean interceptBack) {
		this.interceptBack = interceptBack;
	}

	public void setOnReceiveInfoListener(onReceiveInfoListener listener) {
		this.infoListener = listener;
	}

	public void setOnOpenUrlListener(OnOpenUrlListener listener) {
		this.openUrlListener = listener;
	}

	public void openUrl(String url) {
		// A direct loadUrl. Listeners still hear about the load through onPageStarted.
		loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Steps back only when interception is on and there is history. Otherwise, for example on
		// the first page, the key goes to the default handling.
		if (interceptBack && keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
