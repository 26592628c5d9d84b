/*
 * Bottom popup for choosing how many of one priced gift to send to a room. The constructor builds
 * a grid of preset amounts from two string-array resources, with the last entry switching to free
 * typing. It also wires a text watcher that compares the coin balance against price times amount
 * and reports the result to the OnGiftListener. Send posts the amount through API_Gift, and the
 * response callback stores the new coin balance, notifies the listener and dismisses. In landscape
 * a recharge row shows the balance, and syncUserCoin refreshes it when the owner learns of coin
 * changes.
 */
package com.lorraro.ui.pop;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorraro.server.api.API_Gift;
import com.lorraro.server.bean.Gift;
import com.lorraro.server.bean.User;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.video.R;

import org.json.JSONObject;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.runtime.RT;
import org.lorralix.ui.widget.horizontal.MFHorizontalScrollView;
import org.lorralix.util.DMG;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.ViewController;

public class GiftNumberPop extends PopupWindow implements View.OnClickListener{
	private int room_id = 0;
	private Gift gift;
	/**
	 * Number of preset entries, taken from the titles array. Both the adapter and the last-entry
	 * check rely on it.
	 */
	private int count = 0;
	/**
	 * Recipient id sent with each request, so it must be set before the user taps send.
	 */
	private String toUid = "";
	private Context mContext;
	private View temp_view;
	private GridView gv_num;
	private LinearLayout ll_recharge,ll_grid;
	private Button btn_recharge,btn_send;
	private TextView tv_balance,tv_less;
	private ImageView iv_gift;
	private MFHorizontalScrollView scrollview;
	private EditText et_input;
	private OnGiftListener giftListener;
	
	/**
	 * Titles and descriptions are matched by position, so descs needs at least as many entries as
	 * nums.
	 */
	private String[] nums;
	private String[] descs;
	
	public String getToUid() {
		return toUid;
	}
	public void setToUid(String toUid) {
		this.toUid = toUid;
	}
	
	public GiftNumberPop(Context _context,int room_id,Gift gift) {
		this.mContext = _context;
		this.room_id = room_id;
		this.gift = gift;
		setWidth(RT.getScreenWidth());
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable());
		setAnimationStyle(R.style.AnimationDialogIphone);
		View view = LayoutInflater.from(_context).inflate(R.layout.gift_number_view, null);
		setContentView(view);
		temp_view = view.findViewById(R.id.temp_view);
		scrollview = (MFHorizontalScrollView) view.findViewById(R.id.scrollview);
		gv_num = (GridView) view.findViewById(R.id.gv_num);
		ll_recharge = (LinearLayout) view.findViewById(R.id.ll_recharge);
		ll_grid = (LinearLayout) view.findViewById(R.id.ll_grid);
		btn_recharge = (Button) view.findViewById(R.id.btn_recharge);
		btn_send = (Button) view.findViewById(R.id.btn_send);
		tv_balance = (TextView) view.findViewById(R.id.tv_balance);
		tv_less = (TextView) view.findViewById(R.id.tv_less);
		iv_gift = (ImageView) view.findViewById(R.id.iv_gift);
		et_input = (EditText) view.findViewById(R.id.et_input);
		
		// Disappear animators and stagger are cleared, so children removed from ll_grid vanish at
		// once while other transitions still animate.
		LayoutTransition layoutTransition = new LayoutTransition();
	    layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, null);
	    layoutTransition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, null);
	    layoutTransition.setStagger(LayoutTransition.DISAPPEARING, 0);
	    layoutTransition.setStagger(LayoutTransition.CHANGE_DISAPPEARING, 0);
	    ll_grid.setLayoutTransition(layoutTransition);
		
		
		btn_recharge.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		
		iv_gift.setImageResource(gift.gift_icon);
		// This is set before the text watcher is attached, so the starting "1" triggers no balance
		// check; setOnGiftListener does that first check instead.
		et_input.setText("1");
		
		nums = _context.getResources().getStringArray(R.array.GiftNumTitles);
		descs = _context.getResources().getStringArray(R.array.GiftNumDescs);
		count = nums.length;
		// Grid width is 66dp per entry plus 10dp, so 6 entries give 406dp and all presets fit one
		// scrollable row.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PhoneUtil.dipToPixel(count*66+10, mContext), LinearLayout.LayoutParams.WRAP_CONTENT);
		gv_num.setLayoutParams(params);
		gv_num.setNumColumns(count);
		GiftNumberAdapter mAdapter = new GiftNumberAdapter();
		gv_num.setAdapter(mAdapter);
		
		// Only landscape shows the recharge row. In portrait it is GONE, and syncUserCoin still
		// writes the balance into the hidden text view.
		if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			ll_recharge.setVisibility(View.VISIBLE);
			tv_balance.setText(mContext.getResources().getString(R.string.recharge_balance, StringUtil.formatNumber(UserManager.ins().getCoins())));
		}else{
			ll_recharge.setVisibility(View.GONE);
		}
		gv_num.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last entry hides the presets and clears the field so a custom amount can be
				// typed. Every other entry copies its title into the field, which the watcher then
				// parses as an integer.
				if(position == count-1){
					scrollview.setVisibility(View.GONE);
					et_input.setText("");
					et_input.requestFocus();
					showInputMethod();
				}else{
					et_input.setText(nums[position]);
					//设置选中状态
					((GiftNumberAdapter)parent.getAdapter()).setSelection(position);
				}
			}
		});
		temp_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		et_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Example: price 10 and text "5" need 50 coins, so with 40 coins the warning shows
				// and balanceLess(true) is reported. Empty text hides the warning and reports
				// false.
				if(!StringUtil.isEmpty(s.toString())){
					int input_num = Integer.parseInt(s.toString().trim());
					// With no listener, non-empty text leaves the warning as it was.
					if(GiftNumberPop.this.giftListener != null && gift != null){
						if(UserManager.ins().getCoins() <(gift.coin*input_num)){
							tv_less.setVisibility(View.VISIBLE);
							GiftNumberPop.this.giftListener.balanceLess(true);
						}else{
							tv_less.setVisibility(View.GONE);
							GiftNumberPop.this.giftListener.balanceLess(false);
						}
					}
				}else{
					tv_less.setVisibility(View.GONE);
					if(GiftNumberPop.this.giftListener != null){
						GiftNumberPop.this.giftListener.balanceLess(false);
					}
				}
			}
		});
		et_input.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming the touch-down hides the presets, and the EditText itself does not
				// handle that press.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					scrollview.setVisibility(View.GONE);
					return true;
				}
				return false;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// The keyboard is closed before the amount is read. An empty field counts as 0 and
			// shows a toast instead of sending.
			closeInputMethod();
			String tempNum = et_input.getText().toString().trim();
			int num = 0;
			if(!StringUtil.isEmpty(tempNum)){
				num = Integer.parseInt(tempNum);
			}
			if(num>0){
				User loginUser = UserManager.ins().loginUser;
				// Requires a logged-in user; the reply goes to giftCallback.
				API_Gift.ins().sendGift("LiveActivity",room_id, loginUser.Uid,loginUser.Large_Avatar,loginUser.NickName,2, gift.id, num,getToUid(), giftCallback);
			}else{
				DMG.showToast(RT.getString(R.string.gift_num_less_0));
			}
			break;
		case R.id.btn_recharge:
			//调取登录
			if(UserManager.ins().isLogin()){
				ViewGT.gotoRechargeView(mContext,true);
			}else{
				// Requires the popup's context to be a ViewController.
				ViewGT.gotoLogin((ViewController) mContext);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only state 0 has an effect: it brings back the preset row that a custom entry or a touch on
	 * the field hid.
	 */
	public void stateChange(int state) {
		switch (state) {
		case 0:
			scrollview.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	public void showInputMethod(){
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(et_input, 0);
		} catch (Exception e) {
		}
	}
	public void closeInputMethod(){
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(this.et_input.getWindowToken(), 2);
		} catch (Exception e) {
		}
	}
	
	public void setOnGiftListener(OnGiftListener _listener){
		this.giftListener = _listener;
		// Checks the price of a single unit whatever the field holds. It calls the given listener
		// directly, so the listener must be non-null.
		if(this.gift != null){
			if(UserManager.ins().getCoins()<this.gift.coin){
				tv_less.setVisibility(View.VISIBLE);
				_listener.balanceLess(true);
			}else{
				tv_less.setVisibility(View.GONE);
				_listener.balanceLess(false);
			}
		}
	}
	
	public void syncUserCoin(){
		// Unlike the text watcher, this refreshes only the warning and does not call balanceLess.
		tv_balance.setText(mContext.getResources().getString(R.string.recharge_balance, StringUtil.formatNumber(UserManager.ins().getCoins())));
		if(gift != null){
			// Compares against the price times the typed count.
			String tempNum = et_input.getText().toString().trim();
			int num = StringUtil.isEmpty(tempNum) ? 0 : Integer.parseInt(tempNum);
			if(UserManager.ins().getCoins()<(gift.coin*num)){
				tv_less.setVisibility(View.VISIBLE);
			}else{
				tv_less.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void dismiss() {
		// The warning is cleared and the keyboard hidden before the window closes.
		tv_less.setVisibility(View.GONE);
		closeInputMethod();
		super.dismiss();
	}
	
	JsonResponseCallback giftCallback = new JsonResponseCallback() {
		@Override
		public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
			// Only status 200 with a body counts as success. A missing user_coins key stores 0 as
			// the balance, and saveUserInfo persists the change.
			if(errcode == 200 && json != null){
				JSONObject data = json.optJSONObject("data");
				if(data !=null){
					int coins = data.optInt("user_coins", 0);
					UserManager.ins().loginUser.coins=coins;
					UserManager.ins().saveUserInfo();
				}
				// Notifying the listener and dismissing happen together, so with no listener the
				// popup stays open after a successful send.
				if(giftListener != null){
					giftListener.sendGiftFinish();
					dismiss();
				}
			}else{
				// Any other status shows the server's message and keeps the popup open.
				DMG.showToast(errmsg);
			}
			return false;
		}
	};
	
	class GiftNumberAdapter extends BaseAdapter{
		/**
		 * Starts at 0, so the first preset is highlighted until another is tapped.
		 */
		private int selection = 0;
		public GiftNumberAdapter() {
		}
		@Override
		public int getCount() {
			return count;
		}
		@Override
		public Object getItem(int position) {
			// Items are just their positions; getView reads the titles from nums.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled through ViewHolder so the child lookups run only once per row
			// view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_gift_num, null);
				holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
				holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if(this.selection == position){
				holder.tv_num.setSelected(true);
				holder.tv_num.setTextColor(Color.WHITE);
			}else{
				holder.tv_num.setSelected(false);
				// Unselected titles are grey with the selected state off, while the selected one
				// is white.
				holder.tv_num.setTextColor(0xff6f737f);
			}
			//设置字体大小
			if(position ==  nums.length-1){
				holder.tv_num.setTextSize(14);
			}else{
				holder.tv_num.setTextSize(18);
			}
			holder.tv_num.setText(nums[position]);
			holder.tv_desc.setText(descs[position]);
			return convertView;
		}
		/**
		 * Redraws every cell so only the new index is highlighted.
		 */
		public void setSelection(int idx){
			this.selection = idx;
			notifyDataSetChanged();
		}
	}
	
	static class ViewHolder {
		TextView tv_num;
		TextView tv_desc;
	}
	
	public interface OnGiftListener{
		/**余额不足*/
		void balanceLess(boolean isLess);
		/**发送礼物完成后*/
		void sendGiftFinish();
	}
}
