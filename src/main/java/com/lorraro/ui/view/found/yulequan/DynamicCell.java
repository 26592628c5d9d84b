/*
 * Renders one feed post as a list row, with its author header, text, pictures, praise avatars and
 * praise, comment and share buttons. onFinishInflate binds the child views, hooks up click
 * handlers and computes the picture tile width. setLayoutType picks one of three header and margin
 * setups, and onGetData fills the views from a YlqDynamic. onGetData reads the stored type, so
 * setLayoutType should run before it. The click handlers and network callbacks all read and update
 * the same mData object, so a successful follow, praise or share changes both the model and the
 * visible labels.
 */
package com.lorraro.ui.view.found.yulequan;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.server.api.API_2;
import com.lorraro.server.api.API_Dyamic;
import com.lorraro.server.bean.User;
import com.lorraro.server.bean.YlqDynamic;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.pop.PicturesPop;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.ui.view.dialog.LoadingDialog;
import com.lorraro.unmeng.share.CustomShareBoard;
import com.lorraro.video.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.ui.ListCell;
import org.lorralix.ui.adapter.MFBaseAdapter;
import org.lorralix.ui.widget.ScrollGridView;
import org.lorralix.ui.widget.roundimg.RoundedImageView;
import org.lorralix.util.DMG;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;
import org.lorralix.util.bitmap.BitmapCache;
import org.lorralix.util.bitmap.BitmapParam;
import org.lorralix.view.manager.BaseActivity;
import org.lorralix.view.manager.ViewController;
import org.lorralix.view.manager.ViewParam;

/**
 * 圈子动态item
 *
 */
public class DynamicCell extends LinearLayout implements ListCell,
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * The three accepted layout modes for setLayoutType; any other value is stored but leaves the
	 * views unchanged.
	 */
	public static final int TYPE_LAYOUT_0 = 0x1001;
	public static final int TYPE_LAYOUT_1 = 0x1002;
	public static final int TYPE_LAYOUT_2 = 0x1003;
	/**
	 * Read again in onGetData to decide whether the follow button may be shown, so it must match
	 * the last setLayoutType call.
	 */
	public int type = TYPE_LAYOUT_0;

	private String TAG;

	public String getTAG() {
		return TAG;
	}

	public void setTAG(String tAG) {
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

	}

	public View l_gradient;
	private View l_line_top;
	private RelativeLayout layout_base;
	private RoundedImageView iv_avatar;
	private TextView btn_guanzhu;
	private LinearLayout layout_content;
	private TextView tv_nickname;
	private TextView tv_time;
	private TextView tv_content;
	// 动态图片布局
	private ImageView iv_big_phone;
	private ScrollGridView gridview;

	// 底部栏
	private LinearLayout layout_btns;
	private LinearLayout layout_praise;
	private TextView tv_praise;
	private LinearLayout layout_comment;
	private TextView tv_comment;
	private LinearLayout layout_share;
	private TextView tv_share;

	private RoundedImageView iv_user1;
	private RoundedImageView iv_user2;
	private RoundedImageView iv_user3;
	private RoundedImageView iv_user4;

	private TextView tv_send_time;
	private View l_line_bottom;

	public DynamicCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Looks up every child by id; any later method fails with a NullPointerException if the
	 * inflated layout lacks one of these ids.
	 */
	public void autoLoad_item_dynamic() {
		l_gradient = findViewById(R.id.l_gradient);
		l_line_top = findViewById(R.id.l_line_top);

		layout_base = (RelativeLayout) findViewById(R.id.layout_base);
		iv_avatar = (RoundedImageView) findViewById(R.id.iv_avatar);
		btn_guanzhu = (TextView) findViewById(R.id.btn_guanzhu);
		layout_content = (LinearLayout) findViewById(R.id.layout_content);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);
		iv_big_phone = (ImageView) findViewById(R.id.iv_big_phone);
		gridview = (ScrollGridView) findViewById(R.id.gridview);
		layout_btns = (LinearLayout) findViewById(R.id.layout_btns);
		layout_praise = (LinearLayout) findViewById(R.id.layout_praise);
		tv_praise = (TextView) findViewById(R.id.tv_praise);
		layout_comment = (LinearLayout) findViewById(R.id.layout_comment);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		layout_share = (LinearLayout) findViewById(R.id.layout_share);
		tv_share = (TextView) findViewById(R.id.tv_share);
		iv_user1 = (RoundedImageView) findViewById(R.id.iv_user1);
		iv_user2 = (RoundedImageView) findViewById(R.id.iv_user2);
		iv_user3 = (RoundedImageView) findViewById(R.id.iv_user3);
		iv_user4 = (RoundedImageView) findViewById(R.id.iv_user4);
		tv_send_time = (TextView) findViewById(R.id.tv_send_time);
		l_line_bottom = findViewById(R.id.l_line_bottom);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		autoLoad_item_dynamic();

		// Keeps the grid from taking focus inside the list row; each tile does the same in
		// PicAdapter.getView.
		gridview.setFocusable(false);
		iv_avatar.setOnClickListener(this);
		btn_guanzhu.setOnClickListener(this);
		iv_big_phone.setOnClickListener(this);
		layout_praise.setOnClickListener(this);
		layout_share.setOnClickListener(this);
		layout_comment.setOnClickListener(this);
		gridview.setOnItemClickListener(this);

		mAdapter = new PicAdapter();
		gridview.setAdapter(mAdapter);

		// In edit mode the context is not cast to Activity and item_w keeps its default of 74.
		// Otherwise each tile is a third of the screen width minus both side paddings and 16dp of
		// gaps. Example: 1080px screen, paddings 60px and 30px, 16dp = 48px at density 3, gives
		// (1080-60-30-48)/3 = 314px.
		if (!isInEditMode()) {
			int[] ints = PhoneUtil.getPhoneScreenSize((Activity) getContext());
			// 计算 动态图片布局的每个 item 的宽度
			item_w = (int) ((ints[0]
					- getResources().getDimension(
							R.dimen.dynamic_type0_padding_left)
					- getResources().getDimension(
							R.dimen.dynamic_type0_padding_right) - PhoneUtil
					.dipToPixel(16, getContext())) / 3f);
		}

	}

	/**
	 * Sets header visibility, text line limit and content margins for the chosen mode, always
	 * replacing the left and right margins and zeroing top and bottom.
	 */
	public void setLayoutType(int type) {
		this.type = type;
		switch (this.type) {
		case TYPE_LAYOUT_0: {
			tv_content.setMaxLines(4);

			iv_avatar.setVisibility(View.VISIBLE);// 头像
			btn_guanzhu.setVisibility(View.VISIBLE);// 关注
			tv_nickname.setVisibility(View.VISIBLE);

			tv_time.setVisibility(View.GONE);// 时间

			MarginLayoutParams lp = (MarginLayoutParams) layout_content.getLayoutParams();
			int left = (int) getResources().getDimension(R.dimen.dynamic_type0_padding_left);
			int right = (int) getResources().getDimension(R.dimen.dynamic_type0_padding_right);
			lp.setMargins(left, 0, right, 0);
			layout_content.setLayoutParams(lp);
		}
			break;
		// Detail mode: the full text is shown (up to 999 lines) on a white background with the
		// absolute date. The follow button, relative time and divider lines are hidden.
		case TYPE_LAYOUT_2: {
			tv_content.setMaxLines(999);

			layout_base.setBackgroundResource(R.color.white);// 背景颜色
			iv_avatar.setVisibility(View.VISIBLE);// 头像
			tv_time.setVisibility(View.VISIBLE);// 时间
			tv_nickname.setVisibility(View.VISIBLE);// 昵称
			btn_guanzhu.setVisibility(View.GONE);// 关注
			tv_send_time.setVisibility(View.GONE);// 时间

			l_gradient.setVisibility(View.GONE);// 渐变线
			l_line_top.setVisibility(View.GONE);// 顶部线
			l_line_bottom.setVisibility(View.GONE);// 底部线

			MarginLayoutParams lp = (MarginLayoutParams) layout_content.getLayoutParams();
			int left = (int) getResources().getDimension(R.dimen.dynamic_type0_padding_left);
			int right = (int) getResources().getDimension(R.dimen.dynamic_type0_padding_right);
			lp.setMargins(left, 0, right, 0);
			layout_content.setLayoutParams(lp);
		}
			break;
		// Compact mode: the whole author header is hidden and the content uses the type1 side
		// margins.
		case TYPE_LAYOUT_1: {
			tv_content.setMaxLines(4);

			iv_avatar.setVisibility(View.GONE);// 头像
			btn_guanzhu.setVisibility(View.GONE);// 关注
			tv_nickname.setVisibility(View.GONE);// 昵称
			tv_time.setVisibility(View.GONE);// 时间
			MarginLayoutParams lp = (MarginLayoutParams) layout_content.getLayoutParams();
			int left = (int) getResources().getDimension(R.dimen.dynamic_type1_padding_left);
			int right = (int) getResources().getDimension(R.dimen.dynamic_type1_padding_right);
			lp.setMargins(left, 0, right, 0);
			layout_content.setLayoutParams(lp);

		}
			break;
		default:
			break;
		}
	}

	/**
	 * The post currently bound to this cell; it is shared by onGetData, every click handler and
	 * the async callbacks, which change it in place.
	 */
	YlqDynamic mData;

	@Override
	public void onGetData(Object data, int position, BaseAdapter adapter) {
		// Data of another type is ignored, so the cell keeps showing whatever post it held before.
		if (data != null && data instanceof YlqDynamic) {
			mData = (YlqDynamic) data;
		}
		if (mData != null) {
			tv_nickname.setText(mData.author.NickName);
			BitmapParam bp = new BitmapParam(mData.author.Small_Avatar,
					8, 1);
			BitmapCache.ins().getBitmap(bp, iv_avatar);
			btn_guanzhu.setSelected(mData.author.isFollow);
			btn_guanzhu.setText(mData.author.isFollow ? "已关注" : "关注");

			layout_praise.setSelected(mData.isPraise);

			tv_content.setText(mData.content);
			tv_praise.setText(mData.num_praise + "");
			tv_comment.setText(mData.num_comment + "");
			tv_share.setText(mData.num_share + "");
			// The same send_time is shown two ways: as relative feed time here, and as an absolute
			// date in tv_time. new Date reads it as milliseconds since the epoch, formatted in the
			// device's default time zone.
			tv_send_time.setText(TimeUtil.formatFeedTime(mData.send_time));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date date = new Date(mData.send_time);
			tv_time.setText(sdf.format(date));

			// One picture goes to the big single image. Two or more go to the grid, and no list or
			// an empty list hides both.
			if (mData.pic_list != null && mData.pic_list.size() > 0) {
				if (mData.pic_list.size() == 1) {
					iv_big_phone.setVisibility(View.VISIBLE);
					gridview.setVisibility(View.GONE);

					BitmapParam bp1 = new BitmapParam(mData.pic_list.get(0),
							8, 1);
					BitmapCache.ins().getBitmap(bp1, iv_big_phone);

				} else {
					iv_big_phone.setVisibility(View.GONE);
					gridview.setVisibility(View.VISIBLE);

					// Exactly four pictures form a 2x2 grid as wide as two tiles plus a 4dp gap.
					// Any other count of two or more uses three columns, three tiles plus 8dp of
					// gaps. With item_w = 314 and 3px per dp, that is 640px or 966px.
					if (mData.pic_list.size() == 4) {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								item_w * 2 + PhoneUtil.dipToPixel(4, getContext()),
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params.bottomMargin = PhoneUtil.dipToPixel(10,
								getContext());
						gridview.setNumColumns(2);
						gridview.setLayoutParams(params);

					} else {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								item_w * 3 + PhoneUtil.dipToPixel(8, getContext()),
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params.bottomMargin = PhoneUtil.dipToPixel(10,
								getContext());
						gridview.setLayoutParams(params);

						gridview.setNumColumns(3);
					}
					mAdapter.setData(mData.pic_list);
					mAdapter.notifyDataSetChanged();
				}

			} else {
				iv_big_phone.setVisibility(View.GONE);
				gridview.setVisibility(View.GONE);

			}
			// 最多显示4个已经点赞的用户
			if (mData.praise_user_list != null) {
				// Fills the four avatar slots in order from praise_user_list. A slot past the
				// list's end throws on get, which is caught, leaves u null and hides that slot.
				// Example: two users show slots 1 and 2 and hide slots 3 and 4.
				for (int i = 0; i < 4; i++) {
					ImageView iv = null;
					switch (i) {
					case 0:
						iv = iv_user1;
						break;
					case 1:
						iv = iv_user2;
						break;
					case 2:
						iv = iv_user3;
						break;
					case 3:
						iv = iv_user4;
						break;

					default:
						break;
					}
					User u = null;
					try {
						u = mData.praise_user_list.get(i);
					} catch (Exception e) {
					}
					if (u != null) {
						iv.setVisibility(View.VISIBLE);
						BitmapParam bp1 = new BitmapParam(u.Small_Avatar,
								8, 1);
						bp1.setDefaultImage(R.drawable.ic_def_img_square);
						BitmapCache.ins().getBitmap(bp1, iv);
					} else {
						iv.setVisibility(View.GONE);
					}
				}
			} else {
				iv_user1.setVisibility(View.GONE);
				iv_user2.setVisibility(View.GONE);
				iv_user3.setVisibility(View.GONE);
				iv_user4.setVisibility(View.GONE);
			}
			// The follow button is always hidden on the logged-in user's own posts. For other
			// authors it is forced visible only in TYPE_LAYOUT_0; other modes keep the visibility
			// setLayoutType gave it.
			if (!TextUtils.isEmpty(mData.author.Uid)
					&& mData.author.Uid.equals(UserManager.ins().getUid())) {
				btn_guanzhu.setVisibility(View.GONE);
			} else {
				if (type == TYPE_LAYOUT_0) {
					btn_guanzhu.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * 动态图片布局的每个 item 的宽度
	 */
	int item_w = 74;

	/**
	 * Dispatches on the clicked view's id; every branch reads mData, so onGetData must have bound
	 * a post first.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_avatar:// 进入个人动态
			ViewGT.gotoPersonalDynamicView((BaseActivity) getContext(),
					mData.author);
			break;
		case R.id.btn_guanzhu:// 关注
			// Following needs a login; without one the user is sent to the login view and no
			// request is made.
			if (!UserManager.ins().isLogin()) {
				ViewGT.gotoLogin((ViewController) getContext());
				return;
			}
			// The uid is copied before the async call so the event sent on success carries this
			// author's id.
			final String uid = mData.author.Uid;
			try {
				// The request is only sent when not already following; clicking while followed
				// does nothing.
				if (!mData.author.isFollow)
					API_2.ins().attention(getTAG(),
							UserManager.ins().getUid(), mData.author.Uid, 0,
							new JsonResponseCallback() {
								@Override
								public boolean onPreRequest() {
									// The loading dialog is created lazily, kept in ld and reused
									// on later follows; it is dismissed as soon as any response
									// arrives.
									if (ld == null) {
										ld = new LoadingDialog(getContext());
									}
									ld.show();
									return false;
								}

								@Override
								public boolean onJsonResponse(JSONObject json,
										int errcode, String errmsg, int id,
										boolean fromcache) {
									ld.dismiss();
									// On code 200 the model is marked as followed, the button
									// label and selection state are updated, and two events are
									// posted, the first carrying the followed uid.
									if (errcode == 200) {
										mData.author.isFollow = true;
										btn_guanzhu
												.setSelected(mData.author.isFollow);
										btn_guanzhu.setText(mData.author.isFollow ? "已关注"
												: "关注");
										EventManager.ins().sendEvent(
												20481, 1, 0, uid);
										EventManager.ins().sendEvent(
												4100, 0, 0,
												null);
									} else {
										// On failure the server's message is shown, or a generic
										// connection-error string when that message is empty.
										DMG.showToast(StringUtil.isEmpty(errmsg) ? RT
												.getString(R.string.httpconnection_error)
												: errmsg);
									}
									return false;
								}
							});
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Opens the picture viewer on the first picture of the post.
		case R.id.iv_big_phone:// 大图
			PicturesPop pp = new PicturesPop(getContext());
			pp.setData(mData.pic_list, 0);
			pp.showAtLocation(DynamicCell.this, Gravity.CENTER, 0, 0);
			break;
		// Praising also needs a login, and only sends add_upvote when the post is not yet praised,
		// so the count can't be raised twice from here.
		case R.id.layout_praise:// 点赞
			if (!UserManager.ins().isLogin()) {
				ViewGT.gotoLogin((ViewController) getContext());
				return;
			}
			try {
				if (!mData.isPraise)
					API_Dyamic.ins().add_upvote(
							"DynamicDetailsView",
							mData.ID, UserManager.ins().getUid(),
							new JsonResponseCallback() {
								@Override
								public boolean onJsonResponse(JSONObject json,
										int errcode, String errmsg, int id,
										boolean fromcache) {
									// Success needs both a parsed JSON body and code 200. It then
									// bumps the local count by one and adds the current user's
									// avatar to the praise row.
									if (json != null && errcode == 200) {
										mData.isPraise = true;
										mData.num_praise++;
										layout_praise
												.setSelected(mData.isPraise);
										tv_praise.setText(mData.num_praise + "");
										afterPraiseShowUser();
										// The list refresh event is posted only when
										// setRefreshList(true) was called on this cell.
										if (is_need_refresh_list) {
											EventManager.ins().sendEvent(
													16385,
													0, 0, null);
										}
									} else {
										DMG.showToast(StringUtil.isEmpty(errmsg) ? RT
												.getString(R.string.httpconnection_error)
												: errmsg);
									}
									return false;
								}
							});
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.layout_comment:// 评论
			// Opening the detail view is skipped when is_need_refresh_list is true, and also when
			// no post is bound.
			if (mData != null && !is_need_refresh_list) {
				ViewParam vp = new ViewParam();
				vp.data = mData;
				((ViewController) getContext()).showView(
						DynamicDetailsView.class, vp);
			}
			break;
		case R.id.layout_share:// 分享
			// Shares the post text, the first picture's URL if any and a title built from the
			// author's nickname. Any missing part is passed as an empty string.
			if (mData != null) {
				CustomShareBoard board = new CustomShareBoard(
						(Activity) getContext());
				String content = "";
				if (!TextUtils.isEmpty(mData.content))
					content = mData.content;
				String picUrl = "";
				if (mData.pic_list != null && mData.pic_list.size() > 0) {
					picUrl = mData.pic_list.get(0);
				}
				String title = "";
				if (mData.author != null
						&& !TextUtils.isEmpty(mData.author.NickName)) {
					title = mData.author.NickName + "在乐秀TV发表了一条动态";
				}
				board.share(content, picUrl, "", title);
				// Only after a share succeeds does the server add_share call run. Its result goes
				// to shareCallback, which updates the share count.
				board.setOnShareSuccessListener(new CustomShareBoard.OnShareSuccessListener() {
					@Override
					public void onShareSuccess() {
						API_Dyamic.ins().add_share(
								"DynamicDetailsView",
								mData.ID, UserManager.ins().getUid(),
								shareCallback);
					}
				});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Feeds the picture grid from the data list kept by MFBaseAdapter, filled through setData in
	 * onGetData.
	 */
	public class PicAdapter extends MFBaseAdapter {
		/**
		 * Caps the grid at nine tiles; more pictures are still reachable by swiping in the viewer
		 * opened from a tile.
		 */
		@Override
		public int getCount() {
			// 最多显示9张图
			return data == null ? 0 : (data.size() > 9 ? 9 : data.size());
		}

		/**
		 * Returns null for positions at or past the list's end instead of throwing.
		 */
		@Override
		public Object getItem(int position) {
			return data != null && (position + 1) <= data.size() ? data
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New tiles are square ImageViews of item_w pixels, cropped to fill. Recycled views
			// keep the size they were created with.
			if (convertView == null) {
				ImageView imageview = new ImageView(parent.getContext());
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(item_w,
						item_w);
				imageview.setLayoutParams(params);
				imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView = imageview;
			}
			// getItem must return non-null here because toString is called on it; getCount keeps
			// position inside the list.
			BitmapParam bp = new BitmapParam(getItem(position).toString(),
					8, 1);
			bp.setDefaultImage(R.drawable.ic_def_img_square);
			BitmapCache.ins().getBitmap(bp, (ImageView) convertView);
			convertView.setFocusable(false);

			return convertView;
		}
	}

	PicAdapter mAdapter;

	/**
	 * Opens the viewer on the full picture list, starting at the tapped tile's position. Nothing
	 * happens if the adapter has no item there.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object itemdata = parent.getAdapter().getItem(position);
		if (itemdata != null) {
			PicturesPop pp = new PicturesPop(getContext());
			pp.setData(mData.pic_list, position);
			pp.showAtLocation(DynamicCell.this, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Loading dialog used only by the follow request; created on first use.
	 */
	LoadingDialog ld;

	/**
	 * 是否需要刷新列表
	 */
	private boolean is_need_refresh_list = false;

	/**
	 * Controls two things: whether praise and share successes post the list refresh event, and
	 * whether the comment button opens the details view.
	 */
	public void setRefreshList(boolean isRefresh) {
		is_need_refresh_list = isRefresh;
	}

	/**
	 * Adds the logged-in user to the praise row after a successful praise. It first creates the
	 * list if it is null, then branches on the list size before the add.
	 */
	private void afterPraiseShowUser() {
		if (mData.praise_user_list == null) {// 最新点赞的用户列表
			mData.praise_user_list = new ArrayList<User>();
		}
		// Sizes 0 to 3 pick the next free slot (0 means iv_user1); a size above 4 changes nothing.
		int count = mData.praise_user_list.size();

		if (count <= 4) {
			ImageView iv = null;
			switch (count) {
			case 0:
				iv = iv_user1;
				break;
			case 1:
				iv = iv_user2;
				break;
			case 2:
				iv = iv_user3;
				break;
			case 3:
				iv = iv_user4;
				break;

			default:
				break;
			}
			// With a full row the oldest entry is dropped and the current user appended, then all
			// four slots are redrawn. Example: [A,B,C,D] becomes [B,C,D,me].
			if (count == 4) {
				mData.praise_user_list.remove(0);
				mData.praise_user_list.add(UserManager.ins().loginUser);
				// 重新设置头像
				for (int i = 0; i < 4; i++) {
					ImageView i2 = null;
					switch (i) {
					case 0:
						i2 = iv_user1;
						break;
					case 1:
						i2 = iv_user2;
						break;
					case 2:
						i2 = iv_user3;
						break;
					case 3:
						i2 = iv_user4;
						break;

					default:
						break;
					}
					User u = null;
					try {
						u = mData.praise_user_list.get(i);
					} catch (Exception e) {
					}
					if (u != null) {
						i2.setVisibility(View.VISIBLE);
						BitmapParam bp1 = new BitmapParam(u.Small_Avatar,
								8, 1);
						bp1.setDefaultImage(R.drawable.ic_def_img_square);
						BitmapCache.ins().getBitmap(bp1, i2);
					} else {
						i2.setVisibility(View.GONE);
					}
				}
			} else {
				// With fewer than four entries only the one new slot is shown and loaded, leaving
				// the others as they are.
				mData.praise_user_list.add(UserManager.ins().loginUser);
				iv.setVisibility(View.VISIBLE);
				BitmapParam bp = new BitmapParam(
						UserManager.ins().loginUser.Small_Avatar,
						8, 1);
				bp.setDefaultImage(R.drawable.ic_def_img_square);
				BitmapCache.ins().getBitmap(bp, iv);
			}
		}
	}

	/**
	 * Shared callback for add_share; it only acts on code 200, and failures are ignored without a
	 * message.
	 */
	JsonResponseCallback shareCallback = new JsonResponseCallback() {
		@Override
		public boolean onJsonResponse(JSONObject json, int errcode,
				String errmsg, int id, boolean fromcache) {
			// The refresh event is posted before the count changes and only when
			// setRefreshList(true) was set.
			if (errcode == 200) {
				if (is_need_refresh_list)
					EventManager.ins().sendEvent(16385,
							0, 0, null);
				// Each successful share adds one to the stored count shown in the label.
				mData.num_share++;
				tv_share.setText(mData.num_share + "");
			}
			return false;
		}
	};

}
