/*
 * Shows a picture inside a screen-wide square and saves its centred square as a JPEG. init builds
 * the square area and the centre-cropping ImageView. refresh loads the source named by mViewParam.
 * A Save click cuts the square from the loaded bitmap, writes it to crop.jpg under
 * RT.defaultImage, sends the path as event 12289 and closes the dialog. setDialog has to be called
 * before Save is pressed, because onClick dismisses that dialog. setViewParam has to come before
 * refresh, or refresh does nothing.
 */
package com.lorraro.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorraro.ui.view.dialog.CropDialog;
import com.lorraro.video.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.DMG;
import org.lorralix.util.bitmap.BitmapCache;
import org.lorralix.util.bitmap.BitmapDecoder;
import org.lorralix.util.bitmap.BitmapParam;
import org.lorralix.util.bitmap.BitmapSize;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;

/**
 * Crops the picture at mViewParam.data (a file path, or an address for NETWORK) to the square
 * shown in the crop area, its centre. Save writes the square to a file, hands its path on as
 * event 12289 and closes the dialog.
 */
public class CropView extends BaseView implements View.OnClickListener {
	/**
	 * refresh compares this with CropDialog.CropImageType.NETWORK. Any other value treats the data
	 * as a local file path.
	 */
	private final int type;
	private Dialog dialog;
	private ImageView image;

	public CropView(Context context, int type) {
		super(context);
		this.type = type;
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public void setViewParam(ViewParam vp) {
		mViewParam = vp;
	}

	@Override
	public String getTag() {
		return "CropView";
	}

	@Override
	public void init() {
		super.init();
		setContentView(R.layout.crop);
		ViewGroup area = (ViewGroup) findViewById(R.id.layout);
		// A square area: centre-cropping fills it with exactly the square that is saved.
		area.getLayoutParams().height = RT.getScreenWidth();
		image = new ImageView(getContext());
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		area.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		findViewById(R.id.save).setOnClickListener(this);
	}

	@Override
	public void refresh() {
		super.refresh();
		// With no source, the image keeps whatever it showed before.
		if (mViewParam == null || mViewParam.data == null) {
			return;
		}
		String source = mViewParam.data.toString();
		// A network source goes through the shared BitmapCache, which is given the image view to
		// fill. A file is decoded here, with 640 by 640 passed to the decoder as the size.
		if (type == CropDialog.CropImageType.NETWORK) {
			BitmapCache.ins().getBitmap(new BitmapParam(source), image);
		} else {
			image.setImageBitmap(BitmapDecoder.decodeSampledBitmapFromFile(source, new BitmapSize(640, 640), null));
		}
	}

	@Override
	public void onClick(View v) {
		Drawable d = image.getDrawable();
		// Any other kind of drawable, or none because nothing has loaded yet, leaves no bitmap, so
		// the save ends with the failure toast.
		Bitmap src = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		if (src == null) {
			DMG.showToast(RT.getString(R.string.cropview_text_operate_fail));
			return;
		}
		// Matches what CENTER_CROP shows. For 800×600, side is 600 and the offsets are (100, 0).
		int side = Math.min(src.getWidth(), src.getHeight());
		Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
		// The name never changes, so each save overwrites the previous crop.
		File file = new File(RT.defaultImage + "crop.jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// The inner finally closes the stream even if compress throws. An IOException from
			// opening or closing shows the failure toast and skips the event.
			try {
				square.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			DMG.showToast(RT.getString(R.string.cropview_text_operate_fail));
			return;
		}
		// Sent only after the stream is closed, so a receiver of the path finds the complete JPEG.
		EventManager.ins().sendEvent(12289, 0, 0, file.getAbsolutePath());
		dialog.dismiss();
	}
}
