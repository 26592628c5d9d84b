/*
 * Lists message strings. getView reuses a recycled row when one is given, otherwise inflates
 * me_message_list_item, and writes the string at position into me_message_name.
 */
package com.lorraro.ui.view.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorraro.ui.adapter.AdapterBaseList;
import com.lorraro.video.R;

/**
 * The user's messages, one line of text each.
 */
public class MeMessageAdapter extends AdapterBaseList<String> {

	public MeMessageAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The text is set on every bind, even on a recycled row, so a row never keeps an older
		// message.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.me_message_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.me_message_name)).setText(getItem(position));
		return convertView;
	}
}
