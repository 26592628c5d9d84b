/*
 * Fills the comment rows of a video detail screen and lets a signed-in user like a comment.
 * getView binds a Comment from mList to a recycled row held in a ViewHolder and chooses icons from
 * the comment's like flag and client type. Tapping the like count either sends the user to login
 * or calls addOrCancelPraise. That method asks the server through API_1.c_operation and, on status
 * 200, raises the local like count, sets the liked flag and redraws the list. The four Drawables
 * are loaded once in the constructor and shared by every row.
 */
package com.lorraro.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorraro.server.api.API_1;
import com.lorraro.server.bean.vo.GetCommentResult;
import com.lorraro.server.bean.vo.ResponseResult;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.video.R;

import org.lorralix.net.http.StringResponseCallback;
import org.lorralix.util.DMG;
import org.lorralix.util.StringUtil;
import org.lorralix.util.bitmap.BitmapCache;
import org.lorralix.util.bitmap.BitmapParam;
import org.lorralix.view.manager.BaseActivity;

/**
 * @ClassName: AdapterDomandComment
 * @Description: 点播详情评论列表适配器
 */
public class AdapterDomandComment extends
		AdapterBaseList<GetCommentResult.Comment> {

	private Activity context;

	/**
	 * Loaded once and shared by all rows; each gets its bounds in the constructor because
	 * setCompoundDrawables draws a Drawable at its own bounds and would show nothing with empty
	 * ones.
	 */
	private Drawable favour = null;
	private Drawable un_favour = null;
	private Drawable pcDrawable = null;
	private Drawable mobileDrawable = null;

	public AdapterDomandComment(Activity activity) {
		super(activity);
		context = activity;
		favour = context.getResources().getDrawable(R.drawable.favour_selected);
		un_favour = context.getResources()
				.getDrawable(R.drawable.favour_normal);
		favour.setBounds(0, 0, favour.getMinimumWidth(),
				favour.getMinimumHeight());
		un_favour.setBounds(0, 0, un_favour.getMinimumWidth(),
				un_favour.getMinimumHeight());
		pcDrawable = context.getResources().getDrawable(R.drawable.pc);
		mobileDrawable = context.getResources().getDrawable(R.drawable.mobile);
		pcDrawable.setBounds(0, 0, pcDrawable.getMinimumWidth(),
				pcDrawable.getMinimumHeight());
		mobileDrawable.setBounds(0, 0, mobileDrawable.getMinimumWidth(),
				mobileDrawable.getMinimumHeight());
	}

	private class ViewHolder {
		ImageView civCommentAvatar;
		TextView tvCommentContent, tvCommentUserName, tvCommentPosttime,
				tvCommentPriseCount;
	}

	/**
	 * Holder of the row most recently bound; getView reassigns it on each call before using it.
	 */
	ViewHolder viewHolder = null;

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GetCommentResult.Comment currentComment = mList.get(position);
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(
					R.layout.comment_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.civCommentAvatar = (ImageView) convertView
					.findViewById(R.id.civCommentAvatar);
			viewHolder.tvCommentContent = (TextView) convertView
					.findViewById(R.id.tvCommentContent);
			viewHolder.tvCommentUserName = (TextView) convertView
					.findViewById(R.id.tvCommentUserName);
			viewHolder.tvCommentPosttime = (TextView) convertView
					.findViewById(R.id.tvCommentPosttime);
			viewHolder.tvCommentPriseCount = (TextView) convertView
					.findViewById(R.id.tvCommentPriseCount);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 用户头像
		BitmapParam param = new BitmapParam(currentComment.getAvatar());
		param.setDefaultImage(R.drawable.ic_def_avatar);
		BitmapCache.ins().getBitmap(param, viewHolder.civCommentAvatar);

		// Each text field is cleared first so that a recycled row never keeps the previous
		// comment's value when the new one is empty.
		viewHolder.tvCommentContent.setText("");
		if (!TextUtils.isEmpty(currentComment.getComment())) {
			viewHolder.tvCommentContent.setText(currentComment.getComment());
		}
		viewHolder.tvCommentUserName.setText("");
		if (!TextUtils.isEmpty(currentComment.getUname())) {
			viewHolder.tvCommentUserName.setText(currentComment.getUname());
		}
		viewHolder.tvCommentPosttime.setText("");
		if (!TextUtils.isEmpty(currentComment.getDate())) {
			viewHolder.tvCommentPosttime.setText(currentComment.getDate());
		}
		viewHolder.tvCommentPriseCount.setText("");
		if (!TextUtils.isEmpty(currentComment.getFavour())) {
			// The favour string is parsed to an int and passed through StringUtil.formatNumber
			// into the commentPrise template.
			viewHolder.tvCommentPriseCount.setText(context.getResources()
					.getString(
							R.string.commentPrise,
							StringUtil.formatNumber(Integer
									.valueOf(currentComment.getFavour()))));
		}
		// 点赞状态图标
		if (1 == currentComment.getIs_favour()) {
			viewHolder.tvCommentPriseCount.setCompoundDrawables(favour, null,
					null, null);
		} else if (currentComment.getIs_favour() == 0) {
			viewHolder.tvCommentPriseCount.setCompoundDrawables(un_favour,
					null, null, null);
		}
		// 1代表移动端
		if (1 == currentComment.getClientType()) {
			viewHolder.tvCommentPosttime.setCompoundDrawables(mobileDrawable,
					null, null, null);
		} else if (currentComment.getClientType() == 0) {// 0代表pc端
			viewHolder.tvCommentPosttime.setCompoundDrawables(pcDrawable, null,
					null, null);
		} else {
			// Any clientType other than 0 or 1 also gets the mobile icon.
			viewHolder.tvCommentPosttime.setCompoundDrawables(mobileDrawable,
					null, null, null);
		}
		viewHolder.tvCommentPriseCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!UserManager.ins().isLogin()) {
					ViewGT.gotoLogin((BaseActivity) context);
					return;
				}
				// Only an unliked comment (is_favour 0) sends a request, and always with isFavour
				// true; tapping the count of a comment that is already liked does nothing.
				if (currentComment.getIs_favour() == 0) {
					addOrCancelPraise(currentComment, true);
				}
			}
		});
		viewHolder.tvCommentPriseCount.setTag(position);
		return convertView;
	}

	public void addOrCancelPraise(final GetCommentResult.Comment item,
			final boolean isFavour) {
		// Redraws the list before the request is sent; the item itself changes only later, inside
		// the response handler.
		notifyDataSetChanged();
		API_1.ins().c_operation("FragmentComment",
				UserManager.ins().getUid(), 1, item.getId(), isFavour,
				new StringResponseCallback() {

					@Override
					public boolean onPreRequest() {
						return false;
					}

					@Override
					public boolean onStringResponse(String json,
							int errcode, String errmsg,
							int id, boolean formcache) {
						// A null json body is ignored, with no toast and no change to the list.
						if (json != null) {
							ResponseResult response = JSON.parseObject(
									json, ResponseResult.class);
							int status = response.getStatus();
							if (200 == status) {
								if (isFavour) {
									// Adds one to the current count and treats an empty count as
									// 0, so favour "12" becomes "13" and an empty favour becomes
									// "1".
									int priseNum = (TextUtils.isEmpty(item.getFavour()) ? 0
											: Integer.valueOf(item.getFavour())
													.intValue())
											+ (isFavour ? 1 : -1);
									item.setFavour(String.valueOf(priseNum));
									item.setIs_favour(1);
								}
								// 成功后，更新UI
								notifyDataSetChanged();
							} else {
								// 失败，则弹出提示
								if (!TextUtils.isEmpty(errmsg)) {
									// On a non-200 status the server's errmsg is shown only if it
									// is non-empty, and the item keeps its old count and flag.
									DMG.showToast(errmsg);
								}
							}
						}
						return false;
					}
				});
	}

}
