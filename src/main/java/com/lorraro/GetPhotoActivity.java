package com.lorraro;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lorraro.ui.view.dialog.CropDialog;
import com.lorraro.video.R;

import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.DMG;
import org.lorralix.view.manager.ViewParam;

/**
 * Gets a photo from the camera (action "take_photo") or the gallery ("pick_photo") and hands its
 * file path on as event 12289; with extra "need_crop" the user first crops it, and the cropped
 * file's path goes on instead. Then the activity finishes; nothing is returned through setResult.
 */
public class GetPhotoActivity extends Activity {
	private static final int REQUEST_TAKE = 1;
	private static final int REQUEST_PICK = 2;
	private Uri photoUri;
	private String cropPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Recreated while the camera or gallery was open: its answer is still to come.
			// Recreated while cropping: the crop dialog is shown again.
			photoUri = savedInstanceState.getParcelable("photo_uri");
			cropPath = savedInstanceState.getString("crop_path");
			if (cropPath != null) {
				showCrop(cropPath);
			}
			return;
		}
		if ("take_photo".equals(getIntent().getAction())) {
			// The camera writes into a new media entry, whose file path is read back afterwards.
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, REQUEST_TAKE);
		} else {
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photo_uri", photoUri);
		outState.putString("crop_path", cropPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri uri = requestCode == REQUEST_TAKE ? photoUri : data == null ? null : data.getData();
		if (resultCode != RESULT_OK) {
			if (requestCode == REQUEST_TAKE && photoUri != null) {
				getContentResolver().delete(photoUri, null, null);
			}
			finish();
			return;
		}
		String path = pathOf(uri);
		if (path == null) {
			DMG.showToast(getString(R.string.getphotoactivity_text_no_photo));
			finish();
		} else if (getIntent().getBooleanExtra("need_crop", false)) {
			showCrop(path);
		} else {
			EventManager.ins().sendEvent(12289, 0, 0, path);
			finish();
		}
	}

	private void showCrop(String path) {
		cropPath = path;
		CropDialog dialog = new CropDialog(this, CropDialog.CropImageType.LOCAL);
		ViewParam vp = new ViewParam();
		vp.data = path;
		dialog.setViewParam(vp);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				finish();
			}
		});
		dialog.show();
	}

	private String pathOf(Uri uri) {
		if (uri == null) {
			return null;
		}
		Cursor c = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (c == null) {
			return null;
		}
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
