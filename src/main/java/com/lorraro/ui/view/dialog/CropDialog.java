/*
 * Shows a CropView in a borderless full-height dialog anchored bottom-left, built for the crop
 * type given to the constructor. The view is created, given this dialog, initialised and set as
 * content, so setViewParam can be called any time after construction.
 */
package com.lorraro.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.lorraro.ui.view.CropView;
import com.lorraro.video.R;

import org.lorralix.view.manager.ViewParam;

public class CropDialog extends Dialog {

	CropView view;

	/**
	 * The two values match the constructor's type argument: 1 crops from a local file path, 2
	 * crops a network image.
	 */
	public interface CropImageType {

		public static final int LOCAL = 1;
		public static final int NETWORK = 2;
	}

	/**
	 * 
	 * @param context
	 * @param type
	 *            1 代表是已本地的文件路径裁切。2代表是用网络图片裁剪
	 */
	public CropDialog(Context context, int type) {
		super(context, R.style.DialogWithOutAnimation);
		Window dialogWindow = getWindow();
		// Height MATCH_PARENT with left|bottom gravity fills the screen height, and the empty
		// ColorDrawable drops the style's window background; setAttributes is what applies the
		// edited lp.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		dialogWindow.setBackgroundDrawable(new ColorDrawable());
		dialogWindow.setAttributes(lp);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		view = new CropView(context, type);
		view.setDialog(this);
		view.init();
		setContentView(view);

	}

	/**
	 * Passes the parameters to the view, then refresh makes it redraw with them.
	 */
	public void setViewParam(ViewParam mViewParam) {
		view.setViewParam(mViewParam);
		view.refresh();
	}


}
