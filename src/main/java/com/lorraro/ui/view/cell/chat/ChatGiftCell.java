/*
 * Renders a chat row that announces a gift. onFinishInflate caches the child views, and onGetData,
 * which the list adapter calls for each position, fills them from a Message. onGetData loads the
 * sender avatar, builds a sentence from the sender name, a string resource and the artist
 * nickname, shows the gift count and picks the gift icon from its alias.
 */
package com.lorraro.ui.view.cell.chat;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorraro.server.logic.GiftManager;
import com.lorraro.video.R;
import com.nkzawa.socketio.androidchat.Message;

import org.lorralix.ui.ListCell;
import org.lorralix.ui.widget.roundimg.RoundedImageView;
import org.lorralix.util.DMUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.bitmap.BitmapCache;
import org.lorralix.util.bitmap.BitmapParam;

public class ChatGiftCell extends LinearLayout implements ListCell {

    private RoundedImageView iv_avatar;
    private TextView tv_message;
    private TextView tv_num;
    private ImageView iv_gift;

    private Message message;

    public ChatGiftCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The lookups run after inflation, and onGetData relies on these fields being set.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iv_avatar = (RoundedImageView) findViewById(R.id.iv_avatar);
        tv_message = (TextView) findViewById(R.id.tv_message);
        tv_num = (TextView) findViewById(R.id.tv_num);
        iv_gift = (ImageView) findViewById(R.id.iv_gift);
    }

    @Override
    public void onGetData(Object data, int position, BaseAdapter adapter) {
        if (data != null) {
            message = (Message) data;
            BitmapParam param = new BitmapParam(message.getAvatar());
            param.setDefaultImage(R.drawable.ic_def_avatar);
            BitmapCache.ins().getBitmap(param,
                    iv_avatar);

            String nickName = message.getUsername();
            if (!TextUtils.isEmpty(nickName)){
                // When DMUtil.calculateWordNumber reports more than 7, the name is cut to its
                // first six characters plus "...". A name counted at 9 shows as six characters
                // followed by "...".
                if (DMUtil.calculateWordNumber(nickName) > 7){
                    nickName = nickName.substring(0, 6) + "...";
                }
            }
            tv_message.setText(nickName +
                    getResources().getString(R.string.chat_gift_message) +
                    message.getArtist_nickname());
            // A gift count of 5 shows as "x5".
            tv_num.setText("x"+message.getGift_num());

            // The icon is looked up by a bracketed key. If formatGiftAlias returned "rose", the
            // key would be "[gift_rose]".
            int id = GiftManager.ins().getDrawableId(
                    "[gift_" + StringUtil.formatGiftAlias(message.getGift()) + "]");
            iv_gift.setImageResource(id);
        }
    }
}
