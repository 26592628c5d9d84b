/*
 * Shows three message-notification switches backed by static flags in SysSetting. refresh copies
 * the stored flags into the buttons' selected state. Each tap flips a button, writes its new state
 * back to the matching flag and persists the settings immediately, so the button's selection and
 * the flag stay equal.
 */
package com.lorraro.ui.view.systemconfig;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.server.logic.SysSetting;
import com.lorraro.video.R;

import org.lorralix.view.manager.BaseView;

/**
 * 消息推送
 */
public class MessageConfigView extends BaseView implements
        View.OnClickListener {
    private RelativeLayout titlebar_layout;
    private TextView tv_title;
    private ImageButton ib_back;
    private RelativeLayout layout_night_no_disturb;
    private Button btn_night_no_disturb;
    private RelativeLayout layout_msg_ring;
    private Button btn_msg_ring;
    private RelativeLayout layout_sys_push;
    private Button btn_sys_push;
    /**
     * Returned by getTag so the view manager can identify this view.
     */
    public static final String TAG = "MessageConfigView";

    @Override
    public String getTag() {
        return TAG;
    }

    public MessageConfigView(Context context) {
        super(context);
    }

    /*
     * 自动加载layout中的id的资源
     */
    public void autoLoad_message_config_view() {
        titlebar_layout = (RelativeLayout) findViewById(R.id.titlebar_layout);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        layout_night_no_disturb = (RelativeLayout) findViewById(R.id.layout_night_no_disturb);
        btn_night_no_disturb = (Button) findViewById(R.id.btn_night_no_disturb);
        layout_msg_ring = (RelativeLayout) findViewById(R.id.layout_msg_ring);
        btn_msg_ring = (Button) findViewById(R.id.btn_msg_ring);
        layout_sys_push = (RelativeLayout) findViewById(R.id.layout_sys_push);
        btn_sys_push = (Button) findViewById(R.id.btn_sys_push);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.message_config_view);
        // The lookups must follow setContentView; only the back button and the three switches get
        // click listeners.
        autoLoad_message_config_view();
        ib_back.setOnClickListener(this);
        btn_night_no_disturb.setOnClickListener(this);
        btn_msg_ring.setOnClickListener(this);
        btn_sys_push.setOnClickListener(this);
    }

    @Override
    public void refresh() {
        super.refresh();
        // Refresh overwrites whatever the buttons show with the stored values, so the screen
        // always reflects the saved settings.
        btn_night_no_disturb.setSelected(SysSetting.msg_night_no_disturb);
        btn_msg_ring.setSelected(SysSetting.msg_ring);
        btn_sys_push.setSelected(SysSetting.msg_sys_push);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ib_back:
                dismissCurrentView();
                break;
            case R.id.btn_night_no_disturb:
                // The order is flip, read back, then save. For example, a switch that is off
                // becomes selected, msg_night_no_disturb becomes true, and saveSysSetting persists
                // it.
                btn_night_no_disturb.setSelected(!btn_night_no_disturb.isSelected());
                SysSetting.msg_night_no_disturb = btn_night_no_disturb.isSelected();
                SysSetting.saveSysSetting();
                break;
            case R.id.btn_msg_ring:
                btn_msg_ring.setSelected(!btn_msg_ring.isSelected());
                // Same flip, copy and save pattern for the ring setting.
                SysSetting.msg_ring = btn_msg_ring.isSelected();
                SysSetting.saveSysSetting();
                break;
            case R.id.btn_sys_push:
                btn_sys_push.setSelected(!btn_sys_push.isSelected());
                // Same pattern for system push; each tap saves only after its own flag is updated.
                SysSetting.msg_sys_push = btn_sys_push.isSelected();
                SysSetting.saveSysSetting();
                break;
            // Clicks from any other view are ignored.
            default:
                break;
        }
    }

}
