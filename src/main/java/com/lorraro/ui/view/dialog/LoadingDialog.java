/*
 * Full-screen wait dialog. The constructor inflates dialog_progress_layout and keeps its text
 * view, so setContent can change the line before or after show.
 */
package com.lorraro.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.lorraro.video.R;

/**
 * Full-screen wait indicator with an optional line of text.
 */
public class LoadingDialog extends Dialog {
	private TextView tv_text;

	public LoadingDialog(Context context) {
		super(context, R.style.LoadingDialog_Fullscreen);
		setContentView(R.layout.dialog_progress_layout);
		tv_text = (TextView) findViewById(R.id.tv_text);
	}

	public void setContent(String text) {
		tv_text.setText(text);
	}
}
