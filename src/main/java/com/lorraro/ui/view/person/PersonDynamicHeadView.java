/*
 * Fills a user profile header with an avatar, nickname, follow and fan counts, a follow button, a
 * level tag and a collapsible block of personal details. onFinishInflate binds the child views,
 * shows a loading dialog and draws an empty placeholder User. refreshUserInfo then requests the
 * real profile, and userInfoCallback dismisses the dialog, redraws through setUserData, animates
 * the level progress and broadcasts the parsed user as event 20482. The current user lives in the
 * user field, which followClick reads and updates after a successful follow request. The profile
 * and follow requests share the loading dialog ld, and whichever needs it first creates it.
 */
package com.lorraro.ui.view.person;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.server.api.API_2;
import com.lorraro.server.bean.User;
import com.lorraro.server.bean.UserLevelObj;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.ui.view.cell.LevelTagCell;
import com.lorraro.ui.view.dialog.LoadingDialog;
import com.lorraro.video.R;

import org.json.JSONObject;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.ui.widget.CustomLevelProgress;
import org.lorralix.ui.widget.roundimg.RoundedImageView;
import org.lorralix.util.DMG;
import org.lorralix.util.DMUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.bitmap.BitmapCache;
import org.lorralix.util.bitmap.BitmapParam;
import org.lorralix.view.manager.ViewController;

public class PersonDynamicHeadView extends RelativeLayout implements View.OnClickListener {

    private RoundedImageView iv_avatar;
    private TextView tv_name;
    private TextView tv_follow_num;
    private TextView tv_fans_num;
    private TextView tv_nick;
    private TextView tv_gender;
    private TextView tv_xingzuo;
    private TextView tv_job;
    private TextView tv_hobby;
    private TextView tv_height;
    private TextView tv_weight;
    private TextView tv_birthday;
    private TextView tv_location;
    private TextView tv_intro;
    private Button btn_follow;
    private LinearLayout ll_info;
    private ImageView iv_toggle;
    private LevelTagCell level_tag;
    private CustomLevelProgress custom_progress;

    /**
     * Profile shown now; starts as an empty placeholder and is replaced on every non-null
     * setUserData call, so followClick always acts on the last user drawn.
     */
    private User user;
    /**
     * Loading dialog shared by the profile request and the follow request; created on demand and
     * dismissed by their response callbacks.
     */
    LoadingDialog ld = null;

    public PersonDynamicHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#onFinishInflate()
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iv_avatar = (RoundedImageView) findViewById(R.id.iv_avatar);
        custom_progress = (CustomLevelProgress) findViewById(R.id.custom_progress);
        tv_follow_num = (TextView) findViewById(R.id.tv_follow_num);
        tv_nick = (TextView) findViewById(R.id.tv_nick);
        tv_fans_num = (TextView) findViewById(R.id.tv_fans_num);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_gender = (TextView) findViewById(R.id.tv_gender);
        tv_xingzuo = (TextView) findViewById(R.id.tv_xingzuo);
        tv_job = (TextView) findViewById(R.id.tv_job);
        tv_hobby = (TextView) findViewById(R.id.tv_hobby);
        tv_height = (TextView) findViewById(R.id.tv_height);
        tv_weight = (TextView) findViewById(R.id.tv_weight);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_intro = (TextView) findViewById(R.id.tv_intro);
        level_tag = (LevelTagCell) findViewById(R.id.level_tag);
        btn_follow = (Button) findViewById(R.id.btn_follow);
        ll_info = (LinearLayout) findViewById(R.id.ll_info);
        iv_toggle = (ImageView) findViewById(R.id.iv_toggle);

        // Both listeners route to onClick, which dispatches on the view id.
        btn_follow.setOnClickListener(this);
        iv_toggle.setOnClickListener(this);
        // The placeholder carries a level object built from empty JSON, so setUserData takes its
        // level-tag branch before any real data arrives.
        user = new User();
        user.levelObj = new UserLevelObj(new JSONObject());
        if (ld == null) {
            ld = new LoadingDialog(getContext());
        }
        // Only userInfoCallback dismisses this dialog here, so it stays on screen until a
        // refreshUserInfo response comes back.
        ld.show();
        setUserData(user);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View$OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_follow:
                followClick();
                break;
            case R.id.iv_toggle:
                toggle();
                break;

            default:
                break;
        }

    }

    public void refreshUserInfo(String uid) {
        // The request carries the same TAG that PersonDynamicView uses for its own requests; the
        // answer is handled by userInfoCallback.
        API_2.ins().userinfo(PersonDynamicView.TAG, uid, userInfoCallback);
    }

    JsonResponseCallback userInfoCallback = new JsonResponseCallback() {

        @Override
        public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id,
                boolean fromcache) {
            // Dismissed before checking the result so the dialog closes on failure as well as
            // success.
            if (ld != null) {
                ld.dismiss();
            }
            // Only a 200 code with a "data" object changes the header; any other response leaves
            // the previous content in place.
            if (errcode == 200 && json != null) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    User user = new User();
                    user = User.parseUserInfo(data);
                    setUserData(user);
                    // The progress animation needs a level object, but event 20482 is still sent
                    // with the parsed user; PersonDynamicView listens for it to update its live
                    // button.
                    if (user != null && user.levelObj != null) {
                        custom_progress.startAnimation(user.levelObj.progress_num);
                    }
                    EventManager.ins().sendEvent(20482, 0, 0, user);
                }
            }
            return false;
        }
    };

    /**
     * Redraws every header field from user and stores it as the current user; a null user leaves
     * both the views and the field unchanged.
     */
    @SuppressWarnings("deprecation")
    public void setUserData(User user) {
        if (user != null) {
            this.user = user;
            BitmapParam bp = new BitmapParam(user.Large_Avatar);
            bp.setDefaultImage(R.drawable.ic_def_avatar);
            BitmapCache.ins().getBitmap(bp, iv_avatar);
            String nickName = user.NickName;
            // Names that DMUtil.calculateWordNumber counts as longer than 7 are cut to their first
            // 6 chars plus "...", e.g. a 10-char name becomes 6 chars and an ellipsis; tv_name
            // reuses this shortened form.
            if (!TextUtils.isEmpty(nickName)
                    && DMUtil.calculateWordNumber(nickName) > 7) {
                nickName = nickName.substring(0, 6) + "...";
            }
            tv_nick.setText(nickName);
            tv_follow_num.setText(StringUtil.formatNumber(user.at_nums));
            tv_fans_num.setText(StringUtil.formatNumber(user.fan_nums));
            // Enabled only while not yet following, so a followed user cannot be followed again
            // from this button.
            if (!user.isFollow) {
                btn_follow.setEnabled(true);
                btn_follow.setText(RT.getString(R.string.attention));
            } else {
                btn_follow.setEnabled(false);
                btn_follow.setText(RT.getString(R.string.hasAttention));
            }
            // Hidden on the logged-in user's own profile; INVISIBLE keeps the button's space in
            // the layout so the header does not shift.
            if (user.Uid.equals(UserManager.ins().getUid())) {
                btn_follow.setVisibility(View.INVISIBLE);
            } else {
                btn_follow.setVisibility(View.VISIBLE);
            }
            tv_name.setText(getResources().getString(R.string.personal_info_xm, nickName));

            // Gender codes "0", "1" and "2" map to female, male and undisclosed labels; any other
            // value, null included, leaves the label blank.
            String tempGender = "";
            if ("0".equals(user.Gender))
                tempGender = "女";
            else if ("1".equals(user.Gender))
                tempGender = "男";
            else if ("2".equals(user.Gender))
                tempGender = "保密";
            tv_gender.setText(getResources().getString(R.string.personal_info_xb, tempGender));
            tv_xingzuo.setText(getResources().getString(R.string.personal_info_xz, user.Zodiac_Aign));
            tv_height.setText(getResources().getString(R.string.personal_info_sg, user.Height));
            tv_weight.setText(getResources().getString(R.string.personal_info_tz, user.Weight));
            tv_birthday.setText(getResources().getString(R.string.personal_info_sr, user.Birthday));
            tv_job.setText(getResources().getString(R.string.personal_info_zy, user.Job));
            tv_hobby.setText(getResources().getString(R.string.personal_info_ah, user.Love_Stars));
            tv_location.setText(getResources().getString(R.string.personal_info_szd, user.Province));
            tv_intro.setText(user.introduce);
            
            // Stars and regular users get different tag styles from the same grade and scale;
            // without a level object the tag is removed from the layout.
            if (user.levelObj != null) {
                level_tag.setVisibility(View.VISIBLE);
                if (user.levelObj.is_star) {
                    level_tag.setStarLevel(user.levelObj.big_grade, user.levelObj.small_scale);
                } else {
                    level_tag.setUserLevel(user.levelObj.big_grade, user.levelObj.small_scale);
                }
            } else {
                level_tag.setVisibility(View.GONE);
            }
        }
    }

    private void toggle() {
        // Collapsing rotates the arrow from 135 back to 0 degrees and expanding rotates it from 0
        // to 135, each over 200 ms; an INVISIBLE block matches neither branch and is left as is.
        if (ll_info.getVisibility() == View.VISIBLE) {
            ObjectAnimator remote = ObjectAnimator.ofFloat(iv_toggle, "rotation", 135, 0);
            remote.setDuration(200);
            remote.start();
            ll_info.setVisibility(View.GONE);
        } else if (ll_info.getVisibility() == View.GONE) {
            ObjectAnimator remote = ObjectAnimator.ofFloat(iv_toggle, "rotation", 0, 135);
            remote.setDuration(200);
            remote.start();
            ll_info.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 关注
     */
    private void followClick() {
        // Guests are sent to login instead; this cast requires the view's context to be a
        // ViewController.
        if (!UserManager.ins().isLogin()) {
            ViewGT.gotoLogin(((ViewController) getContext()));
        } else {
            // Needs a loaded user with a non-empty Uid; the request makes the logged-in uid follow
            // user.Uid.
            if (user != null && !TextUtils.isEmpty(user.Uid)) {
                API_2.ins().attention(PersonDynamicView.TAG, UserManager.ins().getUid(), user.Uid,
                        0, new JsonResponseCallback() {

                            @Override
                            public boolean onPreRequest() {
                                // Reuses the shared dialog, creating it only if it does not exist
                                // yet.
                                if (ld == null) {
                                    ld = new LoadingDialog(getContext());
                                }
                                ld.show();
                                return false;
                            }

                            @Override
                            public boolean onJsonResponse(JSONObject json, int errcode,
                                    String errmsg, int id, boolean fromcache) {
                                ld.dismiss();
                                // On success the header updates locally without refetching: the
                                // fan count rises by one, e.g. 99 becomes 100, and events 4100 and
                                // 20481 notify other listeners.
                                if (errcode == 200) {
                                    user.isFollow = true;
                                    btn_follow.setEnabled(false);
                                    btn_follow.setText(RT.getString(R.string.hasAttention));
                                    // 添加粉丝
                                    user.fan_nums = user.fan_nums + 1;
                                    tv_fans_num.setText(StringUtil.formatNumber(user.fan_nums));
                                    EventManager.ins().sendEvent(4100,
                                            0, 0, null);
                                    EventManager.ins().sendEvent(20481,
                                            0, 0, null);
                                } else {
                                    // Falls back to the generic connection-error string when the
                                    // server sends no message.
                                    DMG.showToast(StringUtil.isEmpty(errmsg) ? RT.getString(R.string.httpconnection_error)
                                            : errmsg);
                                }
                                return false;
                            }
                        });
            }
        }
    }
}
