package org.lorralix.view.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

/**
 * A screen shown by a ViewController. Lifecycle: construct, init(), added, refresh(), onShow();
 * onHide() when another view covers it or it is closed.
 */
public abstract class BaseView extends FrameLayout {
	protected LayoutInflater mInflater;
	/** Set by the controller before init(); null for views built directly with new. */
	protected ViewParam mViewParam;
	private ProgressDialog mLoadingDialog;

	public BaseView(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public abstract String getTag();

	/** Hands the view its ViewParam; call before init(). */
	public void setViewParam(ViewParam vp) {
		mViewParam = vp;
	}

	public void init() {
	}

	public void refresh() {
	}

	public void onShow() {
	}

	public void onHide() {
	}

	/** Returns true to consume the back press. */
	public boolean onInterceptBack() {
		return false;
	}

	protected void setContentView(int layoutId) {
		mInflater.inflate(layoutId, this, true);
	}

	/** The activity this view lives in, whether or not it was shown through showView. */
	public ViewController getController() {
		return (ViewController) getContext();
	}

	protected void dismissCurrentView() {
		getController().swipeviewOnDismiss(this);
	}

	public void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	protected void showLoadingDialog(String msg) {
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(getContext());
		}
		mLoadingDialog.setMessage(msg);
		mLoadingDialog.show();
	}

	protected void dismissLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}
}
