package org.lorralix.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;

import java.util.ArrayList;

/**
 * Pages are BaseViews built from their class with the Context constructor, given their ViewParam,
 * then init() and refresh(). Only the selected page is shown; the others get onHide().
 */
public class MFPagerAdapter extends PagerAdapter {

	public static class PagerParam {
		Class<? extends BaseView> cls;
		ViewParam vp;

		public PagerParam(Class<? extends BaseView> cls, ViewParam vp) {
			this.cls = cls;
			this.vp = vp;
		}
	}

	private final ArrayList<PagerParam> mPages;
	private final BaseView[] mViews;
	/** Keeps a page that leaves the pager, so it is not built again when it comes back. */
	private final boolean mKeepPages;
	private BaseView mParent;
	private int mCurrent;

	public MFPagerAdapter(ArrayList<PagerParam> pages, boolean keepPages) {
		mPages = pages;
		mViews = new BaseView[pages.size()];
		mKeepPages = keepPages;
	}

	/** The page views are built with the parent's Context. */
	public void setParentView(BaseView parent) {
		mParent = parent;
	}

	public void setDefaultIndex(int index) {
		mCurrent = index;
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		BaseView view = mViews[position];
		if (view == null) {
			PagerParam pp = mPages.get(position);
			Context ctx = mParent != null ? mParent.getContext() : container.getContext();
			try {
				view = pp.cls.getConstructor(Context.class).newInstance(ctx);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			view.setViewParam(pp.vp);
			view.init();
			view.refresh();
			mViews[position] = view;
		}
		container.addView(view);
		if (position == mCurrent) {
			view.onShow();
		} else {
			view.onHide();
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		if (!mKeepPages) {
			mViews[position] = null;
		}
	}

	/** Shows the page now selected and hides the others. */
	public void onPageSelected(int position) {
		mCurrent = position;
		for (int i = 0; i < mViews.length; i++) {
			if (mViews[i] != null && i != position) {
				mViews[i].onHide();
			}
		}
		if (mViews[position] != null) {
			mViews[position].onShow();
		}
	}

	public void onPause() {
		if (mViews[mCurrent] != null) {
			mViews[mCurrent].onHide();
		}
	}

	public void onResume() {
		if (mViews[mCurrent] != null) {
			mViews[mCurrent].onShow();
		}
	}
}
