/*
 * Renders one comment as an avatar plus a single styled line. The line reads "nick, reply text,
 * target nick, separator, content" for replies, or "nick, separator, content" otherwise. Spans
 * color the prefix and the content differently and size each part.
 */
package com.lorraro.ui.view.cell;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.server.bean.DynamicCommentObj;
import com.lorraro.video.R;

import org.lorralix.runtime.RT;
import org.lorralix.ui.ListCell;
import org.lorralix.ui.widget.roundimg.RoundedImageView;
import org.lorralix.util.bitmap.BitmapCache;
import org.lorralix.util.bitmap.BitmapParam;

public class DynamicCommentCell extends RelativeLayout implements ListCell {

	private TextView		tv_comment;
	private RoundedImageView iv_avatar;
	private DynamicCommentObj comment;

	public DynamicCommentCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		iv_avatar = (RoundedImageView) findViewById(R.id.iv_avatar);
		tv_comment = (TextView) findViewById(R.id.tv_comment);

	}

	@Override
	public void onGetData(Object data, int position, BaseAdapter adapter) {
		// A null item, or one without a user, updates nothing, so the avatar and text from the
		// previous binding remain.
		if (data == null)
			return;
		comment = (DynamicCommentObj) data;
		if (comment.user != null) {
			BitmapParam param = new BitmapParam(comment.user.Small_Avatar);
			param.setDefaultImage(R.drawable.ic_def_avatar_small);
			BitmapCache.ins().getBitmap(param, iv_avatar);
			StringBuilder sb = new StringBuilder();
			sb.append(comment.user.NickName);
			SpannableString spanStr;
			if (comment.toUser != null) {
				// tempStr is the prefix up to and including the separator; its length is where the
				// content begins in sb, which splits the nickname color from the content color.
				String tempStr = comment.user.NickName + RT.getString(R.string.yule_dynamic_reply_text) + comment.toUser.NickName + RT.getString(R.string.yule_dynamic_reply_mohao);
				sb.append(RT.getString(R.string.yule_dynamic_reply_text)).append(comment.toUser.NickName).append(RT.getString(R.string.yule_dynamic_reply_mohao)).append(comment.content);
				spanStr = new SpannableString(sb.toString());
				spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.comment_nick_text_color)), 0, tempStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_def_text_color_dark)), tempStr.length(), sb.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The true flag makes sizes dip: author nick 14, reply text 12, target nick and
				// separator 14, content 14. For a two-letter author and a reply text of length r,
				// the ranges are [0,2), [2,2+r), [2+r,prefix end) and [prefix end, total length).
				spanStr.setSpan(new AbsoluteSizeSpan(14, true), 0, comment.user.NickName.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanStr.setSpan(new AbsoluteSizeSpan(12, true), comment.user.NickName.length(), (comment.user.NickName+RT.getString(R.string.yule_dynamic_reply_text)).length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanStr.setSpan(new AbsoluteSizeSpan(14, true), (comment.user.NickName+RT.getString(R.string.yule_dynamic_reply_text)).length(), tempStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanStr.setSpan(new AbsoluteSizeSpan(14, true), tempStr.length(), sb.toString().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				// Without a reply target, the prefix is author nick plus separator, and the whole
				// line stays at 14dp with colors split at the prefix length.
				sb.append(RT.getString(R.string.yule_dynamic_reply_mohao)).append(comment.content);
				String tempStr = comment.user.NickName + RT.getString(R.string.yule_dynamic_reply_mohao);
				spanStr = new SpannableString(sb.toString());
				spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.comment_nick_text_color)), 0, tempStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_def_text_color_dark)), tempStr.length(), sb.toString().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanStr.setSpan(new AbsoluteSizeSpan(14, true), 0, tempStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanStr.setSpan(new AbsoluteSizeSpan(14, true), tempStr.length(), sb.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			}
			
			tv_comment.setText(spanStr);
		}
	}

}
