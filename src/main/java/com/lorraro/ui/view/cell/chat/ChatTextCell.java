/*
 * Fills a chat row from a Message with the avatar, user name and message text, after
 * onFinishInflate has cached the three child views. Each time the adapter binds a position, every
 * view is reset to a default before it is filled, so a reused row shows nothing from the message
 * it held before.
 */
package com.lorraro.ui.view.cell.chat;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorraro.video.R;
import com.nkzawa.socketio.androidchat.Message;

import org.lorralix.ui.ListCell;
import org.lorralix.ui.widget.roundimg.RoundedImageView;
import org.lorralix.util.DMUtil;
import org.lorralix.util.bitmap.BitmapCache;
import org.lorralix.util.bitmap.BitmapParam;

public class ChatTextCell extends LinearLayout implements ListCell {

    private RoundedImageView iv_avatar;
    private TextView tv_nickname;
    private TextView tv_message;

    private Message message;

    public ChatTextCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iv_avatar = (RoundedImageView) findViewById(R.id.iv_avatar);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_message = (TextView) findViewById(R.id.tv_message);
    }

    @Override
    public void onGetData(Object data, int position, BaseAdapter adapter) {
        if (data != null) {
            message = (Message) data;

            // The default avatar goes in first, and the avatar address is kept as the view tag,
            // before the cached or loaded image is requested.
            iv_avatar.setImageDrawable(getResources().getDrawable(R.drawable.ic_def_avatar));
            iv_avatar.setTag(message.getAvatar());
            BitmapParam param = new BitmapParam(message.getAvatar());
            param.setDefaultImage(R.drawable.ic_def_avatar);
            BitmapCache.ins().getBitmap(param,
                    iv_avatar);

            // The message view is cleared first, so a null or empty message leaves it blank.
            tv_message.setText("");
            if (!TextUtils.isEmpty(message.getMsg())){
                tv_message.setText(message.getMsg());
            }

            String nickName = message.getUsername();
            // The nickname view is cleared first, so a missing name does not leave the prior row's
            // nickname visible.
            tv_nickname.setText("");
            if (!TextUtils.isEmpty(nickName)){
                // A name whose counted length exceeds 7 is shortened to six characters plus "...".
                if (DMUtil.calculateWordNumber(nickName) > 7){
                    nickName = nickName.substring(0, 6) + "...";
                }
                tv_nickname.setText(nickName);
            }

        }
    }
}
