/*
 * Shows one artist's profile (avatar, nickname, level tag, fan count, personal details) and lets
 * the logged-in user follow that artist. onViewCreated builds the views and renders an empty User
 * so every label starts formatted, and getArtistInfo later fetches the real profile into that same
 * user object and re-renders it through showArtistInfo. The follow button posts an attention
 * request and, on success, flips isFollow and re-renders. Every request is sent under TAG, so
 * onDestroy can cancel any still pending.
 */
package com.lorraro.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorraro.server.api.API_2;
import com.lorraro.server.bean.User;
import com.lorraro.server.bean.UserLevelObj;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.ui.view.cell.LevelTagCell;
import com.lorraro.video.R;

import org.json.JSONObject;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.net.okhttp.OkHttpProxy;
import org.lorralix.runtime.RT;
import org.lorralix.ui.widget.roundimg.RoundedImageView;
import org.lorralix.util.DMG;
import org.lorralix.util.DMUtil;
import org.lorralix.util.bitmap.BitmapCache;
import org.lorralix.util.bitmap.BitmapParam;
import org.lorralix.view.manager.ViewController;

public class FragmentArtistInfo extends Fragment implements View.OnClickListener {
    private static final String TAG = "FragmentArtistInfo";
    private Button btArtistAttention;
    private TextView tvArtistNickname;
    private TextView tv_artist_fans;
    private LevelTagCell ic_artist_level_tag;
    private TextView tv_artist_info_name;
    private TextView tv_artist_info_sex;
    private TextView tv_artist_info_constellation;
    private TextView tv_artist_info_occupation;
    private TextView tv_artist_info_hobby;
    private TextView tv_artist_info_height;
    private TextView tv_artist_info_weight;
    private TextView tv_artist_info_birthday;
    private TextView tv_artist_info_address;
    private TextView tv_artist_info_introduction;

    /**
     * user is the object the network callbacks fill in and re-render; it is only created in
     * initView, so getArtistInfo and follow clicks must come after onViewCreated.
     */
    User user, currentArtist;

    private RoundedImageView rivArtistAvatar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_artist_info_layout, null);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView(view);
    }

    private void initView(View view) {
        rivArtistAvatar = (RoundedImageView) view.findViewById(R.id.rivArtistAvatar);

        btArtistAttention = (Button) view.findViewById(R.id.btArtistAttention);
        btArtistAttention.setOnClickListener(this);
        tvArtistNickname = (TextView) view.findViewById(R.id.tvArtistNickname);
        tv_artist_fans = (TextView) view.findViewById(R.id.tv_artist_fans);
        ic_artist_level_tag = (LevelTagCell) view.findViewById(R.id.ic_artist_level_tag);
        tv_artist_info_name = (TextView) view.findViewById(R.id.tv_artist_info_name);
        tv_artist_info_sex = (TextView) view.findViewById(R.id.tv_artist_info_sex);
        tv_artist_info_constellation = (TextView) view.findViewById(R.id.tv_artist_info_constellation);
        tv_artist_info_occupation = (TextView) view.findViewById(R.id.tv_artist_info_occupation);
        tv_artist_info_hobby = (TextView) view.findViewById(R.id.tv_artist_info_hobby);
        tv_artist_info_height = (TextView) view.findViewById(R.id.tv_artist_info_height);
        tv_artist_info_weight = (TextView) view.findViewById(R.id.tv_artist_info_weight);
        tv_artist_info_birthday = (TextView) view.findViewById(R.id.tv_artist_info_birthday);
        tv_artist_info_address = (TextView) view.findViewById(R.id.tv_artist_info_address);
        tv_artist_info_introduction = (TextView) view.findViewById(R.id.tv_artist_info_introduction);

        // A placeholder with an empty level object, so showArtistInfo can read user.levelObj
        // before any data has arrived.
        user = new User();
        user.levelObj = new UserLevelObj(new JSONObject());
        showArtistInfo(user);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btArtistAttention:
                // Without a login, or before a profile with a Uid has loaded, the click opens the
                // login screen instead of sending a request.
                if (UserManager.ins().isLogin() && !TextUtils.isEmpty(user.Uid)) {
                    API_2.ins().attention(TAG, UserManager.ins().getUid(), user.Uid, 0,
                            new JsonResponseCallback() {

                        @Override
                        public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id,
                                boolean fromcache) {
                            // On success only the local flag changes; re-rendering then shows the
                            // followed text and disables the button so it cannot be pressed twice.
                            if (errcode == 200) {
                                DMG.showToast("关注成功");
                                user.isFollow = true;
                                showArtistInfo(user);
                            } else {
                                DMG.showToast(errmsg);
                            }
                            return false;
                        }
                    });
                } else {
                    ViewGT.gotoLogin((ViewController) this.getActivity());
                }

                break;

            default:
                break;
        }
    }

    /**
     * Merges the data object into the existing user rather than replacing it, so fields the
     * response omits keep their earlier values. The errcode is not checked; any non-null json is
     * applied.
     */
    JsonResponseCallback getArtistInfoCallback = new JsonResponseCallback() {

        @Override
        public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
            if (json != null) {
                JSONObject jdata = json.optJSONObject("data");
                user.updateUserInfo(jdata);
                showArtistInfo(user);
            }

            return false;
        }
    };

    /**
     * An empty or null uid sends nothing, leaving the current display unchanged.
     */
    public void getArtistInfo(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            API_2.ins().userinfo(TAG, uid, getArtistInfoCallback);
        }
    }

    /**
     * Redraws every view from the given user and records it as currentArtist; a null user changes
     * nothing.
     */
    public void showArtistInfo(User user) {

        if (user != null) {
            currentArtist = user;

            BitmapParam bp = new BitmapParam(user.Large_Avatar, 8, 1);
            bp.setDefaultImage(R.drawable.ic_def_avatar);
            BitmapCache.ins().getBitmap(bp, rivArtistAvatar);

            String nickName = user.NickName;
            if (!TextUtils.isEmpty(nickName)) {
                // Long nicknames are cut to their first six characters plus "..."; the shortened
                // value is also what the name row below shows.
                if (DMUtil.calculateWordNumber(nickName) > 7) {
                    nickName = nickName.substring(0, 6) + "...";
                }
                // An empty nickname leaves whatever text the view already had.
                tvArtistNickname.setText(nickName);
            }
            // levelObj must be non-null here; is_star picks the star-level style over the ordinary
            // user level.
            if (user.levelObj.is_star) {
                ic_artist_level_tag.setStarLevel(user.levelObj.big_grade, user.levelObj.small_scale);
            } else {
                ic_artist_level_tag.setUserLevel(user.levelObj.big_grade, user.levelObj.small_scale);
            }
            tv_artist_fans.setText(user.fan_nums + "");
            String tempGender = "";
            // Gender codes map "0", "1" and "2" to female, male and undisclosed; any other value
            // shows an empty gender.
            if ("0".equals(user.Gender)) {
                tempGender = "女";
            } else if ("1".equals(user.Gender)) {
                tempGender = "男";
            } else if ("2".equals(user.Gender)) {
                tempGender = "保密";
            }
            tv_artist_info_name.setText(getResources().getString(R.string.personal_info_xm, nickName));
            tv_artist_info_sex.setText(getResources().getString(R.string.personal_info_xb, tempGender));
            tv_artist_info_constellation.setText(getResources().getString(R.string.personal_info_xz, user.Zodiac_Aign));
            tv_artist_info_height.setText(getResources().getString(R.string.personal_info_sg, user.Height));
            tv_artist_info_weight.setText(getResources().getString(R.string.personal_info_tz, user.Weight));
            tv_artist_info_birthday.setText(getResources().getString(R.string.personal_info_sr, user.Birthday));
            tv_artist_info_occupation.setText(getResources().getString(R.string.personal_info_zy, user.Job));
            tv_artist_info_hobby.setText(getResources().getString(R.string.personal_info_ah, user.Love_Stars));
            tv_artist_info_address.setText(getResources().getString(R.string.personal_info_szd, user.Province));
            // As with the nickname, an empty introduction keeps the previous text rather than
            // clearing it.
            if (!TextUtils.isEmpty(user.introduce)) {
                tv_artist_info_introduction.setText(user.introduce);
            }

            if (user.isFollow) {
                btArtistAttention.setText(RT.getString(R.string.hasAttention));
                btArtistAttention.setEnabled(false);
            } else {
                btArtistAttention.setText(RT.getString(R.string.unAttention));
                btArtistAttention.setEnabled(true);
            }

            // The follow button is hidden when the profile belongs to the logged-in user.
            if (UserManager.ins().getUid().equals(user.Uid)) {
                btArtistAttention.setVisibility(View.GONE);
            } else {
                btArtistAttention.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request this fragment sent, since all of them use TAG.
        OkHttpProxy.cancel(TAG);
    }

}
