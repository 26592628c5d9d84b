/*
 * Fills a banner cell for one HotRecommend item when the adapter calls onGetData. The item's type
 * selects the tag image, counter icon, unit text, avatar visibility and counter value; then the
 * cover is loaded and the rating, title and subtitle are set. Types 1, 3 and 5 show online_number
 * with the live views unit, while types 2 and 4 show pv with the play unit. Types 3, 4 and 5 make
 * the avatar visible; types 1 and 2 hide it.
 */
package com.lorraro.ui.view.cell.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.server.bean.HotRecommend;
import com.lorraro.video.R;

import org.lorralix.runtime.RT;
import org.lorralix.ui.ListCell;
import org.lorralix.ui.widget.RatioImageView;
import org.lorralix.ui.widget.roundimg.RoundedImageView;
import org.lorralix.util.bitmap.BitmapCache;
import org.lorralix.util.bitmap.BitmapParam;

public class HotRecommendBannerCell extends RelativeLayout implements ListCell {

    private HotRecommend recommend;

    private RoundedImageView iv_avatar;
    private ImageView iv_video_tag;
    private ImageView iv_show_icon;
    private TextView tv_hot_num;
    private TextView tv_show_num;
    private TextView tv_show_unit;
    private TextView tv_title;
    private TextView tv_desc;
    private RatioImageView iv_cover;

    public HotRecommendBannerCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every child view is looked up once after inflation, and onGetData assumes all nine exist in
     * the layout.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iv_avatar = (RoundedImageView) findViewById(R.id.iv_avatar);
        iv_video_tag = (ImageView) findViewById(R.id.iv_video_tag);
        iv_show_icon = (ImageView) findViewById(R.id.iv_show_icon);
        tv_hot_num = (TextView) findViewById(R.id.tv_hot_num);
        tv_show_num = (TextView) findViewById(R.id.tv_show_num);
        tv_show_unit = (TextView) findViewById(R.id.tv_show_unit);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        iv_cover = (RatioImageView) findViewById(R.id.iv_cover);
    }

    @Override
    public void onGetData(Object data, int position, BaseAdapter adapter) {
        if (data != null) {
            recommend = (HotRecommend) data;
            // Only types 1 to 5 are handled. For any other type, the tag, icon, unit, avatar
            // visibility and counter keep whatever they showed for the item previously bound to
            // this view.
            if (recommend.type == 1) {
                iv_video_tag.setImageResource(R.drawable.ic_video_tag_live);
                iv_show_icon.setImageResource(R.drawable.ic_num_views);
                tv_show_unit.setText(RT.getString(R.string.recommend_live_views_unit_text));
                iv_avatar.setVisibility(View.GONE);
                tv_show_num.setText(recommend.online_number);
            } else if (recommend.type == 2) {
                iv_video_tag.setImageResource(R.drawable.ic_video_tag_ondemand);
                iv_show_icon.setImageResource(R.drawable.ic_num_video_play);
                tv_show_unit.setText(RT.getString(R.string.recommend_video_play_unit_text));
                iv_avatar.setVisibility(View.GONE);
                tv_show_num.setText(recommend.pv);
            } else if (recommend.type == 3 || recommend.type == 5) {
                iv_video_tag.setImageResource(R.drawable.ic_video_tag_live);
                iv_show_icon.setImageResource(R.drawable.ic_num_views);
                tv_show_unit.setText(RT.getString(R.string.recommend_live_views_unit_text));
                iv_avatar.setVisibility(View.VISIBLE);
                tv_show_num.setText(recommend.online_number);
            } else if (recommend.type == 4) {
                iv_video_tag.setImageResource(R.drawable.ic_video_tag_ondemand);
                iv_show_icon.setImageResource(R.drawable.ic_num_video_play);
                tv_show_unit.setText(RT.getString(R.string.recommend_video_play_unit_text));
                iv_avatar.setVisibility(View.VISIBLE);
                tv_show_num.setText(recommend.pv);
            }

            // The cover is requested for every type, with the home banner drawable as the default
            // image.
            BitmapParam coverParam = new BitmapParam(recommend.l_pic);
            coverParam.setDefaultImage(R.drawable.ic_def_banner_home);
            BitmapCache.ins().getBitmap(coverParam,
                    iv_cover);

            // The rating, title and subtitle are set for every type.
            tv_hot_num.setText(recommend.attention_rate);
            tv_title.setText(recommend.title);
            tv_desc.setText(recommend.s_title);
        }
    }
}
