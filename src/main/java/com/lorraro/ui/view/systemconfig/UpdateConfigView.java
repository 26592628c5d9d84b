/*
 * Shows the current version, a Wi-Fi auto-update switch stored in SysSetting, and a
 * check-for-updates entry. A check sends the package version code and a channel value from the
 * manifest metadata through API_1, tagged with TAG. A loading dialog is shown until the reply
 * arrives. The reply string is parsed with fastjson into UpdateResult. Status 200 opens a prompt
 * whose confirm button opens the download address in a viewer and whose back button finishes the
 * activity when the update is forced. Other replies only show a toast. onHide cancels the pending
 * check.
 */
package com.lorraro.ui.view.systemconfig;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorraro.server.api.API_1;
import com.lorraro.server.logic.SysSetting;
import com.lorraro.ui.view.dialog.LoadingDialog;
import com.lorraro.ui.view.dialog.TipDialog;
import com.lorraro.update.UpdateResult;
import com.lorraro.video.R;

import org.lorralix.net.http.StringResponseCallback;
import org.lorralix.net.okhttp.OkHttpProxy;
import org.lorralix.util.DMG;
import org.lorralix.util.PackageUtil;
import org.lorralix.view.manager.BaseActivity;
import org.lorralix.view.manager.BaseView;

/**
 * 检查更新
 */
public class UpdateConfigView extends BaseView implements
        View.OnClickListener {
    private RelativeLayout titlebar_layout;
    private TextView tv_title;
    private ImageButton ib_back;
    private RelativeLayout layout_check;
    private RelativeLayout layout_wifi_auto;
    private Button btn_wifi_auto;
    private TextView tvCheckUpdate;
    /**
     * Created on the first check and reused for later checks.
     */
    LoadingDialog ld;
    public static final String TAG = "UpdateConfigView";

    @Override
    public String getTag() {
        return TAG;
    }

    public UpdateConfigView(Context context) {
        super(context);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /*
     * 自动加载layout中的id的资源
     */
    public void autoLoad_update_config_view() {
        titlebar_layout = (RelativeLayout) findViewById(R.id.titlebar_layout);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        layout_check = (RelativeLayout) findViewById(R.id.layout_check);
        layout_wifi_auto = (RelativeLayout) findViewById(R.id.layout_wifi_auto);
        btn_wifi_auto = (Button) findViewById(R.id.btn_wifi_auto);
        tvCheckUpdate = (TextView) findViewById(R.id.tvCheckUpdate);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.update_config_view);
        autoLoad_update_config_view();
        // Shows the version name from the package next to a fixed label.
        tvCheckUpdate.setText("当前版本" + PackageUtil.getVersionName(getContext()));
        ib_back.setOnClickListener(this);
        btn_wifi_auto.setOnClickListener(this);
        layout_check.setOnClickListener(this);
    }

    @Override
    public void refresh() {
        super.refresh();
        // Syncs the switch with the stored flag each time the view refreshes.
        btn_wifi_auto.setSelected(SysSetting.update_wifi_auto);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ib_back:
                dismissCurrentView();
                break;
            case R.id.layout_check:
                // 版本检测功能
                int versionCode = PackageUtil.getVersionCode(getContext());
                // The channel is read from the application metadata under that key and sent with
                // the version code.
                String channel = PackageUtil.getApplicationData(getContext(), "UMENG_CHANNEL");
                API_1.ins().android(TAG, versionCode, channel, new StringResponseCallback() {
                    @Override
                    public boolean onPreRequest() {
                        // Lazy creation means repeated checks reuse one dialog instance.
                        if (ld == null) {
                            ld = new LoadingDialog(getContext());
                        }
                        ld.setContent("正在检查更新请稍等");
                        ld.setCanceledOnTouchOutside(false);
                        // Touching outside does not close the dialog, but the back key can still
                        // cancel it.
                        ld.setCancelable(true);
                        ld.show();
                        return false;
                    }

                    @Override
                    public boolean onStringResponse(String json, int errcode, String errmsg, int id,
                            boolean formcache) {
                        boolean result = false;
                        // Guards the case where onPreRequest never ran and ld is still null.
                        if (ld != null) {
                            ld.dismiss();
                        }
                        // 返回json有值，没有就取手动提示的信息errmsg
                        if (json != null) {
                            // The status field of the parsed result chooses between the update
                            // prompt and the server's info toast.
                            UpdateResult info = JSON.parseObject(json, UpdateResult.class);
                            if (200 == info.getStatus()) {
                                // 根据返回的数据弹框是否更新或者强制更新
                                if (200 == info.getStatus()) {
                                    final String apkurl = info.getData().getAddress();
                                    final String updateInfo = info.getData().getInfo();
                                    // Any non-zero value counts as forced; for example, 1 gives
                                    // true and 0 gives false.
                                    final boolean isForce = info.getData().getForced() != 0;
                                    TipDialog td = new TipDialog(getContext());
                                    td.setPromptTitle("更新提示");
                                    td.setTextDes(updateInfo);
                                    td.setButton1("确定", new TipDialog.DialogButtonOnClickListener() {
                                        @Override
                                        public void onClick(View button, TipDialog dialog) {
                                            // With an empty address the confirm button only closes
                                            // the dialog.
                                            if (!TextUtils.isEmpty(apkurl)) {
                                                String downloadUrl = apkurl;
                                                if (!downloadUrl.startsWith("http://")
                                                        && !downloadUrl.startsWith("https://")) {
                                                    downloadUrl = "http://" + downloadUrl;
                                                }
                                                Uri uri = Uri.parse(downloadUrl);
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                getContext().startActivity(intent);
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                                    td.setButton2("返回", new TipDialog.DialogButtonOnClickListener() {
                                        @Override
                                        public void onClick(View button, TipDialog dialog) {
                                            dialog.dismiss();
                                            // For a forced update, declining finishes the hosting
                                            // activity; the cast requires the context to be a
                                            // BaseActivity.
                                            if (isForce)
                                                ((BaseActivity) getContext()).finish();
                                        }
                                    });
                                    td.show();
                                }
                            } else {
                                // A non-200 status shows the server's info text, or nothing when
                                // that text is empty.
                                if (!TextUtils.isEmpty(info.getInfo())) {
                                    DMG.showToast(info.getInfo());
                                }
                            }
                        } else {
                            // With no body, errmsg is shown only when it is non-empty, so an empty
                            // errmsg fails silently.
                            if (!TextUtils.isEmpty(errmsg)) {
                                DMG.showToast(errmsg);
                            }
                        }
                        return result;
                    }
                });

                break;
            case R.id.btn_wifi_auto:
                // Same flip, copy and save pattern as the message settings.
                btn_wifi_auto.setSelected(!btn_wifi_auto.isSelected());
                SysSetting.update_wifi_auto = btn_wifi_auto.isSelected();
                SysSetting.saveSysSetting();
                break;
            default:
                break;

        }
    }

    @Override
    public void onHide() {
        super.onHide();
        // Cancels any update check still tagged with TAG when the view is hidden.
        OkHttpProxy.cancel(TAG);
    }
}
