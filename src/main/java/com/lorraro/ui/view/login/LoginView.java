/*
 * Login screen offering account/password login and three third-party logins through the
 * WxLoginUtil, QQLoginUtil and SinaLoginUtil helpers. Two text watchers enable the login button
 * only while both fields hold at least 6 characters. Password login goes through API_2.login into
 * loginCallback. A successful third-party login passes unionid, name and avatar, plus a number
 * that differs per helper, to API_2.app_login, which answers into loginByOtherCallback. Both
 * callbacks then take user_id, fetch the user info, make that user the current login user, send
 * event 4097 and leave the screen by clicking the back button in code.
 */
package com.lorraro.ui.view.login;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.callback.LoginCallBack;
import com.lorraro.server.api.API_2;
import com.lorraro.server.bean.User;
import com.lorraro.server.logic.UserManager;
import com.lorraro.third.QQLoginUtil;
import com.lorraro.third.SinaLoginUtil;
import com.lorraro.third.WxLoginUtil;
import com.lorraro.ui.view.dialog.LoadingDialog;
import com.lorraro.video.R;

import org.json.JSONObject;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.DMG;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseActivity;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;

/**
 * 手机登录注册页面
 */

public class LoginView extends BaseView implements View.OnClickListener {
    public static final String TAG = "LoginView";
    public static final int REQUEST_CODE = 0x10;
    private ImageButton ib_back;
    private EditText et_username;
    private EditText et_pwd;
    private TextView find_pwd;
    private ImageButton ib_pwd_shown;
    private Button btn_login;
    private Button btn_phone_register;
    private LinearLayout btn_weixin;
    private LinearLayout btn_qq;
    private LinearLayout btn_weibo;
    private RelativeLayout rl_goto_regist;

    /**
     * Set by casting the constructor's context, so this view must be built with an Activity. The
     * third-party helpers receive this Activity.
     */
    Activity context;

    @Override
    public String getTag() {
        return null;
    }

    /**
     * Each watcher updates only its own length but checks both. For example, a 6-character
     * username with a 5-character password keeps the button disabled, and typing one more password
     * character enables it.
     */
    private int accountsLength;
    private int passwordLength;


    TextWatcher tw_username = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field sets its length to 0 and disables the button whatever the other field
            // holds.
            if (!TextUtils.isEmpty(et_username.getText())) {
                accountsLength = et_username.getText().toString().length();
                if (accountsLength >= 6 && passwordLength >= 6) {
                    btn_login.setEnabled(true);
                } else {
                    btn_login.setEnabled(false);
                }
            } else {
                accountsLength = 0;
                btn_login.setEnabled(false);
            }
        }
    };
    TextWatcher tw_password = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(et_pwd.getText())) {
                passwordLength = et_pwd.getText().toString().length();
                if (accountsLength >= 6 && passwordLength >= 6) {
                    btn_login.setEnabled(true);
                } else {
                    btn_login.setEnabled(false);
                }
            } else {
                passwordLength = 0;
                btn_login.setEnabled(false);
            }
        }
    };

    /**
     * Looks up every child view. It must run after setContentView and before any listener is
     * attached, because the constructor uses these fields right after it.
     */
    public void autoLoad_login_view() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        et_username = (EditText) findViewById(R.id.et_username);
        et_pwd = (EditText) findViewById(R.id.et_pwd);

        find_pwd = (TextView) findViewById(R.id.find_pwd);
        ib_pwd_shown = (ImageButton) findViewById(R.id.ib_pwd_shown);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_phone_register = (Button) findViewById(R.id.btn_phone_register);
        btn_weixin = (LinearLayout) findViewById(R.id.btn_weixin);
        btn_qq = (LinearLayout) findViewById(R.id.btn_qq);
        btn_weibo = (LinearLayout) findViewById(R.id.btn_weibo);
        rl_goto_regist = (RelativeLayout) findViewById(R.id.rl_goto_regist);
    }

    public LoginView(Context context) {
        super(context);
        // The order matters: the layout is inflated first, then views are bound, then the click
        // listeners and text watchers are attached.
        this.context = (Activity)context;
        setContentView(R.layout.login_view);
        autoLoad_login_view();
        ib_back.setOnClickListener(this);
        find_pwd.setOnClickListener(this);
        ib_pwd_shown.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_phone_register.setOnClickListener(this);
        btn_weixin.setOnClickListener(this);
        btn_qq.setOnClickListener(this);
        btn_weibo.setOnClickListener(this);
        rl_goto_regist.setOnClickListener(this);
        et_username.addTextChangedListener(tw_username);
        et_pwd.addTextChangedListener(tw_password);
        find_pwd.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back: {
                // The keyboard is closed before going back. The cast needs the context to be a
                // BaseActivity.
                closeInputMethod();
                BaseActivity activity = (BaseActivity) getContext();
                activity.onBackPressed();
                break;
            }
            case R.id.ib_pwd_shown:
                // The selected state stands for "password visible". Toggling it switches between
                // masked and plain text.
                if (ib_pwd_shown.isSelected()) {
                    ib_pwd_shown.setSelected(false);
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    ib_pwd_shown.setSelected(true);
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            case R.id.btn_login:
                // No check is made here beyond the button being enabled, and the watchers enable
                // it only when both fields hold at least 6 characters.
                String username = et_username.getText().toString();
                String pwd = et_pwd.getText().toString();

                API_2.ins().login(TAG, username, pwd, loginCallback);

                break;
            case R.id.btn_phone_register:
                getController().showView(PhoneRegisterView.class, new ViewParam());
                break;
            case R.id.btn_weixin:
                // When a helper succeeds, its identity is sent to app_login with the number 3
                // here, 2 for the QQ helper and 4 for the Sina helper; when it fails, the helper's
                // message is shown as a toast.
                WxLoginUtil.getWxUtil(context).loginByWX(new LoginCallBack() {
                    @Override
                    public void onSuccess(String unionid, String name, String avatar) {
                        API_2.ins().app_login(TAG, unionid, name, avatar, 3, loginByOtherCallback);
                    }

                    @Override
                    protected Object clone() throws CloneNotSupportedException {
                        return super.clone();
                    }

                    @Override
                    public void onFailed(String msg) {
                        DMG.showToast(msg);
                    }
                });
                break;
            case R.id.btn_qq:
                QQLoginUtil.getQQUtil(context).loginByQQ(new LoginCallBack() {
                    @Override
                    public void onSuccess(String unionid, String name, String avatar) {
                        API_2.ins().app_login(TAG, unionid, name, avatar, 2, loginByOtherCallback);
                    }

                    @Override
                    public void onFailed(String msg) {
                        DMG.showToast(msg);
                    }
                });
                break;
            case R.id.btn_weibo:
                SinaLoginUtil.getSinaUtil(context).loginBySina(new LoginCallBack() {
                    @Override
                    public void onSuccess(String unionid, String name, String avatar) {
                        API_2.ins().app_login(TAG, unionid, name, avatar, 4, loginByOtherCallback);
                    }

                    @Override
                    public void onFailed(String msg) {
                        DMG.showToast(msg);
                    }
                });
                break;
            case R.id.rl_goto_regist:
                getController().showView(RegisterView.class, new ViewParam());
                break;
        }
    }

    /**
     * The loading dialog is created once with this callback and reused for every third-party
     * login. onPreRequest shows it, and onJsonResponse dismisses it before anything else.
     */
    JsonResponseCallback loginByOtherCallback = new JsonResponseCallback() {
        LoadingDialog ld = new LoadingDialog(getContext());

        @Override
        public boolean onPreRequest() {
            ld.show();
            return false;
        }

        @Override
        public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
            ld.dismiss();
            // On success a second request fetches the user info. The server's message is shown as
            // a toast at once, before that second answer arrives.
            if (json != null && errcode == 200) {
                JSONObject j_data = json.optJSONObject("data");
                if (j_data != null) {
                    final String uid = j_data.optString("user_id");
                    API_2.ins().userinfo(TAG, uid, new JsonResponseCallback() {
                        @Override
                        public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
                            // Here success is judged only by the presence of json and of its data
                            // object.
                            if (json != null) {
                                JSONObject data = json.optJSONObject("data");
                                if (data != null) {
                                    // The isThirdLogin flag is stored and committed only on this
                                    // third-party path; the password path never writes it.
                                    PreferenceHelper.ins().storeBooleanShareData("isThirdLogin", true);
                                    PreferenceHelper.ins().commit();
                                    User user = User.parseUserInfo(data);
                                    user.Uid = uid;

                                    UserManager.ins().setCurrentLoginUser(user);
                                    // The user object goes out as the event payload. Clicking
                                    // ib_back then reuses the back handling to close the keyboard
                                    // and leave the screen.
                                    EventManager.ins().sendEvent(4097, 0, 0, user);
                                    ib_back.performClick();
                                }
                            }
                            return false;
                        }
                    });

                    DMG.showToast(errmsg);
                    return true;
                }
            }
            // Covers a failed answer or a missing data object. The server message is shown, or a
            // connection-error string when that message is empty.
            DMG.showToast(StringUtil.isEmpty(errmsg) ? RT.getString(R.string.httpconnection_error) : errmsg);
            return false;
        }
    };

    /**
     * Same two-step flow as loginByOtherCallback, with its own loading dialog, but it does not set
     * the isThirdLogin flag.
     */
    JsonResponseCallback loginCallback = new JsonResponseCallback() {
        LoadingDialog ld = new LoadingDialog(getContext());

        @Override
        public boolean onPreRequest() {
            ld.show();
            return false;
        }

        @Override
        public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
            ld.dismiss();
            if (json != null && errcode == 200) {
                JSONObject j_data = json.optJSONObject("data");
                if (j_data != null) {
                    final String uid = j_data.optString("user_id");
                    API_2.ins().userinfo(TAG, uid, new JsonResponseCallback() {
                        @Override
                        public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
                            if (json != null) {
                                JSONObject data = json.optJSONObject("data");
                                if (data != null) {

                                    User user = User.parseUserInfo(data);
                                    user.Uid = uid;

                                    UserManager.ins().setCurrentLoginUser(user);
                                    EventManager.ins().sendEvent(4097, 0, 0, user);
                                    ib_back.performClick();
                                }
                            }
                            return false;
                        }
                    });

                    DMG.showToast(errmsg);
                    return true;
                }
            }
            // A failed login leaves both fields as they are, so the user can retry at once.
            DMG.showToast(StringUtil.isEmpty(errmsg) ? RT.getString(R.string.httpconnection_error) : errmsg);
            return false;
        }
    };

    @Override
    public void onHide() {
        super.onHide();
    }
}
