/*
 * Renders the personal page for the current user and routes its taps to other views. init binds
 * the widgets, makes this class the click handler and subscribes one EventListener to five event
 * codes; onDetachedFromWindow unsubscribes the same five. refresh branches on UserManager's login
 * state. When logged in, it fills the header at once from the cached loginUser and requests fresh
 * user info, whose callback saves the data, repaints the header and animates the level progress.
 * When logged out, it shows the login entry and the default avatar. Hiding the view cancels
 * requests tagged with TAG.
 */
package com.lorraro.ui.view.person;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.server.api.API_2;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.ui.view.cell.LevelTagCell;
import com.lorraro.ui.view.me.MeDescView;
import com.lorraro.ui.view.me.MeFollowView;
import com.lorraro.ui.view.me.MeFootprintView;
import com.lorraro.ui.view.me.MeMessageView;
import com.lorraro.ui.view.me.MeSubscribeView;
import com.lorraro.video.R;

import org.json.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.net.okhttp.OkHttpProxy;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.ui.widget.CustomLevelProgress;
import org.lorralix.ui.widget.roundimg.RoundedImageView;
import org.lorralix.util.DMUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;

public class PersonView extends BaseView implements View.OnClickListener{

    /**
     * Returned by getTag and also passed as the request tag of the userinfo call, so
     * OkHttpProxy.cancel(TAG) in onHide can abort that request.
     */
    public static final String TAG = "PersonView";
    private RelativeLayout rlUserinfo;
    private TextView tvLogin, tvAttention, tvNickname, tvFans, tvRechargeCenter, tvMyDynamic, tvMySubscribe, tv_my_follow, tvMyFootPrint, tvMyMessage, tvSystemConfig, tvEx;
    private RoundedImageView rivAvatar;
    private LevelTagCell icUserLevel;
    /**
     * Shown only while logged in, and animated to levelObj.progress_num once a fresh userinfo
     * reply has been applied.
     */
    private CustomLevelProgress custom_progress;

    @Override
    public String getTag() {
        return TAG;
    }

    public PersonView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        // The layout is set first so the id lookups below can resolve against it.
        setContentView(R.layout.person_view);
        tvEx = (TextView) findViewById(R.id.tvEx);
        rivAvatar = (RoundedImageView) findViewById(R.id.rivAvatar);
        custom_progress = (CustomLevelProgress) findViewById(R.id.custom_progress);
        rlUserinfo = (RelativeLayout) findViewById(R.id.rlUserinfo);
        tvLogin = (TextView) findViewById(R.id.tvLogin);
        tvAttention = (TextView) findViewById(R.id.tvAttention);
        tvNickname = (TextView) findViewById(R.id.tvNickname);
        tvFans = (TextView) findViewById(R.id.tvFans);
        tvMyDynamic = (TextView) findViewById(R.id.tvMyDynamic);
        tvMySubscribe = (TextView) findViewById(R.id.tvMySubscribe);
        tv_my_follow = (TextView) findViewById(R.id.tv_my_follow);
        tvMyFootPrint = (TextView) findViewById(R.id.tvMyFootPrint);
        tvMyMessage = (TextView) findViewById(R.id.tvMyMessage);
        tvRechargeCenter = (TextView) findViewById(R.id.tvRechargeCenter);
        tvSystemConfig = (TextView) findViewById(R.id.tvSystemConfig);
        icUserLevel = (LevelTagCell) findViewById(R.id.icUserLevel);
        rivAvatar.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvFans.setOnClickListener(this);
        tvNickname.setOnClickListener(this);
        tvFans.setOnClickListener(this);
        tvMyDynamic.setOnClickListener(this);
        tvMySubscribe.setOnClickListener(this);
        tv_my_follow.setOnClickListener(this);
        tvMyFootPrint.setOnClickListener(this);
        tvMyMessage.setOnClickListener(this);
        tvRechargeCenter.setOnClickListener(this);
        tvSystemConfig.setOnClickListener(this);
        custom_progress.setOnClickListener(this);
        // user state events
        EventManager.ins().registListener(4097, el);
        EventManager.ins().registListener(4098, el);
        EventManager.ins().registListener(4100, el);
        EventManager.ins().registListener(4099, el);
        EventManager.ins().registListener(4101, el);
    }

    @Override
    public void refresh() {
        super.refresh();
        // The header is painted right away from cached loginUser data by updateUserInfo, and the
        // userinfo request tagged TAG repaints it again when its reply arrives.
        if (UserManager.ins().isLogin()) {
            custom_progress.setVisibility(View.VISIBLE);
            // 触发获取信息的api，显示隐藏 进度条
            API_2.ins().userinfo(TAG, UserManager.ins().getUid(), callback);
            updateUserInfo();
        } else {
            // The avatar is reset to the default drawable because an earlier logged-in refresh may
            // have left a loaded bitmap in rivAvatar.
            custom_progress.setVisibility(View.GONE);
            rlUserinfo.setVisibility(View.GONE);
            tvLogin.setVisibility(View.VISIBLE);
            tvLogin.setOnClickListener(this);
            rivAvatar.setImageResource(R.drawable.ic_def_avatar);
        }
    }


    /**
     * Code 4099 only repaints the header from cached user data. Codes 4097, 4098, 4100 and 4101
     * run a full refresh, which also rechecks login state and requests fresh info. Any other code
     * is ignored.
     */
    EventListener el = new EventListener() {

        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            switch (what) {
                case 4097:
                    refresh();
                    break;
                case 4098:
                    refresh();
                    break;
                case 4100:
                    refresh();
                    break;
                case 4099:
                    updateUserInfo();
                    break;
                case 4101:
                    refresh();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only a reply with errcode 200 and a non-null data object is used; any other reply leaves the
     * header showing the cached data that refresh already painted.
     */
    JsonResponseCallback callback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {

            if (json != null && errcode == 200) {
                JSONObject jdata = json.optJSONObject("data");

                if (jdata != null) {
                    // The reply is merged into the shared loginUser and persisted before
                    // repainting, so updateUserInfo and the progress animation both read the new
                    // values.
                    UserManager.ins().loginUser.updateUserInfo(jdata);
                    UserManager.ins().saveUserInfo();
                    updateUserInfo();
                    custom_progress.startAnimation(UserManager.ins().loginUser.levelObj.progress_num);
                }
            }
            return false;
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // Unsubscribes the same five codes registered in init, so events fired after detach no
        // longer reach this view.
        super.onDetachedFromWindow();
        EventManager.ins().removeListener(4097, el);
        EventManager.ins().removeListener(4098, el);
        EventManager.ins().removeListener(4100, el);
        EventManager.ins().removeListener(4099, el);
        EventManager.ins().removeListener(4101, el);
    }

    @Override
    public void onClick(View v) {
        // tvLogin and tvSystemConfig always navigate. Every other handled target first checks
        // login and sends a logged-out user to the login view instead. Ids with no case fall to
        // default and do nothing.
        switch (v.getId()) {
            case R.id.rivAvatar:

                if (UserManager.ins().isLogin()) {
                    getController().showView(MeDescView.class, new ViewParam());
                } else {
                    ViewGT.gotoLogin(getController());
                }
                break;
            // The progress bar opens the same profile view as the avatar.
            case R.id.custom_progress:
                if (UserManager.ins().isLogin()) {
                    getController().showView(MeDescView.class, new ViewParam());
                } else {
                    ViewGT.gotoLogin(getController());
                }
                break;
            case R.id.tvLogin:
                ViewGT.gotoLogin(getController());
                break;
            case R.id.tvMyDynamic://我的动态
                if (UserManager.ins().isLogin()) {
                    ViewGT.gotoMyDynamicView(getController());
                } else {
                    ViewGT.gotoLogin(getController());
                }
                break;
            case R.id.tvMySubscribe:
                if (UserManager.ins().isLogin()) {
                    getController().showView(MeSubscribeView.class, new ViewParam());
                } else {
                    ViewGT.gotoLogin(getController());
                }
                break;
            case R.id.tv_my_follow:
                if (UserManager.ins().isLogin()) {
                    getController().showView(MeFollowView.class, new ViewParam());
                } else {
                    ViewGT.gotoLogin(getController());
                }
                break;
            case R.id.tvMyFootPrint:
                if (UserManager.ins().isLogin()) {
                    getController().showView(MeFootprintView.class, new ViewParam());
                } else {
                    ViewGT.gotoLogin(getController());
                }
                break;
            case R.id.tvMyMessage:
                if (UserManager.ins().isLogin()) {
                    getController().showView(MeMessageView.class, new ViewParam());
                } else {
                    ViewGT.gotoLogin(getController());
                }
                break;
            case R.id.tvRechargeCenter:
                if (UserManager.ins().isLogin()) {
                    // Recharge is opened through the Context rather than the view controller that
                    // the other destinations use.
                    ViewGT.gotoRechargeView(getContext(), false);
                } else {
                    ViewGT.gotoLogin(getController());
                }
                break;
            case R.id.tvSystemConfig:
                ViewGT.gotoSystemConfigView(getController());
                break;
            default:
                break;
        }
    }

    /**
     * Shows the logged-in header and fills it from UserManager's cached loginUser. It sends no
     * request itself, so callers must already have user data loaded. The avatar loads
     * asynchronously and is set from the listener, or replaced by the default drawable on failure.
     */
    public void updateUserInfo() {
        rlUserinfo.setVisibility(View.VISIBLE); // 显示 用户详细信息布局
        tvLogin.setVisibility(View.GONE); // 隐藏登陆按钮
        rlUserinfo.setOnClickListener(this);
        // Avatars are cached in memory and on disk, decoded as RGB_565 and subsampled by an
        // integer factor to reduce memory.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(false).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        ImageLoader.getInstance().loadImage(UserManager.ins().loginUser.Large_Avatar, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, final View view, final Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                rivAvatar.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                rivAvatar.setImageResource(R.drawable.ic_def_avatar);
            }
        });
        // When DMUtil.calculateWordNumber reports more than 7, the first 6 characters are kept and
        // "..." is appended. For example, a name counted as 10 shows its first 6 characters plus
        // the ellipsis. An empty name leaves the previous text in place.
        String nickName = UserManager.ins().loginUser.NickName;
        if (!TextUtils.isEmpty(nickName)) {
            if (DMUtil.calculateWordNumber(nickName) > 7) {
                nickName = nickName.substring(0, 6) + "...";
            }
            tvNickname.setText(nickName);
        }
        tvAttention.setText(StringUtil.formatNumber(UserManager.ins().loginUser.at_nums));
        tvFans.setText(StringUtil.formatNumber(UserManager.ins().loginUser.fan_nums));
        setLevel();

        tvEx.setVisibility(View.GONE);
    }

    /**
     * Picks the star badge or the regular level badge from levelObj.is_star, passing big_grade and
     * small_scale. With no levelObj, the badge is left unchanged.
     */
    public void setLevel() {

        if (UserManager.ins().loginUser.levelObj != null) {
            if (UserManager.ins().loginUser.levelObj.is_star) {
                icUserLevel.setStarLevel(UserManager.ins().loginUser.levelObj.big_grade, UserManager.ins().loginUser.levelObj.small_scale);
            } else {
                icUserLevel.setUserLevel(UserManager.ins().loginUser.levelObj.big_grade, UserManager.ins().loginUser.levelObj.small_scale);
            }
        }
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onHide() {
        super.onHide();
        // Drops any pending request tagged TAG, including the userinfo call made in refresh.
        OkHttpProxy.cancel(TAG);
    }

}
