/*
 * Shows one chosen picture or the add-picture slot, and reports taps on delete. The owner calls
 * setSize after inflation and sets the remove listener, then onGetData runs on each bind.
 * onGetData records the position that the delete button later reports, and it starts a picture
 * load checked against the view's tag.
 */
package com.lorraro.ui.view.cell;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorraro.video.R;

import org.lorralix.ui.ListCell;
import org.lorralix.util.localimage.NativeImageLoader;

/**
 * One picture chosen for a post, with a delete button; a null item is the add-picture cell.
 */
public class ChosePicCell extends RelativeLayout implements ListCell {

	/**
	 * The position passed is the one bound last, so a removal targets the current item even in a
	 * recycled cell.
	 */
	public interface OnRemovePicListener {
		public void onRemove(int position);
	}

	private ImageView iv_pic;
	private ImageView iv_del;
	/**
	 * This is 0 until setSize is called, and onGetData passes it as both the decode width and the
	 * decode height.
	 */
	private int size;
	private int position;
	private OnRemovePicListener listener;

	public ChosePicCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		iv_del = (ImageView) findViewById(R.id.iv_del);
		iv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, a tap on delete does nothing.
				if (listener != null) {
					listener.onRemove(position);
				}
			}
		});
	}

	/**
	 * Side of the square picture in pixels; also the size the picture is decoded at.
	 */
	public void setSize(int size) {
		this.size = size;
		// This needs onFinishInflate to have run first; before that iv_pic is null.
		ViewGroup.LayoutParams params = iv_pic.getLayoutParams();
		params.width = size;
		params.height = size;
		iv_pic.setLayoutParams(params);
	}

	public void setOnRemovePicListener(OnRemovePicListener listener) {
		this.listener = listener;
	}

	@Override
	public void onGetData(Object data, int position, BaseAdapter adapter) {
		this.position = position;
		// Clearing the tag makes a pending load for an earlier path fail its check, so it can't
		// cover the add icon.
		if (data == null) {
			iv_del.setVisibility(View.GONE);
			iv_pic.setTag(null);
			iv_pic.setImageResource(R.drawable.ic_add_pic);
			return;
		}
		iv_del.setVisibility(View.VISIBLE);
		final String path = data.toString();
		// The tag holds the path now shown, and the load callback compares against it.
		iv_pic.setTag(path);
		NativeImageLoader.getInstance().loadNativeImage(iv_pic, path, size, size,
				new NativeImageLoader.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bitmap, String loaded) {
						// A recycled cell may have been bound to another picture meanwhile.
						if (path.equals(iv_pic.getTag())) {
							iv_pic.setImageBitmap(bitmap);
						}
					}
				});
	}
}
