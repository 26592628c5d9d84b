/*
 * Runs a payment web page inside a BaseView screen and reacts to what the page does. init inflates
 * the layout, wires this object as the PayWebView's listener for titles, errors and opened URLs,
 * and exposes a script bridge; refresh then loads the URL carried in mViewParam.data. The title
 * bar starts hidden and is shown or hidden as URLs open, and a load error swaps in a full-screen
 * error view. The hosting controller is cast to RechargeWebviewActivity whenever the screen
 * closes, so it must be that activity.
 */
package com.lorraro.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorraro.RechargeWebviewActivity;
import com.lorraro.ui.view.dialog.LoadingDialog;
import com.lorraro.video.R;

import org.lorralix.log.DLOG;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.ui.widget.EmptyLayout;
import org.lorralix.view.manager.BaseView;

public class PayWebViewContainer extends BaseView implements View.OnClickListener,
		PayWebView.onReceiveInfoListener, PayWebView.OnOpenUrlListener {
	/**
	 * Name under which WebAppInterface is visible to page script, so a page calls
	 * Lorraro.closeWebView(code, param).
	 */
	private static final String JS_FUNCTION_NAME = "Lorraro";
	private PayWebView mWebView;
	private TextView mTitleView;
	private ImageButton mBtnBack;
	private ImageButton ib_share;
	private LoadingDialog loadingDialog;
	private static final String TAG = "PaylWebView";
	private View title_bar;
	private LinearLayout llContainer;
	private EmptyLayout empty = null;
	/**
	 * Set only by onReceivedError and never cleared here; onClick reads it to choose between
	 * closing the activity and a normal back.
	 */
	boolean isError = false;
	private Context mContext;
	
	public PayWebViewContainer(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	public void init() {
		super.init();
		setContentView(R.layout.pay_web_view);
		title_bar = findViewById(R.id.title_bar);
		mTitleView = (TextView) findViewById(R.id.title);
		mBtnBack = (ImageButton) findViewById(R.id.btn_back);
		mWebView = (PayWebView) findViewById(R.id.webview);
		mWebView.setInterceptBack(true);
		mWebView.setOnReceiveInfoListener(this);
		// The bridge is registered before refresh loads any page, since an added object only
		// appears in pages loaded after the call.
		mWebView.addJavascriptInterface(new WebAppInterface(mContext), JS_FUNCTION_NAME); //设置js调用客户端java
		mWebView.setOnOpenUrlListener(this);
		
		ib_share = (ImageButton) findViewById(R.id.ib_share);
		ib_share.setVisibility(View.GONE);
		
		// Hidden at start; only onOpenUrl and onReceivedError make it visible again.
		title_bar.setVisibility(View.GONE);
		ib_share.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		loadingDialog = new LoadingDialog(getContext());
		loadingDialog.setCanceledOnTouchOutside(false);
		
		llContainer = (LinearLayout) findViewById(R.id.llContainer);
		// The error view is placed over llContainer, and showError in onReceivedError turns it on.
		empty = new EmptyLayout(getContext(), llContainer);
		
		empty.setEmptyButtonShow(false);
		empty.setEmptyDrawable(R.drawable.def_icon_net_error);
		empty.setErrorButtonShow(true);
		empty.setErrorButtonText(getContext().getString(R.string.close));
		// Closing from the error view sends event 24577 and then finishes the activity, the same
		// steps as the back button in the error state.
		empty.setErrorButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventManager.ins().sendEvent(24577, 0, 0, null);
				((RechargeWebviewActivity)getController()).finish();
			}
		});
	}

	public void refreshTitle() {
		if (mViewParam != null) {
			mTitleView.setText(mViewParam.title);
		}
	}
	
	@Override
	public void onOpenUrl(String url) {
		// A URL containing "success" or the app's own host keeps the bar hidden. Any other URL,
		// for example a third-party payment page, shows the bar so its back button is reachable.
		if(url.contains("success") || url.contains("appsite.example")){
			title_bar.setVisibility(View.GONE);
		}else{
			title_bar.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void showLoadingLayout() {
		if (loadingDialog != null) {
		}
	}

	@Override
	public void hideLoadingLayout() {
		if (loadingDialog != null) {
		}
	}

	@Override
	public void onReceivedError() {
		isError = true;
		// The bar is shown with the error so the back button can still leave the screen.
		title_bar.setVisibility(View.VISIBLE);
		empty.showError();
	}
   
	@Override
	public void refresh() {
		super.refresh();
		// The param data is used as the URL through toString. With null data nothing loads, but
		// the title is still set.
		if (mViewParam.data != null) {
			DLOG.e(TAG, mViewParam.data.toString());
			mWebView.openUrl(mViewParam.data.toString());
		}
		// This sets the title from the param; OnReceiveTitle can later replace it with the page's
		// own title.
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
			// In the error state the activity closes outright instead of stepping back.
			if(isError){//全屏错误
				//返回主界面
				EventManager.ins().sendEvent(24577, 0, 0, null);
				((RechargeWebviewActivity)getController()).finish();
			}else{
				((RechargeWebviewActivity)getController()).onBackPressed();
			}
			break;
		}
	}

	@Override
	public void OnReceiveTitle(String title) {
		mTitleView.setText(title);
	}

	@Override
	public void onReceiveIcon(Bitmap icon) {

	}

	@Override
	public void setShareInfo(String share_info, String share_url, String iconurl) {

	}
	
	@Override
	public boolean onInterceptBack() {
		// Returns true only when the page had history and was moved back one step; false leaves
		// the back press to the caller.
		boolean webViewHandler = false;
		if (mWebView != null && mWebView.canGoBack()) {
			webViewHandler = true;
			mWebView.goBack();
		}
		return webViewHandler;
	}
	
	/**
	 * Inner and non-static so it can reach getController() of the enclosing view.
	 */
	public class WebAppInterface {
	    Context context;

	    WebAppInterface(Context context) {
	        this.context = context;
	    }
	    /**
	     * resultCode and param are ignored; every call sends events 24577 and 24578 in that order,
	     * then finishes the activity.
	     */
	    @JavascriptInterface
	    public void closeWebView(int resultCode,String param){     	
			EventManager.ins().sendEvent(24577, 0, 0, null);
			EventManager.ins().sendEvent(24578, 0, 0, null);
			((RechargeWebviewActivity)getController()).finish();
	    }
	}

}
