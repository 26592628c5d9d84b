/*
 * Feeds chat messages into a list, choosing one of three cell layouts by message type; each cell
 * binds its own message through onGetData. A null message, or a type outside 0 to 3, is treated as
 * type 1, and type 0 also gets the text layout.
 */
package com.lorraro.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lorraro.ui.view.cell.chat.ChatGiftCell;
import com.lorraro.ui.view.cell.chat.ChatJoinCell;
import com.lorraro.ui.view.cell.chat.ChatTextCell;
import com.lorraro.video.R;
import com.nkzawa.socketio.androidchat.Message;

public class AdapterLiveChat extends AdapterBaseList<Message> {

	private Activity context;

	public AdapterLiveChat(Activity mContext) {
		super(mContext);
		context = mContext;
	}

	@Override
	public int getItemViewType(int position) {
		Message msg = getItem(position);
		// A null message maps to 1, and so does any out-of-range type; for example, type 5 returns
		// 1 and uses the text cell. Keeping results within 0 to 3 matches the four types reported
		// by getViewTypeCount.
		int type = msg != null ? msg.getType() : 1;
		return type >= 0 && type < 4 ? type : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The list only hands back recycled views from rows of the same view type, so a layout
		// needs choosing only when inflating.
		if (convertView == null) {
			int layoutId;
			switch (getItemViewType(position)) {
			case 1:
				layoutId = R.layout.cell_chat_text;
				break;
			case 2:
				layoutId = R.layout.cell_chat_gift;
				break;
			case 3:
				layoutId = R.layout.cell_chat_join;
				break;
			default:
				layoutId = R.layout.cell_chat_text;
				break;
			}
			convertView = context.getLayoutInflater().inflate(layoutId, null);
		}
		// Binding goes by the inflated view's class, so each layout's root must be the matching
		// cell type; a root of any other class is returned unbound.
		if (convertView instanceof ChatTextCell) {
			ChatTextCell cell = (ChatTextCell) convertView;
			cell.onGetData(getItem(position), position, this);
		}
		if (convertView instanceof ChatGiftCell) {
			ChatGiftCell cell = (ChatGiftCell) convertView;
			cell.onGetData(getItem(position), position, this);
		}
		if (convertView instanceof ChatJoinCell) {
			ChatJoinCell cell = (ChatJoinCell) convertView;
			cell.onGetData(getItem(position), position, this);
		}
		return convertView;
	}
}
