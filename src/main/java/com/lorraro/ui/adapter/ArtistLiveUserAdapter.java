/*
 * Shows a list of user avatars in a RecyclerView, one small rounded image per User, each loaded
 * through the shared bitmap cache. The adapter holds the list by reference, and setData can swap
 * it for another.
 */
package com.lorraro.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorraro.server.bean.User;
import com.lorraro.video.R;

import java.util.List;

import org.lorralix.ui.widget.roundimg.RoundedImageView;
import org.lorralix.util.bitmap.BitmapCache;
import org.lorralix.util.bitmap.BitmapParam;

public class ArtistLiveUserAdapter extends RecyclerView.Adapter<ArtistLiveUserAdapter.ViewHoler> {
    private Context mContext;
    private List<User> users;

    public ArtistLiveUserAdapter(Context mContext, List<User> users) {
        this.mContext = mContext;
        this.users = users;
    }

    /**
     * Only replaces the reference; the caller must notify the adapter of the change before the
     * view redraws.
     */
    public void setData(List<User> users) {
        this.users = users;
    }

    @Override
    public ViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row's layout parameters come from the RecyclerView's
        // defaults rather than from the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_artist_live_person, null);
        ViewHoler holer = new ViewHoler(view);
        return holer;
    }

    @Override
    public void onBindViewHolder(ViewHoler holder, int position) {
        // A null entry skips loading, so the holder keeps whatever image it showed when it was
        // last bound.
        User user = users.get(position);
        if (user != null) {
            BitmapParam param = new BitmapParam(user.getSmall_Avatar());
            param.setDefaultImage(R.drawable.ic_def_avatar_small);
            BitmapCache.ins().getBitmap(param, holder.iv_user);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items instead of failing.
        return users != null ? users.size() : 0;
    }

    /**
     * Looks up the avatar view once per created holder, so binding does no view search.
     */
    public static class ViewHoler extends RecyclerView.ViewHolder {
        RoundedImageView iv_user;

        public ViewHoler(View itemView) {
            super(itemView);
            iv_user = (RoundedImageView) itemView.findViewById(R.id.iv_user);
        }
    }
}
