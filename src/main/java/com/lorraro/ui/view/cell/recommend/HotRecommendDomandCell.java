/*
 * Extends the base recommend cell for on-demand items. After the base binding, it adds the rating
 * and the play count pv, and it looks up a tag image view that onGetData leaves as the layout
 * defines it.
 */
package com.lorraro.ui.view.cell.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorraro.video.R;

import org.lorralix.ui.ListCell;

public class HotRecommendDomandCell extends HotRecommendBaseCell implements ListCell {

    private ImageView iv_domand_tag;

    private TextView tv_hot_num;
    private TextView tv_play_num;

    public HotRecommendDomandCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iv_domand_tag = (ImageView) findViewById(R.id.iv_domand_tag);
        tv_hot_num = (TextView) findViewById(R.id.tv_hot_num);
        tv_play_num = (TextView) findViewById(R.id.tv_play_num);
    }

    @Override
    public void onGetData(Object data, int position, BaseAdapter adapter) {
        // super must run first because it casts data into recommend, which the next two lines
        // read.
        super.onGetData(data, position, adapter);
        tv_hot_num.setText(recommend.attention_rate);
        tv_play_num.setText(recommend.pv);
    }

}
