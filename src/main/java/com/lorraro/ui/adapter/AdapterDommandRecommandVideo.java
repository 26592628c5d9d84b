/*
 * Fills the list of recommended videos on a video detail screen, showing live and on-demand items
 * with different tags and counters. getView binds an Item from mList to a recycled row through a
 * ViewHolder and picks the tag, counter icon, unit text and number from the item type. A tap on
 * the row content opens the player through ViewGT for the live types. For the on-demand types it
 * hands the parsed parameter to the FragmentRelevant callback given to the constructor.
 */
package com.lorraro.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.server.bean.vo.VideoRecommandInfoResult;
import com.lorraro.ui.fragment.FragmentRelevant;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.video.R;

import org.lorralix.runtime.RT;
import org.lorralix.ui.widget.RatioImageView;
import org.lorralix.util.bitmap.BitmapCache;
import org.lorralix.util.bitmap.BitmapParam;
import org.lorralix.view.manager.BaseActivity;

public class AdapterDommandRecommandVideo extends
		AdapterBaseList<VideoRecommandInfoResult.Item> {

	private LayoutInflater mInflater;
	/**
	 * Holder for the row being bound, reassigned by each getView call.
	 */
	ViewHolder viewHolder = null;
	Activity context;
	/**
	 * May be null; taps on on-demand items are then ignored.
	 */
	FragmentRelevant.AdapterCallBackListener listener;

	public AdapterDommandRecommandVideo(Activity c,
			FragmentRelevant.AdapterCallBackListener callback) {
		super(c);
		mInflater = LayoutInflater.from(c);
		context = c;
		listener = callback;
	}

	private class ViewHolder {
		LinearLayout ll_content;
		RelativeLayout rl_delete;
		RatioImageView iv_cover;
		ImageView iv_tag;
		RelativeLayout rl_play;
		TextView tv_title;
		TextView tv_desc;
		TextView tv_hot_num;
		ImageView iv_show_icon;
		TextView tv_show_unit;
		TextView tv_show_num;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final VideoRecommandInfoResult.Item currentItem = mList.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.domand_recommand_video_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.ll_content = (LinearLayout) convertView
					.findViewById(R.id.ll_content);
			viewHolder.rl_delete = (RelativeLayout) convertView
					.findViewById(R.id.rl_delete);
			viewHolder.iv_cover = (RatioImageView) convertView
					.findViewById(R.id.iv_cover);
			viewHolder.iv_tag = (ImageView) convertView
					.findViewById(R.id.iv_tag);
			viewHolder.rl_play = (RelativeLayout) convertView
					.findViewById(R.id.rl_play);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.tv_desc = (TextView) convertView
					.findViewById(R.id.tv_desc);
			viewHolder.tv_hot_num = (TextView) convertView
					.findViewById(R.id.tv_hot_num);
			viewHolder.iv_show_icon = (ImageView) convertView
					.findViewById(R.id.iv_show_icon);
			viewHolder.tv_show_num = (TextView) convertView
					.findViewById(R.id.tv_show_num);
			viewHolder.tv_show_unit = (TextView) convertView
					.findViewById(R.id.tv_show_unit);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Types 1, 3 and 5 are shown as live with the online viewer count; types 2 and 4 are shown
		// as on-demand with the play count (pv).
		if (currentItem.type == 1 || currentItem.type == 3
				|| currentItem.type == 5) {
			// 直播中
			viewHolder.iv_tag.setImageResource(R.drawable.ic_foot_tag_live);
			viewHolder.iv_show_icon.setImageResource(R.drawable.ic_num_views);
			viewHolder.tv_show_unit.setText(RT
					.getString(R.string.recommend_live_views_unit_text));
			viewHolder.tv_show_num.setText(currentItem.getOnline_number());
		} else if (currentItem.type == 2 || currentItem.type == 4) {
			// 点播
			viewHolder.iv_tag.setImageResource(R.drawable.ic_foot_tag_domand);
			viewHolder.iv_show_icon.setImageResource(R.drawable.ic_num_video_play);
			viewHolder.tv_show_unit.setText(RT
					.getString(R.string.recommend_video_play_unit_text));
			viewHolder.tv_show_num.setText(currentItem.getPv());
		}
		// The cover loads through BitmapCache, with a rectangular placeholder set as the default
		// image.
		BitmapParam param = new BitmapParam(currentItem.getCover());
		param.setDefaultImage(R.drawable.ic_def_img_rect);
		BitmapCache.ins().getBitmap(param, viewHolder.iv_cover);
		viewHolder.tv_hot_num.setText(currentItem.attention_rate);
		viewHolder.tv_title.setText(currentItem.title);
		viewHolder.tv_desc.setText(currentItem.getS_title());

		viewHolder.ll_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type 5 is displayed as live but falls in neither branch, so tapping it does
				// nothing; types 1 and 3 pass their type and parameter to the player screen.
				if (currentItem.type == 1 || currentItem.type == 3) {
					// 直播中
					ViewGT.gotoVideoView((BaseActivity) context,
							currentItem.getType(), currentItem.getParameter());
				} else if (currentItem.type == 2
						|| currentItem.type == 4) {
					// 点播跳转
					if (listener != null) {
						// parameter is parsed as a decimal integer before it is passed to
						// processVideo, so "1024" gives 1024.
						listener.processVideo(Integer.valueOf(currentItem
								.getParameter()));
					}
				}
			}
		});
		return convertView;
	}
}
