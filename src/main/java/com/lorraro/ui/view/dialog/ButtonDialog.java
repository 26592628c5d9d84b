package com.lorraro.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorraro.video.R;

/**
 * A message with up to two buttons, on a layout holding the dialog_tip ids. The title, the text
 * and each button with its divider stay hidden until they are set.
 */
abstract class ButtonDialog extends Dialog {
	private TextView tvPromptTitle, tv_des, btn_1, btn_2;
	private View line_1, line_2;

	ButtonDialog(Context context, int theme, int layoutId) {
		super(context, theme);
		setContentView(layoutId);
		tvPromptTitle = (TextView) findViewById(R.id.tvPromptTitle);
		tv_des = (TextView) findViewById(R.id.tv_des);
		btn_1 = (TextView) findViewById(R.id.btn_1);
		btn_2 = (TextView) findViewById(R.id.btn_2);
		line_1 = findViewById(R.id.line_1);
		line_2 = findViewById(R.id.line_2);
		for (View v : new View[] { tvPromptTitle, tv_des, btn_1, btn_2, line_1, line_2 }) {
			v.setVisibility(View.GONE);
		}
	}

	public void setPromptTitle(String title) {
		tvPromptTitle.setText(title);
		tvPromptTitle.setVisibility(View.VISIBLE);
	}

	public void setTextDes(String des) {
		tv_des.setText(des);
		tv_des.setVisibility(View.VISIBLE);
	}

	void setButton(boolean first, String text, View.OnClickListener l) {
		TextView button = first ? btn_1 : btn_2;
		button.setText(text);
		button.setOnClickListener(l);
		button.setVisibility(View.VISIBLE);
		(first ? line_1 : line_2).setVisibility(View.VISIBLE);
	}
}
