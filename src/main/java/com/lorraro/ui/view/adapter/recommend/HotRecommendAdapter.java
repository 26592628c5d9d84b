package com.lorraro.ui.view.adapter.recommend;

import com.lorraro.server.bean.HotRecommend;
import com.lorraro.ui.adapter.CellAdapter;
import com.lorraro.video.R;

/**
 * Recommended items (HotRecommend): on-demand videos (types 2 and 4) get the on-demand cell,
 * every other type the live cell.
 */
public class HotRecommendAdapter extends CellAdapter {

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		int type = ((HotRecommend) getItem(position)).type;
		return type == 2 || type == 4 ? 1 : 0;
	}

	@Override
	protected int getLayoutId(int position) {
		return getItemViewType(position) == 1 ? R.layout.cell_hot_recommend_domand : R.layout.cell_hot_recommend_live;
	}
}
