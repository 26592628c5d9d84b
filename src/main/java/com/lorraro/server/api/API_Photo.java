/*
 * Prepares an image and uploads it. upload_photo decodes the file scaled down toward 640x1136,
 * re-encodes it as JPEG at quality 80, writes the bytes to temp.jpg under RT.defaultImage, and
 * passes that file to ServerInterface.ins().upload with the current user's uid. If decoding or
 * writing fails, the same callback receives code -1 and a localized message, so the caller handles
 * success and failure in one place.
 */
package com.lorraro.server.api;

import android.graphics.Bitmap;
import android.util.Pair;

import com.lorraro.server.logic.UserManager;
import com.lorraro.video.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.lorralix.net.http.ResponseCallback;
import org.lorralix.runtime.RT;
import org.lorralix.util.bitmap.BitmapDecoder;
import org.lorralix.util.bitmap.BitmapSize;

/**
 * 上传图片 API 
 */
public class API_Photo {

	/**上传用户图像信息*/
	private static final String UPLOAD_PHOTO = "upload_photo";

	/**
	 * Absolute URL built once from API_ROOT_PATH when the class loads, unlike the relative paths
	 * the other wrappers hand to post.
	 */
	public static String API_Url = ServerInterface.API_ROOT_PATH
			+ "/api_photo/";

	private API_Photo() {
	}

	private static API_Photo api = null;

	public static API_Photo ins() {
		if (api == null) {
			api = new API_Photo();
		}
		return api;
	}

	public void upload_photo(String tag, File upload_file, ResponseCallback resp) {

		final String url = API_Url + UPLOAD_PHOTO + "/";

		// 图片文件
		BitmapSize declaredImageSize = new BitmapSize(640, 1136);
		// The sampled decode keeps memory bounded for large source images; the third argument is
		// passed as null.
		Bitmap formatBitmap = BitmapDecoder.decodeSampledBitmapFromFile(
				upload_file.getAbsolutePath(), declaredImageSize, null);
	
		// A null bitmap means the file could not be decoded. The callback gets a null response,
		// code -1 and the failure text, and nothing is uploaded.
		if (formatBitmap == null) {
			String msg = RT.getString(R.string.recommendview_text_picture_defeated);
			resp.onResponse(null, -1, msg,0,false);
			return;
		}

		// 去掉任何附加信息，只保留bitmap
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Re-encoding keeps only the pixels of the source. The bitmap is recycled right after, so
		// it must not be used past this point.
		formatBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		formatBitmap.recycle();

		byte[] byteArr = baos.toByteArray();

		try {
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 写入临时文件
		File temp_file = new File(RT.defaultImage
				+ "temp.jpg");
		// Every call reuses the same temp.jpg path, deleting any earlier copy before writing.
		if (temp_file.exists()) {
			temp_file.delete();
		}

		FileOutputStream fos = null;
		try {
			temp_file.createNewFile();
			fos = new FileOutputStream(temp_file);
			fos.write(byteArr);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Write errors above are only logged, so this check is what catches a missing or empty
		// file and turns it into the same -1 failure as a decode error.
		if (temp_file != null && temp_file.exists() && temp_file.length() > 0) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("uid", UserManager.ins().getUid());
			// aid is fixed at 0 and title at "", and the file itself goes out under the form field
			// "upload_file".
			params.put("aid", 0);
			params.put("title", "");
			Pair<String, File> fileParam = new Pair<String, File>(
					"upload_file", temp_file);

			ServerInterface.ins().upload(url, tag, params, fileParam, resp);
		} else {
			// 其他错误
			String msg = RT.getString(R.string.recommendview_text_picture_defeated);
			resp.onResponse(null, -1, msg,0,false);
		}
	}
}
