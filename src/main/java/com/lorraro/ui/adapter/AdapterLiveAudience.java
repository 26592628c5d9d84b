/*
 * Binds each live-room audience entry to a reused list row showing an avatar, a shortened
 * nickname, a device icon, a level tag and a follow button. getView inflates a row once and keeps
 * its child views in a ViewHolder stored as the row's tag. It rebinds every field on each call, so
 * no value from a recycled row stays on screen. Tapping follow sends a follow request; on success
 * the entry is marked followed, the list redraws and an app event is posted.
 */
package com.lorraro.ui.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorraro.server.api.API_2;
import com.lorraro.server.bean.vo.LiveAudienceReslut;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.ui.view.cell.LevelTagCell;
import com.lorraro.video.R;

import org.json.JSONObject;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.ui.widget.roundimg.RoundedImageView;
import org.lorralix.util.DMG;
import org.lorralix.util.DMUtil;
import org.lorralix.util.bitmap.BitmapCache;
import org.lorralix.util.bitmap.BitmapParam;
import org.lorralix.view.manager.BaseActivity;

public class AdapterLiveAudience extends AdapterBaseList<LiveAudienceReslut.LiveAudience> {
    /**
     * Loaded once in the constructor and shared by every row, so binding a row never reads
     * resources.
     */
    private Drawable pcDrawable = null;
    private Drawable mobileDrawable = null;
    protected Activity context;
    private LayoutInflater inflater;

    public AdapterLiveAudience(Activity context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        pcDrawable = context.getResources().getDrawable(R.drawable.pc);
        mobileDrawable = context.getResources().getDrawable(R.drawable.mobile);
        pcDrawable.setBounds(0, 0, pcDrawable.getMinimumWidth(), pcDrawable.getMinimumHeight());
        mobileDrawable.setBounds(0, 0, mobileDrawable.getMinimumWidth(), mobileDrawable.getMinimumHeight());
    }

    /**
     * Holds the holder of the row bound most recently; getView reassigns it at the start of every
     * call before using it, so it carries nothing between rows.
     */
    ViewHolder viewHolder = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a freshly inflated row needs its children looked up; a recycled row already carries
        // its holder as its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_audience_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.civUserAvatar = (RoundedImageView) convertView
                    .findViewById(R.id.civUserAvatar);
            viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
            viewHolder.leveltag = (LevelTagCell) convertView
                    .findViewById(R.id.level_tag);
            viewHolder.ivEquipmentType = (ImageView) convertView
                    .findViewById(R.id.ivEquipmentType);
            viewHolder.btAttention = (Button) convertView.findViewById(R.id.btAttention);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the click listener and the network callback below can reach the entry
        // this row showed when it was bound.
        final LiveAudienceReslut.LiveAudience currentAudience = mList.get(position);

        // The avatar is requested from the shared bitmap cache for this row's image view, with the
        // default avatar drawable set on the request first.
        BitmapParam param = new BitmapParam(currentAudience.getAvatar());
        param.setDefaultImage(R.drawable.ic_def_avatar);
        BitmapCache.ins().getBitmap(param, viewHolder.civUserAvatar);

        String nickName = currentAudience.getNickname();
        // An empty or null nickname clears the text, so a recycled row never keeps the previous
        // user's name. If DMUtil.calculateWordNumber returns more than 7, the name is cut to its
        // first six characters plus "...". For example, a name counted as 9 is shown as six
        // characters and an ellipsis.
        if (!TextUtils.isEmpty(nickName)) {
            if (DMUtil.calculateWordNumber(nickName) > 7) {
                nickName = nickName.substring(0, 6) + "...";
            }
            viewHolder.tvUserName.setText(nickName);
        } else {
            viewHolder.tvUserName.setText("");
        }

        // Client type 1 shows the PC icon; 2, 3 and every other value use the mobile icon.
        if (2 == currentAudience.getClientType() || 3 == currentAudience.getClientType()) {
            viewHolder.ivEquipmentType.setImageDrawable(mobileDrawable);
        } else if (1 == currentAudience.getClientType()) {
            viewHolder.ivEquipmentType.setImageDrawable(pcDrawable);
        } else {
            viewHolder.ivEquipmentType.setImageDrawable(mobileDrawable);
        }

        // is_fans 1 shows a disabled followed label, 0 shows an enabled follow button, and any
        // other value hides the button.
        if (1 == currentAudience.getIs_fans()) {
            viewHolder.btAttention.setVisibility(View.VISIBLE);
            viewHolder.btAttention.setEnabled(false);
            viewHolder.btAttention.setText(RT.getString(R.string.hasAttention));
        } else if (currentAudience.getIs_fans()==0) {
            viewHolder.btAttention.setVisibility(View.VISIBLE);
            viewHolder.btAttention.setEnabled(true);
            viewHolder.btAttention.setText(RT.getString(R.string.attention));
        }else {
            viewHolder.btAttention.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind, so it always refers to the entry this row now
        // shows.
        viewHolder.btAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Logged-out users go to the login screen instead; that call casts the adapter's
                // context to BaseActivity, so the adapter must be built with one.
                if (UserManager.ins().isLogin()) {
                    API_2.ins().attention("FragmentLiveAudience", UserManager.ins().getUid(), currentAudience.getUid(), 0,  new JsonResponseCallback() {
                        @Override
                        public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
                            // Only errcode 200 counts as success. The entry is changed in place
                            // and notifyDataSetChanged rebinds it, which turns the button into the
                            // disabled followed state. Any other code shows the server's message
                            // as a toast.
                            if (errcode == 200) {
                                DMG.showToast("关注成功");
                                currentAudience.setIs_fans(1);
                                AdapterLiveAudience.this.notifyDataSetChanged();
                                EventManager.ins().sendEvent(4100, 0, 0, null);
                            }else {
                                DMG.showToast(errmsg);
                            }
                            return false;
                        }});
                }else {
                    ViewGT.gotoLogin((BaseActivity) context);
                }
            }
        });

        // is_star 1 draws a star level and 0 draws a user level, both from big_grade and
        // small_scale; any other value hides the tag.
        if (1 == currentAudience.getIs_star()) {
            viewHolder.leveltag.setVisibility(View.VISIBLE);
            viewHolder.leveltag.setStarLevel(currentAudience.getBig_grade(), currentAudience.getSmall_scale());

        } else if (currentAudience.getIs_star()==0) {
            viewHolder.leveltag.setVisibility(View.VISIBLE);
            viewHolder.leveltag.setUserLevel(currentAudience.getBig_grade(), currentAudience.getSmall_scale());
        } else {
            viewHolder.leveltag.setVisibility(View.GONE);
        }
        // Runs after the is_fans branch so the logged-in user's own row always ends with the
        // follow button hidden. The login Uid is turned into a string to compare with the entry's
        // string uid.
        if (UserManager.ins().isLogin()) {
            if (currentAudience.getUid().equals(UserManager.ins().loginUser.Uid + "")) {
                 viewHolder.btAttention.setVisibility(View.GONE);
            }
        }
        // Attaches the bound entry to the avatar view as its tag, so code holding only that view
        // can tell which audience member it shows.
        viewHolder.civUserAvatar.setTag(currentAudience);
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    private class ViewHolder {
        RoundedImageView civUserAvatar;
        TextView tvUserName;
        ImageView ivEquipmentType;
        Button btAttention;
        LevelTagCell leveltag;
    }
}
