/*
 * Shows the user's playback history as a pull-to-refresh list, with support for deleting single
 * entries or the whole history. refresh() first replays the cached server reply through
 * refreshCallback, then requests fresh data from the server 500 ms later. The "day" and
 * "past_times" arrays are flattened into one list of header rows (category 1) and entry rows
 * (category 2). A swipe-delete callback leads through a confirmation dialog to callback_del, and
 * the delete-all button leads through delall() to callback_delall. itemdata_del is shared by all
 * the delete paths and marks that a delete is pending.
 */
package com.lorraro.ui.view.me;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.server.api.API_Footprint;
import com.lorraro.server.bean.FootPrint;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.ui.view.dialog.LoadingDialog;
import com.lorraro.ui.view.dialog.TipDialog;
import com.lorraro.video.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.net.okhttp.OkHttpProxy;
import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.runtime.RT;
import org.lorralix.ui.refresh.PtrClassicFrameLayout;
import org.lorralix.ui.refresh.PtrDefaultHandler;
import org.lorralix.ui.refresh.PtrFrameLayout;
import org.lorralix.ui.refresh.PtrHandler;
import org.lorralix.ui.widget.EmptyLayout;
import org.lorralix.ui.widget.swipe.util.Attributes;
import org.lorralix.util.DMG;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;

public class MeFootprintView extends BaseView implements PtrHandler, View.OnClickListener,
        AdapterView.OnItemClickListener, MeFootprintAdapter.OnItemDeleteListener {
    public static final String TAG = "MeFootprintView";

    /**
     * Preference key for the raw JSON of the last live server reply; refresh() reads it back so
     * the list can appear before the network answers.
     */
    public static final String LIST_CACHE = "mine_footprint_list";

    private RelativeLayout titlebar_layout;
    private TextView tv_title;
    private ImageButton ib_back;
    private ImageButton ib_delall;
    private PtrClassicFrameLayout refresh_layout;
    private ListView me_footprint_list;
    private EmptyLayout emptyLayout;

    /**
     * Backing rows for the list. refreshCallback clears and refills this same instance instead of
     * replacing it, then passes it to the adapter again.
     */
    private ArrayList<FootPrint> footData;
    private MeFootprintAdapter mAdapter;

    @Override
    public String getTag() {
        return TAG;
    }

    public MeFootprintView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.me_footprint);
        titlebar_layout = (RelativeLayout) findViewById(R.id.titlebar_layout);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_delall = (ImageButton) findViewById(R.id.ib_delall);
        refresh_layout = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);
        me_footprint_list = (ListView) findViewById(R.id.me_footprint_list);

        ib_back.setOnClickListener(this);
        ib_delall.setOnClickListener(this);
        // Stays hidden until refreshCallback finds at least one row, and is hidden again whenever
        // the list becomes empty.
        ib_delall.setVisibility(View.GONE);

        // A sideways drag on a row does not start a pull-to-refresh.
        refresh_layout.disableWhenHorizontalMove(true);
        refresh_layout.setPtrHandler(this);
        refresh_layout.setLastUpdateTimeRelateObject(this);

        emptyLayout = new EmptyLayout(getContext(), refresh_layout);
        emptyLayout.setEmptyText(RT.getString(R.string.no_footprint));
        emptyLayout.setEmptyDrawable(R.drawable.ic_no_footprint);
        emptyLayout.setEmptyButtonShow(false);
        emptyLayout.setErrorButtonShow(true);
        // Retry shows the loading state and sends the same request as refresh(), with the same
        // callback.
        emptyLayout.setErrorButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLayout.showLoading();
                API_Footprint.ins()
                        .get_footprint(MeFootprintView.this.getTag(), UserManager.ins().getUid(), refreshCallback);
            }
        });
        // The loading state stays until the first refreshCallback run switches it to content,
        // empty or error.
        emptyLayout.showLoading();
        me_footprint_list.setOnItemClickListener(this);
    }

    @Override
    public void refresh() {
        super.refresh();
        // The list is created only once and survives later refresh() calls; the adapter, by
        // contrast, is rebuilt each time.
        if (footData == null) {
            footData = new ArrayList<FootPrint>();
        }
        mAdapter = new MeFootprintAdapter(getContext());
        mAdapter.setOnItemDeleteListener(this);
        mAdapter.setMode(Attributes.Mode.Single);
        mAdapter.setData(footData);

        me_footprint_list.setAdapter(mAdapter);

        // 先加载缓存
        String result = PreferenceHelper.ins().getShareData(LIST_CACHE, false);
        if (!StringUtil.isEmpty(result)) {
            try {
                JSONObject resultJson = new JSONObject(result);
                refreshCallback.onJsonResponse(resultJson, 200, "", 0, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The live request carries getTag(), which is TAG, so onHide's cancel applies to it once
        // the request has been sent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                API_Footprint.ins()
                        .get_footprint(MeFootprintView.this.getTag(), UserManager.ins().getUid(), refreshCallback);
            }
        }, 500);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                dismissCurrentView();
                break;

            case R.id.ib_delall:

                // itemdata_del is non-null while a single-item confirmation is open or a delete
                // request is pending, so delete-all is refused during that time.
                if (itemdata_del != null) {
                    DMG.showToast("正在删除，请稍候...");
                    return;
                }

                // The count includes header rows, so any non-empty history has at least two rows.
                if (mAdapter == null || mAdapter.data == null || mAdapter.data.size() <= 0) {
                    DMG.showToast("已经没有播放记录");
                    return;
                }

                TipDialog td = new TipDialog(getContext());
                td.setTextDes("删除全部播放记录");
                td.setButton1("确定", new TipDialog.DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View button, TipDialog dialog) {
                        dialog.dismiss();
                        // The loading dialog is created lazily and shared with callback_del. It is
                        // dismissed either in callback_delall or in delall's empty branch.
                        if (ld == null) {
                            ld = new LoadingDialog(getContext());
                            ld.setContent("正在删除，请稍候...");
                        }
                        ld.show();
                        delall();
                    }
                });
                td.setButton2("返回", new TipDialog.DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View button, TipDialog dialog) {
                        dialog.dismiss();
                    }
                });
                td.show();

                break;
        }
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onHide() {
        super.onHide();
        // Each request sent from this view uses TAG or getTag(), so leaving the view cancels the
        // pending fetch and delete requests.
        OkHttpProxy.cancel(TAG);
    }

    private int delPosition = 0;
    /**
     * Handles cache replays, the first fetch, retries, pull refreshes and reloads after deletes.
     * It ends the pull animation first, so this runs even for a cache replay.
     */
    JsonResponseCallback refreshCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
            refresh_layout.refreshComplete();

            // On failure the rows are kept, errmsg is toasted, and the error state appears only if
            // the list is already empty.
            if (errcode == 200 && json != null) {
                if (footData != null)
                    footData.clear();
                else
                    footData = new ArrayList<FootPrint>();

                // Only live replies are cached, and they are stored as the whole raw JSON text.
                if (!fromcache) {
                    PreferenceHelper.ins().storeShareData(LIST_CACHE, json.toString().getBytes(), false);
                }

                JSONObject data = json.optJSONObject("data");
                if (data != null) {

                    // 今日播放
                    JSONArray dayArray = data.optJSONArray("day");
                    if (dayArray != null && dayArray.length() > 0) {
                        for (int i = 0; i < dayArray.length(); i++) {
                            if (i == 0) {
                                FootPrint footPrint = new FootPrint();
                                footPrint.category = 1;
                                footPrint.cate_name = RT.getString(R.string.footprint_today);
                                footData.add(footPrint);
                            }
                            FootPrint footPrint = new FootPrint(dayArray.optJSONObject(i));
                            footPrint.category = 2;
                            footData.add(footPrint);
                        }
                    }

                    // 更早播放
                    JSONArray pastTimeArray = data.optJSONArray("past_times");
                    if (pastTimeArray != null && pastTimeArray.length() > 0) {
                        for (int i = 0; i < pastTimeArray.length(); i++) {
                            if (i == 0) {
                                FootPrint footPrint = new FootPrint();
                                footPrint.category = 1;
                                footPrint.cate_name = RT.getString(R.string.footprint_genzao);
                                footData.add(footPrint);
                            }
                            FootPrint footPrint = new FootPrint(pastTimeArray.optJSONObject(i));
                            footPrint.category = 2;
                            footData.add(footPrint);
                        }
                    }

                }

            } else {
                DMG.showToast(errmsg);
            }

            // The same list is handed over again and the list view is then notified, so the
            // adapter shows the refilled rows.
            mAdapter.setData(footData);

            // refresh() has usually attached the adapter already; in that case only a change
            // notification is needed.
            if (me_footprint_list.getAdapter() == null) {
                me_footprint_list.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }

            if (footData != null && footData.size() > 0) {
                emptyLayout.showContent();
                ib_delall.setVisibility(View.VISIBLE);
            } else {
                ib_delall.setVisibility(View.GONE);
                // The choice between the empty and error placeholder is left to EmptyLayout, based
                // on errcode.
                emptyLayout.showEmptyOrError(errcode);
            }
            return false;
        }
    };

    LoadingDialog ld;
    FootPrint itemdata_del = null;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while any TipDialog is open, as tracked by its static showing flag.
        if (TipDialog.showing)
            return;

        // When a row is swiped open (open position other than -1), the tap only closes that row
        // and opens no video.
        if (mAdapter.getOpenPosition() != -1) {
            mAdapter.closeItem(mAdapter.getOpenPosition());
            mAdapter.setOpenPosition(-1);
        } else {
            FootPrint itemdata = (FootPrint) parent.getAdapter().getItem(position);
            // Header rows (category 1) cannot be opened; an entry row passes its type and
            // parameter to the video screen.
            if (itemdata != null && itemdata.category != 1) {
                ViewGT.gotoVideoView(getController(), itemdata.type, itemdata.parameter);
            }
        }
    }

    /**
     * onPreRequest shows the loading dialog before the request goes out. onJsonResponse takes
     * itemdata_del out of the adapter's list on success.
     */
    JsonResponseCallback callback_del = new JsonResponseCallback() {
        @Override
        public boolean onPreRequest() {
            if (ld == null) {
                ld = new LoadingDialog(getContext());
                ld.setContent("正在删除，请稍候...");
            }
            ld.show();
            return false;
        }

        @Override
        public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
            ld.dismiss();
            // itemdata_del is cleared on both success and failure, which lets delete-all and later
            // deletes run again.
            if (json != null && errcode == 200 && itemdata_del != null && mAdapter != null && mAdapter.data != null) {

                mAdapter.data.remove(itemdata_del);
                itemdata_del = null;
                mAdapter.notifyDataSetChanged();
                mAdapter.closeAllItems();
                if (mAdapter.data != null && mAdapter.data.size() > 0) {
                    // Each section is a header plus at least one entry, so two rows or fewer means
                    // a section may be down to its header. For example, deleting d1 from [header,
                    // d0, d1] leaves 2 rows and triggers a reload. Deleting d0 from [today header,
                    // d0, earlier header, p0] leaves 3 rows and does not.
                    if (mAdapter.data.size() <= 2)
                        API_Footprint.ins().get_footprint(TAG, UserManager.ins().getUid(), refreshCallback);
                    emptyLayout.showContent();
                    ib_delall.setVisibility(View.VISIBLE);
                } else {
                    ib_delall.setVisibility(View.GONE);
                    emptyLayout.showEmpty();
                }
            } else {
                itemdata_del = null;
                DMG.showToast(RT.getString(R.string.httpconnection_error));
                return false;
            }
            return true;
        }

    };

    /**
     * Success here depends on itemdata_del being non-null, which delall() sets before sending. The
     * emptied list is then reloaded from the server, and refreshCallback sets the placeholder and
     * the button.
     */
    JsonResponseCallback callback_delall = new JsonResponseCallback() {

        @Override
        public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
            if (ld != null && ld.isShowing())
                ld.dismiss();

            if (json != null && errcode == 200 && itemdata_del != null && mAdapter != null && mAdapter.data != null) {
                mAdapter.data.clear();
                itemdata_del = null;
                mAdapter.notifyDataSetChanged();
                if (mAdapter.data.isEmpty()) {
                    API_Footprint.ins().get_footprint(TAG, UserManager.ins().getUid(), refreshCallback);
                }
                return true;
            } else {
                itemdata_del = null;
                DMG.showToast(RT.getString(R.string.httpconnection_error));
                return false;
            }
        }
    };

    /**
     * Uses the first row only as the pending-delete marker that callback_delall checks. On an
     * empty list it expects ld to exist already, as onClick creates it before calling, and it just
     * reloads.
     */
    public void delall() {
        if (mAdapter != null && mAdapter.data != null && mAdapter.data.size() > 0) {
            itemdata_del = mAdapter.data.get(0);
            API_Footprint.ins().del_allFootprint(getTag(), UserManager.ins().getUid(), callback_delall);
        } else {
            ld.dismiss();
            API_Footprint.ins().get_footprint(getTag(), UserManager.ins().getUid(), refreshCallback);
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Uses the list itself rather than the passed content view, so a pull starts only when the
        // list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, me_footprint_list, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Swiped-open rows are closed before the reload replaces the rows beneath them.
        if (mAdapter != null) {
            mAdapter.closeAllItems();
        }
        API_Footprint.ins().get_footprint(getTag(), UserManager.ins().getUid(), refreshCallback);
    }

    /**
     * itemdata_del is set when the dialog opens. It is cleared by the cancel button, or by
     * callback_del when the reply arrives.
     */
    @Override
    public void deleteItem(final FootPrint footPrint, int position) {
        // Stored only; nothing in this view reads delPosition back.
        delPosition = position;
        // A null row opens no dialog and leaves itemdata_del unchanged.
        if (footPrint != null) {
            itemdata_del = footPrint;
            TipDialog td = new TipDialog(getContext());
            td.setTextDes("删除\"" + itemdata_del.title + "\"?");
            td.setButton1("确定", new TipDialog.DialogButtonOnClickListener() {
                @Override
                public void onClick(View button, TipDialog dialog) {
                    dialog.dismiss();
                    // itemdata_del is read when the button is clicked, not when the dialog opens.
                    // While it is set, onClick refuses delete-all.
                    API_Footprint.ins().del_footprint(TAG, UserManager.ins().getUid(),
                            itemdata_del.parameter, itemdata_del.type, callback_del);
                }
            });
            td.setButton2("返回", new TipDialog.DialogButtonOnClickListener() {
                @Override
                public void onClick(View button, TipDialog dialog) {
                    dialog.dismiss();
                    itemdata_del = null;
                }
            });
            td.show();
        }

    }
}
