/*
 * Displays a message list screen with a back button, pull-to-refresh wiring and an empty-state
 * placeholder. init() builds the views and attaches one adapter without giving it any data.
 * Long-pressing a row opens a confirmation dialog, and both of its buttons close the dialog.
 */
package com.lorraro.ui.view.me;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.ui.view.dialog.TipDialog;
import com.lorraro.video.R;

import org.lorralix.runtime.RT;
import org.lorralix.ui.refresh.PtrClassicFrameLayout;
import org.lorralix.ui.refresh.PtrDefaultHandler;
import org.lorralix.ui.refresh.PtrFrameLayout;
import org.lorralix.ui.refresh.PtrHandler;
import org.lorralix.ui.widget.EmptyLayout;
import org.lorralix.view.manager.BaseView;

public class MeMessageView extends BaseView implements PtrHandler, View.OnClickListener,
        AdapterView.OnItemLongClickListener {
    public static final String TAG = "MeMessageView";

    private RelativeLayout titlebar_layout;
    private TextView tv_title;
    private ImageButton ib_back;
    private PtrClassicFrameLayout refresh_layout;
    private ListView me_message_list;
    private EmptyLayout emptyLayout;

    private MeMessageAdapter mAdapter;

    @Override
    public String getTag() {
        return TAG;
    }

    public MeMessageView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.me_message);
        titlebar_layout = (RelativeLayout) findViewById(R.id.titlebar_layout);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        refresh_layout = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);
        me_message_list = (ListView) findViewById(R.id.me_message_list);

        refresh_layout.setPtrHandler(this);
        refresh_layout.setLastUpdateTimeRelateObject(this);

        emptyLayout = new EmptyLayout(getContext(), refresh_layout);
        emptyLayout.setEmptyText(RT.getString(R.string.no_message));
        emptyLayout.setEmptyDrawable(R.drawable.ic_no_message);
        emptyLayout.setEmptyButtonShow(false);
        // The empty placeholder is shown from the start, and this class never switches it to
        // content.
        emptyLayout.showEmpty();

        // The adapter is created and attached once here; refresh() does not replace it.
        mAdapter = new MeMessageAdapter(getContext());
        me_message_list.setAdapter(mAdapter);
        ib_back.setOnClickListener(this);

        // Only long presses are handled; a plain tap on a row has no listener in this view.
        me_message_list.setOnItemLongClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ib_back:
                dismissCurrentView();
                break;

            default:
                break;
        }
    }

    @Override
    public void refresh() {
        super.refresh();

    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // The list itself is checked, so a pull starts only when the list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, me_message_list, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        TipDialog td = new TipDialog(getContext());

        td.setTextDes("删除项目?");
        td.setButton1("确定", new TipDialog.DialogButtonOnClickListener() {
            @Override
            public void onClick(View button, TipDialog dialog) {
                dialog.dismiss();
            }
        });
        td.setButton2("返回", new TipDialog.DialogButtonOnClickListener() {
            @Override
            public void onClick(View button, TipDialog dialog) {
                dialog.dismiss();
            }
        });

        td.show();

        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }

}
