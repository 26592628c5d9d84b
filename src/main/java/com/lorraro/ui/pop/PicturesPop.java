/*
 * Shows a list of image paths as full-screen swipeable pages in a popup with a back button and a
 * page counter, with no delete action. setData stores the list, builds a new PhotoAdapter over it,
 * selects the starting page and sets the title. Swipes then update pic_index through the pager's
 * page-change listener, which redraws the title. The adapter caches one cell per position and
 * frees it when the pager destroys that position.
 */
package com.lorraro.ui.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorraro.video.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.lorralix.runtime.RT;
import org.lorralix.ui.widget.MFViewPager;

public class PicturesPop extends PopupWindow {

	/**
	 * Zero-based index of the visible page; refreshTitle turns it into the 1-based counter.
	 */
	int pic_index = 0;
	private MFViewPager mViewPager;
	private ArrayList<String> paths;
	private ImageButton ib_back;
	private TextView tv_title;

	public PicturesPop(Context context) {
		super(context);

		// An Activity context can use MATCH_PARENT; any other context gets the application's
		// screen size in pixels.
		if (context instanceof Activity) {
			setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		} else {
			setWidth(RT.application.getResources().getDisplayMetrics().widthPixels);
			setHeight(RT.application.getResources().getDisplayMetrics().heightPixels);
		}

		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable());

		View view = LayoutInflater.from(RT.application).inflate(R.layout.dialog_pics, null);
		if (context instanceof Activity) {
			// Top padding of 25 dp for an Activity context, e.g. density 2.0 gives 50 px.
			int padding = (int) (25.0F * context.getResources().getDisplayMetrics().density);
			view.setPadding(0, padding, 0, 0);
		} else {
			view.setPadding(0, 0, 0, 0);
		}
		setContentView(view);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		ib_back = (ImageButton) view.findViewById(R.id.ib_back);
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		});

		mViewPager = (MFViewPager) view.findViewById(R.id.viewpager);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				pic_index = index;
				refreshTitle();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	public void refreshTitle() {
		// Only lists with two or more paths show a counter, e.g. index 0 of 4 paths shows "1/4"
		// after the label.
		if (paths != null && paths.size() > 1) {
			tv_title.setText("图片 " + (pic_index + 1) + "/" + paths.size());
			tv_title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		} else {
			tv_title.setText("图片");
			tv_title.setEllipsize(TextUtils.TruncateAt.END);
		}
	}

	public void setData(ArrayList<String> paths, int index) {

		this.paths = paths;
		// Each call replaces the adapter, so no cells cached by the previous one are reused.
		PhotoAdapter adapter = new PhotoAdapter(paths);
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(index);
		// Set here as well as in the listener, since moving to the already current item may not
		// produce a page-selected callback.
		pic_index = index;
		refreshTitle();
	}

	class PhotoAdapter extends PagerAdapter {

		public ArrayList<String> photos;
		private HashMap<Integer, OriginalImageCell> views;

		public PhotoAdapter(ArrayList<String> photos) {
			this.photos = photos;
			views = new HashMap<Integer, OriginalImageCell>();
		}

		@Override
		public int getCount() {
			return photos == null ? 0 : photos.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int index) {

			OriginalImageCell cell;

			// Cells are cached by position; a cached one is reused and rebound to the path at that
			// index.
			if (views.containsKey(index)) {
				cell = views.get(index);
			} else {
				cell = (OriginalImageCell) LayoutInflater.from(RT.application).inflate(R.layout.cell_original_image, null);
				views.put(index, cell);
			}
			cell.onGetData(photos.get(index), index, null);

			cell.getImageView().setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					Object obj = v.getTag();
					if (obj != null && obj instanceof Bitmap) {
					}
					return false;
				}
			});

			// A reused cell may already be attached, so it is added only when absent.
			if (container.indexOfChild(cell) == -1) {
				container.addView(cell, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			return cell;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof View) {
				container.removeView((View) object);
			}
			// The cached cell is dropped and released, so returning to this position inflates a
			// fresh one.
			OriginalImageCell cell = views.remove(position);
			if (cell != null) {
				cell.release();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by the cell view itself, so identity comparison is enough.
			return view == object;
		}

	}
}
