/*
 * Swipe-list adapter for the footprint history, mixing time-header rows (category 1) and swipeable
 * record rows (category 2) in one list, with any other category inflated as a plain record row.
 * generateView inflates a row by category and fillValues binds a row's FootPrint to it. Each
 * record row's delete area carries its current position in its tag: the delete click reports that
 * position to the OnItemDeleteListener, and opening a row's swipe stores it in openPosition.
 */
package com.lorraro.ui.view.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.server.bean.FootPrint;
import com.lorraro.video.R;

import java.util.ArrayList;

import org.lorralix.runtime.RT;
import org.lorralix.ui.widget.RatioImageView;
import org.lorralix.ui.widget.swipe.SimpleSwipeListener;
import org.lorralix.ui.widget.swipe.SwipeLayout;
import org.lorralix.ui.widget.swipe.adapters.BaseSwipeAdapter;
import org.lorralix.util.bitmap.BitmapCache;
import org.lorralix.util.bitmap.BitmapParam;

public class MeFootprintAdapter extends BaseSwipeAdapter {
    /**
     * Receives the footprint whose delete area was tapped and the position stored in that area's
     * tag at the last bind.
     */
    public interface OnItemDeleteListener {
        /**
         * 删除按钮点击事件
         */
        void deleteItem(FootPrint footPrint, int position);
    }

    LayoutInflater             mLayoutInflater;

    Context                    mContext;

    /**
     * Held by reference, not copied; the owner's later changes show only after refresh() or
     * another notify.
     */
    ArrayList<FootPrint>   data = null;

    private OnItemDeleteListener itemDeleteListener;

    /**
     * -1 means no row recorded; set from the delete view's tag when a swipe opens, or by
     * setOpenPosition.
     */
    private int                openPosition = -1;

    public MeFootprintAdapter(Context ctx) {
        mLayoutInflater = LayoutInflater.from(ctx);
        this.mContext = ctx;
    }

    public void setData(ArrayList<FootPrint> data) {
        this.data = data;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getViewTypeCount() {
        // Categories 0, 1 and 2 map to the three view types; a category outside 0 to 2 would break
        // the list's recycling, which needs types below this count.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item, e.g. before data is set, is treated as type 0.
        return getItem(position) != null ? ((FootPrint) getItem(position)).category : 0;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe_layout;
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        View view = null;
        // category 1 is a time header, category 2 a swipeable item
        if (getItemViewType(position) == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.me_footprint_list_time, null);

        } else if (getItemViewType(position) == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.me_footprint_list_item, null);
            SwipeLayout swipe_layout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
            swipe_layout.setDragEdge(SwipeLayout.DragEdge.Right);
            final View itemView = view;
            swipe_layout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    super.onOpen(layout);
                    // Reads the tag fillValues last stored, so a recycled row reports its current
                    // position, e.g. a row rebound to position 7 records 7.
                    openPosition = ((Integer) itemView.findViewById(R.id.rl_delete).getTag()).intValue();
                }
            });
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.me_footprint_list_item, null);
        }
        return view;
    }

    @Override
    public void fillValues(final int position, View convertView) {

        final FootPrint footPrint = (FootPrint) getItem(position);
        if (footPrint != null) {

            if (footPrint.category == 1) {
                TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);

                // Compares the label with the localized "today" string: an exact match gets the
                // today background, any other label the earlier-time background.
                if (footPrint.cate_name.equals(RT.getString(R.string.footprint_today))) {
                    tv_time.setBackgroundResource(R.drawable.ic_foot_time_today);

                } else {
                    tv_time.setBackgroundResource(R.drawable.ic_foot_time_gengzao);
                }

                tv_time.setText(footPrint.cate_name);
            } else if (footPrint.category == 2) {
                RelativeLayout rl_delete = (RelativeLayout) convertView.findViewById(R.id.rl_delete);
                RatioImageView iv_cover = (RatioImageView) convertView.findViewById(R.id.iv_cover);
                ImageView iv_tag = (ImageView) convertView.findViewById(R.id.iv_tag);
                RelativeLayout layout1 = (RelativeLayout) convertView.findViewById(R.id.rl_play);
                TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                TextView tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                TextView tv_hot_num = (TextView) convertView.findViewById(R.id.tv_hot_num);
                ImageView iv_show_icon = (ImageView) convertView.findViewById(R.id.iv_show_icon);
                TextView tv_show_num = (TextView) convertView.findViewById(R.id.tv_show_num);
                TextView tv_show_unit = (TextView) convertView.findViewById(R.id.tv_show_unit);

                // types 1, 3 and 5 show the live tag and viewers, types 2 and 4 the play count
                if (footPrint.type == 1 || footPrint.type == 3 || footPrint.type == 5) {
                    iv_tag.setImageResource(R.drawable.ic_foot_tag_live);
                    iv_show_icon.setImageResource(R.drawable.ic_num_views);
                    tv_show_unit.setText(RT.getString(R.string.recommend_live_views_unit_text));
                    tv_show_num.setText(footPrint.online_number);
                } else if (footPrint.type == 2 || footPrint.type == 4) {
                    iv_tag.setImageResource(R.drawable.ic_foot_tag_domand);
                    iv_show_icon.setImageResource(R.drawable.ic_num_video_play);
                    tv_show_unit.setText(RT.getString(R.string.recommend_video_play_unit_text));
                    tv_show_num.setText(footPrint.pv);
                }

                // Loads the cover through BitmapCache, showing the default rectangle image until
                // the photo arrives or if it fails.
                BitmapParam param = new BitmapParam(footPrint.photo);
                param.setDefaultImage(R.drawable.ic_def_img_rect);
                BitmapCache.ins().getBitmap(param, iv_cover);
                tv_hot_num.setText(footPrint.attention_rate);
                tv_title.setText(footPrint.title);
                tv_desc.setText(footPrint.sub_title);

                /** 设置tag **/
                rl_delete.setTag(Integer.valueOf(position));
                // Rebinding replaces the listener; the position comes from the tag at click time,
                // not from the captured position.
                rl_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemDeleteListener != null) {
                            itemDeleteListener.deleteItem(footPrint, ((Integer) v.getTag()).intValue());
                        }
                    }
                });

            }
        }

    }
    @Override
    public Object getItem(int position) {
        // Returns null only when no data is set; otherwise it reads the list at the given
        // position.
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, which change when rows are removed, hence hasStableIds returns false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener itemDeleteListener) {
        this.itemDeleteListener = itemDeleteListener;
    }

    /**
     * Lets the owner overwrite the recorded open row, e.g. with -1 when none should count as open.
     */
    public void setOpenPosition(int position) {
        this.openPosition = position;
    }

    @Override
    public int getOpenPosition() {
        return openPosition;
    }
}
