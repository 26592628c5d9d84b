/*
 * Serves as the settings hub: each entry opens another settings view through the controller, and a
 * logout button ends the session. refresh decides whether the change-password entry and the logout
 * button are visible, based on the login state and a stored third-party-login flag. An event
 * listener registered in init and removed on detach calls refresh whenever event 4098 fires, so
 * the visibility can change while the screen is open. onHide cancels requests tagged with TAG.
 */
package com.lorraro.ui.view.systemconfig;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.server.logic.UserManager;
import com.lorraro.video.R;

import org.lorralix.net.okhttp.OkHttpProxy;
import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.DMG;
import org.lorralix.view.manager.BaseView;

/**
 * 设置
 */
public class SystemConfigView extends BaseView implements View.OnClickListener {
    private RelativeLayout titlebar_layout;
    private RelativeLayout layout_msg_cfg;
    private RelativeLayout layout_update_cfg;
    private RelativeLayout layout_feedback_cfg;
    private RelativeLayout layout_about;
    private RelativeLayout layout_pwd_cfg;
    private TextView tv_title;
    private TextView tv_modify_pwd;
    private TextView tv_feedback;
    private TextView tv_update;
    private TextView tv_message;
    private TextView tv_about;
    private ImageButton ib_back;
    private Button btn_logout;
    /**
     * Used as the network tag that onHide cancels by.
     */
    public static final String TAG = "SystemConfigView";

    @Override
    public String getTag() {
        return TAG;
    }

    public SystemConfigView(Context context) {
        super(context);
    }

    public void autoLoad_system_config_view() {

    }

    @Override
    public void init() {
        super.init();
        // Views are looked up directly here, after setContentView has inflated the layout.
        setContentView(R.layout.system_config_view);
        titlebar_layout = (RelativeLayout) findViewById(R.id.titlebar_layout);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_modify_pwd = (TextView) findViewById(R.id.tv_modify_pwd);
        tv_feedback = (TextView) findViewById(R.id.tv_feedback);
        tv_update = (TextView) findViewById(R.id.tv_update);
        tv_message = (TextView) findViewById(R.id.tv_message);
        tv_about = (TextView) findViewById(R.id.tv_about);
        btn_logout = (Button) findViewById(R.id.btn_logout);
        ib_back.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        tv_modify_pwd.setOnClickListener(this);
        tv_message.setOnClickListener(this);
        tv_update.setOnClickListener(this);
        tv_feedback.setOnClickListener(this);
        tv_about.setOnClickListener(this);
        // Registers the listener for event code 4098. It is paired with the removal in
        // onDetachedFromWindow using the same listener instance.
        EventManager.ins().registListener(4098, el);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the same instance that init registered, so events stop calling refresh on a
        // detached view.
        EventManager.ins().removeListener(4098, el);
    }

    @Override
    public void refresh() {
        super.refresh();
        // Logged out hides both controls. Logged in with isThirdLogin true hides only the password
        // entry. Logged in with the flag false or never stored (the default is false) shows both.
        if (UserManager.ins().isLogin()) {
            boolean isThirdLogin = PreferenceHelper.ins()
                    .getBooleanShareData("isThirdLogin", false);
            if (isThirdLogin) {
                tv_modify_pwd.setVisibility(View.GONE);

            } else {
                tv_modify_pwd.setVisibility(View.VISIBLE);
            }
            btn_logout.setVisibility(View.VISIBLE);
        } else {
            tv_modify_pwd.setVisibility(View.GONE);
            btn_logout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onHide() {
        super.onHide();
        OkHttpProxy.cancel(TAG);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ib_back:
                dismissCurrentView();
                break;
            case R.id.tv_message:
                // Each entry opens its view class through the controller with a null second
                // argument.
                getController().showView(MessageConfigView.class, null);
                break;
            case R.id.tv_modify_pwd:
                getController().showView(ChangePasswordView.class, null);
                break;
            case R.id.tv_feedback:
                getController().showView(FeedbackView.class, null);
                break;
            case R.id.tv_update:
                getController().showView(UpdateConfigView.class, null);
                break;
            case R.id.tv_about:
                getController().showView(AboutView.class, null);
                break;
            case R.id.btn_logout:
                // The view does not refresh itself after logout; the visibility of these controls
                // changes only when refresh runs next.
                UserManager.ins().logout();
                DMG.showToast("已退出登录");
                break;
            default:
                break;
        }
    }

    /**
     * Ignores every argument and simply recomputes visibility through refresh.
     */
    EventListener el = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            refresh();
        }
    };
}
