/*
 * Shows a list of image paths as full-screen swipeable pages in a popup, with a page counter in
 * the title and a delete button. setData keeps the list, wraps that same list object in a fresh
 * PhotoAdapter and jumps to a page. Swipes update pic_index through the pager listener. Delete
 * hands the current position to the remove listener, then re-reads the list size to pick a page
 * that is still in range, or dismisses once the list is empty.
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

import com.lorraro.ui.view.cell.ChosePicCell;
import com.lorraro.video.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.lorralix.runtime.RT;
import org.lorralix.ui.widget.MFViewPager;

public class PicturesDeletePop extends PopupWindow implements
		View.OnClickListener {

	/**
	 * Zero-based position of the shown page, kept current by both setData and the page-change
	 * listener; refreshTitle reads it.
	 */
	int pic_index = 0;
	private PhotoAdapter mAdapter;
	private MFViewPager mViewPager;
	private ArrayList<String> paths;
	private ImageButton ib_back, ib_delete;
	private TextView tv_title;
	private ChosePicCell.OnRemovePicListener mOnRemoveListener;

	public PicturesDeletePop(Context context) {
		super(context);

		// An Activity context can use MATCH_PARENT; otherwise the popup is sized to the
		// application's screen pixels.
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
			// 25 dp of top padding converted to pixels, e.g. density 3.0 gives 75 px.
			int padding = (int) (25.0F * context.getResources().getDisplayMetrics().density);
			view.setPadding(0, padding, 0, 0);
		} else {
			view.setPadding(0, 0, 0, 0);
		}
		setContentView(view);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		ib_back = (ImageButton) view.findViewById(R.id.ib_back);
		ib_delete = (ImageButton) view.findViewById(R.id.ib_delete);
		ib_delete.setVisibility(View.VISIBLE);
		ib_delete.setOnClickListener(this);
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
		// With more than one path the title carries a 1-based counter, e.g. pic_index 2 of 5 paths
		// gives "3/5"; one path or none shows the label alone.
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
		// A new adapter on each call drops the old one's cached cells, so pages are rebuilt from
		// the list's current contents.
		mAdapter = new PhotoAdapter(paths);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(index);
		// Set directly rather than left to the page-change listener, so the title is correct even
		// when the pager reports no page change.
		pic_index = index;
		refreshTitle();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_delete:
			if (paths != null && paths.size() > 0) {
				int index = mViewPager.getCurrentItem();

				if (mOnRemoveListener != null) {
					// Only the position is passed; the list here is the object the caller gave
					// setData, so a removal made through the listener shows up in the size checks
					// below.
					mOnRemoveListener.onRemove(index);
				}

				// With three paths, deleting position 2 leaves two, so the pager moves to 1;
				// deleting position 1 keeps index 1, which now shows the former third picture;
				// removing the last path dismisses the popup.
				if (paths.size() > 0) {
					if (index == 0) {
						setData(paths, 0);
					} else if (index >= paths.size()) {
						setData(paths, paths.size() - 1);
					} else {
						setData(paths, index);
					}
				} else {
					dismiss();
				}
			}
			break;
		}

	}

	public void setOnRemovePicListener(ChosePicCell.OnRemovePicListener l) {
		mOnRemoveListener = l;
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

			// Reuses the cell cached for this position, otherwise inflates one; either way it is
			// rebound to the path at index.
			if (views.containsKey(index)) {
				cell = views.get(index);
			} else {
				cell = (OriginalImageCell) LayoutInflater.from(RT.application).inflate(R.layout.cell_original_image, null);
				views.put(index, cell);
			}
			cell.setFromLocal(true);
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

			// Adds the cell only if the container doesn't already hold it, so a reused cell isn't
			// added twice.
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
			// Removing the cache entry and releasing the cell means a later instantiateItem for
			// this position inflates a new cell.
			OriginalImageCell cell = views.remove(position);
			if (cell != null) {
				cell.release();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
}
