/*
 * Lets a logged-in user change their password using three fields. Three TextWatchers keep the
 * current length of each field in a shared counter and enable the confirm button only while all
 * three hold at least 6 characters. On confirm, the view checks login and that the new and
 * repeated passwords match, then sends the old and new passwords with the user id. A 200 reply
 * closes the view with a success toast; any other reply toasts the server message, or a generic
 * connection error when that message is empty.
 */
package com.lorraro.ui.view.systemconfig;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lorraro.server.api.API_User;
import com.lorraro.server.logic.UserManager;
import com.lorraro.video.R;

import org.json.JSONObject;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.net.okhttp.OkHttpProxy;
import org.lorralix.runtime.RT;
import org.lorralix.util.DMG;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;

public class ChangePasswordView extends BaseView implements View.OnClickListener {

    public static final String TAG = "ChangePasswordView";
    private EditText et_old_pwd, et_new_password, et_confirm_password;
    private ImageButton ib_back;
    private Button btn_confirm;
    /**
     * Last lengths seen by each field's watcher. Each watcher writes only its own counter but
     * reads all three, so the button state always reflects every field.
     */
    private int oldPasswordLength;
    private int newPasswordLength;
    private int confirmPasswordLength;

    @Override
    public String getTag() {
        return TAG;
    }

    public ChangePasswordView(Context context) {
        super(context);
    }

    public void autoLoad_change_pwd_view() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.change_pwd_view);
        autoLoad_change_pwd_view();
        ib_back.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        et_old_pwd.addTextChangedListener(tw_old_password);
        et_new_password.addTextChangedListener(tw_new_password);
        et_confirm_password.addTextChangedListener(tw_confirm_password);
    }


    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onHide() {
        super.onHide();
        // Cancels the update_pwd request, which is tagged TAG, if the view is hidden before the
        // reply arrives.
        OkHttpProxy.cancel(TAG);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                dismissCurrentView();

                break;
            case R.id.btn_confirm:
                final String old_pwd = et_old_pwd.getText().toString();
                final String new_pwd = et_new_password.getText().toString();
                String new_pwd2 = et_confirm_password.getText().toString();
                // Only login and the match of the two new entries are checked here; the minimum
                // length of 6 is enforced only through the button's enabled state.
                if (!UserManager.ins().isLogin()) {
                    DMG.showToast("您还未登录");
                    return;
                }
                if (!new_pwd.equals(new_pwd2)) {
                    DMG.showToast("两次输入的密码不一致");
                    return;
                }

                // Created anew on each tap. Success dismisses the view before toasting, and the
                // method returns true only for a 200 reply with a body.
                JsonResponseCallback callback = new JsonResponseCallback() {

                    @Override
                    public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
                        boolean flag = false;
                        if (json != null && errcode == 200) {
                            dismissCurrentView();
                            DMG.showToast(RT.getString(R.string.change_password_success));
                            flag = true;
                        } else {
                            DMG.showToast(StringUtil.isEmpty(errmsg) ? RT.getString(R.string.httpconnection_error) : errmsg);
                        }
                        return flag;
                    }
                };

                // Arguments go in this order: request tag, old password, new password, then the
                // uid of the logged-in user.
                API_User.ins().update_pwd(TAG, old_pwd, new_pwd, UserManager.ins().getUid(), callback);
                break;
            default:
                break;
        }
    }

    /**
     * Records the old-password length and recomputes the button state. Example: with old 6, new 8
     * and confirm 5 the button stays disabled; typing a sixth confirm character enables it.
     */
    TextWatcher tw_old_password = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field resets its count to 0 and disables the button.
            if (!TextUtils.isEmpty(et_old_pwd.getText())) {
                oldPasswordLength = et_old_pwd.getText().toString().length();
                // All three counters must reach 6, so a shorter field, or one never typed in and
                // still at 0, keeps the button disabled.
                if (oldPasswordLength >= 6 && newPasswordLength >= 6 && confirmPasswordLength >= 6) {
                    // 设置修改密码按钮可点击状态
                    btn_confirm.setEnabled(true);
                } else {
                    // 设置修改密码按钮不可点击状态
                    btn_confirm.setEnabled(false);
                }
            } else {
                oldPasswordLength = 0;
                btn_confirm.setEnabled(false);
            }
        }
    };


    /**
     * Applies the same rule as tw_old_password to the new-password field.
     */
    TextWatcher tw_new_password = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(et_new_password.getText())) {
                newPasswordLength = et_new_password.getText().toString().length();
                if (oldPasswordLength >= 6 && newPasswordLength >= 6 && confirmPasswordLength >= 6) {
                    // 设置修改密码按钮可点击状态
                    btn_confirm.setEnabled(true);
                } else {
                    // 设置修改密码按钮不可点击状态
                    btn_confirm.setEnabled(false);
                }
            } else {
                // Clearing the field zeroes its counter, so the other two watchers also treat it
                // as too short.
                newPasswordLength = 0;
                btn_confirm.setEnabled(false);
            }

        }
    };

    /**
     * Applies the same rule to the repeat field; whether the two new passwords match is checked
     * only in the confirm handler.
     */
    TextWatcher tw_confirm_password = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(et_confirm_password.getText())) {
                confirmPasswordLength = et_confirm_password.getText().toString().length();
                if (oldPasswordLength >= 6 && newPasswordLength >= 6 && confirmPasswordLength >= 6) {
                    // 设置修改密码按钮可点击状态
                    btn_confirm.setEnabled(true);
                } else {
                    // 设置修改密码按钮不可点击状态
                    btn_confirm.setEnabled(false);
                }
            } else {
                // Clearing the field zeroes its counter, so later edits in the other fields still
                // keep the button disabled.
                confirmPasswordLength = 0;
                btn_confirm.setEnabled(false);
            }
        }
    };
}
