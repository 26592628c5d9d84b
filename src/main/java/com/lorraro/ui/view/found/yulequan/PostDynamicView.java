/*
 * Lets the user write a text post, attach up to nine local pictures and publish them, uploading
 * the pictures one at a time before the post itself is sent. The post button copies the chosen
 * paths into a queue and starts uploadImage. Each successful upload response appends the returned
 * photo to urls, drops that path from the queue and calls uploadImage again. Once the queue is
 * empty, the collected photo ids are sent with the text to API_Dyamic. A loading dialog stays up
 * for the whole chain, and each failure path dismisses it. The grid adapter, the picker dialog and
 * the preview popup all read and change the shared paths list.
 */
package com.lorraro.ui.view.found.yulequan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.server.api.API_Dyamic;
import com.lorraro.server.api.API_Photo;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.pop.PicturesDeletePop;
import com.lorraro.ui.view.cell.ChosePicCell;
import com.lorraro.ui.view.dialog.LoadingDialog;
import com.lorraro.ui.view.dialog.PickImageDialog;
import com.lorraro.video.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.net.okhttp.OkHttpProxy;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.ui.adapter.MFBaseAdapter;
import org.lorralix.ui.widget.ScrollGridView;
import org.lorralix.util.DMG;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;

/**
 * 发布动态界面
 */
public class PostDynamicView extends BaseView implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String TAG = "PostDynamicView";
    /**
     * Replaced in init(); this field-time instance is built before the view has a layout, but its
     * constructor already needs an Activity context.
     */
    PictureAdapter mAdapter = new PictureAdapter();
    /**
     * Local paths of the chosen pictures, in grid order; the picker may replace the list object
     * and the preview popup removes entries by index.
     */
    ArrayList<String> paths = null;
    LoadingDialog ld = null;
    private RelativeLayout titlebar_layout;
    private TextView tv_title;
    private ImageButton ib_back;
    private TextView btn_post;
    private EditText et_input;
    private ScrollGridView gridview;
    private LinearLayout layout_share;
    private LinearLayout layout_share_pengyouquan;
    private Button btn_share_pengyouquan;
    private LinearLayout layout_share_weibo;
    private Button btn_share_weibo;
    private LinearLayout layout_share_kongjian;
    private Button btn_share_kongjian;
    /**
     * Photos the server has accepted during the current post, in upload order; their ids are
     * joined into the post request.
     */
    private ArrayList<LorraRoPhotoObj> urls = new ArrayList<LorraRoPhotoObj>();
    /**
     * Queue of paths still to upload; it is a copy of paths, so draining it leaves the grid
     * unchanged.
     */
    private ArrayList<String> localPics = new ArrayList<String>();
    /**
     * Trimmed text captured when post is pressed, so that the final request uses that text and not
     * any later edits.
     */
    private String content = "";
    JsonResponseCallback createResponse = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject jo, int errno, String errmsg, int flag, boolean b) {
            // Dismissed before the status is checked, so the dialog closes on both success and
            // failure.
            if (ld != null)
                ld.dismiss();
            if (errno == 200) {
                DMG.showToast("您的动态已发布");
                dismissCurrentView();
                EventManager.ins().sendEvent(16386, 0, 0, null);
            } else {
                DMG.showToast(errmsg);
            }
            return false;
        }
    };
    /**
     * Path of the upload in flight; the response removes this entry from localPics.
     */
    private String currentUploadPath = "";
    JsonResponseCallback uploadResponse = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject jo, int errno, String errmsg, int flag, boolean b) {
            boolean result = false;
            // The do/while(false) serves as a breakable block: each failed check breaks out to the
            // shared error toast and dialog dismissal below the loop.
            do {
                if (errno != 200 || jo == null) {
                    break;
                }
                JSONArray dataJ = jo.optJSONArray("data");
                if (dataJ == null || dataJ.length() <= 0) {
                    break;
                }
                JSONObject jphotp = dataJ.optJSONObject(0);
                if (jphotp == null) {
                    break;
                }
                try {
                    // Prefers the "normal" URL and falls back to "small" when it is empty.
                    String url = jphotp.optString("normal");
                    if (StringUtil.isEmpty((url))) {
                        url = jphotp.optString("small");
                    }
                    int ID = jphotp.optInt("id");
                    // optInt returns 0 when "id" is absent, so only an explicitly negative id is
                    // rejected here.
                    if (StringUtil.isEmpty(url) || ID < 0) {
                        break;
                    } else {
                        urls.add(new LorraRoPhotoObj(url, ID));
                    }
                    /*处理成功的图片*/
                    localPics.remove(currentUploadPath);

                    // Recursing here sends the next picture or, when the queue is empty, the post
                    // itself; the dialog stays up until one of those requests answers.
                    uploadImage();
                    result = true;
                    return result;
                } catch (Exception e) {
                    // After this dismissal control leaves the try, so the error toast below still
                    // shows and dismiss runs a second time.
                    if (ld != null)
                        ld.dismiss();
                    e.printStackTrace();
                }
            } while (false);
            /**弹出图片 上传错误*/
            DMG.showToast(getContext().getString(R.string.recommendview_text_picture_defeated));
            if (ld != null)
                ld.dismiss();
            return result;
        }
    };
    /**
     * 从相册里选照片
     */
    PickImageDialog.OnGalleryListener mGalleryListener = new PickImageDialog.OnGalleryListener() {
        @Override
        public void onChoose(ArrayList<String> ps) {
            paths = ps;
            if (mAdapter != null) {
                // Hides the trailing add cell once nine pictures are chosen, the same limit passed
                // to the picker with setMax(9).
                if (paths.size() >= 9) {
                    mAdapter.setHasAdd(false);
                } else {
                    mAdapter.setHasAdd(true);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    };
    /*删除动态图片*/
    ChosePicCell.OnRemovePicListener listener = new ChosePicCell.OnRemovePicListener() {

        @Override
        public void onRemove(int position) {
            // Removes by index, so position must match the order of paths that the popup or cell
            // was given.
            paths.remove(position);
            if (mAdapter != null) {
                if (paths.size() >= 9) {
                    mAdapter.setHasAdd(false);
                } else {
                    mAdapter.setHasAdd(true);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    public PostDynamicView(Context context) {
        super(context);
    }

    @Override
    public String getTag() {
        return "PostDynamicView";
    }

    /**
     * 获取布局中的控件
     */
    public void autoLoad_post_dynamic_view() {
        titlebar_layout = (RelativeLayout) findViewById(R.id.titlebar_layout);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        btn_post = (TextView) findViewById(R.id.btn_post);
        et_input = (EditText) findViewById(R.id.et_input);
        gridview = (ScrollGridView) findViewById(R.id.gridview);
        layout_share = (LinearLayout) findViewById(R.id.layout_share);
        layout_share_pengyouquan = (LinearLayout) findViewById(R.id.layout_share_pengyouquan);
        btn_share_pengyouquan = (Button) findViewById(R.id.btn_share_pengyouquan);
        layout_share_weibo = (LinearLayout) findViewById(R.id.layout_share_weibo);
        btn_share_weibo = (Button) findViewById(R.id.btn_share_weibo);
        layout_share_kongjian = (LinearLayout) findViewById(R.id.layout_share_kongjian);
        btn_share_kongjian = (Button) findViewById(R.id.btn_share_kongjian);
    }

    /**
     * 实现界面与数据初始化运行、监听事件
     */
    @Override
    public void init() {
        super.init();
        // The layout must be set before autoLoad_post_dynamic_view, because findViewById only
        // finds views that are already inflated.
        setContentView(R.layout.post_dynamic_view);
        autoLoad_post_dynamic_view();/*初始化控件*/
        layout_share.setVisibility(View.GONE);
        /*设置控件事件*/
        ib_back.setOnClickListener(this);
        btn_post.setOnClickListener(this);
        layout_share_pengyouquan.setOnClickListener(this);
        layout_share_weibo.setOnClickListener(this);
        layout_share_kongjian.setOnClickListener(this);

        // With the buttons made non-clickable, touches reach the parent share layouts, whose click
        // handlers toggle the buttons' selected state.
        btn_share_pengyouquan.setClickable(false);
        btn_share_weibo.setClickable(false);
        btn_share_kongjian.setClickable(false);

        /*设置输入框提示自动消失*/
        et_input.setOnFocusChangeListener(new HintAutoGoneListener());
        /*初始化图片选择*/
        paths = new ArrayList<String>();
        /*设置图片选择*/
        mAdapter = new PictureAdapter();
        mAdapter.setHasAdd(true);
        gridview.setAdapter(mAdapter);
        /*设置图片选择事件*/
        gridview.setOnItemClickListener(this);
    }

    /**
     * 刷新
     */
    @Override
    public void refresh() {
        super.refresh();
    }

    /**
     * 所有控件点击事件监听
     *
     * @param v 控件本身
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:/*返回*/
                dismissCurrentView();
                break;
            case R.id.btn_post:
                /*发布动态*/
                String content = et_input.getText().toString().trim();
                localPics = getChosePic();

                // Posting is refused only when both the text and the picture list are empty; text
                // alone or pictures alone are enough.
                if (StringUtil.isEmpty(content) && (localPics == null || localPics.size() <= 0)) {
                    DMG.showToast("还没有输入动态内容。。。");
                } else {
                    urls.clear();
                    this.content = content;
                    // The dialog is created once and reused; it cannot be cancelled, so only the
                    // response callbacks or a missing file close it.
                    if (ld == null) {
                        ld = new LoadingDialog(getContext());
                        ld.setCanceledOnTouchOutside(false);
                        ld.setCancelable(false);
                    }
                    if (!ld.isShowing()) {
                        ld.show();
                    }
                    urls.clear();
                    uploadImage();
                }
                break;


            /*分享*/
            case R.id.layout_share_pengyouquan:/*朋友圈*/
                // Each tap flips the selected state, for example unselected to selected and back.
                btn_share_pengyouquan.setSelected(btn_share_pengyouquan.isSelected() ? false : true);
                break;
            case R.id.layout_share_weibo:/*微博*/
                btn_share_weibo.setSelected(btn_share_weibo.isSelected() ? false : true);
                break;
            case R.id.layout_share_kongjian:/*QQ空间*/
                btn_share_kongjian.setSelected(btn_share_kongjian.isSelected() ? false : true);
                break;
        }
    }

    public void uploadImage() {
/*动态有本地图片 -> 先上传图片地址*/
        if (localPics != null && localPics.size() > 0) {
            String path = localPics.get(0);
            File file = new File(path);
            if (file != null && file.exists()) {
                currentUploadPath = path;
                API_Photo.ins().upload_photo(TAG, file, uploadResponse);
            } else {
                // If the head file is gone, the dialog is closed and nothing else is sent.
                if (ld != null)
                    ld.dismiss();
            }
        } else {/*发布动态*/
            ArrayList<String> ids = new ArrayList<String>();
            StringBuilder sb = new StringBuilder();
            // Joins the ids with commas and no trailing separator; for ids 7 and 12 the result is
            // "7,12", and with no photos it is an empty string.
            for (int i = 0; i < urls.size(); i++) {
                LorraRoPhotoObj obj = urls.get(i);
                if (i == 0) {
                    sb.append(obj.id);
                } else {
                    sb.append("," + obj.id);
                }
            }
            API_Dyamic.ins().add_dynamic(TAG, UserManager.ins().getUid(), this.content, sb.toString(), 0, 2, createResponse);
        }
    }

    /**
     * 界面被隐藏时回调
     */
    @Override
    public void onHide() {
        super.onHide();
        // Passes TAG, the tag used for both the upload and the post requests, so work started by
        // this view is cancelled when it hides.
        OkHttpProxy.cancel(TAG);
    }

    /**
     * 清空选择的图片
     */
    public void clear() {
        if (paths == null)
            paths = new ArrayList<String>();
        paths.clear();
        if (mAdapter != null) {
            // Also empties the adapter's bitmap map and brings back the add cell, which
            // paths.clear() alone would not do.
            mAdapter.maps.clear();
            mAdapter.setHasAdd(true);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 图片选择 >点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Asks the media scanner to rescan external storage before picking; any exception is
            // ignored so the click still proceeds.
            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        } catch (Exception e) {

        }
        // The last position is the add cell only while hasAdd is true; with nine pictures every
        // position is a picture and opens the preview.
        if (position == mAdapter.getCount() - 1 && mAdapter.hasAdd) {
        /*添加更多照片 */
            if (!RT.isMount()) {
                DMG.showToast(getContext().getString(R.string.chosepiclayout_text_examine_sdcard));
            } else {
                if (getContext() instanceof Activity) {
                    // The picker receives the current paths, and its callback replaces them with
                    // the full new selection, capped at nine.
                    PickImageDialog pd = new PickImageDialog(getContext(), paths);
                    pd.setMulitable(true);
                    pd.setMax(9);
                    pd.setOnGalleryListener(mGalleryListener);
                    pd.show();
                }
            }
        } else {
        /*查看大图，删除大图 */
            PicturesDeletePop pp = new PicturesDeletePop(getContext());
            pp.setOnRemovePicListener(listener);
            // The popup gets the shared paths list and the tapped index; removals come back
            // through listener.
            pp.setData(paths, position);
            pp.showAtLocation(this, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Returns a new list holding the same strings, so the upload queue can be drained without
     * touching the grid's data.
     */
    public ArrayList<String> getChosePic() {
        if (paths == null)
            paths = new ArrayList<String>();
        ArrayList<String> chosePics = new ArrayList<String>();
        for (int i = 0; i < paths.size(); i++) {
            chosePics.add(paths.get(i));
        }
        return chosePics;
    }

    public void showInputMethod(View v) {
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Pairs an uploaded photo's URL with its server id; only the id goes into the post request.
     */
    public class LorraRoPhotoObj {
        public String url = "";
        public int id = 0;

        public LorraRoPhotoObj(String URL, int ID) {
            url = URL;
            id = ID;
        }
    }

    /**
     * 图片列表适配器
     */
    public class PictureAdapter extends MFBaseAdapter {
        int item_w = 0;
        public HashMap<String, Bitmap> maps = new HashMap<String, Bitmap>();
        private boolean hasAdd = true;

        public PictureAdapter() {
            int[] size = PhoneUtil.getPhoneScreenSize((Activity) getContext());
            // Fits five cells after an 80dp margin is taken from the screen width; for a 1080px
            // screen at density 3, (1080 - 240) / 5 = 168px per cell.
            item_w = (size[0] - PhoneUtil.dipToPixel(80, getContext())) / 5;
        }

        public void setHasAdd(boolean hasAdd) {
            this.hasAdd = hasAdd;
        }

        @Override
        public int getCount() {
            if (paths == null)
                paths = new ArrayList<String>();

            int count = paths.size();
            // Adds one slot for the add cell; for example, three pictures with hasAdd give a count
            // of 4.
            if (hasAdd)
                count = count + 1;
            return count;
        }

        @Override
        public Object getItem(int position) {
            // With hasAdd, the last position returns null, which marks the add cell for
            // ChosePicCell; otherwise every position maps straight into paths.
            return hasAdd ? position == getCount() - 1 ? null : paths.get(position) : paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // The inflated root is cast to ChosePicCell, so cell_chose_pic must have that
                // class as its root; the size is set only for newly inflated cells.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_chose_pic, null);
                ((ChosePicCell) convertView).setSize(item_w);
            }

            if (convertView instanceof ChosePicCell) {
                ChosePicCell cell = (ChosePicCell) convertView;
                // Recycled cells are rebound on every call, so the listener and data always match
                // the current position.
                cell.setOnRemovePicListener(listener);
                cell.onGetData(getItem(position), position, this);
            }
            return convertView;
        }
    }

    /**
     * 提示自动消失
     */
    private class HintAutoGoneListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            final EditText textView = (EditText) v;
            if (hasFocus) {
                // Keeps the hint in the view's tag so it can be restored when focus leaves; the
                // blur branch depends on this tag having been set.
                String hint = textView.getHint().toString();
                textView.setTag(hint);
                textView.setHint("");
                showInputMethod(v);
                // Moves the caret to the end of the text after 50ms, once focus handling has
                // finished.
                textView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            String str = textView.getText().toString();
                            textView.setSelection(str.length());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
            } else {
                String hint = textView.getTag().toString();
                textView.setHint(hint);
            }
        }
    }

}
