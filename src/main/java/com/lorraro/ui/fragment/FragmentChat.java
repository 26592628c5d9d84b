/*
 * Shows a live room's chat list and a strip of gift animations, and lets the user send chat text
 * and free gifts. When arguments carry a room id, a background thread connects to the chat socket
 * server, and incoming text and gift messages are passed through a handler into the chat list.
 * Gift messages with a luxury level above 1 also go into a thread-safe queue, and up to three of
 * them are shown at once, each removed after three seconds. Joining is confirmed one second after
 * the socket reports it, which sets the joined flag that sending text and free gifts requires.
 * Events from the app's event manager update the free-gift counter and can trigger the server's
 * join notice, which is sent at most once.
 */
package com.lorraro.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorraro.callback.ChatCallBack;
import com.lorraro.server.api.API_1;
import com.lorraro.server.api.API_Gift;
import com.lorraro.server.api.ServerInterface;
import com.lorraro.server.bean.User;
import com.lorraro.server.bean.vo.ResponseResult;
import com.lorraro.server.logic.GiftManager;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.adapter.AdapterLiveChat;
import com.lorraro.ui.adapter.GiftAnimAdapter;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.ui.view.cell.GiftAnimCell;
import com.lorraro.video.R;
import com.nkzawa.socketio.androidchat.MessageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;
import org.lorralix.log.DLOG;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.net.http.StringResponseCallback;
import org.lorralix.net.okhttp.OkHttpProxy;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.ui.widget.KeyboardLayout;
import org.lorralix.ui.widget.RoundProgressBar;
import org.lorralix.util.DMG;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseActivity;
import org.lorralix.view.manager.ViewController;

/**
 * Arguments must include "video_type" and may include "roomid", and the host activity must
 * implement ChatCallBack.
 */
@SuppressLint("InflateParams")
public class FragmentChat extends Fragment implements View.OnClickListener,
		GiftAnimCell.OnAnimationListener, KeyboardLayout.OnKeyboardStateListener {

	public static final String TAG = "FragmentChat";
	/**
	 * Handler message codes: one appends an incoming chat message, the other completes the room
	 * join.
	 */
	private static final int ON_NEW_MESSAGE_INCOME = 1;
	private static final int AFTER_JOINED_ROOM = 2;
	/**
	 * Maximum number of gift animations shown at once in lv_gift.
	 */
	private static final int ANIM_LIST_MAX_SIZE = 3;
	AdapterLiveChat adapterLiveChat;
	EditText input;
	Button btn;

	private ChatCallBack callback;

	private KeyboardLayout keyboard_layout;
	private RelativeLayout rl_free_gift;
	private RoundProgressBar gift_progress;
	private TextView tv_flower_num;

	private ImageButton ib_gift;
	private ImageButton ib_flower;

	private String roomId;

	MessageUtil util;
	CountDownTimer timer;

	private GiftAnimAdapter animAdapter;
	/**
	 * Gifts being animated right now; index 0 is the oldest, and the list never grows beyond
	 * ANIM_LIST_MAX_SIZE.
	 */
	private List<com.nkzawa.socketio.androidchat.Message> giftData;
	/**
	 * Gifts waiting for a free slot; it is filled from the socket callback thread, so a concurrent
	 * queue is used.
	 */
	private Queue<com.nkzawa.socketio.androidchat.Message> giftQueue;
	private Handler mainHandler;

	/**
	 * Read from arguments in onAttach; 3 selects the gift-enabled layout with the gift button and
	 * free-flower area.
	 */
	private int videoType = 0;
	/**
	 * Last countdown value received with event 4105, used to fill the round progress bar.
	 */
	private int countDownTime = 0;

	/**
	 * isJoined becomes true one second after the socket join; isNotifyJoined makes sure the
	 * server's join notice is sent only once.
	 */
	private boolean isNotifyJoined = false;
	private boolean isJoined = false;
	ListView xlv_chat_list;
	ListView lv_gift;

	List<com.nkzawa.socketio.androidchat.Message> messageList = null;

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root layout's layout params from XML are not applied.
		return inflater.inflate(R.layout.fragment_chat_layout, null);
	}

	/**
	 * Created with the fragment and bound to the looper of the thread that constructs it; socket
	 * callbacks post here so list and adapter changes run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ON_NEW_MESSAGE_INCOME:
				com.nkzawa.socketio.androidchat.Message message = (com.nkzawa.socketio.androidchat.Message) msg.obj;
				// 判断消息是否重复
				if (!messageList.contains(message)) {
					messageList.add(message);
					adapterLiveChat.notifyDataSetChanged();
					if (messageList.size() > 0) {
						xlv_chat_list.setSelection(messageList.size() - 1);
					}
				}
				break;

			case AFTER_JOINED_ROOM:
				afterJoinedRoom();
				break;
			}
		}
	};

	EventListener eventListener = new EventListener() {
		@Override
		public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
			switch (what) {
			case 4097:
				// If the room is already joined but the notice was not sent, for example because
				// the user was not logged in at join time, it is sent now.
				if (isJoined && !isNotifyJoined) {
					isNotifyJoined = true;
					API_1.ins().afterJoinedRoom(TAG,
							UserManager.ins().getUid(), roomId,
							new JsonResponseCallback() {
								@Override
								public boolean onJsonResponse(JSONObject json,
										int errcode, String errmsg, int id,
										boolean fromcache) {
									return false;
								}
							});
				}
				break;
			case 4104:
				tv_flower_num.setVisibility(View.VISIBLE);
				gift_progress.setVisibility(View.GONE);
				// The event payload's string form is shown directly as the free-flower count.
				tv_flower_num.setText(dataobj.toString());
				break;
			case 4105:
				tv_flower_num.setVisibility(View.GONE);
				gift_progress.setVisibility(View.VISIBLE);
				// The payload must be a numeric string or parseInt throws. With a max of 10, a
				// value of 3 gives progress 10 - 3 = 7.
				countDownTime = Integer.parseInt(dataobj.toString());
				gift_progress.setProgress(10 - countDownTime);
				break;
			}
		}
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		keyboard_layout = (KeyboardLayout) view
				.findViewById(R.id.keyboard_layout);
		rl_free_gift = (RelativeLayout) view.findViewById(R.id.rl_free_gift);
		tv_flower_num = (TextView) view.findViewById(R.id.tv_flower_num);
		gift_progress = (RoundProgressBar) view
				.findViewById(R.id.gift_progress);
		ib_gift = (ImageButton) view.findViewById(R.id.ib_gift);
		ib_flower = (ImageButton) view.findViewById(R.id.ib_flower);
		btn = (Button) view.findViewById(R.id.action_send);
		input = (EditText) view.findViewById(R.id.msg_input);
		xlv_chat_list = (ListView) view.findViewById(R.id.xlv_chat_list);
		lv_gift = (ListView) view.findViewById(R.id.lv_gift);
		lv_gift.setOverScrollMode(View.OVER_SCROLL_NEVER);

		keyboard_layout.setOnKeyboardStateListener(this);
		ib_gift.setOnClickListener(this);
		ib_flower.setOnClickListener(this);
		btn.setOnClickListener(this);

		// Bound to the main looper so gift list changes posted from any thread run on the UI
		// thread.
		mainHandler = new Handler(getActivity().getMainLooper());
		adapterLiveChat = new AdapterLiveChat(getActivity());
		messageList = new ArrayList<com.nkzawa.socketio.androidchat.Message>();
		adapterLiveChat.setList(messageList);
		xlv_chat_list.setAdapter(adapterLiveChat);

		// The socket connects only when a non-null room id is given; without one isJoined stays
		// false, and sending shows the not-joined prompt.
		if (getArguments().containsKey("roomid")) {
			roomId = getArguments().getString("roomid");
			if (roomId != null) {
				util = com.nkzawa.socketio.androidchat.MessageUtil
						.getMessUtil(getActivity());
				connectToSocketServer(roomId);
			}
		}

		// videoType was already set in onAttach, which runs before the view is created.
		if (videoType == 3) {
			lv_gift.setVisibility(View.VISIBLE);
			ib_gift.setVisibility(View.VISIBLE);
			btn.setVisibility(View.GONE);
			rl_free_gift.setVisibility(View.VISIBLE);
		} else {
			lv_gift.setVisibility(View.GONE);
			ib_gift.setVisibility(View.GONE);
			btn.setVisibility(View.VISIBLE);
			rl_free_gift.setVisibility(View.GONE);
		}

		// Created only if absent, so queued and shown gifts survive the view being recreated while
		// the fragment lives.
		if (giftQueue == null)
			giftQueue = new ConcurrentLinkedQueue<com.nkzawa.socketio.androidchat.Message>();

		if (giftData == null)
			giftData = new ArrayList<com.nkzawa.socketio.androidchat.Message>();

		animAdapter = new GiftAnimAdapter();
		animAdapter.setOnAnimationListener(this);
		animAdapter.setData(giftData);
		lv_gift.setAdapter(animAdapter);

		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// In gift mode the send button and gift button swap places: text typed shows send,
				// an empty input shows the gift button.
				if (videoType == 3) {
					if (s.length() > 0) {
						btn.setVisibility(View.VISIBLE);
						ib_gift.setVisibility(View.GONE);
					} else {
						btn.setVisibility(View.GONE);
						ib_gift.setVisibility(View.VISIBLE);
					}
				}
			}

		});
		gift_progress.setVisibility(View.GONE);
		// Max matches the 10 used in the 4105 handler, so progress goes from 0 to 10.
		gift_progress.setMax(10);
		// 初始freenum
		if (UserManager.ins().isLogin()) {
			// The initial free count comes from the first entry of GiftManager's gift data;
			// logged-out users see 1.
			tv_flower_num.setText(GiftManager.ins().giftData.get(0).free_num
					+ "");
		} else {
			tv_flower_num.setText("1");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement ChatCallBack.
		callback = (ChatCallBack) activity;
		videoType = getArguments().getInt("video_type", 0);

		// Registered here and removed in onDestroy, so events keep reaching this fragment while
		// its view is destroyed.
		EventManager.ins().registListener(4097, eventListener);
		EventManager.ins().registListener(4104, eventListener);
		EventManager.ins().registListener(4105, eventListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		EventManager.ins().removeListener(4097, eventListener);
		EventManager.ins().removeListener(4104, eventListener);
		EventManager.ins().removeListener(4105, eventListener);
		
		if (util != null) {
			util.disConnect();
		}
		if (mainHandler != null) {
			mainHandler.removeCallbacksAndMessages(null);
			mainHandler = null;
		}
		// Clearing the field makes later socket callbacks, which read handler into a local, drop
		// their messages instead of posting.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		// Cancels every HTTP request started by this fragment, since they all use TAG as their
		// tag.
		OkHttpProxy.cancel(TAG);

		if (timer != null)
			timer.cancel();
	}

	/**
	 * 连接聊天服务器并加入房间
	 * 
	 * @param roomId
	 */
	public void connectToSocketServer(final String roomId) {
		// connect() runs off the main thread; the callbacks below only touch flags, the concurrent
		// queue or handlers, and never views.
		new Thread() {
			public void run() {
				util.connect(ServerInterface.API_ROOT_PATH,
						ServerInterface.CHAT_ADDRESS, roomId,
						new MessageUtil.MessageCallBack() {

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
								// Copied to a local so onDestroy nulling the field between the
								// check and the call cannot cause a NullPointerException.
								Handler h = handler;
								if (h != null)
									h.sendEmptyMessageDelayed(
											AFTER_JOINED_ROOM, 1000);
							}

							@Override
							public void onNewMessage(
									final com.nkzawa.socketio.androidchat.Message message) {
								DLOG.d(TAG,
										message.getUsername() + "  "
												+ message.getMsg());
								// 类型1、3为文字消息，类型2为礼物消息
								if (message.getType() == 1
										|| message.getType() == 3) {
									if (!StringUtil.isEmpty(message.getMsg())) {
										onNewMessageIncome(message);
									}
								} else if (message.getType() == 2) {
									onNewMessageIncome(message);
									// Only gifts with a luxury level of 2 or more are animated;
									// level 1 gifts appear only in the chat list.
									if (message.getLuxury_level() > 1) {
										if (giftQueue != null)
											giftQueue.add(message);
										notifyGiftAnimList();
									}
								}

							}
						});

			}
		}.start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_send:
			if (!(UserManager.ins().isLogin())) {
				ViewGT.gotoLogin((BaseActivity) getActivity());
				return;
			}
			String cont = input.getEditableText().toString();

			// Whitespace-only input counts as empty and shows a prompt instead of being sent.
			if (!cont.trim().equals("")) {
				postMessage(cont);
				input.setText("");
				// Clearing the input and hiding the keyboard triggers stateChange(0), which shows
				// the gift views again.
				hide_view();
			} else
				Toast.makeText(getActivity(),
						RT.getString(R.string.emptyPrompt), Toast.LENGTH_SHORT)
						.show();
			break;
		case R.id.ib_gift:
			// Logged-in users trigger event 4102; others are sent to login.
			if (UserManager.ins().isLogin())
				EventManager.ins().sendEvent(4102, 0, 0, null);
			else
				ViewGT.gotoLogin((ViewController) getActivity());
			break;
		case R.id.ib_flower:
			freeGiftClick();
			break;
		}
	}

	public void onNewMessageIncome(com.nkzawa.socketio.androidchat.Message msg) {

		Handler h = handler;
		if (h == null)
			return;
		// The chat list is changed only inside the handler, never on the socket thread.
		Message message = h.obtainMessage();
		message.what = ON_NEW_MESSAGE_INCOME;
		message.obj = msg;
		h.sendMessage(message);

		// 类型1的消息同时回调给界面
		if (callback != null && msg.getType() == 1) {
			callback.onNewMessageCome(msg.getMsg());
		}

	}

	/**
	 * 隐藏软键盘
	 */
	public void hide_view() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}

	/**
	 * 聊天发布消息函数
	 * 
	 * @param messageContent
	 */
	public void postMessage(String messageContent) {

		// Messages are sent over HTTP, not the socket, and only after the join has been confirmed.
		if (isJoined) {
			// roomId must be numeric, or Integer.valueOf throws NumberFormatException.
			API_1.ins().send(TAG, 1,
					Integer.valueOf(roomId), messageContent,
					UserManager.ins().getAvatar(),
					String.valueOf(UserManager.ins().getUid()),
					UserManager.ins().getNickName(), new StringResponseCallback() {

						@Override
						public boolean onPreRequest() {
							return false;
						}

						@Override
						public boolean onStringResponse(String json,
								int errcode, String errmsg, int id,
								boolean formcache) {
							if (json != null) {
								ResponseResult result = JSON.parseObject(json,
										ResponseResult.class);
								// Any status other than 200 shows the server's info text; a null
								// body shows the network error text.
								if (200 != result.getStatus()) {
									DMG.showToast(result.getInfo());
								}
							} else {
								DMG.showToast(RT
										.getString(R.string.network_error));
							}

							return false;
						}
					});

		} else {
			DMG.showToast(RT.getString(R.string.notJoinedRoom));
		}

	}

	private void testGiftAnimation() {

		timer = new CountDownTimer(1000 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

				com.nkzawa.socketio.androidchat.Message message = new com.nkzawa.socketio.androidchat.Message();
				message.setAvatar("http://img.woyaogexing.com/2016/01/08/3eb53490bad6b605!200x200.jpg");
				message.setGift(new Random().nextInt(17) + 1);
				message.setLuxury_level(new Random().nextInt(2) + 2);
				message.setUsername("阿狸");
				message.setArtist_nickname("小白");
				message.setGift_num(1314);
				message.has_play = false;

				if (giftQueue != null)
					giftQueue.add(message);

				notifyGiftAnimList();

			}

			@Override
			public void onFinish() {

			}
		};

		timer.start();

	}

	/**
	 * Reached from the 3 second delay set in notifyGiftAnimList and through the adapter's
	 * animation listener; each call frees one slot and tries to fill it.
	 */
	@Override
	public void onAnimationEnd() {
		// The oldest shown gift is at index 0, so its slot is freed first, and then the next queued
		// gift is pulled in.
		if (giftData != null && giftData.size() > 0) {
			if (animAdapter != null) {
				giftData.remove(0);
				animAdapter.setData(giftData);
				animAdapter.notifyDataSetChanged();

				notifyGiftAnimList();
			}

		}
	}

	/**
	 * Moves at most one gift from the queue into the shown list per call, on the main thread. For
	 * example, with 2 shown and 4 queued, one is pulled to make 3, and further calls return until
	 * onAnimationEnd frees a slot.
	 */
	private void notifyGiftAnimList() {
		if (mainHandler != null)
			mainHandler.post(new Runnable() {

				@Override
				public void run() {

					if (giftQueue.size() > 0) {
						// 队列不为空且显示列表未满时,取出下一条礼物进行显示
						if (giftData.size() != ANIM_LIST_MAX_SIZE) {
							com.nkzawa.socketio.androidchat.Message msg = giftQueue
									.poll();
							giftData.add(msg);
							animAdapter.setData(giftData);
							animAdapter.notifyDataSetChanged();
							// Runs inside a main-looper runnable, so this handler is bound to the
							// main thread too; each shown gift gets its own 3 second end timer.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									onAnimationEnd();
								}
							}, 3000);
						} else {
							return;
						}
					}
				}
			});

	}

	@Override
	public void stateChange(int state) {
		// Gift views are hidden while the soft keyboard is up so they do not cover the input.
		switch (state) {
		case 0: // 软键盘隐藏
			lv_gift.setVisibility(View.VISIBLE);
			// The free-flower area comes back only in gift mode, matching the setup in
			// onViewCreated.
			if (videoType == 3)
				rl_free_gift.setVisibility(View.VISIBLE);
			break;
		case 1: // 软键盘显示
			lv_gift.setVisibility(View.GONE);
			rl_free_gift.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Requires login, then a confirmed join, then a free gift left; with a count of zero nothing
	 * is sent.
	 */
	public void freeGiftClick() {
		if (!UserManager.ins().isLogin()) {
			ViewGT.gotoLogin((BaseActivity) getActivity());
			return;
		}

		if (!(isJoined)) {
			DMG.showToast(RT.getString(R.string.notJoinedRoom));
			return;
		}

		// Event 4112 is sent and the local count is lowered before the server request, whose
		// result is not checked.
		if (GiftManager.ins().getFreeGiftNum() != 0) {
			EventManager.ins().sendEvent(4112, 0, 0, null);
			GiftManager.ins().decrementFreeGift();
			decrementFreeGift();
		}
	}

	/**
	 * Shows the free count of the first entry in GiftManager's gift data.
	 */
	public void updateGiftFreeNum() {
		tv_flower_num.setText(GiftManager.ins().giftData.get(0).free_num + "");
	}

	private void decrementFreeGift() {
		User user = UserManager.ins().loginUser;
		// Sends one unit of the first gift in GiftManager's list as the logged-in user; roomId
		// must parse as an int.
		API_Gift.ins().sendGift(TAG, Integer.parseInt(roomId), user.Uid,
				user.Large_Avatar, user.NickName, 2,
				GiftManager.ins().giftData.get(0).id, 1, "",
				new JsonResponseCallback() {
					@Override
					public boolean onJsonResponse(JSONObject json,
							int errcode, String errmsg, int id,
							boolean fromcache) {
						return false;
					}
				});
	}

	/**
	 * Runs on the handler thread once the 1000 ms join delay ends. If the user is not logged in,
	 * isNotifyJoined stays false, so a later 4097 event can still send the notice.
	 */
	private void afterJoinedRoom() {

		isJoined = true;
		// 已登录用户进入房间后通知服务器
		if (UserManager.ins().isLogin()) {
			if (!isNotifyJoined) {
				isNotifyJoined = true;
				API_1.ins().afterJoinedRoom(TAG, UserManager.ins().getUid(),
						roomId, new JsonResponseCallback() {
							@Override
							public boolean onJsonResponse(JSONObject json,
									int errcode, String errmsg, int id,
									boolean fromcache) {
								return false;
							}
						});
			}
		}
	}

}
