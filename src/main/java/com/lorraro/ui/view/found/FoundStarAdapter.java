/*
 * Feeds a ranked list of users to a ListView: the first three positions use a large row layout
 * with medal icons and tinted avatar frames, and later positions use a compact row. Both row
 * builders read the same RankObj from the list passed to setData. Each row shows the 1-based rank,
 * nickname, avatar and a follow button, and the button is hidden on the signed-in user's own row.
 * Tapping follow on an unfollowed row sends a follow request; on success that RankObj is flipped
 * to followed in place and the list is redrawn, so the shared list is the only state.
 */
package com.lorraro.ui.view.found;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorraro.server.api.API_2;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.video.R;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.DMG;
import org.lorralix.util.bitmap.BitmapCache;
import org.lorralix.util.bitmap.BitmapParam;
import org.lorralix.view.manager.BaseActivity;

public class FoundStarAdapter extends BaseAdapter {

	/**
	 * Null until setData is called; until then getCount reports 0 and getItem returns null, so no
	 * rows are built.
	 */
	ArrayList<RankObj> data = null;
	LayoutInflater mLayoutInflater;
	Context mContext;

	public FoundStarAdapter(Context ctx) {
		this.mLayoutInflater = LayoutInflater.from(ctx);
		this.mContext = ctx;
	}

	public ArrayList<RankObj> getData() {
		return data;
	}

	/**
	 * Keeps the caller's list by reference; later changes to it appear only after refresh or
	 * another notifyDataSetChanged.
	 */
	public void setData(ArrayList<RankObj> data) {
		this.data = data;
	}

	public void refresh() {
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions 0, 1 and 2 get the large layout; position 3, for example, is shown as rank 4
		// in the compact layout.
		if (position < 3) {
			return getTop3View(position, convertView, parent);
		}
		return getOtherView(position, convertView, parent);
	}

	private View getTop3View(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row is reused only when its id matches the large layout's id; otherwise, such
		// as when a compact row is handed back here, a new large row is inflated and its holder is
		// stored as the tag.
		if (convertView == null || convertView.getId() != R.id.found_rank_list_item) {
			holder = new ViewHolder();
			// 根据自己定义的布局来抓去相应的视图
			convertView = mLayoutInflater.inflate(R.layout.found_rank_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.found_rank_name);
			// Large rows enlarge the nickname to 20sp.
			holder.name.setTextSize(20);
			holder.index = (TextView) convertView.findViewById(R.id.found_rank_index);
			holder.avatar = (ImageView) convertView.findViewById(R.id.found_rank_avatar);
			holder.follow = (TextView) convertView.findViewById(R.id.found_rank_follow);
			holder.rank_icon = (ImageView) convertView.findViewById(R.id.found_rank_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final RankObj obj = getItem(position);
		// Rank text is 1-based: position 0 shows "1".
		holder.index.setText(String.valueOf(position + 1));
		holder.name.setText(obj.nickname);
		BitmapParam param = new BitmapParam(obj.avatar);
		param.setDefaultImage(R.drawable.ic_def_avatar);
		// The avatar loads through the shared bitmap cache, with the default avatar drawable set
		// as its default image.
		BitmapCache.ins().getBitmap(param, holder.avatar);
		// Each branch sets both the avatar frame and the medal visibility, so a recycled row never
		// keeps another rank's medal.
		switch (position) {
		case 0:
			holder.avatar.setBackgroundResource(R.drawable.bg_round_rank_1);
			holder.rank_icon.setImageResource(R.drawable.rank1);
			holder.rank_icon.setVisibility(View.VISIBLE);
			break;
		case 1:
			holder.avatar.setBackgroundResource(R.drawable.bg_round_rank_2);
			holder.rank_icon.setImageResource(R.drawable.rank2);
			holder.rank_icon.setVisibility(View.VISIBLE);
			break;
		case 2:
			holder.avatar.setBackgroundResource(R.drawable.bg_round_rank_3);
			holder.rank_icon.setImageResource(R.drawable.rank3);
			holder.rank_icon.setVisibility(View.VISIBLE);
			break;
		default:
			holder.avatar.setBackgroundResource(R.drawable.bg_round);
			holder.rank_icon.setVisibility(View.GONE);
			break;
		}

		// An is_fun of 0 means not followed: the button reads "关注" (follow) with white text on the
		// unfollowed background; any other value reads "已关注" (followed) with the selected colour.
		holder.follow.setText(obj.is_fun == 0 ? "关注" : "已关注");
		if (obj.is_fun == 0) {
			holder.follow.setTextColor(mContext.getResources().getColor(R.color.white));
			holder.follow.setBackgroundResource(R.drawable.ic_unattention);
		} else {
			holder.follow.setTextColor(mContext.getResources().getColor(R.color.selectTextColor));
			holder.follow.setBackgroundResource(R.drawable.ic_attention);
		}

		// The follow button is hidden on the signed-in user's own row; an empty uid never matches,
		// so such rows keep the button.
		if (!TextUtils.isEmpty(obj.uid) && obj.uid.equals(UserManager.ins().getUid())) {
			holder.follow.setVisibility(View.GONE);
		} else {
			holder.follow.setVisibility(View.VISIBLE);
		}

		holder.follow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A signed-out tap opens login, which needs the row's context to be a
				// BaseActivity; a tap on an already followed row does nothing.
				if (!UserManager.ins().isLogin()) {
					ViewGT.gotoLogin((BaseActivity) v.getContext());
				} else if (obj.is_fun == 0) {
					API_2.ins().attention("FoundRankView", UserManager.ins().getUid(), obj.uid, 0,
							new JsonResponseCallback() {

								@Override
								public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id,
										boolean fromcache) {
									if (errcode == 200) {
										DMG.showToast("关注成功");
										// On a 200 reply the shared RankObj is marked followed,
										// the whole list is redrawn and event 4100 is broadcast;
										// any other code only shows the server's message.
										obj.is_fun = 1;
										FoundStarAdapter.this.notifyDataSetChanged();
										EventManager.ins().sendEvent(4100, 0, 0, null);
									} else {
										DMG.showToast(errmsg);
									}
									return false;
								}
							});
				}
			}
		});

		return convertView;
	}

	private View getOtherView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Same reuse rule as the large rows, keyed on the compact layout's id; here the follow
		// button is the found_rank_cancel view, and no medal or frame is set.
		if (convertView == null || convertView.getId() != R.id.found_rank_list_item_small) {
			holder = new ViewHolder();
			// 根据自己定义的布局来抓去相应的视图
			convertView = mLayoutInflater.inflate(R.layout.found_rank_list_item_small, null);
			holder.name = (TextView) convertView.findViewById(R.id.found_rank_name);
			holder.index = (TextView) convertView.findViewById(R.id.found_rank_index);
			holder.avatar = (ImageView) convertView.findViewById(R.id.found_rank_avatar);
			holder.follow = (TextView) convertView.findViewById(R.id.found_rank_cancel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final RankObj obj = getItem(position);
		holder.index.setText(String.valueOf(position + 1));
		holder.name.setText(obj.nickname);
		BitmapParam param = new BitmapParam(obj.avatar);
		param.setDefaultImage(R.drawable.ic_def_avatar);
		BitmapCache.ins().getBitmap(param, holder.avatar);
		holder.index.setText(String.valueOf(position + 1));
		holder.follow.setText(obj.is_fun == 0 ? "关注" : "已关注");
		if (obj.is_fun == 0) {
			holder.follow.setTextColor(mContext.getResources().getColor(R.color.white));
			holder.follow.setBackgroundResource(R.drawable.ic_unattention);
		} else {
			holder.follow.setTextColor(mContext.getResources().getColor(R.color.selectTextColor));
			holder.follow.setBackgroundResource(R.drawable.ic_attention);
		}

		if (!TextUtils.isEmpty(obj.uid) && obj.uid.equals(UserManager.ins().getUid())) {
			holder.follow.setVisibility(View.GONE);
		} else {
			holder.follow.setVisibility(View.VISIBLE);
		}

		// Follow handling matches the large rows: login first, then one follow request whose
		// success marks this RankObj followed and redraws.
		holder.follow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!UserManager.ins().isLogin()) {
					ViewGT.gotoLogin((BaseActivity) v.getContext());
				} else if (obj.is_fun == 0) {
					API_2.ins().attention("FoundRankView", UserManager.ins().getUid(), obj.uid, 0,
							new JsonResponseCallback() {

								@Override
								public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id,
										boolean fromcache) {
									if (errcode == 200) {
										DMG.showToast("关注成功");
										obj.is_fun = 1;
										FoundStarAdapter.this.notifyDataSetChanged();
										EventManager.ins().sendEvent(4100, 0, 0, null);
									} else {
										DMG.showToast(errmsg);
									}
									return false;
								}
							});
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		TextView index;
		TextView name;
		TextView cancel;
		TextView enter;
		TextView follow;
		ImageView avatar;
		ImageView rank_icon;
		RankObj data;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id -1 and hasStableIds is false, so the list cannot track rows by id.
		return -1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public RankObj getItem(int position) {
		// ArrayList.get throws for a position outside the list; null comes back only when no list
		// has been set.
		return data == null ? null : data.get(position);
	}

	/**
	 * One ranked user as the adapter reads it; the string fields start as empty strings rather
	 * than null, and is_fun starts at 0, which the rows treat as not followed.
	 */
	public static class RankObj {
		public String exp = "";
		public String avatar = "";
		public String nickname = "";
		public String uid = "";
		public int is_fun;
	}

}
