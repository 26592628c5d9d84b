/*
 * Binds one post in the discovery list to a row view built on DynamicBaseCell. After the base
 * class binds the shared parts, onGetData fills in the author's nickname, avatar, level tag and
 * follow state. It then uses the mode from setType to decide which of the follow and delete
 * buttons show. Every click on the row's controls goes through one onClick switch: the avatar
 * opens the author's page and btn_follow runs followClick. followClick sends a follow request and,
 * on success, marks the captured post's author as followed, redrawing the button only if this
 * recycled cell still shows that same post.
 */
package com.lorraro.ui.view.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lorraro.server.api.API_2;
import com.lorraro.server.bean.YlqDynamic;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.video.R;

import org.json.JSONObject;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.ui.ListCell;
import org.lorralix.ui.widget.roundimg.RoundedImageView;
import org.lorralix.util.DMG;
import org.lorralix.util.DMUtil;
import org.lorralix.util.bitmap.BitmapCache;
import org.lorralix.util.bitmap.BitmapParam;
import org.lorralix.view.manager.BaseActivity;
import org.lorralix.view.manager.ViewController;

// 发现模块
public class DynamicFoundCell extends DynamicBaseCell implements ListCell {

    private RoundedImageView iv_avatar;
    private TextView tv_nick;
    private LevelTagCell level_tag;
    private Button btn_follow;

    /**
     * Display mode set by setType. 0 shows btn_follow on other users' posts, while 1 and 2 always
     * hide it. In each of these three modes ib_delete shows only on the current user's own posts,
     * and any other value leaves ib_delete untouched.
     */
    private int type = 0;

    public DynamicFoundCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iv_avatar = (RoundedImageView) findViewById(R.id.iv_avatar);
        tv_nick = (TextView) findViewById(R.id.tv_nick);
        level_tag = (LevelTagCell) findViewById(R.id.level_tag);
        btn_follow = (Button) findViewById(R.id.btn_follow);

        // Only these two views get this cell as their listener here, so the other ids in onClick
        // reach it only if something else registers it for them.
        iv_avatar.setOnClickListener(this);
        btn_follow.setOnClickListener(this);
    }

    @Override
    public void onGetData(Object data, int position, BaseAdapter adapter) {
        // Must run before anything below reads dynamic or ib_delete.
        super.onGetData(data, position, adapter);
        if (null != dynamic.author) {
            String nick_name = dynamic.author.NickName;
            // A null or empty nickname clears tv_nick, so no text from the row this cell showed
            // before is left.
            if (!TextUtils.isEmpty(nick_name)) {
                // A nickname that DMUtil.calculateWordNumber counts above 7 is cut to its first
                // six chars plus "...". A nick counted at 9 shows six characters and an ellipsis,
                // while one counted at exactly 7 shows whole.
                if (DMUtil.calculateWordNumber(nick_name) > 7) {
                    nick_name = nick_name.substring(0, 6) + "...";
                }
                tv_nick.setText(nick_name);
            } else {
                tv_nick.setText("");
            }

            // The avatar loads through BitmapCache with the small default image. When author is
            // null, neither nick nor avatar is set, so the row keeps what it showed for its
            // previous item.
            BitmapParam bp = new BitmapParam(dynamic.author.Small_Avatar);
            bp.setDefaultImage(R.drawable.ic_def_avatar_small);
            BitmapCache.ins().getBitmap(bp, iv_avatar);
        }

        // The level tag is hidden when there is no level object; otherwise is_star picks the star
        // scale or the user scale for the same big_grade and small_scale values.
        if (null != dynamic.levelObj) {
            level_tag.setVisibility(View.VISIBLE);
            if (dynamic.levelObj.is_star) {
                level_tag.setStarLevel(dynamic.levelObj.big_grade, dynamic.levelObj.small_scale);
            } else {
                level_tag.setUserLevel(dynamic.levelObj.big_grade, dynamic.levelObj.small_scale);
            }
        } else {
            level_tag.setVisibility(View.GONE);
        }

        // 添加关注
        if (dynamic.author != null && dynamic.author.isFollow) {// 是否已关注
            // A disabled button reading hasAttention keeps a second follow request from being sent
            // for an author already followed.
            btn_follow.setEnabled(false);
            btn_follow.setText(RT.getString(R.string.hasAttention));
        } else {
            btn_follow.setEnabled(true);
            btn_follow.setText(RT.getString(R.string.attention));
        }

        // This own-post check only decides btn_follow for type values other than 0, 1 and 2,
        // because the type blocks below set its visibility again.
        if (dynamic.author != null && dynamic.author.Uid.equals(UserManager.ins().getUid())) { // 自己
            btn_follow.setVisibility(View.GONE);
        } else {
            btn_follow.setVisibility(View.VISIBLE);
        }

        // In mode 0 the current user's own post swaps the follow button for the delete button; any
        // other author's post shows follow and hides delete.
        if (type == 0) {
            btn_follow.setVisibility(View.VISIBLE);
            if (dynamic.author != null && dynamic.author.Uid.equals(UserManager.ins().getUid())) {// 当前用户的发布
                btn_follow.setVisibility(View.GONE);
                ib_delete.setVisibility(View.VISIBLE);
            } else {
                btn_follow.setVisibility(View.VISIBLE);
                ib_delete.setVisibility(View.GONE);
            }

        } else if (type == 1 || type == 2) {
            // In modes 1 and 2 follow never shows, and delete still depends on whether the post is
            // the current user's.
            btn_follow.setVisibility(View.GONE);
            if (dynamic.author != null && dynamic.author.Uid.equals(UserManager.ins().getUid())) {
                ib_delete.setVisibility(View.VISIBLE);
            } else {
                ib_delete.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar: // 点击头像
                if (dynamic != null && dynamic.author != null) {
                    // The cast requires the hosting context to be a BaseActivity.
                    ViewGT.gotoPersonalDynamicView((BaseActivity) getContext(), dynamic.author);
                }
                break;
            case R.id.btn_follow:
                followClick();
                break;
            case R.id.ib_delete: // 删除
                deleteDynamic();
                break;
            case R.id.iv_big_photo: // 大图
                bigPictureClick();
                break;
            case R.id.iv_praise: // 点赞
            case R.id.tv_praise_count:
                praiseClick();
                break;
            case R.id.iv_share: // 分享
            case R.id.tv_share_count:
                shareClick();
                break;
            default:
                break;
        }
    }

    /**
     * 设置类型
     *
     * @param type 0、1、2
     */
    public void setType(int type) {
        this.type = type;
    }

    // 关注操作
    private void followClick() {
        // The follow request needs a logged-in uid, so a guest is sent to login and nothing is
        // requested.
        if (!UserManager.ins().isLogin()) {// 未登陆跳到登录页
            ViewGT.gotoLogin((ViewController) getContext());
        } else {
            if (dynamic == null || dynamic.author == null) {
                return;
            }
            // The post is captured because the cell may be rebound to another post before the
            // response arrives.
            final YlqDynamic target = dynamic;
            API_2.ins().attention(
                    TAG,
                    UserManager.ins().getUid(),
                    dynamic.author.Uid, 0, new JsonResponseCallback() {

                        @Override
                        public boolean onJsonResponse(JSONObject json, int errcode,
                                                      String errmsg, int id, boolean fromcache) {
                            // Only errcode 200 counts as success. Any other code toasts the
                            // server's errmsg and leaves isFollow unchanged.
                            if (errcode == 200) {
                                DMG.showToast("关注成功");
                                target.author.isFollow = true;
                                // The captured author is always marked followed, but the button is
                                // redrawn only while this cell still shows that post, so a
                                // recycled row for another post keeps its own state.
                                if (dynamic == target) {
                                    btn_follow.setEnabled(false);
                                    btn_follow.setText(RT
                                            .getString(R.string.hasAttention));
                                }
                                // Two events, 4100 then 16385, go out with zero arguments and a
                                // null payload so their listeners can react to the new follow.
                                EventManager.ins().sendEvent(
                                        4100, 0, 0, null);
                                EventManager
                                        .ins()
                                        .sendEvent(
                                                16385,
                                                0, 0, null);
                            } else {
                                DMG.showToast(errmsg);
                            }
                            return false;
                        }
                    });
        }
    }
}
