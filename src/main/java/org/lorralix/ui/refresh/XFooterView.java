/*
 * Footer for a list that switches between a text hint and a loading indicator, and can be
 * collapsed, expanded or given a bottom margin. Both constructors inflate one layout into this
 * LinearLayout and cache its child views, and every later method works on those cached views.
 * setState tracks the current state in mState, while normal() and loading() change the same views
 * without updating it.
 */
package org.lorralix.ui.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorraro.video.R;

public class XFooterView extends LinearLayout implements IFooterListener {

	private View mLayout;
	private TextView mHintView;
	private LinearLayout ll_loading;
	private View progressbar;
	/**
	 * Field initializers run before the constructor body, so initView always inflates this layout.
	 */
	private int footer_layout_id = FooterLayoutId.id_draw;

	private interface FooterLayoutId {
		int id_image = R.layout.refresh_footer;
		int id_draw = R.layout.refresh_footer_yoger;
	}

	public XFooterView(Context context) {
		super(context);
		initView(context);
	}

	public XFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_LOADING = 2;

	private int mState = STATE_NORMAL;
	private View bottom_layout;

	private void initView(Context context) {
		// The layout is inflated without a parent, so its root gets no layout params from XML; the
		// next line supplies LinearLayout params, which the casts in the margin and height methods
		// rely on.
		mLayout = LayoutInflater.from(context).inflate(footer_layout_id, null);
		mLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		addView(mLayout);
		ll_loading = (LinearLayout) mLayout.findViewById(R.id.ll_loadding);
		progressbar = (View) mLayout.findViewById(R.id.footer_progressbar);
		mHintView = (TextView) mLayout.findViewById(R.id.footer_hint_text);
		bottom_layout = mLayout.findViewById(R.id.bottom_layout);
		// The bottom area starts hidden until setBottomLayoutVisibility(true) is called.
		bottom_layout.setVisibility(View.GONE);
	}
	
	
	public void setBottomLayoutVisibility(boolean visibility){
		if(bottom_layout != null)
			bottom_layout.setVisibility(visibility?View.VISIBLE:View.GONE);
	}

	@Override
	public void setState(int state) {
		// Passing the current state returns before any view is touched; because normal() and
		// loading() leave mState unchanged, a call with the stored state keeps whatever visibility
		// they set.
		if (state == mState)
			return;

		if (state == STATE_LOADING) {
			// INVISIBLE keeps the hint's space during loading, unlike loading(), which uses GONE.
			mHintView.setVisibility(INVISIBLE);
			setLoadingVisibility(true);
		} else {
			mHintView.setVisibility(VISIBLE);
			setLoadingVisibility(false);
		}

		switch (state) {
		case STATE_NORMAL:
			mHintView.setText(R.string.footer_hint_load_normal);
			break;
		case STATE_READY:
			if (mState != STATE_READY) {
				mHintView.setText(R.string.footer_hint_load_ready);
			}
			break;
		case STATE_LOADING:
			break;
		default:
			break;
		}

		// Any value is stored, including one outside the three constants, and is compared against
		// on the next call.
		mState = state;
	}

	/**
	 * bottom margin of footer view
	 * 
	 * @param margin ignored when negative
	 */
	public void setBottomMargin(int margin) {
		if (margin < 0)
			return;
		LayoutParams lp = (LayoutParams) mLayout.getLayoutParams();
		lp.bottomMargin = margin;
		mLayout.setLayoutParams(lp);
	}

	/**
	 * get bottom margin
	 */
	public int getBottomMargin() {
		LayoutParams lp = (LayoutParams) mLayout.getLayoutParams();
		return lp.bottomMargin;
	}

	/**
	 * normal status
	 */
	public void normal() {
		mHintView.setVisibility(View.VISIBLE);
		setLoadingVisibility(false);
	}

	/**
	 * loading status
	 */
	public void loading() {
		mHintView.setVisibility(View.GONE);
		setLoadingVisibility(true);
	}

	/**
	 * hide footer when disable pull load more
	 */
	public void hide() {
		LayoutParams lp = (LayoutParams) mLayout.getLayoutParams();
		lp.height = 0;
		mLayout.setLayoutParams(lp);
	}

	/**
	 * show footer
	 */
	public void show() {
		LayoutParams lp = (LayoutParams) mLayout.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		mLayout.setLayoutParams(lp);
	}

	public void setLoadingVisibility(boolean visible) {
		ll_loading.setVisibility(visible ? VISIBLE : GONE);
		progressbar.setVisibility(visible ? VISIBLE : GONE);
	}

}
