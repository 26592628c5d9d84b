/*
 * Rebuilds its children from a list of users, adding one inflated avatar cell each and loading
 * each Small_Avatar through BitmapCache with a default avatar image. A null list leaves the
 * current children in place, and an empty list clears them.
 */
package com.lorraro.ui.view.found.yulequan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorraro.server.bean.User;
import com.lorraro.video.R;

import java.util.List;

import org.lorralix.util.PhoneUtil;
import org.lorralix.util.bitmap.BitmapCache;
import org.lorralix.util.bitmap.BitmapParam;

public class HotUsersView extends LinearLayout {

	public HotUsersView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(List<User> userData) {
		if(userData!=null){
			removeAllViews();
			for (int i = 0; i < userData.size(); i++) {
				User user = userData.get(i);
				View view  = LayoutInflater.from(getContext()).inflate(R.layout.cell_hot_user, null);
				ImageView iv_user = (ImageView) view.findViewById(R.id.iv_user);
				// Only the cells after the first get a 10dip left margin, so spacing appears
				// between avatars but not before the first one.
				if(i!=0){
					LayoutParams params = (LayoutParams) iv_user.getLayoutParams();
					params.leftMargin = PhoneUtil.dipToPixel(10.0f, getContext());
					iv_user.setLayoutParams(params);
				}
				iv_user.setScaleType(ImageView.ScaleType.CENTER_CROP);
				BitmapParam param = new BitmapParam(user.Small_Avatar);
				param.setDefaultImage(R.drawable.ic_def_avatar_small);
				BitmapCache.ins().getBitmap(param, iv_user);
				addView(view);
			}
		}
	}
	
	
	
}
