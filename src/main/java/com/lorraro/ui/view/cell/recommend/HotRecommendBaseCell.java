/*
 * Base cell for recommended items that binds a HotRecommend and lets the user follow its artist;
 * the live and on-demand cells extend it. onGetData shows the artist block only for types 3, 4 and
 * 5, then always loads the cover, title and subtitle. The follow button leads to login when no
 * user is signed in. Otherwise it calls API_2.attention with a loading dialog shown, and on
 * success marks the item as followed and disables the button.
 */
package com.lorraro.ui.view.cell.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.server.api.API_2;
import com.lorraro.server.bean.HotRecommend;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.ui.view.dialog.LoadingDialog;
import com.lorraro.video.R;

import org.json.JSONObject;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.ui.ListCell;
import org.lorralix.ui.widget.RatioImageView;
import org.lorralix.ui.widget.roundimg.RoundedImageView;
import org.lorralix.util.DMG;
import org.lorralix.util.bitmap.BitmapCache;
import org.lorralix.util.bitmap.BitmapParam;
import org.lorralix.view.manager.ViewController;

public class HotRecommendBaseCell extends LinearLayout implements ListCell, View.OnClickListener {

    /**
     * Holds the item last bound by onGetData. Subclasses read it right after calling super, and
     * the follow request reads its artist.
     */
    protected HotRecommend recommend;

    /**
     * TAG is null until setTAG is called, and followUser passes it as the first argument of
     * API_2.attention.
     */
    private String TAG;

    protected RelativeLayout rl_user;
    protected RoundedImageView iv_avatar;
    protected TextView tv_username;
    protected TextView tv_follow_num;
    protected TextView tv_title;
    protected TextView tv_desc;
    protected Button btn_follow;
    protected RatioImageView iv_cover;
    protected LoadingDialog loadingDialog;

    public String getTAG() {
        return TAG;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }

    public HotRecommendBaseCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        rl_user = (RelativeLayout) findViewById(R.id.rl_user);
        iv_avatar = (RoundedImageView) findViewById(R.id.iv_avatar);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_follow_num = (TextView) findViewById(R.id.tv_follow_num);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        btn_follow = (Button) findViewById(R.id.btn_follow);
        iv_cover = (RatioImageView) findViewById(R.id.iv_cover);

        // The cell itself is the listener, so onClick tells the follow button apart by its id.
        btn_follow.setOnClickListener(this);
    }

    @Override
    public void onGetData(Object data, int position, BaseAdapter adapter) {
        if (data != null) {
            recommend = (HotRecommend) data;

            if (recommend.type == 3 || recommend.type == 4 || recommend.type == 5) {
                rl_user.setVisibility(View.VISIBLE);
                BitmapParam avatarParam = new BitmapParam(recommend.artist.artist_avatar);
                avatarParam.setDefaultImage(R.drawable.ic_def_avatar);
                BitmapCache.ins().getBitmap(avatarParam,
                        iv_avatar);
                tv_username.setText(recommend.artist.nickname);
                tv_follow_num.setText(recommend.artist.fanns_number);

                // An attention_state of 0 keeps the button clickable with the follow text. Any
                // other value disables it and shows the already-followed text.
                if (recommend.artist.attention_state == 0) {
                    btn_follow.setEnabled(true);
                    btn_follow.setText(RT.getString(R.string.attention));
                } else {
                    btn_follow.setEnabled(false);
                    btn_follow.setText(RT.getString(R.string.hasAttention));
                }
                // The button is hidden when the artist's uid equals the logged-in uid. This
                // comparison needs a non-null artist and uid for types 3 to 5.
                if (recommend.artist.uid.equals(UserManager.ins().getUid())) {
                    btn_follow.setVisibility(View.GONE);
                } else {
                    btn_follow.setVisibility(View.VISIBLE);
                }
            } else {
                // Other types hide the whole user block, so a reused row does not show a previous
                // item's artist.
                rl_user.setVisibility(View.GONE);
            }

            BitmapParam coverParam = new BitmapParam(recommend.l_pic);
            coverParam.setDefaultImage(R.drawable.ic_def_cover);
            BitmapCache.ins().getBitmap(coverParam,
                    iv_cover);

            tv_title.setText(recommend.title);
            tv_desc.setText(recommend.s_title);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_follow:
                followUser();
                break;
        }
    }

    private void followUser() {
        if (!UserManager.ins().isLogin()) {
            // The context is cast to ViewController, so the cell must be hosted in a context of
            // that type.
            ViewGT.gotoLogin((ViewController) getContext());
        } else if (recommend != null && recommend.artist != null) {
            // target pins the item being followed. If the view is rebound to another item before
            // the response arrives, the new state is still written to the original item. The
            // button changes only if recommend still points to that item.
            final HotRecommend target = recommend;
            API_2.ins().attention(getTAG(),
                    UserManager.ins().getUid(),
                    recommend.artist.uid,
                    0,
                    new JsonResponseCallback() {
                        @Override
                        public boolean onPreRequest() {
                            showLoadingDialog();
                            return false;
                        }

                        @Override
                        public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
                            closeLoadingDialog();
                            // Only errcode 200 counts as success. Any other code shows errmsg in a
                            // toast and leaves the button and attention_state unchanged.
                            if (errcode == 200) {
                                target.artist.attention_state = 1;
                                if (recommend == target) {
                                    btn_follow.setEnabled(false);
                                    btn_follow.setText(RT.getString(R.string.hasAttention));
                                }
                                // notify listeners that the follow state changed
                                EventManager.ins().sendEvent(20481, 0, 0, null);
                            } else {
                                DMG.showToast(errmsg);
                            }
                            return false;
                        }
                    });
        }
    }

    /**
     * The dialog is created on first use and reused by later follow requests from this cell.
     */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.show();
    }

    public void closeLoadingDialog() {
        // It dismisses only a dialog that exists and is showing, so calling it before any request,
        // or twice, does nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
