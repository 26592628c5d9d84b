/*
 * Binds one post in a user's personal post list on top of DynamicBaseCell. It shows the delete
 * button only on the current user's own posts and writes the post's send time twice: a formatted
 * time into tv_time and the day value into tv_date.
 */
package com.lorraro.ui.view.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorraro.server.logic.UserManager;
import com.lorraro.video.R;

import java.text.ParseException;
import java.util.Date;

import org.lorralix.ui.ListCell;
import org.lorralix.util.TimeUtil;

/**
 * 个人动态模块
 */
public class DynamicUserCell extends DynamicBaseCell implements ListCell {

    private TextView tv_date;

    public DynamicUserCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tv_date = (TextView) findViewById(R.id.tv_date);
    }

    @Override
    public void onGetData(Object data, int position, BaseAdapter adapter) {
        super.onGetData(data, position, adapter);
        if (dynamic.author != null && dynamic.author.Uid.equals(UserManager.ins().getUid())) {// 当前用户的发布
            ib_delete.setVisibility(View.VISIBLE);
        } else {
            ib_delete.setVisibility(View.GONE);
        }
        // send_time is passed to new Date, which reads it as milliseconds since the epoch. The
        // pattern yyyy-MM HH:mm holds no day of month; tv_date shows that instead. A
        // ParseException is only printed, and tv_time then keeps its previous text.
        try {
            tv_time.setText(TimeUtil.toStrDateFromUtilDateByFormat(new Date(dynamic.send_time),
                    "yyyy-MM HH:mm"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        tv_date.setText(TimeUtil.getDayOfDate(new Date(dynamic.send_time)) + "");
    }
}
