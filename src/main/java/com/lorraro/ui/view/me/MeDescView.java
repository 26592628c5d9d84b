/*
 * Lets the logged-in user view and edit their profile: nickname, gender, birthday, location,
 * height, weight, job, hobbies, signature and avatar. refresh fills the fields from the cached
 * login user at once, then asks the server for fresh user info and redraws them when it arrives.
 * Saving builds a new User from the fields and sends it with edituser. The avatar takes its own
 * path: a photo event delivers a file path, the file is uploaded, then its URLs are set as the
 * head image. Back is intercepted while is_intercept is true and any field differs from the loaded
 * user, and a save-or-discard dialog is shown.
 */
package com.lorraro.ui.view.me;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.GetPhotoActivity;
import com.lorraro.server.api.API_2;
import com.lorraro.server.api.API_Photo;
import com.lorraro.server.bean.User;
import com.lorraro.server.logic.GiftManager;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.view.dialog.LoadingDialog;
import com.lorraro.ui.view.dialog.ModifyAvatarDialog;
import com.lorraro.ui.view.dialog.TipDialog;
import com.lorraro.video.R;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.net.okhttp.OkHttpProxy;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.ui.widget.roundimg.RoundedImageView;
import org.lorralix.util.DMG;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;
import org.lorralix.util.bitmap.BitmapCache;
import org.lorralix.util.bitmap.BitmapParam;
import org.lorralix.view.manager.BaseView;

/**
 * Field state lives in the widgets plus temp_gender and temp_birthday. The flags gender_flag and
 * is_intercept steer gender picking and back handling.
 */
public class MeDescView extends BaseView implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	public static final String TAG = "MeDescView";

	private LoadingDialog ld;

	/**
	 * True while a single gender icon is shown as the current choice, false while all three are
	 * visible for picking. toggleGender reads and flips it.
	 */
	private boolean gender_flag = true;
	/**
	 * When true, checkBack compares fields and may block leaving. It is cleared before a save from
	 * the tip dialog, after a successful save and on discard, and set again when the nickname is
	 * empty or the save fails.
	 */
	private boolean is_intercept = true;
	/**
	 * Pending gender code, "0", "1" or "2", sent on save and compared in checkBack. It stays ""
	 * while no gender is loaded or picked.
	 */
	private String temp_gender = "";
	/**
	 * Birthday as loaded, kept for checkBack. The date picker only changes the label, so
	 * comparing the label with this shows whether the date was changed.
	 */
	private String temp_birthday = "";
	/**
	 * Shown only while the profile save runs. ld is the separate dialog for the avatar upload, and
	 * callback_edituser dismisses both.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * Handles the userinfo reply. The server data is merged into user, which is the object refresh
	 * took from UserManager, so the login user itself changes. Uid is then reset from UserManager,
	 * and the data is persisted and redrawn. On failure only errmsg is shown.
	 */
	JsonResponseCallback callback = new JsonResponseCallback() {

		@Override
		public boolean onJsonResponse(final JSONObject json, final int errcode, final String errmsg, final int id,
				final boolean fromcache) {
			if (json != null && errcode == 200) {
				JSONObject jdata = json.optJSONObject("data");
				if (jdata != null) {
					user.updateUserInfo(jdata);
					user.Uid = UserManager.ins().getUid();
					UserManager.ins().saveUserInfo();
					refreshUserinfo();
				}
			} else {
				DMG.showToast(errmsg);
			}
			return false;
		}
	};

	public MeDescView(final Context context) {
		super(context);
	}

	@Override
	public String getTag() {
		return TAG;
	}

	/**
	 * Binds every widget and wires the clicks. The three gender icons share this class's onClick.
	 * Each edit field gets its own HintAutoGoneListener, because that listener keeps the field's
	 * hint in the field's tag.
	 */
	@Override
	public void init() {
		super.init();
		setContentView(R.layout.me_desc);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_save = (ImageButton) findViewById(R.id.ib_save);
		rl_avatar = (RelativeLayout) findViewById(R.id.rl_avatar);
		iv_avatar = (RoundedImageView) findViewById(R.id.iv_avatar);
		rl_nick = (RelativeLayout) findViewById(R.id.rl_nick);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		rl_gender = (RelativeLayout) findViewById(R.id.rl_gender);
		rl_birthday = (RelativeLayout) findViewById(R.id.rl_birthday);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		rl_location = (RelativeLayout) findViewById(R.id.rl_location);
		et_location = (EditText) findViewById(R.id.et_location);
		rl_height = (RelativeLayout) findViewById(R.id.rl_height);
		et_height = (EditText) findViewById(R.id.et_height);
		rl_weight = (RelativeLayout) findViewById(R.id.rl_weight);
		et_weight = (EditText) findViewById(R.id.et_weight);
		rl_job = (RelativeLayout) findViewById(R.id.rl_job);
		et_job = (EditText) findViewById(R.id.et_job);
		rl_hobbies = (RelativeLayout) findViewById(R.id.rl_hobbies);
		et_hobbies = (EditText) findViewById(R.id.et_hobbies);
		et_sign = (EditText) findViewById(R.id.et_sign);

		tv_xingzuo = (TextView) findViewById(R.id.tv_xingzuo);

		iv_cai = (ImageView) findViewById(R.id.iv_cai);
		iv_man = (ImageView) findViewById(R.id.iv_man);
		iv_female = (ImageView) findViewById(R.id.iv_female);

		ib_back.setOnClickListener(this);
		ib_save.setOnClickListener(this);
		rl_avatar.setOnClickListener(this);
		rl_birthday.setOnClickListener(this);
		iv_cai.setOnClickListener(this);
		iv_man.setOnClickListener(this);
		iv_female.setOnClickListener(this);
		et_nickname.setOnFocusChangeListener(new HintAutoGoneListener());
		et_location.setOnFocusChangeListener(new HintAutoGoneListener());
		et_height.setOnFocusChangeListener(new HintAutoGoneListener());
		et_weight.setOnFocusChangeListener(new HintAutoGoneListener());
		et_job.setOnFocusChangeListener(new HintAutoGoneListener());
		et_hobbies.setOnFocusChangeListener(new HintAutoGoneListener());
		et_sign.setOnFocusChangeListener(new HintAutoGoneListener());
	}

	/**
	 * The cached user is drawn right away when present. The userinfo request is tagged with TAG so
	 * onHide can cancel it.
	 */
	@Override
	public void refresh() {
		super.refresh();
		user = UserManager.ins().loginUser;
		if (user != null) {
			refreshUserinfo();
		}
		API_2.ins().userinfo(TAG, UserManager.ins().getUid(), callback);
	}

	/**
	 * Copies user into the widgets and resets temp_birthday to the loaded birthday. The birthday
	 * and zodiac labels are only set when a birthday exists, otherwise they keep their text.
	 */
	private void refreshUserinfo() {
		BitmapParam param = new BitmapParam(user.Large_Avatar);
		param.setDefaultImage(R.drawable.ic_def_avatar);
		BitmapCache.ins().getBitmap(param, iv_avatar);

		et_nickname.setText(user.NickName);
		refreshGender();

		temp_birthday = user.Birthday;
		if (!StringUtil.isEmpty(user.Birthday)) {
			tv_birthday.setText(user.Birthday);
			tv_xingzuo.setText(TimeUtil.getXingzuo(user.Birthday, "yyyy-MM-dd"));
		}
		et_location.setText(user.Province);
		// A stored "0" is shown as an empty field. checkBack maps an empty field back to "0", so
		// Height "0" left untouched does not count as a change.
		et_height.setText("0".equals(user.Height) ? "" : user.Height);
		et_weight.setText("0".equals(user.Weight) ? "" : user.Weight);
		et_job.setText(user.Job);
		// The field shows what getExpressionString returns for introduce, while checkBack compares
		// introduce with the raw field text.
		et_sign.setText(GiftManager.ins().getExpressionString(getContext(), user.introduce));
		et_hobbies.setText(user.Love_Stars);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			// checkBack false means unsaved edits, so the tip dialog opens instead of closing the
			// view.
			if (!checkBack()) {
				showTipDialog();
				return;
			}
			dismissCurrentView();
			break;
		case R.id.rl_avatar:
			// event that delivers the path of the picked photo
			EventManager manager = EventManager.ins();
			// The listener for the photo event is replaced before the dialog opens.
			// TakePhotoListener also removes itself after it runs, so each tap handles one result.
			manager.reomoveWhat(12289);
			manager.registListener(12289, new TakePhotoListener());
			showModifyAvatarDialog();
			break;
		case R.id.ib_save:
			String nickname = et_nickname.getText().toString();
			// The only check before saving. Setting is_intercept again matters when the tap came
			// from the tip dialog, which had cleared it.
			if (StringUtil.isEmpty(nickname)) {
				DMG.showToast("昵称不能为空");
				showInputMethod(et_nickname);
				is_intercept = true;
				return ;
			}
			saveUserInfo();
			break;
		// The gender icons work in two taps. Example with Gender "1": only the man icon shows and
		// gender_flag is true. Tapping it shows all three and toggleGender returns false. Tapping
		// female then returns true, so temp_gender becomes "0" and only female stays visible.
		case R.id.iv_cai:
			closeInputMethod();
			if (toggleGender()) {
				temp_gender = "2";
				gender_flag = true;
				iv_cai.setVisibility(View.VISIBLE);
				iv_man.setVisibility(View.GONE);
				iv_female.setVisibility(View.GONE);
			}
			break;
		case R.id.iv_female:
			closeInputMethod();
			if (toggleGender()) {
				temp_gender = "0";
				gender_flag = true;
				iv_cai.setVisibility(View.GONE);
				iv_man.setVisibility(View.GONE);
				iv_female.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.iv_man:
			closeInputMethod();
			if (toggleGender()) {
				temp_gender = "1";
				gender_flag = true;
				iv_cai.setVisibility(View.GONE);
				iv_man.setVisibility(View.VISIBLE);
				iv_female.setVisibility(View.GONE);
			}
			break;
		case R.id.rl_birthday:
			showBirthdayDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * An empty Gender shows all three icons and leaves temp_gender alone. A non-empty code is
	 * copied to temp_gender. A code other than "0", "1" or "2" keeps the current icon visibility
	 * but still sets gender_flag.
	 */
	private void refreshGender() {
		if (StringUtil.isEmpty(user.Gender)) {
			gender_flag = false;
			iv_cai.setVisibility(View.VISIBLE);
			iv_man.setVisibility(View.VISIBLE);
			iv_female.setVisibility(View.VISIBLE);
		} else {
			temp_gender = user.Gender;
			if ("0".equals(user.Gender)) {
				iv_cai.setVisibility(View.GONE);
				iv_man.setVisibility(View.GONE);
				iv_female.setVisibility(View.VISIBLE);
			} else if ("1".equals(user.Gender)) {
				iv_cai.setVisibility(View.GONE);
				iv_man.setVisibility(View.VISIBLE);
				iv_female.setVisibility(View.GONE);
			} else if ("2".equals(user.Gender)) {
				iv_cai.setVisibility(View.VISIBLE);
				iv_man.setVisibility(View.GONE);
				iv_female.setVisibility(View.GONE);
			}
			gender_flag = true;
		}
	}
	
	/**
	 * Returns true only when the icons were already expanded, meaning the tap is a pick. Otherwise
	 * it expands them and returns false.
	 */
	private boolean toggleGender() {
		boolean flag = false;
		if (gender_flag) {
			gender_flag = false;
			iv_cai.setVisibility(View.VISIBLE);
			iv_man.setVisibility(View.VISIBLE);
			iv_female.setVisibility(View.VISIBLE);
		}else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Sends a fresh User holding only Uid and the edited fields, not the avatar, which is saved
	 * through its own requests. Birthday is read from the label the date picker writes. Nothing
	 * happens when user is null.
	 */
	private void saveUserInfo() {
		if (user != null) {
			closeInputMethod();
			User temp_user = new User();
			temp_user.Uid = user.Uid;
			temp_user.Gender = temp_gender;
			temp_user.Height = et_height.getText().toString();
			temp_user.Job = et_job.getText().toString();
			temp_user.Province = et_location.getText().toString();
			temp_user.Weight = et_weight.getText().toString();
			temp_user.NickName = et_nickname.getText().toString();
			temp_user.introduce = et_sign.getText().toString();
			temp_user.Birthday = tv_birthday.getText().toString();
			temp_user.Love_Stars = et_hobbies.getText().toString();

			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(getContext());
				loadingDialog.setContent("修改中...");
				loadingDialog.setCanceledOnTouchOutside(false);
			}
			loadingDialog.show();

			API_2.ins().edituser(TAG, temp_user, callback_edituser);
		}
	}

	/**
	 * Starts the picker at the loaded birthday split on "-", or at default values when none is
	 * set. For "1995-07-03" it opens at 1995, month index 6, day 3, because DatePicker months
	 * count from 0. Reopening after a pick starts again from the loaded date, not the label.
	 */
	private void showBirthdayDialog() {
		if (user != null) {
			int year = 1990;
			int month = 1;
			int day = 1;
			if (!TextUtils.isEmpty(user.Birthday)) {
				String[] ymd = user.Birthday.split("-");
				year = Integer.parseInt(ymd[0]);
				month = Integer.parseInt(ymd[1]) - 1;
				day = Integer.parseInt(ymd[2]);
			}
			new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// Built without zero padding, so picking 5 March 2000 gives "2000-3-5". That
					// exact string is compared with temp_birthday and sent on save.
					String birthday = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
					tv_birthday.setText(birthday);
					tv_xingzuo.setText(TimeUtil.getXingzuo(birthday, "yyyy-MM-dd"));
				}
			}, year, month, day).show();

		}

	}

	@Override
	public void onShow() {
		super.onShow();
	}

	@Override
	public void onHide() {
		super.onHide();
		// Cancels the pending requests tagged with TAG when the view is hidden.
		OkHttpProxy.cancel(TAG);
	}

	@Override
	public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {

	}

	@Override
	public void onNothingSelected(final AdapterView<?> parent) {

	}

	private ImageView iv_cai;
	private ImageView iv_man;
	private ImageView iv_female;

	/**
	 * Both buttons start GetPhotoActivity with cropping, one with the take_photo action and one
	 * with pick_photo. The resulting path comes back through the event that onClick registered.
	 */
	private void showModifyAvatarDialog() {
		final ModifyAvatarDialog dialog = new ModifyAvatarDialog(getContext(), new ModifyAvatarDialog.ChoosePicOnClickListener() {
			@Override
			public void onClick(View button, ModifyAvatarDialog dialog) {
				dialog.dismiss();
				Intent intent = new Intent(getContext(), GetPhotoActivity.class);
				intent.setAction("take_photo");
				intent.putExtra("need_crop", true);
				getContext().startActivity(intent);
			}
		}, new ModifyAvatarDialog.ChoosePicOnClickListener() {
			@Override
			public void onClick(View button, ModifyAvatarDialog dialog) {
				dialog.dismiss();
				Intent intent = new Intent(getContext(), GetPhotoActivity.class);
				intent.setAction("pick_photo");
				intent.putExtra("need_crop", true);
				getContext().startActivity(intent);
			}
		});
		dialog.show();
	}

	/**
	 * Focus is requested first so the soft keyboard is shown for this view.
	 */
	public void showInputMethod(View v) {
		v.requestFocus();
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * On focus the hint is stored in the field's tag and cleared. On blur it is restored from that
	 * tag, so the blur branch relies on an earlier focus having set the tag. The cursor is moved
	 * to the end of the text 50 ms later, and any exception there is only logged.
	 */
	private class HintAutoGoneListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			final EditText textView = (EditText) v;
			if (hasFocus) {
				String hint = textView.getHint().toString();
				textView.setTag(hint);
				textView.setHint("");
				showInputMethod(v);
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

	/**
	 * Runs once per registration because it unregisters itself first. The picked image gets a
	 * small preview and is then uploaded.
	 */
	public class TakePhotoListener implements EventListener {

		@Override
		public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
			EventManager.ins().removeListener(what, this);
			switch (what) {
			case 12289:
				if (dataobj != null) {
					String path = dataobj.toString();
					newPath = path;
					if (!TextUtils.isEmpty(path)) {
						BitmapFactory.Options option = new BitmapFactory.Options();
						option.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(path, option);
						// Bounds are read first without decoding pixels. The shorter side divided
						// by 200 gives the sample size, at least 1. For 3000x4000 that is 15, and
						// for 150x150 it is max(1, 0) = 1.
						option.inSampleSize = Math.max(1, Math.min(option.outWidth, option.outHeight) / 200);
						option.inJustDecodeBounds = false;
						Bitmap bitmap = BitmapFactory.decodeFile(path, option);
						iv_avatar.setImageBitmap(bitmap);
						if (!StringUtil.isEmpty(newPath)) {
							File file = new File(newPath);
							if (ld == null) {
								ld = new LoadingDialog(getContext());
							}
							ld.setContent(getContext().getString(R.string.myinfoview_text_uploading_picture));
							ld.show();
							API_Photo.ins().upload_photo(TAG, file, upload_photo_callback);
						}
					}

				}
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Closes both loading dialogs whichever request finished. On success it reloads the login user
	 * from the server, turns interception off and closes the view. On failure it shows errmsg, or
	 * a generic error when errmsg is empty, and turns interception back on so back asks again.
	 */
	JsonResponseCallback callback_edituser = new JsonResponseCallback() {
		@Override
		public boolean onJsonResponse(final JSONObject json, final int errcode, final String errmsg, final int id,
				final boolean fromcache) {
			boolean flag = false;
			ib_save.setEnabled(true);
			if (ld != null) {
				ld.dismiss();
			}
			if (loadingDialog != null) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
			if (json != null && errcode == 200) {
				DMG.showToast("修改资料成功");
				UserManager.ins().onlineLoadLoginUserInfo(TAG);				
				is_intercept = false;
				dismissCurrentView();
				flag = true;
			} else {
				DMG.showToast(StringUtil.isEmpty(errmsg) ? RT.getString(R.string.httpconnection_error) : errmsg);
				is_intercept = true;
			}
			return flag;
		}
	};

	private String newPath = "";
	/**
	 * The first element of the data array holds the uploaded image's normal and small URLs. If
	 * both are empty the upload counts as failed. Otherwise they are kept in head_url_big and
	 * head_url_small and sent with upload_head.
	 */
	JsonResponseCallback upload_photo_callback = new JsonResponseCallback() {

		@Override
		public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
			if (ld != null) {
				ld.dismiss();
			}
			if (errcode == 200 && json != null) {
				try {
					JSONArray dataJ = json.optJSONArray("data");
					if (dataJ != null && dataJ.length() > 0) {
						JSONObject jphotp = dataJ.optJSONObject(0);
						if (jphotp != null) {
							head_url_big = jphotp.optString("normal");
							head_url_small = jphotp.optString("small");
							jphotp.optInt("id");

							if (StringUtil.isEmpty(head_url_big) && StringUtil.isEmpty(head_url_small)) {
								DMG.showToast(getContext().getString(R.string.myinfoview_text_picture_fail));
							} else {
								API_2.ins().upload_head(TAG, head_url_big, head_url_small, UserManager.ins().getUid(),
										setPhotoCallback);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				DMG.showToast(getContext().getString(R.string.myinfoview_text_picture_fail));
			}
			return false;
		}
	};

	/**
	 * Carry the URLs from the upload reply to setPhotoCallback, which writes them into the login
	 * user.
	 */
	String head_url_big = "";
	String head_url_small = "";
	/**
	 * On success the new avatar URLs are written to the login user and persisted, and event 4099
	 * is sent with no data. The avatar change is not part of checkBack or the profile save.
	 */
	JsonResponseCallback setPhotoCallback = new JsonResponseCallback() {
		@Override
		public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
			if (errcode == 200 && json != null) {
				UserManager.ins().loginUser.Large_Avatar = head_url_big;
				UserManager.ins().loginUser.Small_Avatar = head_url_small;
				UserManager.ins().saveUserInfo();
				EventManager.ins().sendEvent(4099, 0, 0, null);
			} else {
				DMG.showToast(
						StringUtil.isEmpty(errmsg) ? getContext().getString(R.string.myinfoview_modify_fail) : errmsg);
			}
			return false;
		}
	};

	private ImageButton ib_save, ib_back;
	private RelativeLayout rl_avatar, rl_nick, rl_gender, rl_birthday, rl_location, rl_height, rl_weight, rl_job, rl_hobbies, rl_xingzuo;
	private RoundedImageView iv_avatar;
	private EditText et_nickname, et_location, et_height, et_weight, et_job, et_hobbies, et_sign;
	private TextView tv_birthday, tv_xingzuo;
	private User user;
	
	@Override
	public boolean onInterceptBack() {
		boolean flag = false;
		if (!checkBack()) {
			flag = true;
			showTipDialog();
		}else {
			flag = false;
		}
		return flag;
	}

	/**
	 * Returns true when leaving needs no prompt: either interception is off, or every field still
	 * matches the loaded user. Fields are compared in order, and the first difference makes it
	 * false. Gender is compared with temp_gender and birthday with temp_birthday, not with the
	 * widgets.
	 */
	private boolean checkBack() {
		boolean flag = true;
		if (is_intercept) {
			String temp_height = StringUtil.isEmpty(et_height.getText().toString()) ? "0" : et_height.getText().toString();
			String temp_weight = StringUtil.isEmpty(et_weight.getText().toString()) ? "0" : et_weight.getText().toString();
			if (!user.NickName.equals(et_nickname.getText().toString())) {
				flag = false;
			}else if (!user.Gender.equals(temp_gender)) {
				flag = false;
			}else if (!temp_birthday.equals(tv_birthday.getText().toString())) {
				flag = false;
			}else if (!user.Province.equals(et_location.getText().toString())) {
				flag = false;
			}else if (!user.Height.equals(temp_height)) {
				flag = false;
			}else if (!user.Weight.equals(temp_weight)) {
				flag = false;
			}else if (!user.Job.equals(et_job.getText().toString())) {
				flag = false;
			}else if (!user.Love_Stars.equals(et_hobbies.getText().toString())) {
				flag = false;
			}else if (!user.introduce.equals(et_sign.getText().toString())) {
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * The dialog cannot be cancelled, so one of its two buttons must be chosen.
	 */
	private void showTipDialog() { 
		TipDialog dialog = new TipDialog(getContext());
		dialog.setCancelable(false);
		dialog.setTextDes("是否保存修改？");
		dialog.setButton1(RT.getString(R.string.action_save), new TipDialog.DialogButtonOnClickListener() {
			@Override
			public void onClick(View button, TipDialog dialog) {
				// Save goes through the save button so the empty-nickname check still applies. If
				// that check or the request fails, interception is turned back on.
				is_intercept = false;
				ib_save.performClick();
				dialog.dismiss();
			}
		});
		dialog.setButton2(RT.getString(R.string.action_no_save), new TipDialog.DialogButtonOnClickListener() {

			@Override
			public void onClick(View button, TipDialog dialog) {
				// Discarding turns interception off so closing the view is not blocked. The edits
				// are dropped without a request.
				is_intercept = false;
				dialog.dismiss();
				dismissCurrentView();
			}
		});
		dialog.show();
	}
}
