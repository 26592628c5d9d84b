/*
 * Shows one post passed in through mViewParam.data, with the post drawn as a list header above its
 * comments, and lets a logged-in user add top-level comments or replies, delete their own
 * comments, share the post and pull to refresh. init wires the widgets and event listeners, then
 * refresh binds a new adapter to commentData and requests the first page of comments. commentData
 * and dynamicObj.comment_list are the same list, so every callback edits the post object and then
 * pushes that list back into mAdapter. to_comment decides whether a send is a reply, and
 * delComment holds the comment awaiting a delete response. Detaching removes the listeners and
 * cancels every request tagged with TAG.
 */
package com.lorraro.ui.view.found.yulequan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.server.api.API_Dyamic;
import com.lorraro.server.bean.DynamicCommentObj;
import com.lorraro.server.bean.YlqDynamic;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.adapter.DynamicCommentAdapter;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.ui.view.cell.DynamicFoundCell;
import com.lorraro.ui.view.dialog.ActionDialog;
import com.lorraro.ui.view.dialog.LoadingDialog;
import com.lorraro.ui.view.dialog.TipDialog;
import com.lorraro.unmeng.share.CustomShareBoard;
import com.lorraro.video.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.log.DLOG;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.net.okhttp.OkHttpProxy;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.ui.refresh.PtrClassicFrameLayout;
import org.lorralix.ui.refresh.PtrDefaultHandler;
import org.lorralix.ui.refresh.PtrFrameLayout;
import org.lorralix.ui.refresh.PtrHandler;
import org.lorralix.util.DMG;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;

public class DynamicDetailsView extends BaseView implements PtrHandler, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnClickListener {

    /**
     * Used as the view tag, as the headView tag, and as the request tag for every API call, which
     * lets onDetachedFromWindow cancel them all with one OkHttpProxy.cancel(TAG).
     */
    public static final String TAG = "DynamicDetailsView";

    @Override
    public String getTag() {
        return TAG;
    }

    private RelativeLayout titlebar_layout;
    private TextView       tv_title;
    private ImageButton    ib_back, ib_share;
    private PtrClassicFrameLayout refresh_layout;
    private ListView               lixtview;
    private Button                 btn_send;
    private TextView               tv_no_login;

    /**
     * 当前显示的动态
     */
    private YlqDynamic      dynamicObj;

    /**
     * 评论输入框
     */
    private EditText et_input;
    private RelativeLayout rl_bottom;
    /**
     * 列表头
     */
    private DynamicFoundCell headView  = null;

    /**
     * After init and after each callback this refers to dynamicObj.comment_list itself, not a
     * copy, so adding or removing items changes the post's own comment list.
     */
    private ArrayList<DynamicCommentObj> commentData;

    /**
     * 待删除的评论
     */
    private DynamicCommentObj delComment;

    /**
     * Created anew on each refresh; the response callbacks call setData on it, so they depend on
     * refresh having run first.
     */
    private DynamicCommentAdapter mAdapter = null;

    public DynamicDetailsView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.dynamic_details_view);
        getController().killAllSameView(this);

        titlebar_layout = (RelativeLayout) findViewById(R.id.titlebar_layout);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_share = (ImageButton) findViewById(R.id.ib_share);
        refresh_layout = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);
        lixtview = (ListView) findViewById(R.id.lixtview);
        btn_send = (Button) findViewById(R.id.btn_send);
        tv_no_login = (TextView) findViewById(R.id.tv_no_login);
        et_input = (EditText) findViewById(R.id.et_input);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        
        ib_back.setOnClickListener(this);
        ib_share.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        lixtview.setOnItemClickListener(this);
        lixtview.setOnItemLongClickListener(this);
        refresh_layout.setPtrHandler(this);
        refresh_layout.setLastUpdateTimeRelateObject(this);

        // The view expects a YlqDynamic here; commentData starts as that post's existing comments,
        // so they can be shown before any response arrives.
        if (mViewParam != null && mViewParam.data != null) {
            dynamicObj = (YlqDynamic) mViewParam.data;
            commentData = dynamicObj.comment_list;
        }

        // The header is inflated without a parent and then added with addHeaderView, so it sits at
        // list position 0 ahead of the comment rows.
        headView = (DynamicFoundCell) LayoutInflater.from(getContext())
                .inflate(R.layout.cell_dynamic_found_view, null);
        headView.setBackgroundResource(R.drawable.bg_temp);
        headView.showComment(false);
        headView.setIsDetail(true);
        headView.setTag(TAG);
        headView.setType(mViewParam.index);
        // The header is redrawn this way again whenever num_comment or num_share changes.
        headView.onGetData(dynamicObj, 0, null);
        lixtview.addHeaderView(headView);

        // These three codes must match the removeListener calls in onDetachedFromWindow, or el
        // stays registered after the view is gone.
        EventManager.ins().registListener(4097, el);
        EventManager.ins().registListener(4098, el);
        EventManager.ins().registListener(16387, el);
    }

    @Override
    public void refresh() {
        super.refresh();
        // A fresh adapter is bound on every refresh, showing the cached comments until the reload
        // in the callback replaces them.
        mAdapter = new DynamicCommentAdapter();
        mAdapter.setData(commentData);
        lixtview.setAdapter(mAdapter);

        // Same login-dependent toggle as el runs for events 4097 and 4098: logged out, the send
        // button reads as login and the input is hidden.
        if (UserManager.ins().isLogin()) {
            btn_send.setText(RT.getString(R.string.send));
            tv_no_login.setVisibility(View.GONE);
            et_input.setVisibility(View.VISIBLE);
        } else {
            btn_send.setText(RT.getString(R.string.login));
            tv_no_login.setVisibility(View.VISIBLE);
            et_input.setVisibility(View.GONE);
        }
        
        // Loads the first page (offset 0, length request_lenght = 30); callback then replaces the
        // whole list rather than appending.
        request_index = 0;
        API_Dyamic.ins().get_comment(TAG, dynamicObj.ID, 1, 999, request_index, request_lenght, callback);
    }

    /**
     * While registered, events 4097 and 4098 re-apply the login-dependent input state, and 16387
     * closes this view.
     */
    EventListener el = new EventListener() {

        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            switch (what) {
                case 4097:
                case 4098:
                    if (UserManager.ins().isLogin()) {
                        btn_send.setText(RT.getString(R.string.send));
                        tv_no_login.setVisibility(View.GONE);
                        et_input.setVisibility(View.VISIBLE);
                    } else {
                        btn_send.setText(RT.getString(R.string.login));
                        tv_no_login.setVisibility(View.VISIBLE);
                        et_input.setVisibility(View.GONE);
                    }
                    break;
                case 16387:
                    dismissCurrentView();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Full reload handler: it stops the pull-to-refresh indicator whatever the outcome, then
     * clears comment_list and refills it from the "data" array. If the response has no "data"
     * array, the old list is kept. Errors show errmsg as a toast.
     */
    JsonResponseCallback callback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id,
                                      boolean fromcache) {
            refresh_layout.refreshComplete();
            if (json != null && errcode == 200) {
                JSONArray jdata = json.optJSONArray("data");
                if (jdata != null) {
                    JSONArray ja_comment = jdata;
                    dynamicObj.comment_list.clear();
                    if (ja_comment != null) {
                        dynamicObj.comment_list.addAll(YlqDynamic.parseCommentList(ja_comment));
                    }
                    commentData = dynamicObj.comment_list;
                    mAdapter.setData(commentData);
                    // notifyDataSetInvalidated is used here because the whole list was replaced,
                    // not just extended.
                    mAdapter.notifyDataSetInvalidated();
                }
            } else {
                DMG.showToast(errmsg);
            }
            return false;
        }
    };
    
    
    /**
     * Offset passed to get_comment; reset to 0 before each full reload and after a delete.
     */
    int request_index = 0;
    /**
     * Page size for full reloads.
     */
    int request_lenght = 30;
 // 加载更多的Callback
    JsonResponseCallback callback_loadmore = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id,
                                      boolean fromcache) {
        	refresh_layout.refreshComplete();
            if (json != null && errcode == 200) {
                JSONArray jdata = json.optJSONArray("data");
                if (jdata != null) {
                    JSONArray ja_comment = jdata;
                    if (ja_comment != null) {
                        dynamicObj.comment_list.addAll(YlqDynamic.parseCommentList(ja_comment));
                    }
                    
                    Comparator<DynamicCommentObj> comparator = new Comparator<DynamicCommentObj>() { 
                    	  
                        // 按时间从小到大排序
                        public int compare(DynamicCommentObj d1, DynamicCommentObj d2) { 
                            // The explicit three-way comparison avoids subtracting the times, so
                            // large add_time differences cannot overflow into a wrong sign.
                            return (d1.add_time < d2.add_time) ? -1 : (d1.add_time > d2.add_time) ? 1 : 0; 
                        } 
                    };
			 
			 // 排列顺序  
			 Collections.sort(dynamicObj.comment_list, comparator);
                    
                    commentData = dynamicObj.comment_list;
                    mAdapter.setData(commentData);
                    mAdapter.notifyDataSetChanged();
                }
            }
            return false;
        }

    };

    /**
     * Shared by top-level sends and replies; the loading dialog is created once with the view and
     * shown in onPreRequest before each request.
     */
    JsonResponseCallback callback_comment_add = new JsonResponseCallback() {

        LoadingDialog ld = new LoadingDialog(getContext());

        @Override
        public boolean onPreRequest() {
            ld.show();
            ld.setCanceledOnTouchOutside(false);
            return false;
        }

        @Override
        public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id,
                                      boolean fromcache) {

            ld.dismiss();

            if (errcode == 200) {
                // A top-level comment is not built locally; the newest single comment is fetched
                // and merged by callback_loadmore, and the header count rises by one. A reply is
                // instead built here from the input text and the logged-in user, with the server
                // id taken from data.id (0 if absent), and appended without changing num_comment.
                if(to_comment==null){
                	API_Dyamic.ins().get_comment(TAG, dynamicObj.ID, 1, 999, 0, 1, callback_loadmore);
                	
					if(dynamicObj!=null){
						dynamicObj.num_comment++;
						headView.onGetData(dynamicObj, 0, null);
						EventManager.ins().sendEvent(16385, 0, 0, null);
					}
				}else{
					JSONObject data = json.optJSONObject("data");
					DynamicCommentObj newDCO = new DynamicCommentObj();
					if (data != null) {
						newDCO.id = data.optInt("id", 0);
					}
					// The reply text is read from the input box, so this must run before the box
					// is cleared below.
					newDCO.content = et_input.getText().toString();
					newDCO.user = UserManager.ins().loginUser;
					DLOG.d("cccmax", "newDCO.user="+newDCO.user.NickName);
					newDCO.toUser = to_comment.user;
					newDCO.parentComment = to_comment;
					newDCO.issub = true;
					newDCO.add_time = System.currentTimeMillis();
					dynamicObj.comment_list.add(newDCO);
					commentData = dynamicObj.comment_list;
					mAdapter.setData(commentData);
					mAdapter.notifyDataSetChanged();
					EventManager.ins().sendEvent(16385, 0, 0, null);
				}
				// After either kind of successful send, the input returns to top-level mode with
				// the default hint.
				et_input.setText("");
				to_comment = null;
				et_input.setHint(RT.getString(R.string.dynamic_comment_hint));
                
            } else {
                // Falls back to a generic connection message when the server gives an empty
                // errmsg.
                DMG.showToast(StringUtil.isEmpty(errmsg) ? RT.getString(R.string.httpconnection_error) : errmsg);
            }
            return false;
        }
    };

    /**
     * Reply target: null means a send creates a top-level comment. It is set by onItemClick and
     * cleared after a successful send or when the user touches the list while typing.
     */
    DynamicCommentObj to_comment = null;
    
   
    /**
     * 分享的回调
     */
    JsonResponseCallback shareCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id,
                                      boolean fromcache) {
            // On success the share count is raised locally by one and the header is redrawn, with
            // no reload.
            if (errcode == 200) {

                EventManager.ins()
                        .sendEvent(16385, 0, 0, null);
                if(dynamicObj!=null){
  					dynamicObj.num_share = dynamicObj.num_share+1;
  					headView.onGetData(dynamicObj, 0, null);
  				}
            }
            return false;
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventManager.ins().removeListener(4097, el);
        EventManager.ins().removeListener(4098, el);
        EventManager.ins().removeListener(16387, el);

        // Cancels outstanding requests so their callbacks do not update this view after it has
        // been detached.
        OkHttpProxy.cancel(TAG);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch on the list while the input is focused only dismisses the input: it drops the
        // draft and the reply target, and returns true so the touch never reaches the list and no
        // row is clicked.
        if (isInsideView(ev, lixtview) && et_input.getVisibility() == View.VISIBLE && et_input.hasFocus()) {
            closeInputMethod();
            lixtview.requestFocus();
            et_input.setText("");
			to_comment = null;
			et_input.setHint(RT.getString(R.string.dynamic_comment_hint));
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * Compares raw screen coordinates to the view's drawing rect moved to its on-screen position.
     * Example: a view at screen (0, 200) sized 720x1000 covers (0, 200) to (720, 1200), so a touch
     * at rawY 150 is outside. Null input gives false.
     */
    private boolean isInsideView(MotionEvent event, View view) {
        boolean isInside = false;
        if (view == null || event == null)
            return isInside;
        final float x = event.getRawX();
        final float y = event.getRawY();
        final int[] contentArray = new int[2];
        final Rect contentRect = new Rect();
        view.getLocationOnScreen(contentArray);
        view.getDrawingRect(contentRect);
        contentRect.offsetTo(contentArray[0], contentArray[1]);
        isInside = contentRect.contains((int) x, (int) y);
        return isInside;
    }
    
    /**
     * Focuses et_input first, then asks the input method manager to show the keyboard for v;
     * onItemClick passes et_input itself.
     */
    public void showInputMethod(View v) {
        et_input.requestFocus();
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_back:
            dismissCurrentView();
            break;
        case R.id.btn_send:
            // A logged-out user is sent to login, and empty text only shows a prompt. Otherwise
            // to_comment chooses between a comment on the post and a sub-comment on to_comment.id.
            if (UserManager.ins().isLogin()) {
                String str = et_input.getText().toString();
                if (!StringUtil.isEmpty(str)) {
                	if(to_comment==null){
                		API_Dyamic.ins().add_comment(TAG, dynamicObj.ID,
                                UserManager.ins().getUid(), str, callback_comment_add);
                	}else{
                		 API_Dyamic.ins().add_sub_comment(TAG, to_comment.id,
                                 UserManager.ins().getUid(), str, callback_comment_add);
                		
                	}
                } else {
                    DMG.showToast(RT.getString(R.string.emptyPrompt));
                }
            } else {
                ViewGT.gotoLogin(getController());
            }
            break;
        case R.id.ib_share:
            if (dynamicObj != null) {
                // The context is cast to Activity, so this view has to be hosted with an Activity
                // context. Missing text, pictures or author nickname fall back to empty strings,
                // and only the first picture is shared.
                CustomShareBoard board = new CustomShareBoard((Activity) getContext());
                String content = "";
                if (!TextUtils.isEmpty(dynamicObj.content)) {
                    content = dynamicObj.content;
                }
                String picUrl = "";
                if (dynamicObj.pic_list != null && dynamicObj.pic_list.size() > 0) {
                    picUrl = dynamicObj.pic_list.get(0);
                }
                String title = "";
                if (dynamicObj.author != null && !TextUtils.isEmpty(dynamicObj.author.NickName)) {
                    title = dynamicObj.author.NickName + "在乐秀TV发表了一条动态";
                }
                board.share(content, picUrl, dynamicObj.share_url, title);
                // add_share is reported only when the share board signals success, and
                // shareCallback then raises the local count.
                board.setOnShareSuccessListener(new CustomShareBoard.OnShareSuccessListener() {

                    @Override
                    public void onShareSuccess() {
                        if (dynamicObj != null) {
                            API_Dyamic.ins().add_share(TAG, dynamicObj.ID, UserManager.ins().getUid(), shareCallback);
                        }
                    }
                });
            }
            break;

        default:
            break;
        }
    }
    
    /**
     * 删除评论
     */
    JsonResponseCallback deleteCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id,
                                      boolean fromcache) {

            dismissLoadingDialog();

            // On success the pending comment is removed from the shared list with
            // ArrayList.remove, and the header count drops by one. errmsg is shown as a toast on
            // both success and failure.
            if (errcode == 200) {
            	request_index = 0;
                EventManager.ins().sendEvent(16385, 0, 0, null);
                if (delComment != null) {
                    commentData.remove(delComment);
                    mAdapter.setData(commentData);
                    mAdapter.notifyDataSetChanged();
                    
                    dynamicObj.num_comment--;
                    headView.onGetData(dynamicObj, 0, null);
                }
            }
            DMG.showToast(errmsg);
            return false;
        }
    };


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// Items come from the list's own adapter, which wraps the header, so position 0 returns a
    	// null item and taps on the header do nothing. A reply is allowed on comments with no user
    	// or by another user. Tapping a reply targets its parentComment, so replies stay one level
    	// deep.
    	DynamicCommentObj itemdata = (DynamicCommentObj) parent.getAdapter().getItem(position);
        if (itemdata!=null &&(itemdata.user==null ||!itemdata.user.Uid.equals(UserManager.ins().getUid()))) {
        	
        	showInputMethod(et_input);
        	
        	if(itemdata.issub){
        		to_comment = itemdata.parentComment;
        	}else{
        		to_comment = itemdata;
        	}
        	// The hint names the reply target, or falls back to the default hint when the target
        	// has no user.
        	String toUserString = to_comment.user != null ? "回复 "+to_comment.user.NickName : RT.getString(R.string.dynamic_comment_hint);
			et_input.setHint(toUserString);
        	
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        DynamicCommentObj itemdata = (DynamicCommentObj) parent.getAdapter().getItem(position);
        // Only the logged-in user's own comments open the action dialog; returning true in every
        // case keeps a long press from also firing the item click.
        if (itemdata!=null && itemdata.user!=null && itemdata.user.Uid.equals(UserManager.ins().getUid())) {
            showActionDialog(itemdata);
        }
        return true;
    }

    /**
	 * 判断是否可以下拉，如果不需要检查可以直接return true
	 */
    @Override
    public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
        // The pull check uses lixtview instead of the content view passed in, so refresh starts
        // only when the list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, lixtview, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        
        request_index = 0;
		// Pull-to-refresh reloads from offset 0 through callback, which replaces the list.
		API_Dyamic.ins().get_comment(TAG, dynamicObj.ID, 1, 999, request_index, request_lenght, callback);
    }

    public void showActionDialog(final DynamicCommentObj comment) {
        // The copy action copies the comment text, and the delete action goes through a
        // confirmation dialog first.
        ActionDialog dialog = new ActionDialog(this.getContext());
        dialog.setButton1(RT.getString(R.string.action_copy), new ActionDialog.ActionClickListener() {
            @Override
            public void onClick(View button, ActionDialog dialog) {
                dialog.dismiss();
                StringUtil.copyMsg(getContext(), comment.content);
            }
        });
        dialog.setButton2(RT.getString(R.string.action_delete), new ActionDialog.ActionClickListener() {
            @Override
            public void onClick(View button, ActionDialog dialog) {
                dialog.dismiss();
                // 删除评论
                showDeleteCommentDialog(comment);
            }
        });
        dialog.show();
    }

    private void showDeleteCommentDialog(final DynamicCommentObj comment) {
        // Stored before the user confirms; deleteCallback removes whichever comment was last
        // chosen here.
        delComment = comment;
        TipDialog dialog = new TipDialog(getContext());
        dialog.setPromptTitle(RT.getString(R.string.prompt));
        dialog.setTextDes(RT.getString(R.string.dialog_dynamic_delete));
        dialog.setButton1(RT.getString(R.string.action_ok), new TipDialog.DialogButtonOnClickListener() {
            @Override
            public void onClick(View button, TipDialog dialog) {
                dialog.dismiss();
                // The loading dialog is closed in deleteCallback. issub picks the sub-comment
                // delete call instead of the top-level one.
                showLoadingDialog(RT.getString(R.string.loading_process));
                if(comment.issub){
                	API_Dyamic.ins().deleteSubComment(TAG, comment.id, UserManager.ins().getUid(), deleteCallback);
                }else{
                	API_Dyamic.ins().deleteComment(TAG, comment.id, UserManager.ins().getUid(), deleteCallback);
                }
            }
        });
        dialog.setButton2(RT.getString(R.string.action_cancel), new TipDialog.DialogButtonOnClickListener() {
            @Override
            public void onClick(View button, TipDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

	

}
