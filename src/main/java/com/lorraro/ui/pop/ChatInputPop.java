/*
 * Full-width popup with a text field and a send button that passes non-blank text to an
 * OnSendMessageListener. Focus and soft-input mode are set so the keyboard comes up with the
 * popup. A tap on send first checks login and opens the login screen when needed.
 */
package com.lorraro.ui.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.video.R;

import org.lorralix.runtime.RT;
import org.lorralix.view.manager.BaseActivity;

public class ChatInputPop extends PopupWindow implements View.OnClickListener{
	private Context mContext;
	private EditText et_chat_input;
	private Button btn_send;
	private OnSendMessageListener sendListener;
	
	public ChatInputPop(Context _context) {
		this.mContext = _context;
		setWidth(RT.getScreenWidth());
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the EditText can take keyboard input. A non-null background lets outside
		// taps dismiss the popup.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable());
		setAnimationStyle(R.style.AnimationDialogIphone);
		View view = LayoutInflater.from(_context).inflate(R.layout.chat_input_pop, null);
		setContentView(view);
		// Resize keeps the popup above the keyboard, and STATE_VISIBLE asks for the keyboard when
		// the window appears.
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		btn_send = (Button) view.findViewById(R.id.btn_send);
		et_chat_input = (EditText) view.findViewById(R.id.et_chat_input);
		et_chat_input.requestFocus();
		btn_send.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			//调取登录
			if (!UserManager.ins().isLogin()) {
				// Requires the popup's context to be a BaseActivity.
				ViewGT.gotoLogin((BaseActivity)mContext);
				break;
			}
			String cont = et_chat_input.getEditableText().toString();
			// Blank or whitespace-only text shows a toast. Otherwise the untrimmed text is passed
			// on and the field is cleared, even when no listener is set.
			if(!cont.trim().equals("")){
				if(sendListener != null){
					sendListener.sendMessage(cont);
				}
				et_chat_input.setText("");
			}else{
				//弹出提示不能发送空内容
				Toast.makeText(mContext, RT.getString(R.string.emptyPrompt), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	public void showInputMethod(){
		// Input-manager failures are swallowed so a keyboard request cannot throw to the caller.
		try {
			et_chat_input.requestFocus();
			InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(et_chat_input, 0);
		} catch (Exception e) {
		}
	}
	public void closeInputMethod(){
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Flag 2 is the platform's HIDE_NOT_ALWAYS value.
			inputMethodManager.hideSoftInputFromWindow(this.et_chat_input.getWindowToken(), 2);
		} catch (Exception e) {
		}
	}
	
	public void setOnSendMessageListener(OnSendMessageListener sendListener){
		this.sendListener = sendListener;
	}
	public interface OnSendMessageListener{
		void sendMessage(String message);
	}
}
