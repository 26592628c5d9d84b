/*
 * Hosts an in-app web page as a managed view: init wires the LSWebView, its listeners and a
 * loading dialog, and refresh opens the URL carried in the view parameters. The title bar shows
 * the parameter title unless the parameter type is "notitle", but a title received from the page
 * sets the text and shows the bar again. Back, from the button or intercepted by the web view,
 * walks the page history first and closes the view only when none is left.
 */
package com.lorraro.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorraro.ui.view.dialog.LoadingDialog;
import com.lorraro.video.R;

import org.lorralix.log.DLOG;
import org.lorralix.view.manager.BaseView;

public class GeneralWebView extends BaseView implements View.OnClickListener, LSWebView.onReceiveInfoListener,
		LSWebView.OnOpenUrlListener {
	private static final String TAG = "GeneralWebView";
	private static final String JS_FUNCTION_NAME = "Lorraro";
	private LSWebView mWebView;
	private TextView mTitleView;
	private ImageButton mBtnBack;
	private View title_bar;
	private ImageButton ib_share;
	private LoadingDialog loadingDialog;
	/**
	 * Kept from the constructor because init builds the script interface with it.
	 */
	private Context context;

	public GeneralWebView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void init() {
		super.init();
		setContentView(R.layout.general_web_view);

		title_bar = findViewById(R.id.title_bar);
		mTitleView = (TextView) findViewById(R.id.title);
		mBtnBack = (ImageButton) findViewById(R.id.btn_back);

		mWebView = (LSWebView) findViewById(R.id.webview);
		// Lets the web view hand back presses to onInterceptBack.
		mWebView.setInterceptBack(true);

		mWebView.setOnReceiveInfoListener(this);
		// Exposes WebAppInterface to page scripts under the name "Lorraro". Only
		// @JavascriptInterface methods can be called.
		mWebView.addJavascriptInterface(new WebAppInterface(context), JS_FUNCTION_NAME);
		mWebView.setOnOpenUrlListener(this);

		ib_share = (ImageButton) findViewById(R.id.ib_share);
		ib_share.setVisibility(GONE);
		ib_share.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);

		loadingDialog = new LoadingDialog(getContext());
		// The loading dialog can't be closed by touching outside it, only by hideLoadingLayout.
		loadingDialog.setCanceledOnTouchOutside(false);

	}

	public void refreshTitle() {
		if (mViewParam != null) {
			mTitleView.setText(mViewParam.title);
			// Any type other than "notitle", including null, keeps the title bar visible.
			if ("notitle".equals(mViewParam.type)) {
				title_bar.setVisibility(GONE);
			} else {
				title_bar.setVisibility(View.VISIBLE);
			}
		}
	}

	public class WebAppInterface {
		Context context;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			context = c;
		}
		@JavascriptInterface
		public void test() {

		}

	}

	@Override
	public void onOpenUrl(String url) {

	}

	@Override
	public void showLoadingLayout() {
		if (loadingDialog != null) {
			loadingDialog.show();
		}
	}

	@Override
	public void hideLoadingLayout() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onReceivedError() {

	}

	@Override
	public void refresh() {
		super.refresh();
		// The parameter data is turned into a string and opened as a URL; with null data nothing
		// is loaded, but the title is still refreshed.
		if (mViewParam.data != null) {
			DLOG.e(TAG, mViewParam.data.toString());
			mWebView.openUrl(mViewParam.data.toString());
		}
		refreshTitle();
	}

	@Override
	public String getTag() {
		return TAG;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			// Step back in the page history if possible; the view is dismissed only when there is
			// no earlier page.
			if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();
				return;
			} else {
				dismissCurrentView();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void OnReceiveTitle(String title) {
		mTitleView.setText(title);
		// A page title shows the bar even when the parameters asked for "notitle".
		title_bar.setVisibility(View.VISIBLE);
	}

	@Override
	public void setShareInfo(String title, String description, String url) {
	}

	@Override
	public void onReceiveIcon(Bitmap icon) {
	}

	@Override
	public boolean onInterceptBack() {
		// Returns true only when the back press went to the web history, so the caller performs
		// its own back handling otherwise.
		boolean flag = false;
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			flag = true;
		}
		return flag;
	}
}
