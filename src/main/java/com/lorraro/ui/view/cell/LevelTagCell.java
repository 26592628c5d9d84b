/*
 * Shows a level badge made of two images, in either a user layout or a star layout. setUserLevel
 * and setStarLevel each switch the layout through setIsStart. They then clamp the two levels and
 * resolve drawables whose names are built from those levels. onFinishInflate shows user level 0 by
 * default. A later call to either setter replaces it.
 */
package com.lorraro.ui.view.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorraro.video.R;

/**
 * 等级标签
 */
public class LevelTagCell extends LinearLayout {
    
    
    //正常用户等级
    private RelativeLayout layout_user_level;
    
    private ImageView iv_level_title;
    private ImageView iv_level_num;
    
    //主播等级标签
    private RelativeLayout layout_star_level;
    
    private ImageView iv_level_star;
    private ImageView iv_level_star_num;
    
    /**
     * Records which layout setIsStart last made visible.
     */
    boolean isStar = false;
    
    public LevelTagCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        if(isInEditMode()){
        }
        
        
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        layout_user_level = (RelativeLayout) findViewById(R.id.layout_user_level);
        iv_level_title = (ImageView) findViewById(R.id.iv_level_title);
        iv_level_num = (ImageView) findViewById(R.id.iv_level_num);

        layout_star_level = (RelativeLayout) findViewById(R.id.layout_star_level);
        iv_level_star = (ImageView) findViewById(R.id.iv_level_star);
        iv_level_star_num = (ImageView) findViewById(R.id.iv_level_star_num);
        
        // Default trace: A_level stays 0 and B_level is raised to 1. The title becomes ic_level_0,
        // and the number image is replaced by transparent because A_level is 0.
        setUserLevel(0,0);
    }
    
    /**
     * 设置是否主播模式显示
     */
    public void setIsStart(boolean isStart){
        this.isStar = isStart;
        // Exactly one of the two layouts is visible after any call.
        layout_user_level.setVisibility(isStart? View.GONE:View.VISIBLE);
        layout_star_level.setVisibility(isStart? View.VISIBLE:View.GONE);
    }
    
    /**
     * 设置用户等级
     */
    public void setUserLevel(int A_level,int B_level){
        setIsStart(false);
        
        // A_level is clamped to 0..6 and B_level to 1..9. For example (8, 0) becomes (6, 1), which
        // resolves ic_level_6 and ic_num_1.
        A_level = Math.max(Math.min(A_level, 6), 0);
        B_level = Math.max(Math.min(B_level, 9), 1);
        
        int resid_title=0,resid_level=0;
        try {
            // getIdentifier returns 0 when no drawable has that name.
            resid_title = getResources().getIdentifier("ic_level_"+A_level, "drawable", getContext().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            try {
                resid_level = getResources().getIdentifier("ic_num_"+B_level, "drawable", getContext().getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // At A_level 0 the number image shows a transparent colour resource instead of a
            // digit.
            if(A_level  == 0){
                resid_level = com.lecloud.skin.R.color.transparent;
            }
            
            iv_level_title.setImageResource(resid_title);
            iv_level_num.setImageResource(resid_level);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 设置主播等级 
     */
    public void setStarLevel(int A_level,int B_level){
        setIsStart(true);
        
        // Star levels are clamped to 1..6 and 1..5. The number images use the same ic_num_
        // drawables as user mode.
        A_level = Math.max(Math.min(A_level, 6), 1);
        B_level = Math.max(Math.min(B_level, 5), 1);
        
        int resid_A=0,resid_B=0;
        // An exception here is swallowed without logging, and both ids then stay 0.
        try {
            resid_A = getResources().getIdentifier("ic_star_level_"+A_level, "drawable", getContext().getPackageName());
            resid_B = getResources().getIdentifier("ic_num_"+B_level, "drawable", getContext().getPackageName());
        } catch (Exception e) {
        }
        
        try {
            iv_level_star.setImageResource(resid_A);
            iv_level_star_num.setImageResource(resid_B);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
