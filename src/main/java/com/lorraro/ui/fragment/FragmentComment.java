/*
 * Shows the comment list for one video room and lets the user post to it. getFirstPageComments
 * stores the room id and loads page 0. Pull-to-refresh reloads that page, and scrolling to the end
 * loads the next page of ten, with curPage and totalPage tracking how far paging has got. Network
 * responses are parsed with fastjson and handed to the Handler as messages, which replace, append
 * to or prepend to the single comments list and then notify the adapter. Posting needs a logged-in
 * user and a room id set by an earlier load. Every request is tagged with TAG, and onDestroy
 * passes that same tag to OkHttpProxy.cancel.
 */
package com.lorraro.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorraro.server.api.API_1;
import com.lorraro.server.bean.vo.CommentResult;
import com.lorraro.server.bean.vo.GetCommentResult;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.adapter.AdapterDomandComment;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.video.R;

import java.util.ArrayList;
import java.util.List;

import org.lorralix.net.http.StringResponseCallback;
import org.lorralix.net.okhttp.OkHttpProxy;
import org.lorralix.runtime.RT;
import org.lorralix.ui.loadmore.LoadMoreContainer;
import org.lorralix.ui.loadmore.LoadMoreHandler;
import org.lorralix.ui.loadmore.LoadMoreListViewContainer;
import org.lorralix.ui.refresh.PtrClassicFrameLayout;
import org.lorralix.ui.refresh.PtrDefaultHandler;
import org.lorralix.ui.refresh.PtrFrameLayout;
import org.lorralix.ui.refresh.PtrHandler;
import org.lorralix.util.DMG;
import org.lorralix.view.manager.BaseActivity;

public class FragmentComment extends Fragment implements View.OnClickListener,
        PtrHandler, LoadMoreHandler {
    public static final String TAG = "FragmentComment";
    Button btn;
    EditText input;
    ListView xlv_msg_list;
    private PtrClassicFrameLayout refresh_layout;
    private LoadMoreListViewContainer load_more;
    /**
     * Set only by getFirstPageComments. Until then postComment does nothing, and onRefreshBegin
     * only ends the refresh.
     */
    private String roomId;
    
    /**
     * Created in onViewCreated and passed to adapter.setList. It is only changed inside the
     * Handler cases, each of which then calls notifyDataSetChanged.
     */
    private List<GetCommentResult.Comment> comments = null;
    
    private AdapterDomandComment adapter = null;
    
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Message handling runs there, and with it every change to comments, rather than inside the
     * network callbacks.
     */
    @SuppressLint("HandlerLeak")
    Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // What 16 carries one newly posted comment. contains relies on the Comment type's
                // equality, so a comment already in the list is not added twice. New items go to
                // index 0, and the list scrolls back to the top.
                case 16: {
                    GetCommentResult.Comment item = (GetCommentResult.Comment) msg.obj;
                    if (!comments.contains(item)) {
                        comments.add(0, item);
                        adapter.notifyDataSetChanged();
                        if (comments.size() > 0) {
                            xlv_msg_list.setSelection(0);
                        }
                    }
                }
                break;
                // What 17 carries a load-more page, which is appended after the comments already
                // shown.
                case 17: {
                    List<GetCommentResult.Comment> items = (ArrayList<GetCommentResult.Comment>) msg.obj;
                    
                    comments.addAll(items);
                    adapter.notifyDataSetChanged();
                    
                }
                break;
                // What 18 carries the first page after a refresh, and it replaces the whole list.
                case 18: {
                    List<GetCommentResult.Comment> items = (ArrayList<GetCommentResult.Comment>) msg.obj;
                    comments.clear();
                    comments.addAll(items);
                    adapter.notifyDataSetChanged();
                    
                }
                break;
            }
        }
    };
    
    @Override
    public void onDestroy() {
        
        super.onDestroy();
        OkHttpProxy.cancel(TAG);
        
    }
    
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With a null root, the inflater does not apply the layout_ attributes of the layout's
        // root view against the container.
        return inflater.inflate(R.layout.fragment_comment_layout, null);
    }
    
    @SuppressLint("InflateParams")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are looked up and wired here, and comments and adapter are created here. Neither
        // getComments nor the Handler cases may run before this method.
        btn = (Button) view.findViewById(R.id.action_send);
        btn.setOnClickListener(this);
        input = (EditText) view.findViewById(R.id.msg_input);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                    int arg2, int arg3) {
                
            }
            
            @Override
            public void afterTextChanged(Editable arg0) {
                if (arg0.length() > 0) {
                    
                } else {
                    
                }
            }
        });
        input.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A down, up or move touch gives the field focus and shows its cursor, undoing
                // setInputUnfocus. Returning false lets the EditText still handle the touch
                // itself.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        input.requestFocus();
                        input.setCursorVisible(true);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        xlv_msg_list = (ListView) view.findViewById(R.id.xlv_msg_list);
        refresh_layout = (PtrClassicFrameLayout) view
                .findViewById(R.id.refresh_layout);
        load_more = (LoadMoreListViewContainer) view
                .findViewById(R.id.load_more);
        // This fragment serves as both the pull-to-refresh handler and the load-more handler.
        refresh_layout.setPtrHandler(this);
        refresh_layout.setLastUpdateTimeRelateObject(this);
        load_more.useDefaultFooter(View.GONE);
        load_more.setAutoLoadMore(true);
        load_more.setLoadMoreHandler(this);
        comments = new ArrayList<GetCommentResult.Comment>();
        adapter = new AdapterDomandComment(getActivity());
        adapter.setList(comments);
        xlv_msg_list.setAdapter(adapter);
    }
    
    @Override
    public void onAttach(Activity activity) {
        
        super.onAttach(activity);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_send:
                // A logged-out user is sent to login and nothing is posted. The cast assumes the
                // host activity is a BaseActivity.
                if (!UserManager.ins().isLogin()) {
                    ViewGT.gotoLogin((BaseActivity) getActivity());
                    return;
                }
                String comment = input.getEditableText().toString();
                // Input that is only whitespace counts as empty and shows the toast. Otherwise the
                // keyboard is hidden, the box is cleared and the untrimmed text is posted.
                if (!comment.trim().equals("")) {
                    hide_view();
                    input.setText("");
                    postComment(comment);
                } else {
                    Toast.makeText(getActivity(),
                            RT.getString(R.string.emptyPrompt), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Resets paging and requests offset 0 in the refresh state, so the response replaces the list.
     */
    public void getFirstPageComments(final String id) {
        roomId = id;
        curPage = 0;
        getComments(id, curPage * perPageNumber, perPageNumber, state_refesh);
        
    }
    
    /**
     * totalPage is the page count from the last refresh. curPage is the index of the last loaded
     * page and advances only on a successful load-more response.
     */
    private int totalPage = 0;  
    private int curPage = 0;
    private int perPageNumber = 10;
    
    /**
     * Passed as the state argument to choose how a response updates paging and which message
     * onGetComment sends.
     */
    public int state_refesh = 0;
    public int state_loadMore = 1;
    
    /**
     * Does nothing for an empty id, and a non-numeric id makes Integer.valueOf throw. uid stays
     * empty when no user is logged in.
     */
    public void getComments(String videoId, int offset, int limit, final int state) {
        if (!TextUtils.isEmpty(videoId)) {
            
            String uid = "";
            if (UserManager.ins().isLogin()) {
                uid = String.valueOf(UserManager.ins().getUid());
            }
            
            String tag = TAG;
            API_1.ins().get_comment_list(tag, uid, Integer.valueOf(videoId), offset, limit, new StringResponseCallback() {
                
                @Override
                public boolean onPreRequest() {
                    return false;
                }
                
                @Override
                public boolean onStringResponse(String json, int errcode, String errmsg, int id, boolean formcache) {
                    // Called for every response, load-more included, so a refresh spinner always
                    // stops.
                    refresh_layout.refreshComplete();
                    if (json != null) {
                        GetCommentResult result = JSON.parseObject(json,
                                GetCommentResult.class);
                        if (200 == result.getStatus()) {
                            if (state_refesh == state) {
                                // totalPage is num divided by ten, rounded up. For example, num 25
                                // gives 3 and num 20 gives 2.
                                if ((result.getData().getNum() % perPageNumber) == 0) {
                                    totalPage = result.getData().getNum()
                                            / perPageNumber;
                                } else {
                                    totalPage = result.getData().getNum()
                                            / perPageNumber + 1;
                                }
                                
                                // Fewer than ten comments in total tells the footer that nothing
                                // more exists. With num exactly 10, more is reported but totalPage
                                // is 1, so the next onLoadMore takes its else branch.
                                if (result.getData().getNum() < perPageNumber) {
                                    load_more.loadMoreFinish(false, false);
                                } else {
                                    load_more.loadMoreFinish(false, true);
                                }
                                
                            } else if (state_loadMore == state) {
                                // curPage only moves forward after a successful response, so a
                                // failed load-more asks again for the same offset. With num 25,
                                // curPage 1 still reports more and curPage 2 reports all loaded.
                                curPage = curPage + 1;
                                if (result.getData().getNum() <= (curPage + 1)
                                        * perPageNumber) {
                                    load_more.loadMoreFinish(false, false);
                                } else {
                                    load_more.loadMoreFinish(false, true);
                                    
                                }
                            }
                            // Reached in both states, after the paging updates above.
                            List<GetCommentResult.Comment> list = result
                                    .getData().getList();
                            onGetComment(state, list);
                            
                        } else {
                            // The callback's errmsg is shown here, not a message from the parsed
                            // body. A failed load-more is told that more remains, so it can be
                            // tried again.
                            if (!TextUtils.isEmpty(errmsg)) {
                                DMG.showToast(errmsg);
                            }
                            if (state_loadMore == state) {
                                load_more.loadMoreFinish(false, true);
                            }
                        }
                    } else if (state_loadMore == state) {
                        // A null body during load-more re-enables the footer. A null body during
                        // refresh leaves the list as it was.
                        load_more.loadMoreFinish(false, true);
                    }
                    return false;
                }
            });
        }
    }
    
    public View getInputView() {
        return input;
    }
    
    /**
     * Hides the cursor and drops focus; the touch listener restores both.
     */
    public void setInputUnfocus() {
        input.setCursorVisible(false);
        input.clearFocus();
    }
    
    public void postComment(String comment) {
        // Without a room id from an earlier load, the post is skipped silently. The login check
        // has already been made in onClick.
        if (!TextUtils.isEmpty(roomId)) {
            API_1.ins().add(TAG, UserManager.ins().getUid(),
                    Integer.valueOf(roomId), "v", 0, comment, commentCallback);
        }
        
    }
    
    StringResponseCallback commentCallback = new StringResponseCallback() {
        
        @Override
        public boolean onPreRequest() {
            return false;
        }
        
        @Override
        public boolean onStringResponse(String json, int errcode, String errmsg, int id, boolean formcache) {
            // A null body is ignored. Status 200 hands the new comment to the Handler, and any
            // other status shows the body's info text if there is one.
            if (json != null) {
                CommentResult result = JSON
                        .parseObject(json, CommentResult.class);
                if (200 == result.getStatus()) {
                    GetCommentResult.Comment item = result.getData();
                    onCommentSucess(item);
                    
                } else {
                    if (!TextUtils.isEmpty(result.getInfo())) {
                        DMG.showToast(result.getInfo());
                    }
                }
            }
            return false;
        }
    };

    
    /**
     * Sends message 16 so the list is changed on the Handler's thread, not in the callback.
     */
    public void onCommentSucess(GetCommentResult.Comment item) {
        
        Message message = handle.obtainMessage();
        message.what = 16;
        message.obj = item;
        handle.sendMessage(message);
        
    }
    
    /**
     * Maps the refresh state to message 18 and load-more to 17. Any other state leaves what at 0,
     * which no Handler case matches, so the items are dropped.
     */
    public void onGetComment(int state, List<GetCommentResult.Comment> items) {
        
        Message message = handle.obtainMessage();
        if (state == state_refesh) {
            message.what = 18;
        } else if (state == state_loadMore) {
            message.what = 17;
        }
        message.obj = items;
        handle.sendMessage(message);
        
    }
    
    public void hide_view() {
        // Needs the fragment to be attached, because getActivity supplies the system service.
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        
    }
    
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
            View header) {
        // Passes the list rather than the content argument, so a pull-down starts only when the
        // list itself can be pulled down.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, xlv_msg_list,
                header);
    }
    
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // With no room yet, the refresh is ended at once so the header does not stay open.
        if (TextUtils.isEmpty(roomId)) {
            refresh_layout.refreshComplete();
            return;
        }
        getFirstPageComments(roomId);
    }
    
    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Requests page curPage + 1 only while it is below totalPage. With num 25, curPage 0
        // fetches offset 10 and curPage 1 fetches offset 20; at curPage 2 the toast shows and the
        // footer is closed.
        if ((curPage + 1) < totalPage) {
            getComments(roomId, (curPage+1)*perPageNumber,
                    perPageNumber, state_loadMore);
        } else {
            DMG.showToast("已经没有更多数据了!");
            load_more.loadMoreFinish(false, false);
        }
    }
    
}
