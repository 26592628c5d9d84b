/*
 * Pull-to-refresh header that plays a frame animation while a refresh is being prepared or
 * running, and stops it on reset or completion; position changes are ignored. All three
 * constructors build the view the same way, and the animation is stopped right after setup, so it
 * stays idle until the frame reports a prepare or begin stage.
 */
package org.lorralix.ui.refresh.header;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorraro.video.R;

import org.lorralix.ui.refresh.PtrFrameLayout;
import org.lorralix.ui.refresh.PtrUIHandler;
import org.lorralix.ui.refresh.indicator.PtrIndicator;

public class LorraroHeader extends FrameLayout implements PtrUIHandler {

    private ImageView iv_loading;
    private AnimationDrawable loading_anim;

    public LorraroHeader(Context context) {
        super(context);
        initView();
    }

    public LorraroHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LorraroHeader(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
        initView();
    }
    
    private void initView(){
    	
    	View headView = LayoutInflater.from(getContext()).inflate(R.layout.cube_ptr_classic_lorraro_header, null);
    	
    	iv_loading = (ImageView) headView.findViewById(R.id.iv_loading);
    	// Existing children are cleared first, so the inflated layout becomes the only child.
    	removeAllViews();
    	addView(headView);
    	
    	// The image's background must be an AnimationDrawable for this cast to succeed; the
    	// drawable is kept so the start and stop helpers can drive it.
    	loading_anim = (AnimationDrawable) iv_loading.getBackground();
    	stopAnimation();
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
    	stopAnimation();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
    	startAnimation();
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
    	startAnimation();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
    	stopAnimation();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
    }
    
    private void startAnimation(){
    	loading_anim.start();
    }
    
    private void stopAnimation(){
    	loading_anim.stop();
    }
}
