/*
 * Shows a banner strip that seems to scroll without end. For two or more banners the adapter
 * reports a huge count and maps each position back onto the list with modulo. setData builds the
 * adapter, parks the gallery near the middle of that range on a multiple of the banner count, and
 * syncs the dot indicator. onItemSelected keeps the indicator in step and jumps back to the middle
 * when position 0 is reached. Clicks open the banner's video, and startLoop/stopLoop forward to
 * the gallery's auto-advance.
 */
package com.lorraro.ui.view.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.lorraro.server.bean.HotRecommend;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.ui.view.cell.recommend.HotRecommendBannerCell;
import com.lorraro.video.R;

import java.util.List;

import org.lorralix.ui.adapter.MFBaseAdapter;
import org.lorralix.ui.widget.DMGallery;
import org.lorralix.ui.widget.SlidingIndicator;
import org.lorralix.view.manager.ViewController;

public class HotRecommendBannerView extends RelativeLayout implements AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener{
	private DMGallery gallery;
	private SlidingIndicator indicator;
	private List<HotRecommend> banners;
	private RelativeLayout rl_head;
	private TickerAdapter mAdapter;

	public HotRecommendBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Views are looked up only at runtime, not in the layout editor preview; setData and hide
		// depend on these lookups having run first.
		if (!isInEditMode()) {
			rl_head = (RelativeLayout) findViewById(R.id.rl_head);
			gallery = (DMGallery) findViewById(R.id.gallery);
			indicator = (SlidingIndicator) findViewById(R.id.indicator);
			gallery.setOnItemSelectedListener(this);
			gallery.setOnItemClickListener(this);
		}
	}

	/**
	 * A null or empty list hides the whole header instead of building an adapter.
	 */
	public void setData(List<HotRecommend> banners) {
		this.banners = banners;
		if (this.banners != null && this.banners.size() > 0) {
			rl_head.setVisibility(View.VISIBLE);
			mAdapter = new TickerAdapter();
			mAdapter.setData(this.banners);

			indicator.setCount(this.banners.size());
			indicator.onItemSelect(0);

			gallery.setAdapter(mAdapter);
			gallery.setSelection(0);
			int pos = 0;
			if (banners.size() > 1) {
				// start in the middle of the endless range, aligned to the first banner
				pos = 1073741823;
				// Steps up at most size-1 times to the next multiple of the banner count, so pos %
				// size is 0: with 2 banners 1073741823 becomes 1073741824, with 3 it already
				// divides evenly.
				while (pos % this.banners.size() != 0) {
					pos++;
				}
				indicator.setVisibility(View.VISIBLE);
			} else {
				// A single banner gets no dots, and the adapter then reports a count of 1, so
				// there is nothing to scroll.
				indicator.setVisibility(View.INVISIBLE);
			}

			gallery.setSelection(pos);
			if (banners.size() != 0) {
				indicator.onItemSelect(pos % this.banners.size());
			}
		}else{
			hide();
		}
	}

	class TickerAdapter extends MFBaseAdapter {
		@Override
		public int getCount() {
			// Two or more banners report Integer.MAX_VALUE so the gallery can keep scrolling; one
			// banner reports 1 so it cannot.
			return (data == null || data.size() == 0) ? 0
					: (data.size() == 1 ? 1 : Integer.MAX_VALUE);
		}

		@Override
		public HotRecommend getItem(int position) {
			// Wraps any position onto the list, e.g. position 7 with 3 banners returns index 1.
			return (data != null && data.size() > 0) ? (HotRecommend) data.get(position
					% data.size()) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(HotRecommendBannerView.this.getContext(), R.layout.cell_hot_recommend_banner, null);
			}
			// Binding happens only when the inflated root is a HotRecommendBannerCell.
			if (convertView instanceof HotRecommendBannerCell) {
				((HotRecommendBannerCell) convertView).onGetData(getItem(position), position, this);
			}
			return convertView;
		}
	}
	/**
	 * Reports no focusable descendants, whatever the gallery inside would report.
	 */
	@Override
	public boolean hasFocusable() {
		return false;
	}

	public void hide() {
		rl_head.setVisibility(View.GONE);
	}

	public void startLoop() {
		if (gallery != null) {
			gallery.startLoop();
		}
	}
	
	public void stopLoop() {
		if (gallery != null) {
			gallery.removeLoop();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
	        long id) {

		// Position 0 is the start of the endless range, so the selection moves to the same aligned
		// middle position that setData uses.
		if (position == 0 && banners != null && banners.size() > 1) {
			// jump back to the middle of the endless range, aligned to the first banner
			int pos = 1073741823;
			while (pos % banners.size() != 0) {
				pos++;
			}
			gallery.setSelection(pos);
		}

		if (banners != null && banners.size() > 0) {
			int p = position % banners.size();
			indicator.onItemSelect(p);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 // The context must be a ViewController, or the cast fails.
		 HotRecommend recommend = (HotRecommend) parent.getAdapter().getItem(position);
         if (recommend != null) {
        	 ViewGT.gotoVideoView((ViewController) getContext(), recommend.type, recommend.parameter);
         }
	}

	public interface BannerOnClickListener {
		void onClick(View v, HotRecommend banner);
	}
}
