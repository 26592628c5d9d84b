package com.lorraro.ui.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.lorraro.video.R;

/**
 * Long-press action sheet at the bottom of the screen: up to two actions, no text. Each action's
 * listener dismisses the sheet.
 */
public class ActionDialog extends ButtonDialog {

	public interface ActionClickListener {
		public void onClick(View button, ActionDialog dialog);
	}

	public ActionDialog(Context context) {
		super(context, R.style.IphoneDialog, R.layout.dialog_tip);
		getWindow().setGravity(Gravity.BOTTOM);
		setCanceledOnTouchOutside(true);
	}

	public void setButton1(String text, ActionClickListener l) {
		setButton(true, text, wrap(l));
	}

	public void setButton2(String text, ActionClickListener l) {
		setButton(false, text, wrap(l));
	}

	private View.OnClickListener wrap(final ActionClickListener l) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				l.onClick(v, ActionDialog.this);
			}
		};
	}
}
