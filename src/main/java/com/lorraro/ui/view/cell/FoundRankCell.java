/*
 * Shows one user in the discovery ranking list and handles its follow and live buttons. onGetData
 * takes a Rank and its zero-based position. The first three rows get medal images and white rank
 * text, and later rows get a spacer view and dark text. It then fills in the avatar, nickname,
 * contribution, level tag and button states. onClick either sends a follow request for the bound
 * user or opens that user's live room. The follow callback updates the Rank it was sent for and
 * redraws the button only while the cell still shows that Rank.
 */
package com.lorraro.ui.view.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.server.api.API_2;
import com.lorraro.server.bean.Rank;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.video.R;

import java.text.DecimalFormat;

import org.json.JSONObject;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.ui.ListCell;
import org.lorralix.ui.widget.roundimg.RoundedImageView;
import org.lorralix.util.DMG;
import org.lorralix.util.DMUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.bitmap.BitmapCache;
import org.lorralix.util.bitmap.BitmapParam;
import org.lorralix.view.manager.ViewController;

/**
 * 发现页-排行榜
 */
public class FoundRankCell extends RelativeLayout implements ListCell, View.OnClickListener {

    /**
     * Null until the first onGetData with non-null data; both click cases return early while it is
     * null.
     */
    private Rank rank;// 用户数据

    private ImageView iv_rank;
    private RoundedImageView iv_avatar;
    private TextView tv_rank_num;
    private TextView tv_nick;
    private TextView tv_contribution;
    private LevelTagCell level_tag;
    private View temp_view;
    private Button btn_follow;
    private Button btn_live;

    // 是否来自直播间
    private boolean isFromLiveView = false;

    public FoundRankCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iv_rank = (ImageView) findViewById(R.id.iv_rank);
        iv_avatar = (RoundedImageView) findViewById(R.id.iv_avatar);
        tv_rank_num = (TextView) findViewById(R.id.tv_rank_num);
        tv_nick = (TextView) findViewById(R.id.tv_nick);
        tv_contribution = (TextView) findViewById(R.id.tv_contribution);
        level_tag = (LevelTagCell) findViewById(R.id.level_tag);
        btn_follow = (Button) findViewById(R.id.btn_follow);
        btn_live = (Button) findViewById(R.id.btn_live);
        temp_view = findViewById(R.id.temp_view);

        btn_follow.setOnClickListener(this);
        btn_live.setOnClickListener(this);
    }

    @Override
    public void onGetData(Object data, int position,
                          BaseAdapter adapter) {
        // Null data returns before anything is set, so the row keeps the content of whatever it
        // showed before.
        if (data == null) {
            return;
        }
        rank = (Rank) data;

        // Position is the zero-based row index. Rows 0, 1 and 2 hide temp_view and show medal
        // images 01, 02 and 03, while every later row hides iv_rank and shows temp_view instead.
        if (position == 0) { // 第一名
            temp_view.setVisibility(View.GONE);
            iv_rank.setVisibility(View.VISIBLE);
            iv_rank.setImageResource(R.drawable.ic_rank_01);
            tv_rank_num.setTextColor(getResources().getColor(R.color.white));
        } else if (position == 1) { // 第二名
            temp_view.setVisibility(View.GONE);
            iv_rank.setVisibility(View.VISIBLE);
            iv_rank.setImageResource(R.drawable.ic_rank_02);
            tv_rank_num.setTextColor(getResources().getColor(R.color.white));
        } else if (position == 2) { // 第三名
            temp_view.setVisibility(View.GONE);
            iv_rank.setVisibility(View.VISIBLE);
            iv_rank.setImageResource(R.drawable.ic_rank_03);
            tv_rank_num.setTextColor(getResources().getColor(R.color.white));
        } else { // 其他
            temp_view.setVisibility(View.VISIBLE);
            iv_rank.setVisibility(View.GONE);
            tv_rank_num.setTextColor(getResources().getColor(R.color.rank_num_text_dark));
        }

        // btn_live shows only when the cell is not inside a live room, the user's level object
        // marks a star, and live_state is true. Any missing or false piece hides it.
        if (isFromLiveView) {
            btn_live.setVisibility(View.GONE);
        } else {
            if (rank.levelObj == null || !rank.levelObj.is_star) { // 非艺人
                btn_live.setVisibility(View.GONE);
            } else if (rank.levelObj.is_star) { // 艺人
                if (rank.live_state) { // 直播
                    btn_live.setVisibility(View.VISIBLE);
                } else { // 不直播
                    btn_live.setVisibility(View.GONE);
                }
            }
        }

        // The two-digit pattern pads the one-based rank, so position 0 gives "01" and position 11
        // gives "12". Position 99 gives "100", because the pattern sets a minimum and not a
        // maximum.
        DecimalFormat df = new DecimalFormat("00");
        tv_rank_num.setText(getResources().getString(R.string.rank_num_text, df.format(position + 1)));

        BitmapParam bp = new BitmapParam(rank.avatar);
        bp.setDefaultImage(R.drawable.ic_def_avatar);
        BitmapCache.ins().getBitmap(bp, iv_avatar);

        // 昵称
        String nick_name = rank.nickname;
        // Same cut as elsewhere: more than 7 by DMUtil.calculateWordNumber keeps six chars and
        // adds "...".
        if (!TextUtils.isEmpty(nick_name)) {
            if (DMUtil.calculateWordNumber(nick_name) > 7) {
                nick_name = nick_name.substring(0, 6) + "...";
            }
            tv_nick.setText(nick_name);
        } else {
            tv_nick.setText("");
        }

        tv_contribution.setText(StringUtil.formatNumber(rank.contribution));

        if (rank.levelObj != null) {
            level_tag.setVisibility(View.VISIBLE);
            if (rank.levelObj.is_star) {
                level_tag.setStarLevel(rank.levelObj.big_grade, rank.levelObj.small_scale);
            } else {
                level_tag.setUserLevel(rank.levelObj.big_grade, rank.levelObj.small_scale);
            }
        } else {
            level_tag.setVisibility(View.GONE);
        }

        // Only is_fans equal to 0 counts as not followed. Any other value disables the button and
        // shows hasAttention.
        if (rank.is_fans == 0) { // 未关注
            btn_follow.setEnabled(true);
            btn_follow.setText(RT.getString(R.string.attention));
        } else { // 已关注
            btn_follow.setEnabled(false);
            btn_follow.setText(RT.getString(R.string.hasAttention));
        }
        // The current user's own row hides the follow button whatever is_fans says.
        if (rank.uid.equals(UserManager.ins().getUid())) { // 自己
            btn_follow.setVisibility(View.GONE);
        } else {
            btn_follow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_follow: // 关注操作
                if (!UserManager.ins().isLogin()) {// 未登陆跳到登录页
                    ViewGT.gotoLogin((ViewController) getContext());
                } else {
                    // An already followed user (is_fans 1) sends no request, which backs up the
                    // disabled button.
                    if (rank == null || rank.is_fans == 1) {
                        return;
                    }
                    // Captures the Rank so the response updates the user it was sent for, even if
                    // the cell has been rebound.
                    final Rank target = rank;
                    API_2.ins().attention(
                            "FoundRankView",
                            UserManager.ins().getUid(),
                            rank.uid, 0,
                            new JsonResponseCallback() {
                                @Override
                                public boolean onJsonResponse(JSONObject json, int errcode,
                                                              String errmsg, int id, boolean fromcache) {
                                    // On 200 the captured Rank gets is_fans 1 and event 4100 is
                                    // sent. Any other code only toasts errmsg.
                                    if (errcode == 200) {
                                        DMG.showToast("关注成功");
                                        target.is_fans = 1;
                                        // The button is redrawn only if this cell still shows the
                                        // same Rank, so a recycled row keeps its own state.
                                        if (rank == target) {
                                            btn_follow.setEnabled(false);
                                            btn_follow.setText(RT
                                                    .getString(R.string.hasAttention));
                                        }
                                        EventManager.ins().sendEvent(
                                                4100,
                                                0, 0, null);
                                    } else {
                                        DMG.showToast(errmsg);
                                    }
                                    return false;
                                }
                            });
                }
                break;
            case R.id.btn_live: // 直播间
                if (rank == null) {
                    return;
                }
                // Opens the video view with the constant 3 and the user's parameter. The cast
                // requires the context to be a ViewController.
                ViewGT.gotoVideoView((ViewController) getContext(),
                        3, rank.parameter);
                break;
            default:
                break;
        }
    }

    /**
     * Takes effect on the next onGetData, where true hides btn_live for every row.
     */
    public void setFromLiveView(boolean isFromLiveView) {
        this.isFromLiveView = isFromLiveView;
    }
}
