/*
 * Binds one Gift into a list row and keeps its free-gift counter current. onGetData picks a
 * background for the current orientation, then fills in the icon, name and price. When coin is
 * zero it also shows a count and a fill gauge. While the view is attached to a window, a single
 * listener receives events 4104 and 4105 from EventManager and rewrites that count in place. The
 * listener reads the gift field that onGetData sets, so events are ignored until a gift is bound
 * and while the bound gift has a non-zero coin.
 */
package com.lorraro.ui.view.cell;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.server.bean.Gift;
import com.lorraro.video.R;

import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.ui.ListCell;
import org.lorralix.ui.widget.filldrawable.FillImageView;

public class GiftCell extends RelativeLayout implements ListCell {

    /**
     * Stays null until the first onGetData, which is what keeps the event listener idle before
     * binding.
     */
    private Gift gift = null;

    private int selection = -1;

    private ImageView iv_gift;

    private TextView tv_gift_coin;

    private TextView tv_gift_desc;

    private RelativeLayout rl_gift;

    private RelativeLayout rl_num;

    private TextView tv_num;

    private FillImageView iv_tag;

    public GiftCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups must run before onGetData or the listener touch any child view.
        rl_gift = (RelativeLayout) this.findViewById(R.id.rl_gift);
        rl_num = (RelativeLayout) this.findViewById(R.id.rl_num);
        iv_gift = (ImageView) this.findViewById(R.id.iv_gift);
        iv_tag = (FillImageView) this.findViewById(R.id.iv_tag);
        tv_gift_desc = (TextView) this.findViewById(R.id.tv_gift_desc);
        tv_gift_coin = (TextView) this.findViewById(R.id.tv_gift_coin);
        tv_num = (TextView) this.findViewById(R.id.tv_num);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Paired with the removals in onDetachedFromWindow, so a recycled cell registers again
        // each time it is re-attached.
        EventManager.ins().registListener(4104, eventListener);
        EventManager.ins().registListener(4105, eventListener);
    }

    @Override
    public void onGetData(Object data, int position, BaseAdapter adapt) {
        if (data != null) {
            this.gift = (Gift) data;
            // The background is chosen on every bind, so a row bound after rotation gets the
            // variant for the new orientation.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rl_gift.setBackgroundResource(R.drawable.bg_gift_item_selector_h);
            } else {
                rl_gift.setBackgroundResource(R.drawable.bg_gift_item_selector_p);
            }

            iv_gift.setImageResource(gift.gift_icon);
            tv_gift_desc.setText(gift.name);
            // A zero coin takes the free path: the count row is shown and the price text becomes
            // the free label.
            if (gift.coin == 0) {
                rl_num.setVisibility(View.VISIBLE);
                if (gift.free_num != 0) {
                    tv_num.setTextColor(this.getResources().getColor(R.color.common_title_text_color));
                    tv_num.setText(gift.free_num + "");
                } else {
                    tv_num.setTextColor(this.getResources().getColor(R.color.common_red_color));
                    tv_num.setText("0");
                }
                // The size is reset to 14 on every bind because event 4105 shrinks it to 10, and a
                // recycled row would otherwise keep the small text.
                tv_num.setTextSize(14);
                // The gauge fills by tenths: free_num 4 gives 0.4 and free_num 10 gives 1.0.
                iv_tag.getFillDrawable().setFillPercent(gift.free_num / 10f);
                tv_gift_coin.setText(RT.getString(R.string.gift_coin_free));
            } else {
                rl_num.setVisibility(View.GONE);
                // Paid gifts hide the count row and format coin into the gift_coin string.
                tv_gift_coin.setText(this.getResources().getString(R.string.gift_coin, gift.coin));
            }
        }
            
            

    }
    
    

    /**
     * Handles both event IDs. Updates apply only while a gift is bound and its coin is zero, so
     * paid rows never change here.
     */
    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int eventId, int arg, int arg2, Object dataobj) {
            if(gift != null) {
                if(gift.coin == 0) {
                    switch (eventId) {
                        case 4104:
                            tv_num.setTextColor(GiftCell.this.getResources().getColor(R.color.common_title_text_color));
                            tv_num.setText(dataobj.toString());
                            // For 4104, dataobj must be an Integer. A value of 7 shows "7" and
                            // fills the gauge to 0.7.
                            iv_tag.getFillDrawable().setFillPercent(((Integer)dataobj) / 10f);
                            tv_num.setTextSize(14);
                            break;
                        case 4105:
                            tv_num.setTextColor(GiftCell.this.getResources().getColor(R.color.common_red_color));
                            // For 4105, the value is shown with an "s" suffix in red at size 10,
                            // and the gauge keeps its last fill.
                            tv_num.setText(dataobj.toString()+"s");
                            tv_num.setTextSize(10);
                            break;
                        default:break;
                    }
                }
            }
        };
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Removing the listener stops EventManager from calling into a view that is no longer
        // attached.
        EventManager.ins().removeListener(4104, eventListener);
        EventManager.ins().removeListener(4105, eventListener);
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }
}
