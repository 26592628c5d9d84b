/*
 * Wraps an existing view in place. The constructor takes the target out of its parent and puts it
 * into a new FrameLayout, with three inflated state layouts above it. That frame goes back at the
 * same index, with the target's old layout params. After that, each show call picks which one of
 * the four is visible. The setters change the empty view's picture, text and button, and the error
 * view's button.
 */
package org.lorralix.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorraro.video.R;

/**
 * Puts the given view into a frame together with a loading, an empty and an error view, and shows
 * either the view or one of these states over its place.
 */
public class EmptyLayout {

	private final View mTarget;
	private final View mLoadingView;
	private final View mEmptyView;
	private final View mErrorView;
	private final ImageView mEmptyImage;
	private final TextView mEmptyText;
	private final Button mEmptyButton;
	private final Button mErrorButton;

	public EmptyLayout(Context context, View target) {
		mTarget = target;
		// The target must already sit in a ViewGroup; with no parent, getParent() is null and the
		// next line throws.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		// Captured before removal, so the frame takes the target's place under the same size
		// rules.
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeViewAt(index);
		FrameLayout frame = new FrameLayout(context);
		// Inside the frame the target fills it, since the frame now carries the old params.
		frame.addView(target, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Giving frame as root with attachToRoot false lets each layout's root params be built as
		// FrameLayout params without adding the view yet.
		mLoadingView = inflater.inflate(R.layout.def_loading_layout, frame, false);
		mEmptyView = inflater.inflate(R.layout.def_empty_layout, frame, false);
		mErrorView = inflater.inflate(R.layout.def_error_layout, frame, false);
		// Added after the target so they draw above it.
		frame.addView(mLoadingView);
		frame.addView(mEmptyView);
		frame.addView(mErrorView);
		parent.addView(frame, index, lp);
		mEmptyImage = (ImageView) mEmptyView.findViewById(R.id.iv_data_null);
		mEmptyText = (TextView) mEmptyView.findViewById(R.id.tv_null_desc);
		mEmptyButton = (Button) mEmptyView.findViewById(R.id.btn_null);
		mErrorButton = (Button) mErrorView.findViewById(R.id.btn_error);
		showContent();
	}

	private void show(View state) {
		// The target goes INVISIBLE rather than GONE, so it keeps its space and the frame keeps
		// its size while a state view shows. The state views themselves go GONE.
		mTarget.setVisibility(state == mTarget ? View.VISIBLE : View.INVISIBLE);
		mLoadingView.setVisibility(state == mLoadingView ? View.VISIBLE : View.GONE);
		mEmptyView.setVisibility(state == mEmptyView ? View.VISIBLE : View.GONE);
		mErrorView.setVisibility(state == mErrorView ? View.VISIBLE : View.GONE);
	}

	public void showContent() {
		show(mTarget);
	}

	public void showLoading() {
		show(mLoadingView);
	}

	public void showEmpty() {
		show(mEmptyView);
	}

	public void showError() {
		show(mErrorView);
	}

	/**
	 * A success code (200) with nothing to show is empty; any other code is an error.
	 */
	public void showEmptyOrError(int errcode) {
		if (errcode == 200) {
			showEmpty();
		} else {
			showError();
		}
	}

	/** 0 shows no picture. */
	public void setEmptyDrawable(int resId) {
		mEmptyImage.setImageResource(resId);
	}

	public void setEmptyText(CharSequence text) {
		mEmptyText.setText(text);
	}

	public void setEmptyButtonShow(boolean show) {
		mEmptyButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setEmptyButtonText(String text) {
		mEmptyButton.setText(text);
	}

	public void setEmptyButtonClickListener(View.OnClickListener l) {
		mEmptyButton.setOnClickListener(l);
	}

	public void setErrorButtonShow(boolean show) {
		mErrorButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setErrorButtonText(String text) {
		mErrorButton.setText(text);
	}

	public void setErrorButtonClickListener(View.OnClickListener l) {
		mErrorButton.setOnClickListener(l);
	}
}
