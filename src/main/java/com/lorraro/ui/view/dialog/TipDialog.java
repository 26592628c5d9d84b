package com.lorraro.ui.view.dialog;

import android.content.Context;
import android.view.View;

import com.lorraro.video.R;

/**
 * Confirmation with an optional title, a text and up to two buttons. Each button's listener
 * dismisses the dialog itself.
 */
public class TipDialog extends ButtonDialog {
	/**
	 * True while a TipDialog is shown.
	 */
	public static boolean showing;

	public interface DialogButtonOnClickListener {
		public void onClick(View button, TipDialog dialog);
	}

	public TipDialog(Context context) {
		super(context, R.style.CommonDialog, R.layout.dialog_tip);
	}

	public void setButton1(String text, DialogButtonOnClickListener l) {
		setButton(true, text, wrap(l));
	}

	public void setButton2(String text, DialogButtonOnClickListener l) {
		setButton(false, text, wrap(l));
	}

	private View.OnClickListener wrap(final DialogButtonOnClickListener l) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				l.onClick(v, TipDialog.this);
			}
		};
	}

	@Override
	public void show() {
		super.show();
		showing = true;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		showing = false;
	}
}
