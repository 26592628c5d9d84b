package com.lorraro.unmeng.share;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorraro.video.R;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

/**
 * The share panel at the bottom of the screen: one button per platform. A tap reports to the
 * ShareCallback that the share leaves the app and shares through the share service; when the
 * share ends the panel closes, after a completed one (status 200) is reported to the
 * OnShareSuccessListener.
 */
public class CustomShareBoard extends PopupWindow implements View.OnClickListener {

    public interface ShareCallback {
        /** The share is about to leave the app. */
        void shareCallback();
    }

    public interface OnShareSuccessListener {
        void onShareSuccess();
    }

    private final Activity activity;
    private final UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
    private ShareCallback shareCallback;
    private OnShareSuccessListener onShareSuccessListener;

    public CustomShareBoard(Activity activity) {
        super(activity);
        this.activity = activity;
        View root = LayoutInflater.from(activity).inflate(R.layout.custom_board, null);
        root.findViewById(R.id.wechat).setOnClickListener(this);
        root.findViewById(R.id.wechat_circle).setOnClickListener(this);
        root.findViewById(R.id.qq).setOnClickListener(this);
        root.findViewById(R.id.qzone).setOnClickListener(this);
        root.findViewById(R.id.sina).setOnClickListener(this);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with a background, so a touch outside or back closes the panel.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Hands the given share to the share service and shows the panel.
     */
    public void share(String content, String imageUrl, String targetUrl, String title) {
        UMImage media = new UMImage(activity, imageUrl);
        media.setTitle(title);
        media.setTargetUrl(targetUrl);
        controller.setShareContent(content);
        controller.setShareMedia(media);
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void setShareCallback(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    public void setOnShareSuccessListener(OnShareSuccessListener listener) {
        this.onShareSuccessListener = listener;
    }

    @Override
    public void onClick(View v) {
        SHARE_MEDIA platform;
        switch (v.getId()) {
            case R.id.wechat:
                platform = SHARE_MEDIA.WEIXIN;
                break;
            case R.id.wechat_circle:
                platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case R.id.qq:
                platform = SHARE_MEDIA.QQ;
                break;
            case R.id.qzone:
                platform = SHARE_MEDIA.QZONE;
                break;
            default:
                platform = SHARE_MEDIA.SINA;
                break;
        }
        if (shareCallback != null) {
            shareCallback.shareCallback();
        }
        controller.postShare(activity, platform, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity) {
                if (status == 200 && onShareSuccessListener != null) {
                    onShareSuccessListener.onShareSuccess();
                }
                dismiss();
            }
        });
    }
}
