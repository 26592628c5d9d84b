/*
 * Binds one feed post (YlqDynamic) to a list row and handles that row's actions. onFinishInflate
 * looks up the child views, wires the click listeners and attaches a PicAdapter to the photo grid.
 * onGetData then fills in the time, source icon, text, counters, photos, praising users and up to
 * five inline comments from the post it stores in the dynamic field. Praise, share and delete
 * calls go through API_Dyamic with TAG and the post ID. When the server answers 200, they update
 * counters or post EventManager events. showComment and setIsDetail only take effect on the next
 * onGetData.
 */
package com.lorraro.ui.view.cell;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.server.api.API_Dyamic;
import com.lorraro.server.bean.YlqDynamic;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.pop.PicturesPop;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.ui.view.dialog.TipDialog;
import com.lorraro.ui.view.found.yulequan.HotUsersView;
import com.lorraro.unmeng.share.CustomShareBoard;
import com.lorraro.video.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.ui.ListCell;
import org.lorralix.ui.adapter.MFBaseAdapter;
import org.lorralix.ui.widget.ScrollGridView;
import org.lorralix.util.DMG;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;
import org.lorralix.util.bitmap.BitmapCache;
import org.lorralix.util.bitmap.BitmapParam;
import org.lorralix.view.manager.ViewController;

/**
 * Implements ListCell so an adapter can push data through onGetData, and listens to clicks on its
 * own children and item clicks on the photo grid.
 */
public class DynamicBaseCell extends RelativeLayout implements ListCell, View.OnClickListener, AdapterView.OnItemClickListener {

	protected TextView	tv_time, tv_content, tv_praise_count, tv_comment_count, tv_share_count;
	protected ImageView	iv_big_photo, iv_praise, iv_share, iv_more;
	protected ImageButton ib_delete;
	protected ScrollGridView gv_photo;
	protected HotUsersView hot_user_view;
	protected LinearLayout ll_commemt;
	protected PicAdapter mAdapter;
	/**
	 * Post currently bound to the row; each onGetData replaces it. The praise callback compares
	 * against it to tell whether the row has since been rebound.
	 */
	protected YlqDynamic dynamic;
	/**
	 * Passed as the tag to every API_Dyamic request; null unless setTag was called.
	 */
	protected String TAG;
	protected boolean	isShowComment	= true;
	protected boolean isDetail			= false;
	public DynamicBaseCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Side of one grid thumbnail in pixels, 74dp converted in onFinishInflate; it is 0 before
	 * that, and both the grid widths and the thumbnail size derive from it.
	 */
	int item_w			= 0;
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_praise_count = (TextView) findViewById(R.id.tv_praise_count);
		tv_comment_count = (TextView) findViewById(R.id.tv_comment_count);
		tv_share_count = (TextView) findViewById(R.id.tv_share_count);
		iv_big_photo = (ImageView) findViewById(R.id.iv_big_photo);
		iv_praise = (ImageView) findViewById(R.id.iv_praise);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		gv_photo = (ScrollGridView) findViewById(R.id.gv_photo);
		hot_user_view = (HotUsersView) findViewById(R.id.hot_user_view);
		ll_commemt = (LinearLayout) findViewById(R.id.ll_commemt);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		ib_delete = (ImageButton) findViewById(R.id.ib_delete);
		iv_praise.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		iv_big_photo.setOnClickListener(this);
		tv_praise_count.setOnClickListener(this);
		tv_share_count.setOnClickListener(this);
		ib_delete.setOnClickListener(this);
		gv_photo.setOnItemClickListener(this);
		mAdapter = new PicAdapter();
		gv_photo.setAdapter(mAdapter);
		item_w = (int) PhoneUtil.dipToPixel(74,getContext());
	}




	@Override
	public void onGetData(Object data, int position, BaseAdapter adapter) {
		// A null item returns early and leaves whatever the previous binding displayed.
		if (data == null)
			return;
		dynamic = (YlqDynamic) data;
		// Only ever hides the share controls; nothing in this class makes them visible again.
		if(isDetail){
			tv_share_count.setVisibility(View.GONE);
			iv_share.setVisibility(View.GONE);
		}
		// 时间 来自
		try {
		// send_time is read as epoch milliseconds by Date(long); on ParseException the trace is
		// printed and tv_time keeps its previous text.
		tv_time.setText(TimeUtil.toStrDateFromUtilDateByFormat(new Date(dynamic.send_time), "yyyy-MM-dd HH:mm"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Type 1 gets the PC icon, and types 2 and 3 get the mobile icon; any other value leaves
		// the icon from an earlier binding in place.
		switch (dynamic.clientType) {
		case 1:
			tv_time.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_from_pc), null, null, null);
			break;
		case 2:
			tv_time.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_from_mobile), null, null, null);
			break;
		case 3:
			tv_time.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_from_mobile), null, null, null);
			break;
		}
		// 内容
		if (!StringUtil.isEmpty(dynamic.content)) {
			tv_content.setVisibility(View.VISIBLE);
			tv_content.setText(dynamic.content);
		}else{
			tv_content.setVisibility(View.GONE);
		}

		tv_praise_count.setText(StringUtil.formatNumber(dynamic.num_praise));
		tv_comment_count.setText(StringUtil.formatNumber(dynamic.num_comment));
		tv_share_count.setText(StringUtil.formatNumber(dynamic.num_share));
		iv_praise.setSelected(dynamic.isPraise);
		// 图片区
		if (dynamic.pic_list != null && dynamic.pic_list.size() > 0) {

			// Exactly one picture goes to the large ImageView; two or more go to the grid.
			if (dynamic.pic_list.size() == 1) {
				iv_big_photo.setVisibility(View.VISIBLE);
				gv_photo.setVisibility(View.GONE);
				BitmapParam bp = new BitmapParam(dynamic.pic_list.get(0));
				bp.setDefaultImage(R.drawable.ic_def_img_square);
				BitmapCache.ins().getBitmap(bp, iv_big_photo);
			} else {
				iv_big_photo.setVisibility(View.GONE);
				gv_photo.setVisibility(View.VISIBLE);
				// Four pictures lay out as 2x2, so the width is two thumbnails plus a 4dp gap,
				// e.g. 2*74+4 = 152dp; every other count uses three columns, 3*74+8 = 230dp.
				if(dynamic.pic_list.size() == 4){
					LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(item_w*2 + PhoneUtil.dipToPixel(4,getContext()), LinearLayout.LayoutParams.WRAP_CONTENT);
					params.bottomMargin = PhoneUtil.dipToPixel(10,getContext());
					gv_photo.setNumColumns(2);
					gv_photo.setLayoutParams(params);
				}else{
					LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(item_w*3 + PhoneUtil.dipToPixel(8,getContext()), LinearLayout.LayoutParams.WRAP_CONTENT);
					params.bottomMargin = PhoneUtil.dipToPixel(10,getContext());
					gv_photo.setLayoutParams(params);
			        gv_photo.setNumColumns(3);
				}
				// The adapter reads this list directly and caps the grid at nine cells.
				mAdapter.setData(dynamic.pic_list);
				mAdapter.notifyDataSetChanged();
			}

		} else {
			iv_big_photo.setVisibility(View.GONE);
			gv_photo.setVisibility(View.GONE);
		}
		// Praise avatars are refreshed on every binding, whatever the comment setting.
		hot_user_view.setData(dynamic.praise_user_list);
		if (isShowComment) {
			// Cleared first because the row may be reused for another post, and comment cells are
			// appended below.
			ll_commemt.removeAllViews();
			if (dynamic.comment_list != null && dynamic.comment_list.size() > 0) {
				ll_commemt.setVisibility(View.VISIBLE);
				iv_more.setVisibility(View.VISIBLE);
				// A fresh comment cell is inflated for each comment, and the break at i == 4 stops
				// after five rows; e.g. seven comments show rows 0–4.
				for (int i = 0; i < dynamic.comment_list.size(); i++) {
					DynamicCommentCell commentCell = (DynamicCommentCell) LayoutInflater.from(getContext()).inflate(R.layout.cell_dynamic_comment_view, null);
					commentCell.onGetData(dynamic.comment_list.get(i), i, null);
					ll_commemt.addView(commentCell);
					if (i == 4) {
						break;
					}
				}
				// The "more" icon uses its yes variant only when comments beyond the five shown
				// exist.
				if (dynamic.comment_list.size() > 5) {
					iv_more.setImageResource(R.drawable.ic_dynamic_more_yes);
				} else
					iv_more.setImageResource(R.drawable.ic_dynamic_more_no);
			} else {
				ll_commemt.setVisibility(View.GONE);
				iv_more.setVisibility(View.GONE);
			}

		}else{
			ll_commemt.setVisibility(View.GONE);
			iv_more.setVisibility(View.GONE);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItem returns null past the end of the data, in which case no viewer opens.
		Object itemdata = parent.getAdapter().getItem(position);
		if (itemdata == null)
			return;
		PicturesPop pp = new PicturesPop(getContext());
		pp.setData(dynamic.pic_list, position);
		pp.showAtLocation(this, Gravity.CENTER, 0, 0);
	}

	/**
	 * Grid adapter over the post's picture URLs held in the inherited data list.
	 */
	public class PicAdapter extends MFBaseAdapter {

		@Override
		public int getCount() {
			// Yields min(size, 9), or 0 for no data; e.g. twelve pictures give nine cells.
			int i = 9;
			if (data == null)
				i = 0;
			else if (data.size() <= 9)
				i = data.size();
			return i;
		}

		@Override
		public Object getItem(int position) {
			// position + 1 <= size is the same test as position < size.
			if (data != null && position + 1 <= data.size())
				return data.get(position);
			else
				return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				ImageView imageview = new ImageView(parent.getContext());
				// Each new cell is a square item_w by item_w image, center-cropped; reused cells
				// keep these settings.
				imageview.setLayoutParams(new AbsListView.LayoutParams(item_w, item_w));
				imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);

				convertView = imageview;
			}
			BitmapParam bp = new BitmapParam(getItem(position).toString(), 8, 1);
			bp.setDefaultImage(R.drawable.ic_def_img_square);
			BitmapCache.ins().getBitmap(bp, (ImageView) convertView);
			convertView.setFocusable(false);
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		// The icon and its count share one handler for both praise and share.
		switch (v.getId()) {
		case R.id.iv_praise:
		case R.id.tv_praise_count:
			praiseClick();
			break;
		case R.id.iv_share:
		case R.id.tv_share_count:
			shareClick();
			break;
		case R.id.iv_big_photo:
			bigPictureClick();
			break;
		case R.id.ib_delete:
			deleteDynamic();
			break;
		}

	}

	public void showComment(boolean isShowComment) {
		this.isShowComment = isShowComment;
	}
	public void setIsDetail(boolean isDetail){
		this.isDetail = isDetail;
	}
	/**
	 * This overloads View.setTag(Object), so a String argument lands here and sets only TAG, not
	 * the view's tag.
	 */
	public void setTag(String tag) {
		TAG = tag;
	}

	/** 点击查看大图 **/
	protected void bigPictureClick() {
		PicturesPop pp = new PicturesPop(getContext());
		// The single-picture view always opens the viewer at index 0.
		pp.setData(dynamic.pic_list, 0);
		pp.showAtLocation(this, Gravity.CENTER, 0, 0);
	}

	protected void praiseClick() {
		// A guest is sent to login; this casts the context to ViewController, so the host must
		// implement it.
		if (!UserManager.ins().isLogin()) {
			ViewGT.gotoLogin((ViewController) getContext());
			return;
		}
		// Praise only goes one way: an already-praised post sends no request.
		if (dynamic == null || dynamic.isPraise)
			return;
		// The clicked post is captured so the response updates that post even if the row has been
		// rebound meanwhile.
		final YlqDynamic target = dynamic;
		API_Dyamic.ins().add_upvote(TAG, target.ID, UserManager.ins().getUid(), new JsonResponseCallback() {

			@Override
			public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
				if (json != null && errcode == 200) {
					target.isPraise = true;
					target.num_praise++;
					// If the row still shows the post, the UI updates as well; if not, only the
					// model's praise list changes, keeping its last three: [a,b,c] becomes
					// [b,c,me].
					if (target == dynamic) {
						iv_praise.setSelected(target.isPraise);
						tv_praise_count.setText(StringUtil.formatNumber(target.num_praise));
						afterPraiseShowUser();
					} else {
						if (target.praise_user_list == null) {
							target.praise_user_list = new ArrayList<>();
						}
						if (target.praise_user_list.size() >= 3) {
							target.praise_user_list.remove(0);
						}
						target.praise_user_list.add(UserManager.ins().loginUser);
					}
					if(isDetail){
						EventManager.ins().sendEvent(16385, 0, 0, null);
					}
				} else {
					DMG.showToast(errmsg);
				}

				return false;
			}
		});
	}

	/**
	 * Reads the dynamic field at response time, so the share count is bumped on whichever post the
	 * row shows when the answer arrives.
	 */
	JsonResponseCallback	shareCallback	= new JsonResponseCallback() {

												@Override
												public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
													if (errcode == 200) {
														EventManager.ins().sendEvent(16385, 0, 0, null);
														if (dynamic != null) {
															dynamic.num_share = dynamic.num_share + 1;
															tv_share_count.setText(StringUtil.formatNumber(dynamic.num_share));
														}

													}
													return false;
												}
											};

	protected void shareClick() {
		if (dynamic == null)
			return;
		// Casts the context to Activity, so the row must be hosted by one.
		CustomShareBoard board = new CustomShareBoard((Activity) getContext());
		// Missing content, picture or author name fall back to empty strings; only the first
		// picture is shared.
		String content = "";
		if (!TextUtils.isEmpty(dynamic.content))
			content = dynamic.content;
		String picUrl = "";
		if (dynamic.pic_list != null && dynamic.pic_list.size() > 0)
			picUrl = dynamic.pic_list.get(0);
		String title = "";
		if (dynamic.author != null && !TextUtils.isEmpty(dynamic.author.NickName))
			title = dynamic.author.NickName + "在乐秀TV发表了一条动态";
		board.share(content, picUrl, dynamic.share_url, title);
		// The share is recorded on the server only after the board reports success.
		board.setOnShareSuccessListener(new CustomShareBoard.OnShareSuccessListener() {

			@Override
			public void onShareSuccess() {
				if (dynamic != null)
					API_Dyamic.ins().add_share(TAG, dynamic.ID, UserManager.ins().getUid(), shareCallback);
			}
		});

	}

	/**
	 * Keeps at most three praisers by dropping the oldest before appending the logged-in user;
	 * this expects dynamic to be set.
	 */
	protected void afterPraiseShowUser() {
		if (dynamic.praise_user_list == null) {
			dynamic.praise_user_list = new ArrayList<>();
		}

		if (dynamic.praise_user_list.size() >= 3) {
			dynamic.praise_user_list.remove(0);
			dynamic.praise_user_list.add(UserManager.ins().loginUser);
		} else {
			dynamic.praise_user_list.add(UserManager.ins().loginUser);
		}
		hot_user_view.setData(dynamic.praise_user_list);
	}

	/**
	 * On 200, detail mode also posts event 16387 before 16385; the server message is toasted on
	 * success and failure alike.
	 */
	JsonResponseCallback	deleteCallback	= new JsonResponseCallback() {

												@Override
												public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
													if (errcode == 200) {
														if(isDetail){
															EventManager.ins().sendEvent(16387, 0, 0, null);
														}
														EventManager.ins().sendEvent(16385, 0, 0, null);
													}
													DMG.showToast(errmsg);
													return false;
												}
											};

	/**
	 * A confirmation dialog comes first; the delete request is sent only from the OK button, using
	 * the post bound at that moment.
	 */
	protected void deleteDynamic() {
		TipDialog dialog = new TipDialog(getContext());
		dialog.setPromptTitle(RT.getString(R.string.prompt));
		dialog.setTextDes(RT.getString(R.string.dialog_dynamic_delete));
		dialog.setButton1(RT.getString(R.string.action_ok), new TipDialog.DialogButtonOnClickListener() {

			@Override
			public void onClick(View button, TipDialog dialog) {
				dialog.dismiss();
				API_Dyamic.ins().deleteDynamic(TAG, dynamic.ID, UserManager.ins().getUid(), deleteCallback);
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
