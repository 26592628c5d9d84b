package com.lorraro;

import android.app.Application;
import android.graphics.Typeface;

import com.lorraro.server.logic.SysSetting;
import com.lorraro.server.logic.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.lorralix.runtime.RT;

import java.io.File;

/**
 * Sets up what the whole process reads before any screen starts: the runtime values, the image
 * loader, the saved settings and the saved login.
 */
public class VideoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        RT.application = this;
        RT.typeface = Typeface.DEFAULT;
        RT.defaultCache = new File(getCacheDir(), "data").getPath();
        File images = new File(getFilesDir(), "images");
        images.mkdirs();
        RT.defaultImage = images.getPath() + File.separator;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        SysSetting.loadSysSetting();
        UserManager.ins().loadUserInfo();
    }
}
