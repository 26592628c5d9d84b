/*
 * Lets the user pick device images from a grid, with an optional camera cell first. The
 * constructor binds the views and starts an ImageScanner, whose callback fills mGirdList (camera
 * cell of type 1 at index 0, readable images of type 0) and then builds the adapter over that same
 * list. In multi-select mode a tap on an image toggles its path in paths, up to max, and submit
 * dismisses the dialog and hands paths to the OnGalleryListener. A tap on the camera cell starts
 * GetPhotoActivity and registers photoListener for event 12289, which inserts the returned photo
 * right after the camera cell. Each item copies the mulitable flag when it is created, so
 * setMulitable reaches scanned items only if it is called before scanComplete runs.
 */
package com.lorraro.ui.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.lorraro.GetPhotoActivity;
import com.lorraro.ui.view.cell.PickImageCell;
import com.lorraro.video.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.ui.ListCell;
import org.lorralix.ui.adapter.MFBaseAdapter;
import org.lorralix.util.DMG;
import org.lorralix.util.localimage.GridItem;
import org.lorralix.util.localimage.ImageScanner;
import org.lorralix.util.localimage.NativeImageLoader;

public class PickImageDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private GridView mGrid;
	/**
	 * Shared with ImageAdapter by reference, so adding to this list and calling
	 * notifyDataSetChanged is enough to show new cells.
	 */
	private List<GridItem> mGirdList = new ArrayList<GridItem>();
	private ImageScanner mScanner;
	private ProgressDialog mProgressDialog;
	private Map<String, Integer> sectionMap = new HashMap<String, Integer>();
	private static int section = 1;// 组
	private boolean mulitable = false;
	private ImageAdapter adapter;
	private Button back;
	private Button submit;
	private TextView tv_count, tv_title;
	/**
	 * Upper bound on the number of selected paths; default 8.
	 */
	private int max = 8;

	private OnGalleryListener listener;

	public interface OnGalleryListener {
		public void onChoose(ArrayList<String> paths);
	}

	/**
	 * Selected paths in the order they were picked, seeded from initPaths; submit passes this same
	 * list to the listener.
	 */
	private ArrayList<String> paths = null;

	/**
	 * Side length in pixels of every image cell, set once in the constructor.
	 */
	private int width, height;

	private ArrayList<String> initPaths;

	public PickImageDialog(Context context, ArrayList<String> initPaths) {
		super(context, R.style.IphoneDialog);

		setCancelable(true);
		setCanceledOnTouchOutside(true);
		
		setContentView(R.layout.dialog_pickimage);

		back = (Button) findViewById(R.id.ib_back);
		submit = (Button) findViewById(R.id.submit);
		tv_title = (TextView) findViewById(R.id.tv_title);

		back.setOnClickListener(this);
		submit.setOnClickListener(this);

		mGrid = (GridView) findViewById(R.id.grid);
		mGrid.setOnItemClickListener(this);

		if (context instanceof Activity) {
			this.setOwnerActivity((Activity) context);
		}

		// Density is truncated to an int, so 1.5 counts as 1. Four 10dp gaps are taken from the
		// screen width before splitting into three columns: 1080 px at density 3 gives (1080 -
		// 120) / 3 = 320.
		int desity = (int) (context.getResources().getDisplayMetrics().density);
		width = (context.getResources().getDisplayMetrics().widthPixels - (10 * desity) * 4) / 3;
		height = width;

		this.initPaths = initPaths;
		paths = new ArrayList<String>();
		paths.clear();
		if (initPaths != null) {

			paths.addAll(initPaths);

		}

		// Runs last because the scan callback writes to mGrid and tv_title, which must already be
		// bound.
		showThumbnails();

	}

	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		super.setOnDismissListener(listener);
	}

	/**
	 * 是否支持多图
	 * 
	 * @param mulitable
	 *            true 支持 false 不支持
	 */
	public void setMulitable(boolean mulitable) {
		this.mulitable = mulitable;
	}

	private void showThumbnails() {
		mScanner = new ImageScanner(getContext());
		mScanner.scanImages(new ImageScanner.ScanCompleteCallBack() {
			{
				mProgressDialog = ProgressDialog
						.show(getContext(),
								null,
								getContext().getString(
										R.string.pickimagedialog_text_obteing));
			}

			@Override
			public void scanComplete(Cursor cursor) {
				mProgressDialog.dismiss();

				// 首项为拍照入口
				GridItem item = new GridItem("", "");
				item.setType(1);
				mGirdList.add(item);

				while (cursor.moveToNext()) {
					// 获取图片的路径
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					// Skips rows whose file is gone or cannot be read.
					if (!(new File(path).exists())) {
						continue;
					}
					if (!(new File(path).canRead())) {
						continue;
					}
					// DATE_MODIFIED is in seconds, which is why paserTimeToYM multiplies by 1000.
					long times = cursor
							.getLong(cursor
									.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));

					GridItem mGridItem = new GridItem(path, paserTimeToYM(times));
					// Items from initPaths start checked; the constructor already put their paths
					// in paths, so the counter agrees with the checks.
					if (initPaths != null && initPaths.contains(path)) {
						mGridItem.setChecked(true);
					}
					mGridItem.setMulitable(mulitable);
					mGridItem.setType(0);
					mGirdList.add(mGridItem);
				}
				cursor.close();
				// The adapter only exists from here on; before the scan completes, adapter is
				// null.
				adapter = new ImageAdapter(mGirdList);
				mGrid.setAdapter(adapter);

				// Shows the count of preselected images.
				updateButton();

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			dismiss();
			break;
		case R.id.submit:
			// Submit only acts in multi-select mode. With nothing selected it shows a toast and
			// the dialog stays open.
			if (mulitable) {
				if (paths.size() <= 0) {
					DMG.showToast(getContext()
							.getString(
									R.string.pickimagedialog_text_select_picture));
				} else {

					dismiss();

					if (listener != null) {
						listener.onChoose(paths);
					}

				}

			}
			break;

		default:
			break;
		}
	}

	/**
	 * Turns a Unix time in seconds into text using the date pattern from a string resource. Each
	 * call first sets the JVM-wide default time zone to Asia/Shanghai, so time 0 formats as
	 * 1970-01-01 08:00 in that zone, and every later default-zone formatting in the process
	 * changes as well.
	 */
	public static String paserTimeToYM(long time) {

		System.setProperty("user.timezone", "Asia/Shanghai");
		TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
		TimeZone.setDefault(tz);
		SimpleDateFormat format = new SimpleDateFormat(
				RT.getString(R.string.pickimagedialog_text_year_moon_day));
		String times = format.format(new Date(time * 1000L));
		return times;
	}

	class ImageAdapter extends MFBaseAdapter {

		private List<GridItem> data;

		public ImageAdapter(List<GridItem> items) {
			this.data = items;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public GridItem getItem(int position) {
			return data == null ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			// Uses the item type as the view type, 0 for an image and 1 for the camera cell, so
			// recycled views are only reused for cells of the same kind.
			return getItem(position).getType();
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {

				// Both types inflate the same layout; only a null convertView is inflated, and a
				// recycled one is rebound as it is.
				switch (getItemViewType(position)) {
				case 0:

					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.cell_pickimage, null);

					break;

				case 1:

					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.cell_pickimage, null);

					break;
				default:
					break;

				}

			}

			// Data is bound only when the inflated root is a PickImageCell: first the cell size,
			// then the item with its position and this adapter.
			if (convertView instanceof PickImageCell) {

				((PickImageCell) convertView).setImageWH(width, height);

				((ListCell) convertView).onGetData(getItem(position), position,
						ImageAdapter.this);
			}

			return convertView;
		}

	}

	@Override
	public void dismiss() {
		// Releases the NativeImageLoader singleton after every dismiss, including back and submit.
		super.dismiss();
		NativeImageLoader.getInstance().release();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		// In single-select mode taps do nothing.
		if (mulitable) {
			GridItem item = (GridItem) parent.getAdapter().getItem(position);

			if (item.getType() == 0) {
				// Unchecking removes the path. Checking a new one is refused when paths already
				// holds max entries (with max 8, the ninth pick shows a toast and returns), and
				// the checked flag stays as it was.
				if (item.isChecked()) {
					paths.remove(item.getPath());
				} else {
					if (paths.size() >= max) {
						DMG.showToast(getContext()
								.getString(
										R.string.pickimagedialog_text_picture_outdo)
								+ max
								+ getContext()
										.getString(
												R.string.pickimagedialog_text_draw));
						return;
					}
					paths.add(item.getPath());

				}
				item.setChecked(!item.isChecked());
				adapter.notifyDataSetChanged();
				updateButton();
			} else {
				// Clears all listeners for event 12289 before registering photoListener, so only
				// one is waiting. getOwnerActivity is set only when the constructor's context was
				// an Activity.
				EventManager.ins()
						.reomoveWhat(12289);
				EventManager.ins().registListener(
						12289, photoListener);
				Intent intent = new Intent(getContext(),
						GetPhotoActivity.class);
				intent.setAction("take_photo");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getOwnerActivity().startActivity(intent);

			}

		}
	}

	private void updateButton() {

		// The title reads as the photo label followed by count/max, for example 3/8.
		tv_title.setText(getContext().getString(
				R.string.chat_footer_view_text_photo)
				+ paths.size()
				+ "/"
				+ max);

	}

	/**
	 * Writes 0/max straight away whatever is selected; the next updateButton replaces it with the
	 * real count.
	 */
	public void setMax(int max) {
		this.max = max;
		tv_title.setText("0/" + max);
	}

	public void setOnGalleryListener(OnGalleryListener listener) {
		this.listener = listener;
	}

	/**
	 * Handles one camera result: it unregisters itself first, then inserts the returned path at
	 * index 1, just after the camera cell. The new cell is unchecked, carries an empty time and is
	 * not added to paths.
	 */
	EventListener photoListener = new EventListener() {

		@Override
		public void handleMessage(int what, int arg1, int arg2, Object dataobj) {

			EventManager.ins().removeListener(what, this);

			if (dataobj != null) {
				String path = dataobj.toString();
				GridItem item = new GridItem(path, "");
				item.setMulitable(mulitable);
				item.setType(0);
				mGirdList.add(1, item);
				adapter.notifyDataSetChanged();

			}

		}
	};

}
