/*
 * Lets the user send feedback made of two text fields and up to six toggled category buttons. The
 * post button is enabled only while both fields are non-empty and at least one category is
 * selected. The same three-part check runs when a category is tapped and in the two text watchers,
 * so the button follows every change. Posting sends both texts and the joined category labels
 * through API_1, tagged with TAG so onHide can cancel the request. The callback shows a loading
 * dialog while the request runs and closes the view when the server reports success.
 */
package com.lorraro.ui.view.systemconfig;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lorraro.server.api.API_1;
import com.lorraro.ui.view.dialog.LoadingDialog;
import com.lorraro.video.R;

import org.json.JSONObject;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.net.okhttp.OkHttpProxy;
import org.lorralix.runtime.RT;
import org.lorralix.util.DMG;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;

/**
 * 意见反馈页面
 */
public class FeedbackView extends BaseView implements
        View.OnClickListener {

    /**
     * Main feedback text; it is sent as the last argument to addsug, and its window token is used
     * to hide the keyboard.
     */
    private EditText et_input_content;
    private EditText et_input_content_sub;
    private Button btn_post;

    /**
     * Six category toggles; their selected state is the only record of which categories were
     * chosen, and getSelectString reads it.
     */
    private Button btn_fb_1;
    private Button btn_fb_2;
    private Button btn_fb_3;
    private Button btn_fb_4;
    private Button btn_fb_5;
    private Button btn_fb_6;

    private ImageButton ib_back;
    /**
     * Used both as the network tag that onHide cancels by and as the value compared against the
     * controller's top view on success.
     */
    public static final String TAG = "FeedbackView";

    @Override
    public String getTag() {
        return TAG;
    }

    public FeedbackView(Context context) {
        super(context);
    }

    /*
     * 自动加载layout中的id的资源
     */
    public void autoLoad_feedback_view() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);

        btn_fb_1 = (Button) findViewById(R.id.btn_fb_1);
        btn_fb_2 = (Button) findViewById(R.id.btn_fb_2);
        btn_fb_3 = (Button) findViewById(R.id.btn_fb_3);
        btn_fb_4 = (Button) findViewById(R.id.btn_fb_4);
        btn_fb_5 = (Button) findViewById(R.id.btn_fb_5);
        btn_fb_6 = (Button) findViewById(R.id.btn_fb_6);

        et_input_content = (EditText) findViewById(R.id.et_input_content);
        et_input_content_sub = (EditText) findViewById(R.id.et_input_content_sub);

        btn_post = (Button) findViewById(R.id.btn_post);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.feedback_view);
        // Must run after setContentView so findViewById can resolve the ids, and before the
        // listeners below are attached to these fields.
        autoLoad_feedback_view();
        ib_back.setOnClickListener(this);
        btn_fb_1.setOnClickListener(this);
        btn_fb_2.setOnClickListener(this);
        btn_fb_3.setOnClickListener(this);
        btn_fb_4.setOnClickListener(this);
        btn_fb_5.setOnClickListener(this);
        btn_fb_6.setOnClickListener(this);
        btn_post.setOnClickListener(this);
        // Each watcher re-evaluates whether posting is allowed after every edit of its field.
        et_input_content.addTextChangedListener(tw_content);
        et_input_content_sub.addTextChangedListener(tw_content_sub);
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ib_back:
                dismissCurrentView();
                break;
            case R.id.btn_fb_1:
            case R.id.btn_fb_2:
            case R.id.btn_fb_3:
            case R.id.btn_fb_4:
            case R.id.btn_fb_5:
            case R.id.btn_fb_6:
                // Hides the keyboard so a category tap also dismisses typing.
                closeInputMethod();
                // Tapping a selected category again deselects it.
                v.setSelected(!v.isSelected());
                // Enable rule: both fields non-empty and at least one category selected. For
                // example, with both fields filled but no category chosen, getSelectString returns
                // "" and the button is disabled.
                if (!TextUtils.isEmpty(et_input_content_sub.getText().toString()) && !TextUtils.isEmpty(et_input_content.getText().toString()) && !TextUtils.isEmpty(getSelectString())) {
                    btn_post.setEnabled(true);
                } else {
                    btn_post.setEnabled(false);
                }
                break;
            case R.id.btn_post:
                String content = et_input_content.getText().toString();
                String content_sub = et_input_content_sub.getText().toString();
                String selectstr = getSelectString();
                // Argument order is sub text, category string, main text. The TAG lets onHide
                // cancel this request.
                API_1.ins().addsug(TAG, content_sub, selectstr, content, callback);
                break;
        }
    }

    /**
     * 关闭键盘
     */
    @Override
    public void closeInputMethod() {
        // Any exception, such as a missing input service, is swallowed, so closing the keyboard
        // never breaks the click handler.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(et_input_content.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    /**
     * 联网获取数据的回调方法
     */
    JsonResponseCallback callback = new JsonResponseCallback() {
        // Created when the callback field is initialized, during construction of the view. The
        // same dialog is shown and dismissed for every post.
        LoadingDialog ld = new LoadingDialog(getContext());

        @Override
        public boolean onPreRequest() {
            ld.show();
            return true;
        }

        @Override
        public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id,
                boolean fromcache) {
            ld.dismiss();
            boolean result = false;
            // Success needs both a parsed JSON body and errcode 200. Otherwise the server message
            // is toasted, falling back to the generic connection-error string when errmsg is
            // empty.
            if (json != null && errcode == 200) {
                result = true;
                // The view closes itself and shows the success toast only while it is still the
                // controller's top view. If another view is on top, a success produces no visible
                // effect.
                if (getTag().equals(getController().getTopView().getTag())) {
                    dismissCurrentView();
                    DMG.showToast("反馈成功");
                }
            } else {
                DMG.showToast(StringUtil.isEmpty(errmsg) ? RT
                        .getString(R.string.httpconnection_error) : errmsg);
            }
            return result;
        }
    };

    @Override
    public void onHide() {
        super.onHide();
        // Cancels any outstanding request tagged with TAG once the view is hidden.
        OkHttpProxy.cancel(TAG);
    }

    /**
     * Joins the labels of the selected buttons in order 1 to 6, each followed by a comma. For
     * example, selecting buttons 2 and 5 labelled A and B gives "A,B,". With nothing selected it
     * returns "", which the enable checks treat as no category.
     */
    public String getSelectString() {
        StringBuilder sb = new StringBuilder();
        if (btn_fb_1.isSelected()) {
            sb.append(btn_fb_1.getText().toString());
            sb.append(",");
        }
        if (btn_fb_2.isSelected()) {
            sb.append(btn_fb_2.getText().toString());
            sb.append(",");
        }
        if (btn_fb_3.isSelected()) {
            sb.append(btn_fb_3.getText().toString());
            sb.append(",");
        }
        if (btn_fb_4.isSelected()) {
            sb.append(btn_fb_4.getText().toString());
            sb.append(",");
        }
        if (btn_fb_5.isSelected()) {
            sb.append(btn_fb_5.getText().toString());
            sb.append(",");
        }
        if (btn_fb_6.isSelected()) {
            sb.append(btn_fb_6.getText().toString());
            sb.append(",");
        }
        return sb.toString();
    }

    /**
     * Only afterTextChanged does anything; it applies the same enable rule as the category taps.
     */
    TextWatcher tw_content = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(et_input_content_sub.getText().toString()) && !TextUtils.isEmpty(et_input_content.getText().toString()) && !TextUtils.isEmpty(getSelectString())) {
                btn_post.setEnabled(true);
            } else {
                btn_post.setEnabled(false);
            }
        }
    };

    /**
     * Same rule for the sub field, so editing either field can enable or disable posting.
     */
    TextWatcher tw_content_sub = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(et_input_content_sub.getText().toString()) && !TextUtils.isEmpty(et_input_content.getText().toString()) && !TextUtils.isEmpty(getSelectString())) {
                btn_post.setEnabled(true);
            } else {
                btn_post.setEnabled(false);
            }
        }
    };
}
