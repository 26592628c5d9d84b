/*
 * Prompt dialog built on prompt_dialog_tip with the CommonDialog style. ButtonDialog keeps every
 * part hidden until it is set, and each setButton call also shows that button's divider.
 */
package com.lorraro.ui.view.dialog;

import android.content.Context;
import android.view.View;

import com.lorraro.video.R;

/**
 * The live screens' prompt: a text and up to two buttons whose listeners dismiss it.
 */
public class PromptDialog extends ButtonDialog {

	public interface DialogButtonOnClickListener {
		public void onClick(View button, PromptDialog dialog);
	}

	public PromptDialog(Context context) {
		super(context, R.style.CommonDialog, R.layout.prompt_dialog_tip);
	}

	public void setButton1(String text, DialogButtonOnClickListener l) {
		setButton(true, text, wrap(l));
	}

	public void setButton2(String text, DialogButtonOnClickListener l) {
		setButton(false, text, wrap(l));
	}

	/**
	 * Adapts the dialog's own listener type to a view listener and passes this dialog along, so
	 * the handler can dismiss it.
	 */
	private View.OnClickListener wrap(final DialogButtonOnClickListener l) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				l.onClick(v, PromptDialog.this);
			}
		};
	}
}
