/*
 * Drives the overlay of a live room: the host header with its follow button, a horizontal list of
 * online viewers, the chat list, the gift animation list, the free-gift button and the chat input.
 * On attach it reads room_id and is_artist from the arguments, registers for app events and opens
 * a socket connection on a background thread. Socket callbacks hand chat messages to the main
 * handler and queue gift messages for animation. A delayed AFTER_JOINED_ROOM message sets
 * isJoined, which gates sending chat and free gifts. The host pushes data in through
 * refreshArtist, setRoomInfo, setBottomShown and updateGiftFreeNum, and onDestroy leaves the room,
 * drops the handler and disconnects.
 */
package com.lorraro.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorraro.server.api.API_1;
import com.lorraro.server.api.API_2;
import com.lorraro.server.api.API_Gift;
import com.lorraro.server.api.API_Live;
import com.lorraro.server.api.ServerInterface;
import com.lorraro.server.bean.User;
import com.lorraro.server.bean.vo.ResponseResult;
import com.lorraro.server.logic.GiftManager;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.adapter.ArtistLiveChatAdapter;
import com.lorraro.ui.adapter.ArtistLiveUserAdapter;
import com.lorraro.ui.adapter.GiftAnimAdapter;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.ui.view.cell.GiftAnimCell;
import com.lorraro.video.R;
import com.nkzawa.socketio.androidchat.MessageUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.log.DLOG;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.net.http.StringResponseCallback;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.ui.widget.FontButton;
import org.lorralix.ui.widget.FontTextView;
import org.lorralix.ui.widget.KeyboardLayout;
import org.lorralix.ui.widget.RoundProgressBar;
import org.lorralix.ui.widget.roundimg.RoundedImageView;
import org.lorralix.util.DMG;
import org.lorralix.util.DMUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.bitmap.BitmapCache;
import org.lorralix.util.bitmap.BitmapParam;
import org.lorralix.view.manager.BaseActivity;
import org.lorralix.view.manager.ViewController;

public class FragmentArtistLive extends Fragment implements View.OnClickListener,
        KeyboardLayout.OnKeyboardStateListener, KeyboardLayout.OnInterceptTouchListener,
        GiftAnimCell.OnAnimationListener {
    private static final String TAG = "FragmentArtistLive";
    private static final int PAGE_SIZE = 20;
    /**
     * notifyGiftAnimList compares against this with != rather than <. Entries are added only
     * there, one per posted runnable, so the shown list stays at three or fewer.
     */
    private static final int ANIM_LIST_MAX_SIZE = 3;//礼物动画列表最大长度
    /**
     * These are handler 'what' codes. Each one is matched on its own in the switch and they are
     * never combined as flags.
     */
    private static final int ON_NEW_MESSAGE_INCOME = 0x01;
    private static final int CHAT_LIST_ALPHA = 0x02;
    private static final int AFTER_JOINED_ROOM = 0x04;
    private KeyboardLayout keyboard_layout;
    private RelativeLayout rl_artist;
    private RelativeLayout rl_bottom;
    private RoundedImageView iv_avatar;
    private FontButton btn_follow;
    private RecyclerView rv_person;
    private TextView tv_nick;
    private TextView tv_online;
    private TextView tv_flower_num;
    private ListView lv_chat;
    private ListView lv_gift;
    private ScrollView sv_chat_input;
    private EditText et_chat_input;
    private RelativeLayout rl_flower;
    private LinearLayout ll_coin;
    private RoundProgressBar gift_progress;
    private FontTextView tv_contribution;
    private ArtistLiveUserAdapter userAdapter;
    private ArtistLiveChatAdapter chatAdapter;
    /**
     * The same list instance is handed to userAdapter. A reply for page 0 clears it, and later
     * pages append to it.
     */
    private List<User> userData;
    /**
     * This list is shared by reference with chatAdapter through setList, so appending to it and
     * notifying redraws the chat. Only the ON_NEW_MESSAGE_INCOME case appends to it.
     */
    private List<com.nkzawa.socketio.androidchat.Message> messageList;
    private User artist;

    /**
     * Offset of the next online-user request. 0 makes userCallback replace the list; any other
     * value makes it append.
     */
    private int page_start = 0;
    /**
     * Total online count from setRoomInfo. Load-more stops once the number of loaded items reaches
     * it.
     */
    private int onLineNumber = 0;
    /**
     * Set only in afterJoinedRoom. The socket error and disconnect callbacks clear it.
     */
    private boolean isJoined = false;               //是否加入了房间
    /**
     * Together with isLoadmore, this keeps the scroll listener from starting a second user-list
     * request while one is pending. userCallback clears both.
     */
    private boolean isRefresh = false;
    private boolean isLoadmore = false;
    private boolean isSoftShow = false;             //软键盘是否显示
    private String room_id;
    private boolean isArtist = false;               //我是不是主播

    private ImageButton ib_flower;
    private ImageButton ib_gift;
    private ImageButton ib_camera;
    private ImageButton ib_danmu_hide;

    private CountDownTimer timer;                   //倒计时
    /**
     * Updated by event 0x1009 and shown in the toast when no free gifts are left.
     */
    private int countDownTime = 0;                  //当前倒计时的值
    /**
     * Milliseconds that chat animations stay disabled after a new message or a touch, before
     * CHAT_LIST_ALPHA turns them back on.
     */
    private int chatAnimDelay = 2000;               //聊天动画延时多久取消
    /**
     * Gifts currently shown in lv_gift, shared with animAdapter. The head is removed each time
     * onAnimationEnd runs.
     */
    private List<com.nkzawa.socketio.androidchat.Message> giftData;
    /**
     * Filled from socket callbacks and polled inside runnables posted to handler, hence a
     * concurrent queue.
     */
    private Queue<com.nkzawa.socketio.androidchat.Message> giftQueue;
    private GiftAnimAdapter animAdapter;

    private MessageUtil util;
    /**
     * Makes sure the server's join notification is sent at most once per fragment, from either
     * afterJoinedRoom or event 0x1001.
     */
    private boolean isNotifyJoined = false;
    /**
     * The last value passed to refreshArtist. It decides whether ll_coin comes back when the danmu
     * mode is left.
     */
    private int coin = 0;
    /**
     * Registered for four event codes in onAttach and removed from all four in onDetach.
     */
    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2,
                                  Object dataobj) {

            switch (what) {
                case 0x1008:
                    // Shows the count text carried in dataobj and hides the progress ring that
                    // 0x1009 shows.
                    tv_flower_num.setVisibility(View.VISIBLE);
                    gift_progress.setVisibility(View.GONE);
                    tv_flower_num.setText(dataobj.toString());
                    break;
                case 0x1009:
                    tv_flower_num.setVisibility(View.GONE);
                    gift_progress.setVisibility(View.VISIBLE);
                    // dataobj's string is parsed as the remaining countdown, so a non-numeric
                    // value throws NumberFormatException. The ring's max is 10: a countdown of 3
                    // draws 7 of 10.
                    countDownTime = Integer.parseInt(dataobj.toString());
                    gift_progress.setProgress(10 - countDownTime);
                    break;
                case 0x1010://发免费礼物
                    // Takes the same path as tapping the flower button.
                    freeGiftClick();
                    break;
                case 0x1001:
                    // Sends the join notification only after the socket room is joined and only if
                    // it was not sent yet. Unlike afterJoinedRoom, this path does not check login.
                    if (isJoined && !isNotifyJoined) {
                        isNotifyJoined = true;
                        API_1.ins().afterJoinedRoom("FragmentArtistLive",
                                UserManager.ins().getUid(), room_id,
                                new JsonResponseCallback() {
                                    @Override
                                    public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
                                        return false;
                                    }
                                });
                    }

                    break;
            }
        }
    };
    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that constructs
     * the fragment. onDestroy sets it to null, which is why socket callbacks copy it to a local
     * and null-check before using it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case ON_NEW_MESSAGE_INCOME://收到新消息
                    com.nkzawa.socketio.androidchat.Message message = (com.nkzawa.socketio.androidchat.Message) msg.obj;
                    // Duplicates are found through Message.equals and ignored.
                    if (!messageList.contains(message)) {
                        // The order matters: reset and disable animations before notifying, so the
                        // new row appears without animation. CHAT_LIST_ALPHA then re-enables them
                        // after chatAnimDelay. onNewMessageIncome cancels any pending re-enable,
                        // so messages at 0 ms and 1500 ms keep animations off until 3500 ms.
                        chatAdapter.reset();
                        messageList.add(message);
                        chatAdapter.disableAnimations();
                        chatAdapter.notifyDataSetChanged();
                        handler.sendEmptyMessageDelayed(CHAT_LIST_ALPHA, chatAnimDelay);
                        if (messageList.size() > 0) {
                            // Jumps to the newest message.
                            lv_chat.setSelection(messageList.size() - 1);
                        }
                    }
                    break;
                case CHAT_LIST_ALPHA:
                    if (chatAdapter != null) {
                        chatAdapter.enableAnimations();
                        chatAdapter.notifyDataSetChanged();
                    }
                    break;
                case AFTER_JOINED_ROOM:
                    afterJoinedRoom();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Serves both the refresh and the load-more requests. On failure it still refreshes the
     * adapter and clears both flags, so a later scroll can retry.
     */
    JsonResponseCallback userCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject json,
                                      int errcode, String errmsg, int id, boolean fromcache) {

            if (errcode == 200 && json != null) {
                if (page_start == 0) {
                    if (userData != null)
                        userData.clear();
                    else
                        userData = new ArrayList<>();
                }

                // A missing or empty "data" array adds nothing. On page 0 that leaves the list
                // empty.
                JSONArray data = json.optJSONArray("data");
                if (null != data && data.length() > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        User user = User.parseUserInfo(data.optJSONObject(i));
                        userData.add(user);
                    }

                }
            }

            userAdapter.setData(userData);
            userAdapter.notifyDataSetChanged();
            isRefresh = false;
            isLoadmore = false;
            return false;
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each code registered here must be removed in onDetach with the same listener instance.
        EventManager.ins().registListener(0x1008,
                eventListener);
        EventManager.ins().registListener(
                0x1009, eventListener);
        EventManager.ins().registListener(0x1010, eventListener);//免费礼物
        EventManager.ins().registListener(0x1001, eventListener);

        // getArguments() must be non-null, or this throws. A missing room_id yields null, which
        // exitRoom treats as no room.
        room_id = getArguments().getString("room_id");
        isArtist = getArguments().getBoolean("is_artist", false);

        // The socket connection starts at attach, before the views exist. Its callbacks reach the
        // UI only through handler.
        util = MessageUtil.getMessUtil(getActivity());
        connectToSocketServer(room_id);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_ attributes from XML are not applied
        // against container.
        return inflater.inflate(R.layout.fragment_artist_live, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        keyboard_layout = (KeyboardLayout) view.findViewById(R.id.keyboard_layout);
        ll_coin = (LinearLayout) view.findViewById(R.id.ll_coin);
        rl_artist = (RelativeLayout) view.findViewById(R.id.rl_artist);
        rl_bottom = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        rl_flower = (RelativeLayout) view.findViewById(R.id.rl_flower);
        tv_nick = (TextView) view.findViewById(R.id.tv_nick);
        tv_online = (TextView) view.findViewById(R.id.tv_online);
        iv_avatar = (RoundedImageView) view.findViewById(R.id.iv_avatar);
        btn_follow = (FontButton) view.findViewById(R.id.btn_follow);
        rv_person = (RecyclerView) view.findViewById(R.id.rv_person);
        tv_contribution = (FontTextView) view.findViewById(R.id.tv_contribution);
        tv_flower_num = (TextView) view.findViewById(R.id.tv_flower_num);
        lv_chat = (ListView) view.findViewById(R.id.lv_chat);
        sv_chat_input = (ScrollView) view.findViewById(R.id.sv_chat_input);
        et_chat_input = (EditText) view.findViewById(R.id.et_chat_input);
        gift_progress = (RoundProgressBar) view.findViewById(R.id.gift_progress);
        ib_danmu_hide = (ImageButton) view.findViewById(R.id.ib_danmu_hide);
        ib_camera = (ImageButton) view.findViewById(R.id.ib_camera);
        ib_flower = (ImageButton) view.findViewById(R.id.ib_flower);
        ib_gift = (ImageButton) view.findViewById(R.id.ib_gift);
        lv_gift = (ListView) view.findViewById(R.id.lv_gift);
        /**
         * 去除listview上下阴影样式
         */
        lv_gift.setOverScrollMode(View.OVER_SCROLL_NEVER);

        view.findViewById(R.id.ib_message).setOnClickListener(this);
        view.findViewById(R.id.ib_danmu).setOnClickListener(this);
        view.findViewById(R.id.ib_share).setOnClickListener(this);
        view.findViewById(R.id.ib_close).setOnClickListener(this);
        view.findViewById(R.id.btn_send).setOnClickListener(this);

        rv_person.setOverScrollMode(View.OVER_SCROLL_NEVER);
        lv_chat.setOverScrollMode(View.OVER_SCROLL_NEVER);
        btn_follow.setOnClickListener(this);
        ib_camera.setOnClickListener(this);
        ib_flower.setOnClickListener(this);
        ib_danmu_hide.setOnClickListener(this);
        ib_gift.setOnClickListener(this);
        keyboard_layout.setOnClickListener(this);
        keyboard_layout.setOnKeyboardStateListener(this);
        keyboard_layout.setOnInterceptTouchListener(this);

        // Each list is created only if null, so a second onViewCreated on the same instance keeps
        // the loaded data.
        if (userData == null)
            userData = new ArrayList<>();
        if (giftQueue == null)
            giftQueue = new ConcurrentLinkedQueue<>();
        if (messageList == null)
            messageList = new ArrayList<>();
        if (giftData == null)
            giftData = new ArrayList<>();
        // final because the scroll listener below captures it to read visible positions.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_person.setLayoutManager(layoutManager);

        userAdapter = new ArtistLiveUserAdapter(getActivity(), userData);
        rv_person.setAdapter(userAdapter);
        chatAdapter = new ArtistLiveChatAdapter(getActivity());
        // The adapter keeps both the ListView and the shared messageList.
        chatAdapter.setListView(lv_chat);
        chatAdapter.setList(messageList);
        lv_chat.setAdapter(chatAdapter);

        //礼物动画监听
        animAdapter = new GiftAnimAdapter();
        animAdapter.setOnAnimationListener(this);
        animAdapter.setData(giftData);
        lv_gift.setAdapter(animAdapter);

        rv_person.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Scrolling left or not moving while item 0 is visible reloads page 0. Scrolling
                // right with the last item visible loads more, but only while fewer items are
                // loaded than onLineNumber. Example: onLineNumber 45 with 20 loaded requests
                // offset 20, then offset 40, and stops at 45.
                if (!isRefresh && !isLoadmore) {
                    // 滑动到头部刷新 滑动到底部加载更多
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();
                    if (dx <= 0 && firstVisibleItem == 0) {
                        isRefresh = true;
                        page_start = 0;
                        API_Live.ins().getUserOnlineList(
                                "FragmentArtistLive", room_id, page_start,
                                PAGE_SIZE, userCallback);
                    }
                    if (dx > 0) {

                        if (lastVisibleItem == totalItemCount - 1) {
                            if (totalItemCount < onLineNumber) {
                                isLoadmore = true;
                                // The offset continues from the number of items already loaded.
                                page_start = totalItemCount;
                                API_Live.ins().getUserOnlineList(
                                        "FragmentArtistLive", room_id, page_start,
                                        PAGE_SIZE, userCallback);
                            }
                        }
                    }
                }
            }
        });


        // 聊天输入监听
        et_chat_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                boolean result = false;
                switch (actionId) {
                    // Same checks as the send button: login first, then reject blank text.
                    case EditorInfo.IME_ACTION_SEND:
                        if (!UserManager.ins().isLogin()) {
                            ViewGT.gotoLogin((BaseActivity) getActivity());
                        } else {
                            String cont = et_chat_input.getEditableText()
                                    .toString();
                            // Whitespace-only text is rejected with a toast. Text that passes is
                            // sent untrimmed.
                            if (!cont.trim().equals("")) {
                                postMessage(cont);
                                et_chat_input.setText("");
                                closeInputMethod();
                            } else {
                                Toast.makeText(getActivity(),
                                        RT.getString(R.string.emptyPrompt),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        // The send action is consumed even when the login screen is opened
                        // instead.
                        result = true;
                        break;
                    default:
                        break;
                }
                return result;
            }
        });

        // Any touch on the chat list resets the row animations and restarts the re-enable delay.
        // It returns false so the list still scrolls.
        lv_chat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (chatAdapter != null) {
                    handler.removeMessages(CHAT_LIST_ALPHA);
                    chatAdapter.reset();
                    chatAdapter.disableAnimations();
                    chatAdapter.notifyDataSetChanged();
                    handler.sendEmptyMessageDelayed(CHAT_LIST_ALPHA, chatAnimDelay);
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The ring stays hidden until event 0x1009. A max of 10 matches the 10 - countDownTime
        // progress.
        gift_progress.setVisibility(View.GONE);
        gift_progress.setMax(10);

        if (UserManager.ins().isLogin()) {
            // Reads free_num of the first GiftManager gift, the same entry decrementFreeGift
            // sends. This assumes giftData is non-empty. Logged-out users see 1.
            tv_flower_num.setText("" + GiftManager.ins().giftData.get(0).free_num);
        } else {
            tv_flower_num.setText("1");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the pending animation re-enable is cancelled here. onDestroy clears everything
        // else.
        if (handler != null) {
            handler.removeMessages(CHAT_LIST_ALPHA);
        }
        EventManager.ins().removeListener(0x1008,
                eventListener);
        EventManager.ins().removeListener(
                0x1009, eventListener);
        EventManager.ins().removeListener(0x1010,
                eventListener);
        EventManager.ins().removeListener(0x1001, eventListener);
        try {
            // Uses reflection to set the support Fragment's private mChildFragmentManager field to
            // null. If the field is missing or not accessible, the exception is rethrown unchecked
            // from onDetach.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the gift timer and tells the server the user left. It then clears and nulls
        // handler so socket callbacks stop posting, and only after that disconnects the socket.
        GiftManager.ins().cancleTimer();
        exitRoom();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (util != null) {
            util.disConnect();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ib_close:
                // The close and camera buttons only broadcast event codes with no arguments. Any
                // listener registered for 0x7002 or 0x7001 acts on them.
                EventManager.ins().sendEvent(0x7002, 0,
                        0, null);
                break;

            case R.id.ib_camera:
                EventManager.ins().sendEvent(0x7001, 0,
                        0, null);
                break;
            case R.id.btn_follow:
                followClick();
                break;
            case R.id.btn_send:
                // Same path as the keyboard's send action.
                if (!UserManager.ins().isLogin()) {
                    ViewGT.gotoLogin((BaseActivity) getActivity());
                } else {
                    String cont = et_chat_input.getEditableText().toString();
                    if (!cont.trim().equals("")) {
                        postMessage(cont);
                        et_chat_input.setText("");
                        closeInputMethod();
                    } else {
                        Toast.makeText(getActivity(),
                                RT.getString(R.string.emptyPrompt),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.ib_message:
                // Shows the input area right away. stateChange also sets its visibility when the
                // keyboard opens or closes.
                sv_chat_input.setVisibility(View.VISIBLE);
                showInputMethod();
                break;

            case R.id.ib_danmu:
                // Danmu mode hides all the overlay parts and slides ib_danmu_hide right to screen
                // width minus 105dp. On a 1080 px screen at density 3, that is 1080 - 315 = 765
                // px.
                rl_artist.setVisibility(View.GONE);
                rl_bottom.setVisibility(View.GONE);
                rv_person.setVisibility(View.GONE);
                lv_chat.setVisibility(View.GONE);
                ib_danmu_hide.setVisibility(View.VISIBLE);
                lv_gift.setVisibility(View.GONE);
                ll_coin.setVisibility(View.GONE);
                ObjectAnimator anim = ObjectAnimator.ofFloat(ib_danmu_hide, "translationX", 0, RT.getScreenWidth() - PhoneUtil.dipToPixel(105, getActivity()));
                anim.setDuration(500);
                anim.start();
                break;
            case R.id.ib_flower:
                freeGiftClick();
                break;
            case R.id.ib_gift://点击礼物 点击进入礼物列表
                if (!UserManager.ins().isLogin()) {
                    ViewGT.gotoLogin((BaseActivity) getActivity());
                    break;
                }
                EventManager.ins().sendEvent(0x1006, 0, 0, null);
                break;
            case R.id.ib_danmu_hide://点击弹幕 展示添加的控件
                // Runs the reverse slide. The hidden parts come back only in onAnimationEnd, after
                // the 500 ms slide.
                ObjectAnimator anim_back = ObjectAnimator.ofFloat(ib_danmu_hide, "translationX", RT.getScreenWidth() - PhoneUtil.dipToPixel(105, getActivity()), 0);
                anim_back.setDuration(500);
                anim_back.start();
                // The listener is added after start(). The animation runs on later frames, so it
                // still receives the end callback.
                anim_back.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        rl_artist.setVisibility(View.VISIBLE);
                        rl_bottom.setVisibility(View.VISIBLE);
                        rv_person.setVisibility(View.VISIBLE);
                        lv_chat.setVisibility(View.VISIBLE);
                        ib_danmu_hide.setVisibility(View.GONE);
                        lv_gift.setVisibility(View.VISIBLE);
                        // Mirrors refreshArtist: the coin row returns only for the host with a
                        // positive coin value.
                        if (isArtist && coin > 0) {
                            ll_coin.setVisibility(View.VISIBLE);
                        }
                        if (chatAdapter != null) {
                            // Rebinds the list and jumps to the newest message, because messages
                            // kept arriving while the list was hidden.
                            chatAdapter.setList(messageList);
                            chatAdapter.notifyDataSetChanged();
                            lv_chat.setSelection(messageList.size() - 1);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        if (isSoftShow && !isInsideView(ev, sv_chat_input)) {
            closeInputMethod();
            result = true;
        }
        return result;
    }

    @Override
    public void stateChange(int state) {
        // KeyboardLayout reports 1 when the keyboard shows and 0 when it hides. The input area and
        // isSoftShow follow that state.
        switch (state) {
            case 1://软键盘显示
                isSoftShow = true;
                sv_chat_input.setVisibility(View.VISIBLE);
                break;
            case 0://软键盘隐藏
                isSoftShow = false;
                sv_chat_input.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onAnimationEnd() {

        if (null != giftData && giftData.size() > 0 && animAdapter != null) {
            giftData.remove(0);
            animAdapter.setData(giftData);
            animAdapter.notifyDataSetChanged();
            notifyGiftAnimList();
        }
    }

    /**
     * 刷新礼物列表 是否有待显示的礼物
     */
    private void notifyGiftAnimList() {
        if (handler != null) {
            // Posted so that the queue and list work runs on handler's thread even when a socket
            // callback calls this method.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Needs a queued gift and a list that is not full. With three shown and two
                    // queued, nothing is added until onAnimationEnd removes one.
                    if (giftQueue.size() > 0 && giftData.size() != ANIM_LIST_MAX_SIZE) {
                        com.nkzawa.socketio.androidchat.Message message = giftQueue.poll();
                        giftData.add(message);
                        animAdapter.setData(giftData);
                        animAdapter.notifyDataSetChanged();
                        // This Handler is created inside a runnable running on handler's looper,
                        // so the timed removal runs on the same thread. It fires 3000 ms after the
                        // gift is added, whatever the cell does.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onAnimationEnd();
                            }
                        }, 3000);
                    }
                }
            });
        }

    }

    /**
     * The host passes the artist and a coin value. This updates the avatar, the nickname, the
     * follow button and the controls that depend on isArtist. A null user leaves the views as they
     * are, but coin is still stored.
     */
    public void refreshArtist(User user, int coin) {
        artist = user;
        this.coin = coin;
        if (artist != null) {
            BitmapParam bp = new BitmapParam(artist.Small_Avatar);
            bp.setDefaultImage(R.drawable.ic_def_avatar_small);
            BitmapCache.ins().getBitmap(bp, iv_avatar);
            String nickName = artist.NickName;
            if (!TextUtils.isEmpty(nickName)) {
                // When calculateWordNumber reports more than 7, the first 6 characters are kept
                // and "..." is appended. substring counts chars, so the name must be at least 6
                // chars long.
                if (DMUtil.calculateWordNumber(nickName) > 7) {
                    nickName = nickName.substring(0, 6) + "...";
                }
                tv_nick.setText(nickName);
            }
            if (artist.isFollow) {//是否已关注
                btn_follow.setEnabled(false);
                btn_follow.setText(RT.getString(R.string.hasAttention));
            } else {
                btn_follow.setEnabled(true);
                btn_follow.setText(RT.getString(R.string.artist_live_attention));
            }
            if (artist.Uid.equals(UserManager.ins().getUid())) {//是自己不能关注自己 隐藏关注
                btn_follow.setVisibility(View.GONE);
            } else {
                btn_follow.setVisibility(View.VISIBLE);
            }
            // The host gets the camera and coin row. Viewers get the flower, the free count and
            // the gift button.
            if (isArtist) {//主播发送视频界面
                ib_camera.setVisibility(View.VISIBLE);
                tv_flower_num.setVisibility(View.GONE);
                rl_flower.setVisibility(View.GONE);
                ib_gift.setVisibility(View.GONE);
                ll_coin.setVisibility(View.VISIBLE);
            } else {//观众界面
                ib_camera.setVisibility(View.GONE);
                tv_flower_num.setVisibility(View.VISIBLE);
                rl_flower.setVisibility(View.VISIBLE);
                ib_gift.setVisibility(View.VISIBLE);
                ll_coin.setVisibility(View.GONE);
            }
            // A coin value of zero or less hides the coin row even for the host, overriding the
            // branch above.
            if (coin > 0) {
                tv_contribution.setText(StringUtil.formatNumber(coin));
            } else {
                ll_coin.setVisibility(View.GONE);
            }

        }

    }

    //设置底部是否隐藏
    public void setBottomShown(boolean isShow) {
        if (isShow) {
            rl_bottom.setVisibility(View.VISIBLE);
            lv_chat.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the space these views take in the layout, unlike the GONE used by
            // danmu mode.
            rl_bottom.setVisibility(View.INVISIBLE);
            lv_chat.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stores the total used by load-more and requests page 0. Setting isRefresh first stops the
     * scroll listener from sending a duplicate request.
     */
    public void setRoomInfo(int onLineNumber) {
        this.onLineNumber = onLineNumber;
        tv_online.setText(RT.getString(R.string.artist_live_online_num, onLineNumber));
        isRefresh = true;
        page_start = 0;
        API_Live.ins().getUserOnlineList(
                "FragmentArtistLive", room_id, page_start,
                PAGE_SIZE, userCallback);
    }

    //更新礼物免费数量
    public void updateGiftFreeNum() {
        // Same first GiftManager entry as in onActivityCreated.
        tv_flower_num.setText("" + GiftManager.ins().giftData.get(0).free_num);
    }

    /**
     * 点击免费礼物
     */
    private void freeGiftClick() {
        // Checks run in order: login, room joined, free gifts left. Only when all three pass does
        // the animation play, the local count drop by one and the server request go out.
        if (!UserManager.ins().isLogin()) {
            ViewGT.gotoLogin((BaseActivity) getActivity());
        } else if (!isJoined) {//未加入房间
            DMG.showToast(RT.getString(R.string.notJoinedRoom));
        } else if (GiftManager.ins().getFreeGiftNum() == 0) {//免费礼物数量剩余0个
            // The toast shows countDownTime from the last 0x1009 event.
            DMG.showToast(RT.getString(R.string.gift_free_num_0, countDownTime));
        } else {
            startFlowerAnimation();//开启免费礼物动画
            GiftManager.ins().decrementFreeGift();//本地免费礼物数量-1
            decrementFreeGift();//请求服务器减免费礼物数量

        }
    }

    /**
     * 进房间后连接socket
     */
    public void connectToSocketServer(final String roomId) {
        // connect runs on a new thread, so its callbacks only set flags, add to the concurrent
        // queue or post to handler.
        new Thread() {
            public void run() {

                /**
                 * 连接、加入、收到消息等回调
                 */
                util.connect(ServerInterface.API_ROOT_PATH, ServerInterface.CHAT_ADDRESS, roomId, new MessageUtil.MessageCallBack() {
                    @Override
                    public void onError() {
                        isJoined = false;
                    }

                    @Override
                    public void onDisconnected() {
                        isJoined = false;
                    }

                    @Override
                    public void onJoined() {
                        // Copying the field to a local keeps onDestroy from nulling handler
                        // between the check and the send. The 1000 ms delay puts afterJoinedRoom
                        // on the main thread one second after joining.
                        Handler h = handler;
                        if (h != null) {
                            h.sendEmptyMessageDelayed(AFTER_JOINED_ROOM, 1000);
                        }
                    }

                    @Override
                    public void onNewMessage(com.nkzawa.socketio.androidchat.Message message) {
                        // Logs the sender name and text before the message is filtered by type.
                        DLOG.d(TAG, message.getUsername() + "  " + message.getMsg());
                        // Types 1 and 3 reach the chat only when they carry text. Type 2 always
                        // reaches the chat, and enters the animation queue only above luxury level
                        // 1.
                        if ((message.getType() == 1 || message.getType() == 3)) {//普通消息 入场消息
                            if (!StringUtil.isEmpty(message.getMsg())) {
                                onNewMessageIncome(message);
                            }
                        } else if (message.getType() == 2) {
                            onNewMessageIncome(message);
                            //礼物消息
                            if (message.getLuxury_level() > 1) {//大于1的显示到下方动画
                                if (giftQueue != null) {
                                    giftQueue.add(message);
                                }
                                notifyGiftAnimList();
                            }
                        }
                    }
                });
            }
        }.start();

    }

    //收到socket消息后给handler设置标志
    public void onNewMessageIncome(com.nkzawa.socketio.androidchat.Message msg) {
        // Cancelling CHAT_LIST_ALPHA keeps animations off until the delay that the handler starts
        // for this message runs out.
        Handler h = handler;
        if (h == null) {
            return;
        }
        h.removeMessages(CHAT_LIST_ALPHA);
        Message message = h.obtainMessage();
        message.what = ON_NEW_MESSAGE_INCOME;
        message.obj = msg;
        h.sendMessage(message);
    }


    /**
     * Sends the chat text through an HTTP call, and only once the room is joined. room_id must be
     * numeric, or Integer.valueOf throws. A non-200 status shows the server's info text, and a
     * null body shows a network error.
     */
    public void postMessage(String messageContent) {
        if (isJoined) {
            API_1.ins().send("FragmentArtistLive",
                    1, Integer.valueOf(room_id), messageContent,
                    UserManager.ins().getAvatar(), String.valueOf(UserManager.ins().getUid()),
                    UserManager.ins().getNickName(), new StringResponseCallback() {

                        @Override
                        public boolean onPreRequest() {

                            return false;
                        }

                        @Override
                        public boolean onStringResponse(String json,
                                                        int errcode, String errmsg, int id, boolean formcache) {
                            if (json != null) {
                                ResponseResult result = JSON.parseObject(json, ResponseResult.class);
                                if (200 != result.getStatus()) {
                                    DMG.showToast(result.getInfo());
                                }
                            } else {
                                DMG.showToast(RT.getString(R.string.network_error));
                            }

                            return false;
                        }
                    });
        } else {
            DMG.showToast(RT.getString(R.string.notJoinedRoom));
        }
    }

    private void exitRoom() {

        // Skipped when room_id is null or empty. The response is ignored.
        if (!StringUtil.isEmpty(room_id)) {
            API_Live.ins().userExitRoom("http", room_id, UserManager.ins().getUid(), new JsonResponseCallback() {
                @Override
                public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
                    return false;
                }
            });
        }
    }

    /**
     * 开启免费礼物动画
     */
    private void startFlowerAnimation() {
        // Adds a temporary 50dp icon at the bottom-right of keyboard_layout. x, y and alpha from 1
        // to 0.5 run together for 1000 ms. Then scaleX, scaleY and alpha from 0.5 to 0.1 run
        // together for 200 ms. The icon is removed when the set ends, about 1200 ms later.
        final ImageView imageView = new ImageView(getActivity());

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(PhoneUtil.dipToPixel(50, getActivity()),
                        PhoneUtil.dipToPixel(50, getActivity()));
        params.bottomMargin = PhoneUtil.dipToPixel(20, getActivity());
        params.rightMargin = PhoneUtil.dipToPixel(10, getActivity());
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        imageView.setLayoutParams(params);
        imageView.setImageResource(R.drawable.gift_001);
        keyboard_layout.addView(imageView);
        // Moves left to roughly screen center. On a 1080 px screen at density 3, the target is
        // -540 + 105 = -435 px.
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(imageView, "translationX", new float[]{0, -RT.getScreenWidth() / 2 + PhoneUtil.dipToPixel(35, getActivity())});
        xAnim.setDuration(1000);

        ObjectAnimator yAnim = ObjectAnimator.ofFloat(imageView, "translationY", new float[]{0, -RT.getScreenHeight() / 2 + PhoneUtil.dipToPixel(60, getActivity())});
        yAnim.setDuration(1000);

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(imageView, "alpha", new float[]{1, 0.5f});
        alphaAnim.setDuration(1000);
        ObjectAnimator alphaAnim1 = ObjectAnimator.ofFloat(imageView, "alpha", new float[]{0.5f, 0.1f});
        alphaAnim1.setDuration(200);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", new float[]{1, 2.0f});
        scaleX.setDuration(200);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", new float[]{1, 2.0f});
        scaleY.setDuration(200);

        // play().with() links the first three animators into one group, and before() starts the
        // 200 ms group after alphaAnim ends.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(xAnim).with(yAnim);
        animatorSet.play(yAnim).with(alphaAnim);
        animatorSet.play(alphaAnim).before(scaleX);
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.play(scaleY).with(alphaAnim1);
        animatorSet.play(alphaAnim1);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                keyboard_layout.removeView(imageView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    //请求服务器发送免费礼物
    private void decrementFreeGift() {
        // Sends one unit of the first GiftManager gift for the logged-in user. room_id must be
        // numeric. The response is ignored.
        User user = UserManager.ins().loginUser;
        API_Gift.ins().sendGift("FragmentArtistLive", Integer.parseInt(room_id),
                user.Uid, user.Large_Avatar, user.NickName,
                2, GiftManager.ins().giftData.get(0).id, 1, "", new JsonResponseCallback() {
                    @Override
                    public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
                        return false;
                    }
                });

    }

    /**
     * 关注
     */
    private void followClick() {
        // On success it marks the artist followed, disables the button and broadcasts 0x5001. On
        // failure it shows the server's error message.
        if (!UserManager.ins().isLogin()) {
            ViewGT.gotoLogin((ViewController) getActivity());
        } else if (artist != null) {

            API_2.ins().attention("FragmentArtistLive",
                    UserManager.ins().getUid(), artist.Uid, 0,
                    new JsonResponseCallback() {

                        @Override
                        public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
                            if (errcode == 200) {
                                DMG.showToast("关注成功");
                                artist.isFollow = true;
                                btn_follow.setEnabled(false);
                                btn_follow.setText(RT.getString(R.string.hasAttention));
                                EventManager.ins().sendEvent(0x5001, 0, 0, null);
                            } else {
                                DMG.showToast(errmsg);
                            }
                            return false;
                        }
                    });
        }
    }

    /**
     * socket连接成功 加入房间成功
     */
    private void afterJoinedRoom() {
        // Runs on the handler after the socket join. If the user is not logged in, isNotifyJoined
        // stays false, so event 0x1001 can still send the notification later.
        isJoined = true;//加入房间
        //通知服务器已加入房间
        if (UserManager.ins().isLogin() && !isNotifyJoined) {
            isNotifyJoined = true;
            API_1.ins().afterJoinedRoom("FragmentArtistLive",
                    UserManager.ins().getUid(), room_id,
                    new JsonResponseCallback() {
                        @Override
                        public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
                            return false;
                        }
                    });
        }
    }

    /**
     * Hides the keyboard for the window of the currently focused view. Any exception, such as no
     * focused view or no activity, is swallowed.
     */
    public void closeInputMethod() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            View focusedView = getActivity().getCurrentFocus();
            IBinder windowToken = focusedView.getWindowToken();
            inputMethodManager.hideSoftInputFromWindow(windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }


    public void showInputMethod() {
        try {
            // Focus comes first so that showSoftInput targets the chat EditText.
            et_chat_input.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(et_chat_input, 0);
        } catch (Exception e) {

        }
    }

    public boolean isVisible(Context ctx) {
        // True only when the fragment is added, not hidden, and has a root view that is VISIBLE.
        // The ctx parameter is not read.
        return this.isAdded() && !this.isHidden() && this.getView() != null && this.getView().getVisibility() == View.VISIBLE;
    }

    /**
     * Compares raw screen coordinates with the view's drawing rect moved to its screen position. A
     * view at (0, 1500) sized 1080x200 covers y 1500 to 1700, so a touch at raw y 1600 counts as
     * inside.
     */
    private boolean isInsideView(MotionEvent event, View view) {
        boolean result = false;
        if (view != null && event != null) {
            float x = event.getRawX();
            float y = event.getRawY();
            int viewLocationArea[] = new int[2];
            Rect r = new Rect();
            view.getLocationOnScreen(viewLocationArea);
            view.getDrawingRect(r);
            r.offsetTo(viewLocationArea[0], viewLocationArea[1]);
            result = r.contains((int) x, (int) y);
        }
        return result;
    }

    private void testGiftAnimation() {
        timer = new CountDownTimer(1000000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                com.nkzawa.socketio.androidchat.Message message = new com.nkzawa.socketio.androidchat.Message();
                message.setAvatar("http://img.woyaogexing.com/2016/01/08/3eb53490bad6b605!200x200.jpg");
                message.setGift(new Random().nextInt(17) + 1);
                message.setLuxury_level(3);
                message.setUsername("阿狸");
                message.setArtist_nickname("小白");
                message.setGift_num(1314);
                message.has_play = false;
                if (giftQueue != null) {
                    giftQueue.add(message);
                }
                notifyGiftAnimList();
            }

            @Override
            public void onFinish() {

            }
        };
        timer.start();
    }
}
