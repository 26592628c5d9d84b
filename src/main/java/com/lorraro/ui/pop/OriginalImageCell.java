/*
 * List cell that shows one photo in a zoomable PhotoView, with a circular progress bar while it
 * loads. onFinishInflate binds the two children. onGetData treats the item's string as the image
 * location, may first decode it as a local file sized to the screen, and in either mode then
 * passes it to ImageLoader.
 */
package com.lorraro.ui.pop;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.lorraro.video.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import org.lorralix.runtime.RT;
import org.lorralix.ui.ListCell;
import org.lorralix.ui.widget.ProgressBarCircular;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.bitmap.BitmapDecoder;
import org.lorralix.util.bitmap.BitmapSize;

import uk.co.senab.photoview.PhotoView;

public class OriginalImageCell extends RelativeLayout implements ListCell {
	/**
	 * Must be set through setFromLocal before onGetData to get the immediate file decode.
	 */
	private boolean from_local = false;
	private PhotoView image;		// 图片显示组件
	private ProgressBarCircular progressbar;	// 进度条
	
	public OriginalImageCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children exist only after XML inflation, so the cell must come from a layout with
		// these ids.
		progressbar = (ProgressBarCircular) this.findViewById(R.id.progressbar);
		image = (PhotoView) this.findViewById(R.id.image);
	}

	public PhotoView getImageView(){
		return image;
	}
	@Override
	public void onGetData(Object data, int position, BaseAdapter adapter) {
		if (data == null) {
			return;
		}
		
		// The tag is cleared on each bind, and release clears the bitmap only when a tag is set.
		image.setTag(null);
		String photo = data.toString();
		
		if(from_local){
			BitmapSize size = new BitmapSize();
			// Example: a 1080x1920 screen at density 3 asks for a bitmap sampled to 1080 by
			// 1920-225=1695 pixels.
			size.setWidth(RT.application.getResources().getDisplayMetrics().widthPixels);
			size.setHeight(RT.application.getResources().getDisplayMetrics().heightPixels
					- PhoneUtil.dipToPixel(75f, getContext()));
			Bitmap bitmap = BitmapDecoder.decodeSampledBitmapFromFile(data.toString(), size, Bitmap.Config.RGB_565);
			if(bitmap != null){
				image.setImageBitmap(bitmap);
			}else{
				// A file that cannot be decoded shows the default square image.
				image.setImageResource(R.drawable.ic_def_img_square);
			}
		}
		
		// The loader call runs in both modes, so a local file is decoded above and is also loaded
		// through ImageLoader.
		progressbar.setVisibility(View.VISIBLE);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(false) 
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
		ImageLoader.getInstance().displayImage(photo, image, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// The progress bar is hidden once the load ends, whether it succeeds or fails.
						progressbar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						progressbar.setVisibility(View.GONE);
					}
				});
	}
	
	public void setFromLocal(boolean from_local){
		this.from_local = from_local;
	}

	public void release() {
		// Does nothing when no tag is set.
		if (image.getTag() != null) {
			image.setImageBitmap(null);
			image.setTag(null);
		}
	}
	
}
