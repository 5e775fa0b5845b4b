package utils;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import models.MenuItem;

/**
 * The application: holds the menus that SplashActivity loads, and sets up the image loader before
 * any screen displays an image.
 */
public class Global extends Application {
    public ArrayList<MenuItem> topMenu = new ArrayList<>();
    public ArrayList<MenuItem> sideMenu = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
