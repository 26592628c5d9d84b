package com.lorraro.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorraro.server.logic.GiftManager;
import com.lorraro.video.R;
import com.nkzawa.socketio.androidchat.Message;

import org.lorralix.util.DMUtil;
import org.lorralix.util.StringUtil;

/**
 * Chat lines over the phone-live picture: type 1 text, 2 gift, 3 join, in AdapterLiveChat's view
 * types but with their own layouts. While animations are on, each bound line fades out, so a
 * quiet chat stops covering the picture; reset brings the shown lines back at once.
 */
public class ArtistLiveChatAdapter extends AdapterLiveChat {
	private static final float FADED_ALPHA = 0.2f;
	private static final long FADE_MILLIS = 1000;

	private Activity activity;
	private ListView listView;
	private boolean animationsEnabled = true;

	public ArtistLiveChatAdapter(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void reset() {
		if (listView != null) {
			for (int i = 0; i < listView.getChildCount(); i++) {
				View row = listView.getChildAt(i);
				row.animate().cancel();
				row.setAlpha(1f);
			}
		}
	}

	public void disableAnimations() {
		animationsEnabled = false;
	}

	public void enableAnimations() {
		animationsEnabled = true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (convertView == null) {
			int layoutId = type == 2 ? R.layout.cell_artist_live_chat_gift
					: type == 3 ? R.layout.cell_artist_live_chat_join : R.layout.cell_artist_live_chat_text;
			convertView = activity.getLayoutInflater().inflate(layoutId, parent, false);
		}
		Message msg = getItem(position);
		if (msg != null) {
			((TextView) convertView.findViewById(R.id.tv_nickname)).setText(shortName(msg.getUsername()));
			if (type == 2) {
				((TextView) convertView.findViewById(R.id.tv_artist_name)).setText(
						activity.getString(R.string.chat_gift_message) + msg.getArtist_nickname());
				((ImageView) convertView.findViewById(R.id.iv_gift)).setImageResource(GiftManager.ins()
						.getDrawableId("[gift_" + StringUtil.formatGiftAlias(msg.getGift()) + "]"));
				((TextView) convertView.findViewById(R.id.tv_gift_num)).setText("x" + msg.getGift_num());
			} else {
				((TextView) convertView.findViewById(R.id.tv_message)).setText(msg.getMsg());
			}
		}
		convertView.animate().cancel();
		convertView.setAlpha(1f);
		if (animationsEnabled) {
			convertView.animate().alpha(FADED_ALPHA).setDuration(FADE_MILLIS);
		}
		return convertView;
	}

	/**
	 * Like the other chat cells: a name counted longer than 7 shows its first 6 chars and "...".
	 */
	private static String shortName(String name) {
		if (!TextUtils.isEmpty(name) && DMUtil.calculateWordNumber(name) > 7) {
			return name.substring(0, 6) + "...";
		}
		return name;
	}
}
