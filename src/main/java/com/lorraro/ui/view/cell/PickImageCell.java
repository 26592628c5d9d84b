/*
 * Renders one GridItem in an image picker grid. A type-1 item shows a fixed camera icon on a dark
 * background. Other items load a local image by path asynchronously, at the size passed to
 * setImageWH, and show a check mark only when multiple selection is allowed. The image's original
 * scale type and background are captured at inflate time. They are restored for normal items
 * because a recycled cell may have last held the camera entry.
 */
package com.lorraro.ui.view.cell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorraro.video.R;

import org.lorralix.ui.ListCell;
import org.lorralix.util.localimage.GridItem;
import org.lorralix.util.localimage.NativeImageLoader;

public class PickImageCell extends RelativeLayout implements ListCell {

    private ImageView image;

    private ImageView check_mark;

    /**
     * Captured in onFinishInflate so normal items can undo the camera branch's scale type and
     * background.
     */
    private ImageView.ScaleType defaultScaleType;

    private Drawable defaultBackground;

    /**
     * Target size passed to the image loader. It stays 0 until setImageWH is called.
     */
    private int width;

    private int height;

    public PickImageCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        image = (ImageView) findViewById(R.id.image);
        check_mark = (ImageView) findViewById(R.id.checked_mark);
        defaultScaleType = image.getScaleType();
        defaultBackground = image.getBackground();
    }

    /**
     * Sizes the image view and records the size for loading, so it should be called before
     * onGetData.
     */
    public void setImageWH(int width, int height) {
        this.width = width;
        this.height = height;
        ViewGroup.LayoutParams params = image.getLayoutParams();
        params.width = width;
        params.height = height;
        image.setLayoutParams(params);
    }

    @Override
    public void onGetData(Object data, int position, BaseAdapter apdter) {
        final GridItem item = (GridItem) data;
        // type 1 is the camera entry
        if (item.getType() == 1) {
            this.check_mark.setVisibility(View.GONE);
            // The camera entry uses a dark background and CENTER_INSIDE so the icon is not
            // stretched.
            this.image.setBackgroundColor(Color.parseColor("#242424"));
            this.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            image.setImageResource(R.drawable.ic_feed_camera);
        } else {
            this.image.setBackgroundDrawable(defaultBackground);
            this.image.setScaleType(defaultScaleType);
            // The load is asynchronous, so the callback can arrive after this cell has been
            // rebound to another item.
            NativeImageLoader.getInstance().loadNativeImage(image, item.getPath(), width, height,
                    new NativeImageLoader.NativeImageCallBack() {
                        @Override
                        public void onImageLoader(Bitmap bitmap, String path) {
                            // The bitmap is applied only if its path matches this item's path. A
                            // null bitmap or a mismatched path clears the image instead.
                            if (bitmap != null && image != null && item.getPath().equals(path)) {
                                image.setImageBitmap(bitmap);
                            } else {
                                image.setImageBitmap(null);
                            }
                        }
                    });
            // The check mark appears only in multi-select mode. Its icon still follows isChecked
            // even while hidden.
            if (item.isMulitable()) {
                this.check_mark.setVisibility(View.VISIBLE);
            } else {
                this.check_mark.setVisibility(View.GONE);
            }
            this.check_mark.setImageResource(item.isChecked() ? R.drawable.ic_feed_image_selected
                    : R.drawable.ic_feed_image_unselect);
        }
    }
}
