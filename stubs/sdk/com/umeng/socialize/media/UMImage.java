// Stand-in for the Umeng social SDK's UMImage: the picture of a share, with the title and the link
// that the share carries.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public final String imageUrl;
    public String title;
    public String targetUrl;

    public UMImage(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
