/*
 * Shows a static about page with the app's version name, a back button that dismisses the view and
 * a button that opens the vendor website in an external viewer.
 */
package com.lorraro.ui.view.systemconfig;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.video.R;

import org.lorralix.util.PackageUtil;
import org.lorralix.view.manager.BaseView;

public class AboutView extends BaseView implements View.OnClickListener {
    public static final String TAG = "AboutView";

    private TextView tv_title, tvVersion;
    private ImageButton ib_back;
    private Button btn_web;
    private RelativeLayout titlebar_layout;

    @Override
    public String getTag() {
        return TAG;
    }

    public AboutView(Context context) {
        super(context);
    }

    /**
     * Binds the layout's widgets and fills the version label from PackageUtil. It relies on init
     * having set the content view first.
     */
    public void autoLoad_about_view() {
        titlebar_layout = (RelativeLayout) findViewById(R.id.titlebar_layout);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        btn_web = (Button) findViewById(R.id.btn_web);
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        tvVersion.setText("当前版本: "+PackageUtil.getVersionName(getContext()));
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.about_view);
        // Listeners are attached only after the lookup, so ib_back and btn_web are already bound.
        autoLoad_about_view();
        ib_back.setOnClickListener(this);
        btn_web.setOnClickListener(this);
    }

    @Override
    public void refresh() {
        super.refresh();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ib_back:
                dismissCurrentView();
                break;
            case R.id.btn_web:
                // An implicit ACTION_VIEW intent hands the address to whichever installed app
                // handles it, such as a browser; startActivity is called on the view's Context.
                Intent intent= new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("http://www.vendor.example");
                intent.setData(content_url);
                getContext().startActivity(intent);
                break;

            default:
                break;
        }
    }
}
