/*
 * Shows a one-row grid of gifts for a room and sends the gift the user taps. onAttach reads the
 * room id and registers one listener for two event codes. onActivityCreated copies the gift list
 * from GiftManager, sizes the grid and binds the adapter, and onDetach removes the listener. A tap
 * on a gift priced 0 spends one free-gift credit and sends it at once. A tap on a priced gift
 * opens a GiftNumberPop that reports back through the OnGiftListener methods, and the tap handler,
 * event listener and closeNumberPopup all act on the most recently opened popup.
 */
package com.lorraro.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.lorraro.server.api.API_Gift;
import com.lorraro.server.bean.Gift;
import com.lorraro.server.bean.User;
import com.lorraro.server.logic.GiftManager;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.adapter.GiftAdapter;
import com.lorraro.ui.pop.GiftNumberPop;
import com.lorraro.video.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.DMG;
import org.lorralix.util.PhoneUtil;

public class GiftLandFragment extends Fragment implements AdapterView.OnItemClickListener, GiftNumberPop.OnGiftListener{
	/**
	 * Room id from the "room_id" argument; it stays 0 when the argument is absent.
	 */
	private int room_id =0;
	private int item_width = 0;
	private GridView gv_gift;
	
	/**
	 * Recipient id passed to each new popup and to free-gift sends; it is empty until setToUid is
	 * called.
	 */
	private String toUid="";
	
	private GiftAdapter mAdapter;
	private List<Gift> giftData;
	/**
	 * Last popup opened by a tap; it is null until the first priced gift is tapped and is replaced
	 * on each later tap.
	 */
	private GiftNumberPop pop;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The same listener object is removed in onDetach, so registration and removal must stay
		// paired or the listener outlives the fragment.
		room_id = getArguments().getInt("room_id", 0);
		//监听金币变化
		EventManager.ins().registListener(4097, eventListener);
		EventManager.ins().registListener(4099, eventListener);
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gift_land_view, null);
		gv_gift = (GridView) view.findViewById(R.id.gv_gift);
		gv_gift.setOnItemClickListener(this);
		return view;
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		giftData = new ArrayList<>();
		// The manager's entries are copied into a new list so that removing the first one below
		// leaves GiftManager's list unchanged. The list needs at least one entry.
		giftData.addAll(GiftManager.ins().giftData);
		giftData.remove(0);
		// Cell width is a third of the screen height in landscape, or of the screen width in
		// portrait, less 50dp. In any other orientation it keeps its previous value, which is 0 on
		// the first run.
		if(RT.application.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			item_width = (RT.getScreenHeight()-PhoneUtil.dipToPixel(50f, RT.application))/3;
		}else if(RT.application.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			item_width = (RT.getScreenWidth()-PhoneUtil.dipToPixel(50f, RT.application))/3;
		}
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gv_gift.getLayoutParams();
		// Example: with item_width 326px, 5 gifts and density 2, width = 5*326 +
		// dip(20*6=120)=240, giving 1870px. Height = 326*4/3=434 + 60 = 494px.
		params.width = item_width*giftData.size()+PhoneUtil.dipToPixel(20*(giftData.size()+1), getActivity()); 
		params.height = item_width*4/3+PhoneUtil.dipToPixel(30f, getActivity()); 
		gv_gift.setLayoutParams(params);
		// One column per gift keeps every gift in a single horizontal row.
		gv_gift.setNumColumns(giftData.size());
		mAdapter = new GiftAdapter();
		mAdapter.setData(giftData);
		gv_gift.setAdapter(mAdapter);
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding the fragment also dismisses any open quantity popup.
		if(hidden){
			closeNumberPopup();
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		EventManager.ins().removeListener(4097, eventListener);
		EventManager.ins().removeListener(4099, eventListener);
	}
	
	public boolean isVisible(Context context) {
		// True only when the fragment is attached, not hidden, and has a created root view that is
		// VISIBLE.
		if(!isAdded() || isHidden() || getView() == null || getView().getVisibility()!= View.VISIBLE){
			return false;
		}else{
			return true;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Gift gift = (Gift) parent.getAdapter().getItem(position);
		if(gift != null){
			//这里判断是不是随机免费礼物，然后去赠送
			if(gift.coin == 0){
				//随机免费礼物-----------------------
				if(GiftManager.ins().getFreeGiftNum() == 0){
					DMG.showToast(RT.getString(R.string.gift_free_num_0));
				}else{
					decrementFreeGift(gift);
				}
				//随机免费礼物-----------------------
			}else{
				// A new popup is built on each tap. The recipient and listener are set before
				// showing, and setOnGiftListener at once reports whether the balance covers one
				// unit.
				this.pop = new GiftNumberPop(getActivity(),room_id, gift);
				this.pop.setToUid(getToUid());
				this.pop.setOnGiftListener(this);
				this.pop.showAtLocation(this.getView(), Gravity.BOTTOM, 0, 0);
			}
		}
	}
	
	@Override
	public void balanceLess(boolean isLess) {
	}
	@Override
	public void sendGiftFinish() {
		//这里处理赠送礼物完成之后事件
		EventManager.ins().sendEvent(4103, 0, 0, null);
	}
	
	EventListener eventListener = new EventListener() {
		@Override
		public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
			switch (what) {
			case 4097:
			case 4099:
				// Coin events refresh the open popup's balance and do nothing before a popup
				// exists.
				if(GiftLandFragment.this.pop != null){
					//更新余额
					GiftLandFragment.this.pop.syncUserCoin();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void closeNumberPopup(){
		if(this.pop != null && this.pop.isShowing()){
			this.pop.dismiss();
		}
	}
	
	public String getToUid() {
		return toUid;
	}
	public void setToUid(String toUid) {
		this.toUid = toUid;
	}
	
	private void decrementFreeGift(Gift gift) {
		//更新随机免费礼物
		GiftManager.ins().decrementFreeGift();
		//这里调用发送免费礼物接口
		User loginUser = UserManager.ins().loginUser;
		// Sends one unit of the gift to getToUid(). This reads loginUser fields directly, so it
		// needs a logged-in user.
		API_Gift.ins().sendGift("LiveActivity",room_id,loginUser.Uid,loginUser.Large_Avatar,loginUser.NickName, 2,gift.id, 1, getToUid(), new JsonResponseCallback() {
			@Override
			public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
				return false;
			}
		});
	}
}
