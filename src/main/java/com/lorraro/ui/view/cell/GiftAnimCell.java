/*
 * Plays a gift banner. A background strip slides in from the left, the content block fades in,
 * then the gift image and multiply sign appear together, then the gift count pops in, and the star
 * frame animation starts at the end. onFinishInflate sizes the background to three quarters of the
 * screen width and hides every part. onGetData binds a Message and starts the sequence only if
 * that message has not played yet. startGiftAnimation cancels any running sequence first and marks
 * the message played only when a run finishes uncancelled, so binding a cut-short message again
 * replays it.
 */
package com.lorraro.ui.view.cell;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.server.logic.GiftManager;
import com.lorraro.video.R;
import com.nkzawa.socketio.androidchat.Message;

import org.lorralix.log.DLOG;
import org.lorralix.runtime.RT;
import org.lorralix.ui.ListCell;
import org.lorralix.ui.widget.CustomGiftNumView;
import org.lorralix.ui.widget.roundimg.RoundedImageView;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.bitmap.BitmapCache;
import org.lorralix.util.bitmap.BitmapParam;

/**
 * 特效毛玻璃礼物
 */
public class GiftAnimCell extends LinearLayout implements ListCell{
	private RoundedImageView iv_avatar;// 用户头像
	private ImageView iv_gift;//礼物图片
	private ImageView iv_star;//星星动画
	private ImageView iv_x;//乘号
	private ImageView iv_bg;//背景容器
	private RelativeLayout rl_content;//内容容器
	private TextView tv_nick;
	private TextView tv_artist;//艺人
	private CustomGiftNumView gift_num;//礼物数量
	private AnimationDrawable star_anim;
	/**
	 * Stays 0 until onFinishInflate sets it outside edit mode. The slide-in starts at -bg_width,
	 * so on a 1080 px wide screen the strip starts 810 px to the left.
	 */
	private int bg_width = 0;//背景宽度
	
	private Message message;//数据
	
	/**
	 * Holds the last started set so the next start can cancel it before hiding and replaying the
	 * views.
	 */
	private AnimatorSet gift_anim_set;//当前动画
	
	private OnAnimationListener animListener;//动画回调
	
	public GiftAnimCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		iv_bg = (ImageView) findViewById(R.id.iv_bg);
		iv_gift=(ImageView)findViewById(R.id.iv_gift);
		iv_star=(ImageView)findViewById(R.id.iv_star);
		iv_x=(ImageView)findViewById(R.id.iv_x);
		
		rl_content=(RelativeLayout)findViewById(R.id.rl_content);
		iv_avatar = (RoundedImageView) findViewById(R.id.iv_avatar);
	    tv_nick=(TextView)findViewById(R.id.tv_nick);
	    tv_artist=(TextView)findViewById(R.id.tv_artist);
	    gift_num=(CustomGiftNumView)findViewById(R.id.gift_num);
	    
	    // In a layout-editor preview the RT screen-width call, the resizing and the hiding are all
	    // skipped.
	    if (!this.isInEditMode()){
	    	bg_width = RT.getScreenWidth()*3/4;
	    	RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) iv_bg.getLayoutParams();
	    	params.width=bg_width;
	    	// The strip is fixed at 47 dp high whatever the screen.
	    	params.height=PhoneUtil.dipToPixel(47, getContext());
		    iv_bg.setLayoutParams(params);
	    	
	    	initView();
	    }
	}

	@Override
	public void onGetData(Object data, int position, BaseAdapter adapter) {
		if (data!=null){
			message=(Message)data;
			// Luxury levels 2 and 3 pick the yellow or purple strip. Any other level sets no
			// image, so the strip keeps whatever it last showed.
			if (message.getLuxury_level()==2){//二级豪华礼物
				iv_bg.setImageResource(R.drawable.ic_gift_anim_bg_yellow);
			}else if (message.getLuxury_level()==3){//三级豪华礼物
				iv_bg.setImageResource(R.drawable.ic_gift_anim_bg_purple);
			}
			BitmapParam bp = new BitmapParam(message.getAvatar());
			bp.setDefaultImage(R.drawable.ic_def_avatar_small);
			BitmapCache.ins().getBitmap(bp, iv_avatar);
			// The gift drawable is looked up by wrapping the formatted alias as "[gift_" + alias +
			// "]".
			int resId = GiftManager.ins().getDrawableId("[gift_" + StringUtil.formatGiftAlias(message.getGift()) + "]");
			iv_gift.setImageResource(resId);
			
			gift_num.setNumber(message.getGift_num());
			
			tv_nick.setText(message.getUsername());
			
			tv_artist.setText(getResources().getString(R.string.gift_to_artist, message.getArtist_nickname()));
			
			// has_play is set only by an uncancelled run, so a rebind of the same message does not
			// replay a finished banner.
			if (!message.has_play){
				startGiftAnimation();
			}
			
		}
	}
	
	/**
	 * Each of the six parts is hidden with GONE, and each one reappears only when its own animator
	 * starts.
	 */
	public void initView(){
		iv_star.setVisibility(View.GONE);
		iv_bg.setVisibility(View.GONE);
		rl_content.setVisibility(View.GONE);
		iv_gift.setVisibility(View.GONE);
		gift_num.setVisibility(View.GONE);
		iv_x.setVisibility(View.GONE);
	}
	
	/**
	 * 开始礼物动画
	 */
	public void startGiftAnimation(){
		// Cancelling first keeps an old run from finishing over the new one; the old set's cancel
		// flag also stops it from marking its message played.
		if (gift_anim_set!=null){
			gift_anim_set.cancel();
		}
		initView();
		
		// iv_star's background must be an AnimationDrawable or this cast fails. Stopping it here
		// lets the end listener start it again from a stopped state.
		star_anim=(AnimationDrawable)iv_star.getBackground();
		star_anim.stop();
		
		// Each step's listener sets its view VISIBLE as that step begins, undoing initView's GONE.
		ObjectAnimator bg_anim=ObjectAnimator.ofFloat(iv_bg,"translationX",-bg_width,0f);
		bg_anim.setDuration(200);
		bg_anim.addListener(new SimpleAnimatorListener(){
			@Override
			public void onAnimationStart(Animator animation) {
				iv_bg.setVisibility(View.VISIBLE);
			}
		});
		ObjectAnimator user_anim=ObjectAnimator.ofFloat(rl_content,"alpha",0f,1f);
		user_anim.setDuration(100);
		user_anim.addListener(new SimpleAnimatorListener(){
			@Override
			public void onAnimationStart(Animator animation) {
				rl_content.setVisibility(View.VISIBLE);
			}
		});
		
		ObjectAnimator gift_anim_x=ObjectAnimator.ofFloat(iv_gift,"scaleX",1.5f,1f);
		gift_anim_x.setDuration(100);
		ObjectAnimator gift_anim_y=ObjectAnimator.ofFloat(iv_gift,"scaleY",1.5f,1f);
		gift_anim_y.setDuration(100);
		gift_anim_x.addListener(new SimpleAnimatorListener(){
			@Override
			public void onAnimationStart(Animator animation) {
				iv_gift.setVisibility(View.VISIBLE);
			}
		});
		
		ObjectAnimator num_anim_x=ObjectAnimator.ofFloat(gift_num,"scaleX",1.5f,1f);
		num_anim_x.setDuration(100);
		ObjectAnimator num_anim_y=ObjectAnimator.ofFloat(gift_num,"scaleY",1.5f,1f);
		num_anim_y.setDuration(100);
		num_anim_x.addListener(new SimpleAnimatorListener(){
			@Override
			public void onAnimationStart(Animator animation) {
				gift_num.setVisibility(View.VISIBLE);
			}
		});
		
		ObjectAnimator x_anim=ObjectAnimator.ofFloat(iv_x,"alpha",0f,1f);
		x_anim.setDuration(100);
		x_anim.addListener(new SimpleAnimatorListener(){
			@Override
			public void onAnimationStart(Animator animation) {
				iv_x.setVisibility(View.VISIBLE);
			}
		});
		
		// Timeline: the strip slides from 0 to 200 ms, the content fades from 200 to 300 ms, the
		// multiply sign and both gift scales run from 300 to 400 ms, and both number scales run
		// from 400 to 500 ms.
		AnimatorSet anim_set=new AnimatorSet();
		gift_anim_set=anim_set;
		// Captured so the end listener marks the message that actually played, even if onGetData
		// binds a new one mid-run.
		final Message anim_message=message;
		anim_set.play(bg_anim).before(user_anim);
		anim_set.play(user_anim).before(x_anim);
		anim_set.play(x_anim).with(gift_anim_x);
		anim_set.play(gift_anim_x).with(gift_anim_y);
		anim_set.play(gift_anim_y).before(num_anim_x);
		anim_set.play(num_anim_x).with(num_anim_y);
		anim_set.play(num_anim_y);
		anim_set.start();
		anim_set.addListener(new Animator.AnimatorListener() {
			// AnimatorSet.cancel calls onAnimationCancel before onAnimationEnd, so this flag stops
			// a cancelled run from starting the stars or setting has_play.
			private boolean cancelled = false;
			@Override
			public void onAnimationStart(Animator animation) {
				DLOG.d("gift", "anim start");
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				if (cancelled){
					return;
				}
				iv_star.setVisibility(View.VISIBLE);
				star_anim.start();
				anim_message.has_play=true;
			}
			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}
		});
	}
	
	
	// 监听回调
	public void setOnAnimationListener(OnAnimationListener listener) {
		this.animListener = listener;
	}
	
	/**
	 * 动画回调
	 */
	public interface OnAnimationListener{
		public void onAnimationEnd();
	}
	
	/**
	 * No-op listener, so each step overrides only onAnimationStart to reveal its view.
	 */
	public class SimpleAnimatorListener implements Animator.AnimatorListener{
		@Override
		public void onAnimationCancel(Animator animation){
		}
		
		@Override
		public void onAnimationEnd(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationStart(Animator animation) {
		}
		
	}
}
