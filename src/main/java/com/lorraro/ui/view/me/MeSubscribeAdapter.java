/*
 * Binds subscription entries to list rows. Each row shows a name, a time in "MM-dd HH:mm" format,
 * a photo from BitmapCache, and a label that depends on status. Callers provide the list through
 * setData and call refresh() after changing it, and a null list shows zero rows.
 */
package com.lorraro.ui.view.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.video.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.lorralix.util.bitmap.BitmapCache;
import org.lorralix.util.bitmap.BitmapParam;

public class MeSubscribeAdapter extends BaseAdapter {

	LayoutInflater mLayoutInflater;
	/**
	 * May be null until setData is called; getCount and getItem both handle that.
	 */
	ArrayList<SubscribeObj> data;
	Context mContext;
	
	public MeSubscribeAdapter(Context ctx){
		mLayoutInflater = LayoutInflater.from(ctx);
		mContext = ctx;
	}
	
	public ArrayList<SubscribeObj> getData() {
		return data;
	}

	public void setData(ArrayList<SubscribeObj> data) {
		this.data = data;
	}

	public void refresh() {
		notifyDataSetChanged();
	}
	

	@Override
	public int getCount() {
		 return data == null ? 0 : data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// Standard holder reuse: views are looked up only when a row is first inflated, then read
		// from the tag on recycled rows.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.me_subscribe_list_item, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.me_subscribe_icon);
			holder.name = (TextView) convertView.findViewById(R.id.me_subscribe_name);
			holder.level = (TextView) convertView.findViewById(R.id.me_subscribe_index);
			holder.enter = (TextView) convertView.findViewById(R.id.me_subscribe_play);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		SubscribeObj itemobj = (SubscribeObj) getItem(position);
		// A null item leaves a recycled row showing its previous content.
		if (itemobj == null || holder == null) {
			return convertView;
		}
		
		holder.name.setText(itemobj.name);
		
		String time = "";
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
			// s_time is used when it is positive, otherwise e_time; both are seconds and are
			// multiplied by 1000 to get milliseconds. For example, s_time 0 and e_time 1000 give
			// new Date(1000000). Any formatting error leaves the text empty.
			Date date = new Date(itemobj.s_time > 0 ? itemobj.s_time * 1000 : itemobj.e_time * 1000);
			time = sdf.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		holder.level.setText(time);
		
		BitmapParam bp = new BitmapParam(itemobj.photo,8,1);
		bp.setDefaultImage(R.drawable.ic_def_img_rect);
		// The avatar is filled from photo, with ic_def_img_rect set as the default image.
		BitmapCache.ins().getBitmap(bp, holder.avatar);

		// Status 0 gets grey text with the ic_live_soon icon below it; status 1 gets red text with
		// the bofang icon. Any other value leaves the label as it was.
		if(itemobj.status == 0){
			holder.enter.setText("即将播放");
			holder.enter.setTextColor(0xff9a9a9a);
			holder.enter.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_live_soon);
		} else if(itemobj.status == 1){
			holder.enter.setText("直播中");
			holder.enter.setTextColor(0xffec403c);
			holder.enter.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.bofang);
		}
		
		return convertView;
	}

	class ViewHolder{
		View line;
		RelativeLayout top;
		ImageView avatar;
		TextView date;
		TextView name;
		TextView level;
		TextView enter;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when no list is set; getView then returns the row without binding it.
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, which fits hasStableIds returning false.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	/**
	 * Plain data holder. Text fields default to empty strings and numbers to 0, so a new object
	 * shows status 0 and uses e_time for its time.
	 */
	public static class SubscribeObj{
		public  String photo = "";
		public  String name = "";
		public  int id = 0;
		public  int room_id = 0;
		public  long e_time = 0;
		public  long s_time = 0;
		public int status = 0;
	}
}
