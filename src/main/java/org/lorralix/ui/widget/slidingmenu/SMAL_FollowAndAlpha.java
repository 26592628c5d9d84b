/*
 * Applies a sliding-menu effect in which the menu container trails the content, fades in and grows
 * as the menu opens. The setters clamp the move ratio and the minimum alpha to 0..1 and store them
 * in fields inherited from SlidingMenuActionListener. The no-argument constructor keeps the
 * inherited defaults of 0.5 and 0.4. On each move, onMove runs the base class's follow, fade and
 * zoom helpers in that order, using the same open ratio for all three.
 */
package org.lorralix.ui.widget.slidingmenu;

import android.annotation.SuppressLint;
import android.widget.RelativeLayout;

/**
 * menu跟随主界面移动,menu随主界面移动的过程中透明度渐变并缩放
 * 
 */
public class SMAL_FollowAndAlpha extends SlidingMenuActionListener {

	/**
	 * 默认menu移动的百分比,0.5为menu移动宽度的一半
	 */
	public SMAL_FollowAndAlpha() {

	}

	/**
	 * 
	 * @param menu_sliding_ratio
	 *            menu移动的百分比
	 * @param menu_sliding_alpha_min
	 *            menu最低透明度
	 */
	public SMAL_FollowAndAlpha(float menu_sliding_ratio,
			float menu_sliding_alpha_min) {
		this.setSlidingRatio(menu_sliding_ratio);
		this.setSlidingAlphaMin(menu_sliding_alpha_min);
	}

	/**
	 * 设置menu移动的百分比 0.0F - 1.0F,1.0为menu容器的宽度
	 * 
	 * @param menu_sliding_ratio
	 *            百分比,0.0F - 1.0F,1.0为menu容器的宽度
	 */
	public void setSlidingRatio(float menu_sliding_ratio) {
		// Out-of-range input is clamped rather than rejected: for example, 1.5 is stored as 1.0
		// and -0.2 is stored as 0.0.
		menu_sliding_move_ratio = menu_sliding_ratio;
		if (menu_sliding_move_ratio > 1.0f) {
			menu_sliding_move_ratio = 1.0f;
		} else if (menu_sliding_move_ratio < 0.0f) {
			menu_sliding_move_ratio = 0.0f;
		}
	}
	
	/**
	 * menu最低透明度 
	 * 0.0F - 1.0F
	 * @param menu_sliding_alpha_min
	 */
	public void setSlidingAlphaMin(float menu_sliding_alpha_min){
		// This uses the same clamping as setSlidingRatio; the fade helper relies on this value
		// staying within 0..1.
		this.menu_sliding_alpha_min = menu_sliding_alpha_min;
		if (this.menu_sliding_alpha_min > 1.0f) {
			this.menu_sliding_alpha_min = 1.0f;
		} else if (this.menu_sliding_alpha_min < 0.0f) {
			this.menu_sliding_alpha_min = 0.0f;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onMove(int slideState, RelativeLayout menuContainer,
			RelativeLayout contentContainer, int offset, float ratio) {

		// A null menu container makes the whole call do nothing. A null content container is
		// tolerated because the fade and zoom helpers check it themselves.
		if (menuContainer != null) {
			animateMenufollow(slideState, menuContainer, ratio);
			animateFade(menuContainer, contentContainer, ratio);
			animateZoom(slideState, menuContainer, contentContainer, ratio);
		}
	}
}
