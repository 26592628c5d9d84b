/*
 * Extends the base recommend cell with the rating and the online_number count. The base handles
 * the artist block, follow button and cover, and this class sets only two extra text views.
 */
package com.lorraro.ui.view.cell.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorraro.video.R;

import org.lorralix.ui.ListCell;

public class HotRecommendLiveCell extends HotRecommendBaseCell implements ListCell {

    private ImageView iv_live_tag;

    private TextView tv_hot_num;
    private TextView tv_views_num;

    public HotRecommendLiveCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iv_live_tag = (ImageView) findViewById(R.id.iv_live_tag);
        tv_hot_num = (TextView) findViewById(R.id.tv_hot_num);
        tv_views_num = (TextView) findViewById(R.id.tv_views_num);
    }

    @Override
    public void onGetData(Object data, int position, BaseAdapter adapter) {
        // This must come after super, which assigns recommend from data before these lines read
        // it.
        super.onGetData(data, position, adapter);
        tv_hot_num.setText(recommend.attention_rate);
        tv_views_num.setText(recommend.online_number);
    }

}
