/*
 * Binds rows of scheduled shows and toggles their booking. getView fills a row from a PreviewItem
 * and wires the booking switch to toggleBooking. toggleBooking sends the request that matches the
 * item's current is_advance value. When the JSON callback reports status 200, the flag is flipped
 * on the item itself and notifyDataSetChanged redraws the icon. The list items are the shared
 * state: the row reads is_advance and the callback writes it.
 */
package com.lorraro.ui.view.adapter.preview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorraro.server.api.API_Advance;
import com.lorraro.server.bean.vo.LivePreviewResult;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.adapter.AdapterBaseList;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.ui.view.found.item.LivePreviewView;
import com.lorraro.video.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.util.DMG;
import org.lorralix.util.bitmap.BitmapCache;
import org.lorralix.util.bitmap.BitmapParam;
import org.lorralix.view.manager.ViewController;

/**
 * Scheduled shows: cover, day and start time, and a booking switch. Tapping the switch books the
 * show or cancels the booking; it needs a logged-in user.
 */
public class LivePreviewAdapter extends AdapterBaseList<LivePreviewResult.Item.PreviewItem> {

	public LivePreviewAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, and only a missing row is inflated. Every view below must therefore
		// be set on each bind, or it keeps the previous item's value.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.live_preview_list_item, parent, false);
		}
		final LivePreviewResult.Item.PreviewItem item = getItem(position);
		// The cover loads through BitmapCache into riv_cover, with ic_def_cover set as its default
		// image.
		BitmapParam bp = new BitmapParam(item.getL_pic());
		bp.setDefaultImage(R.drawable.ic_def_cover);
		BitmapCache.ins().getBitmap(bp, (ImageView) convertView.findViewById(R.id.riv_cover));
		// s_time is in seconds.
		Date start = new Date(item.getS_time() * 1000);
		((TextView) convertView.findViewById(R.id.tv_live_day)).setText(new SimpleDateFormat("MM-dd").format(start));
		((TextView) convertView.findViewById(R.id.tv_live_time)).setText(new SimpleDateFormat("HH:mm").format(start));
		((ImageView) convertView.findViewById(R.id.iv_live_state))
				.setImageResource(item.getIs_advance() == 1 ? R.drawable.booking : R.drawable.un_booking);
		// The listener is replaced on each bind, so a recycled row acts on the item it now shows,
		// not the one it was built for.
		convertView.findViewById(R.id.ll_live_state).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleBooking(item);
			}
		});
		return convertView;
	}

	private void toggleBooking(final LivePreviewResult.Item.PreviewItem item) {
		// Without a login this only opens the login screen. mContext must therefore be a
		// ViewController, or the cast throws ClassCastException.
		if (!UserManager.ins().isLogin()) {
			ViewGT.gotoLogin((ViewController) mContext);
			return;
		}
		// The state is read once, before the request, so the callback flips the value from tap
		// time: 1 becomes 0 on success, and 0 becomes 1.
		final boolean booked = item.getIs_advance() == 1;
		JsonResponseCallback callback = new JsonResponseCallback() {
			@Override
			public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
				// 200 is the envelope status. Any other code, including the transport's code when
				// no JSON arrived, leaves the item unchanged and only shows errmsg.
				if (errcode == 200) {
					item.setIs_advance(booked ? 0 : 1);
					notifyDataSetChanged();
					DMG.showToast(mContext.getString(booked ? R.string.cancelBookingSuccess : R.string.bookingSuccess));
				} else {
					DMG.showToast(errmsg);
				}
				return false;
			}
		};
		// del_advance cancels the booking and add_advance makes one, both for the logged-in uid
		// and the show's room id.
		if (booked) {
			API_Advance.ins().del_advance(LivePreviewView.TAG, UserManager.ins().getUid(), item.getRoom_id(), callback);
		} else {
			API_Advance.ins().add_advance(LivePreviewView.TAG, UserManager.ins().getUid(), item.getRoom_id(), callback);
		}
	}
}
