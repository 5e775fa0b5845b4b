package com.cyrarex.aljadid24;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.startServer();
    }

    @Test
    public void splashStartedAsTheLauncherOpensMainActivity() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = AppTestSupport.start(SplashActivity.class, launcher);

        Intent main = AppTestSupport.nextStarted(splash, MainActivity.class);

        assertEquals(-1, main.getIntExtra("postId", 0));
    }
}
