/*
 * Base for sliding-menu move listeners. It turns the menu container's pixel offset into an open
 * ratio, from 0 when closed to 1 when open, and offers protected helpers that position, fade,
 * scale and rotate the menu and content views from that ratio. Subclasses implement the
 * five-argument onMove and combine the helpers, which read the shared protected fields for move
 * ratio, minimum alpha, minimum zoom and maximum rotation. Slide states 1 and 3 count as one
 * direction and 2 and 4 as the other. View transforms go through nineoldandroids ViewHelper, and
 * hardware layers are switched only on API 11 and later.
 */
package org.lorralix.ui.widget.slidingmenu;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;

public abstract class SlidingMenuActionListener {

	/**
	 * This is evaluated once when the class loads, and it gates the setLayerType calls because
	 * that method does not exist before Honeycomb.
	 */
	private static final boolean API_11 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	/**
	 * menu滚动的百分比
	 */
	protected float menu_sliding_move_ratio = 0.5F;
	/**
	 * alpha最小值
	 */
	protected float menu_sliding_alpha_min = 0.4F;
	/**
	 * zoom最小值
	 */
	protected float menu_sliding_zoom_min = 0.6F;
	/**
	 * rotation最大值
	 */
	protected float menu_sliding_rotation_max = 20F;

	/**
	 * 调用 public void onMove(int slideState, RelativeLayout menuContainer,
	 * RelativeLayout contentContainer, int offset, float ratio)
	 * 
	 * @param slideState
	 *            主界面滚动状态
	 * @param menuContainer
	 *            menu容器
	 * @param contentContainer
	 *            主界面容器
	 * @param offset
	 *            当前滚动的像素距离,用 偏移/menu宽度 可以得到 系数
	 */
	public void onMove(int slideState, RelativeLayout menuContainer,
			RelativeLayout contentContainer, int offset) {
		// The menu container's layout params must be MarginLayoutParams, or the cast throws.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) menuContainer.getLayoutParams();
		// For example, a width of 200 and an offset of -100 give 0.5. Math.abs makes the result
		// the same whichever way the content slid.
		float ratio = Math.abs((float) ((1.0 * offset) / lp.width));
		onMove(slideState, menuContainer, contentContainer, offset, ratio);
	}

	/**
	 * menu滚动监听 可用于设置menu随主界面移动时候的动画效果(建议用property animation 动画那套api)
	 * 
	 * @param slideState
	 *            主界面滚动状态
	 * @param menuContainer
	 *            menu容器
	 * @param contentContainer
	 *            主界面容器
	 * @param offset
	 *            当前滚动的像素距离,用 偏移/menu宽度 可以得到 系数
	 * @param ratio
	 *            相对距离,menu展开为 1,menu收起为0 ,如果menu容器宽度为200,动画过程中偏移值为 100,该值则为0.5
	 */
	public abstract void onMove(int slideState, RelativeLayout menuContainer,
			RelativeLayout contentContainer, int offset, float ratio);

	/**
	 * 按需切换view的硬件加速层
	 * 
	 * @param v
	 * @param enableHardware
	 */
	@TargetApi(11)
	private void manageLayer(View v, boolean enableHardware) {
		if (API_11) {
			int layerType = enableHardware ? View.LAYER_TYPE_HARDWARE
					: View.LAYER_TYPE_NONE;
			// The layer is set only when its type differs, so the per-frame calls from the helpers
			// do nothing once the layer is in place.
			if (layerType != v.getLayerType())
				v.setLayerType(layerType, null);
		}
	}

	/**
	 * 菜单跟随移动
	 * 
	 * @param slideState
	 * @param mMenuContainer
	 * @param positionOffset
	 */
	protected void animateMenufollow(int slideState,
			RelativeLayout mMenuContainer, float positionOffset) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mMenuContainer.getLayoutParams();
		switch (slideState) {
		case 1:
		case 3:
			// 向右显示菜单
			lp.leftMargin = -(int) (lp.width * menu_sliding_move_ratio * (1 - positionOffset));
			break;
		case 2:
		case 4:
			// 向左显示菜单
			lp.rightMargin = -(int) (lp.width * menu_sliding_move_ratio * (1 - positionOffset));
		default:
			break;
		}
		// The margins were changed on the existing params object, so passing it back through
		// setLayoutParams is what gets the new margin laid out.
		mMenuContainer.setLayoutParams(lp);
	}

	/**
	 * alpha渐变
	 * 
	 * @param menuview
	 * @param contentview
	 * @param positionOffset
	 */
	protected void animateFade(View menuview, View contentview,
			float positionOffset) {
		// The extra opacity above the minimum is clamped so both views stay within [min, 1]. For
		// example, with a minimum of 0.4 and an offset of 0.5 the extra is 0.3, so the menu and
		// the content are both at 0.7. At an offset of 1, the menu is at 1.0 and the content at
		// 0.4.
		float alpha = (1F - menu_sliding_alpha_min) * positionOffset;
		if (alpha > 1F - menu_sliding_alpha_min){
			alpha = 1F - menu_sliding_alpha_min;
		}else if(alpha < 0.0F){
			alpha = 0.0F;
		}
		if (menuview != null) {
			ViewHelper.setAlpha(menuview, menu_sliding_alpha_min
					+ alpha);
		}
		if (contentview != null) {
			ViewHelper
					.setAlpha(
							contentview,
							menu_sliding_alpha_min
									+ (1F - menu_sliding_alpha_min - alpha));
		}
	}

	/**
	 * 动画缩放
	 * 
	 * @param slideState
	 * @param menuview
	 * @param contentview
	 * @param positionOffset
	 */
	protected void animateZoom(int slideState, View menuview,
			View contentview, float positionOffset) {
		// Slide states 1 and 3 select the left-edge pivots here and the negative angles in the
		// rotate helpers.
		boolean isleft = (slideState == 1 || slideState == 3) ? true : false;
		if (menuview != null) {
			manageLayer(menuview, true);
			// The menu grows from the minimum zoom to 1 as it opens. For example, a minimum of 0.6
			// and an offset of 0.5 give a scale of 0.8. The result is not clamped.
			float mScale = menu_sliding_zoom_min + (1 - menu_sliding_zoom_min)
					* (positionOffset);
			// The menu scales about its left edge for states 1 and 3 and about its right edge
			// otherwise, keeping that edge in place.
			ViewHelper.setPivotX(
					menuview,
					menuview.getMeasuredWidth()
							* (isleft ? (0)
									: (1F)));
			ViewHelper.setPivotY(menuview, menuview.getMeasuredHeight() * .5f);
			ViewHelper.setScaleX(menuview, mScale);
			ViewHelper.setScaleY(menuview, mScale);
		}

		if (contentview != null) {
			manageLayer(contentview, true);
			// The content does the reverse of the menu and shrinks from 1 down to the minimum zoom
			// as the menu opens.
			float mScale = menu_sliding_zoom_min + (1 - menu_sliding_zoom_min)
					* (1 - positionOffset);
			// Pivoting at 10% or 90% of the content's width keeps most of the content near its
			// edge while it shrinks.
			ViewHelper.setPivotX(
					contentview,
					contentview.getMeasuredWidth()
							* (isleft ? (0.1F)
									: (0.9F)));
			ViewHelper.setPivotY(contentview,
					contentview.getMeasuredHeight() * .5f);
			ViewHelper.setScaleX(contentview, mScale);
			ViewHelper.setScaleY(contentview, mScale);

		}
	}

	/**
	 * 动画旋转
	 * 
	 * @param slideState
	 * @param menuview
	 * @param contentview
	 * @param positionOffset
	 */
	protected void animateRotate(int slideState, View menuview,
			View contentview, float positionOffset) {
		boolean isleft = (slideState == 1 || slideState == 3) ? true : false;

		if (menuview != null) {
			manageLayer(menuview, true);
			// The angle falls linearly to 0 when the menu is fully open. For example, a maximum of
			// 20 and an offset of 0.5 give 10 degrees, or -10 for states 1 and 3. The view turns
			// about its bottom centre.
			float mRot = menu_sliding_rotation_max * (1 - positionOffset)
					* (isleft ? (-1) : (1));
			ViewHelper.setPivotX(menuview, menuview.getMeasuredWidth() * 0.5f);
			ViewHelper.setPivotY(menuview, menuview.getMeasuredHeight());
			ViewHelper.setRotation(menuview, mRot);
		}
	}

	/**
	 * 动画3D旋转
	 * 
	 * @param slideState
	 * @param menuview
	 * @param contentview
	 * @param positionOffset
	 * @param xyz
	 *            旋转轴 0 z轴; 1 x轴; 2 y轴
	 * @param max_rotation
	 *            最大旋转角度
	 */
	protected void animateRotate3D(int slideState, View menuview,
			View contentview, float positionOffset, int xyz, float max_rotation) {
		boolean isleft = (slideState == 1 || slideState == 3) ? true : false;
		if (menuview != null) {
			manageLayer(menuview, true);
			// Case 0 turns the view in plane about its bottom centre, and cases 1 and 2 tilt it
			// about the X or Y axis through its centre. Any other value leaves the transform
			// unchanged but still turns on the hardware layer.
			switch (xyz) {
			case 0:
				float mRotg = max_rotation * (1 - positionOffset)
						* (isleft ? (-1) : (1));
				ViewHelper.setPivotX(menuview, menuview.getMeasuredWidth() * 0.5f);
				ViewHelper.setPivotY(menuview, menuview.getMeasuredHeight());
				ViewHelper.setRotation(menuview, mRotg);
				break;
			case 1:
				float mRotX = max_rotation * (1 - positionOffset)
						* (isleft ? (-1) : (1));
				ViewHelper.setPivotX(menuview, menuview.getMeasuredWidth() * 0.5f);
				ViewHelper.setPivotY(menuview, menuview.getMeasuredHeight() * 0.5f);
				ViewHelper.setRotationX(menuview, mRotX);
				break;
			case 2:
				float mRotY = max_rotation * (1 - positionOffset)
						* (isleft ? (-1) : (1));
				ViewHelper.setPivotX(menuview, menuview.getMeasuredWidth() * 0.5f);
				ViewHelper.setPivotY(menuview, menuview.getMeasuredHeight() * 0.5f);
				ViewHelper.setRotationY(menuview, mRotY);
				break;
			default:
				break;
			}
		}
	}
}
