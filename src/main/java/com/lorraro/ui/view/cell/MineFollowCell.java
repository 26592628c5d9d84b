/*
 * Renders one followed user in a list row: avatar, fan count, shortened nickname and level tag.
 * The type field decides whether btn_live may appear, so setType has to come before onGetData to
 * take effect. onClick dispatches on the id of the clicked child. An avatar tap opens the user's
 * personal page. The live and cancel buttons are forwarded to the OnItemButtonClickListener given
 * by the caller, with the last bound user.
 */
package com.lorraro.ui.view.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.server.bean.FollowUser;
import com.lorraro.server.bean.User;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.video.R;

import org.lorralix.ui.ListCell;
import org.lorralix.ui.widget.roundimg.RoundedImageView;
import org.lorralix.util.DMUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.bitmap.BitmapCache;
import org.lorralix.util.bitmap.BitmapParam;
import org.lorralix.view.manager.ViewController;

/**
 * 关注用户列表item
 */
public class MineFollowCell extends RelativeLayout implements ListCell, View.OnClickListener {
    private RoundedImageView iv_avatar;

    private TextView tv_username;

    private TextView tv_follow_num;

    private Button btn_live;

    private Button btn_follow_cancel;

    /**
     * Holds the last bound item, which onClick reads. Button clicks are ignored while it is null.
     */
    private FollowUser user;

    // 1: 用户直播中时显示直播按钮; 0: 隐藏直播按钮
    private int type = 0;

    public MineFollowCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A LevelTagCell nested in this row and driven from onGetData.
     */
    private LevelTagCell level_tag;
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iv_avatar = (RoundedImageView) this.findViewById(R.id.iv_avatar);
        tv_username = (TextView) this.findViewById(R.id.tv_username);
        tv_follow_num = (TextView) this.findViewById(R.id.tv_follow_num);
        level_tag = (LevelTagCell)this.findViewById(R.id.level_tag);
        
        btn_live = (Button) this.findViewById(R.id.btn_live);
        btn_follow_cancel = (Button) this.findViewById(R.id.btn_follow_cancel);

        // The cell is the click listener for all three children, and onClick tells them apart by
        // view id.
        iv_avatar.setOnClickListener(this);
        btn_live.setOnClickListener(this);
        btn_follow_cancel.setOnClickListener(this);
    }

    @Override
    public void onGetData(Object data, int position, BaseAdapter apdter) {
        if (data != null) {
            this.user = (FollowUser) data;
            // A type other than 0 or 1 leaves btn_live as it was from the previous bind.
            if (type == 1) {

                if (user.live_state) {
                    btn_live.setVisibility(View.VISIBLE);
                } else {
                    btn_live.setVisibility(View.GONE);
                }

            } else if (type == 0) {
                btn_live.setVisibility(View.GONE);
            }
            tv_follow_num.setText(StringUtil.formatNumber(user.fan_nums));
            // The avatar is loaded through BitmapCache, with ic_def_avatar as the default image.
            BitmapParam param = new BitmapParam(user.header_photo);
            param.setDefaultImage(R.drawable.ic_def_avatar);
            BitmapCache.ins().getBitmap(param, iv_avatar);
            String nickName = user.u_name;
            // An empty name clears tv_username, so nothing bound before is left.
            if (!TextUtils.isEmpty(nickName)) {
                // When DMUtil.calculateWordNumber reports more than 7, the name is cut to its
                // first six characters plus "...". For example, "abcdefghij" becomes "abcdef...".
                if (DMUtil.calculateWordNumber(nickName) > 7) {
                    nickName = nickName.substring(0, 6) + "...";
                } 
                tv_username.setText(nickName);
            } else {
                tv_username.setText("");
            }
            // is_star selects the star or user badge. Either setter also switches which layout
            // inside the tag is visible.
            if(user.levelObj!=null){
                level_tag.setVisibility(View.VISIBLE);
                if(user.levelObj.is_star){
                    level_tag.setStarLevel(user.levelObj.big_grade, user.levelObj.small_scale);
                }else{
                    level_tag.setUserLevel(user.levelObj.big_grade, user.levelObj.small_scale);
                }
            }else{
                level_tag.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                // Builds a minimal User from the follow item. isFollow is true because every row
                // here is a followed user.
                User to_user = new User();
                to_user.Uid = user.uid;
                to_user.NickName = user.u_name;
                to_user.isFollow = true;
                // The context must be a ViewController, or this cast throws.
                ViewGT.gotoPersonalDynamicView((ViewController) getContext(), to_user);
                break;
            case R.id.btn_live:
                // The click does nothing unless a listener is set and a user has been bound.
                if (buttonClickListener != null && user != null) {
                    buttonClickListener.liveVideo(user);
                }
                break;
            case R.id.btn_follow_cancel:
                if (buttonClickListener != null && user != null) {
                    buttonClickListener.cancelFollow(user);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Without this listener, the live and cancel buttons have no effect.
     */
    public void setOnItemButtonClickListener(OnItemButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    public interface OnItemButtonClickListener {
        public void cancelFollow(FollowUser user);

        public void liveVideo(FollowUser user);
    }

    private OnItemButtonClickListener buttonClickListener;

    /**
     * Takes effect only at the next onGetData. Rows that are already bound keep their button
     * state.
     */
    public void setType(int type) {
        this.type = type;
    }
}
