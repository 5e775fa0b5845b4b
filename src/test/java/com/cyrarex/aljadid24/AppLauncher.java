package com.cyrarex.aljadid24;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fragments.HomeFragment;

/**
 * Starts the app under Robolectric against the server that Config's setting names, as a device's
 * launcher would, and prints what the first screen shows. Kept out of the normal test run; the
 * README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        MainActivity main = AppTestSupport.start(MainActivity.class, AppTestSupport.launch());

        TabLayout tabs = main.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(i == 0 ? "" : " | ").append(tabs.getTabAt(i).getText());
        }
        System.out.println("Tabs: " + titles);

        HomeFragment home = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                home = (HomeFragment) fragment;
            }
        }
        final RecyclerView list = home.recyclerView;
        AppTestSupport.runUntil("the home posts", () -> list.getChildCount() > 0);
        System.out.println("Home posts:");
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null) {
                System.out.println("  " + ((TextView) title).getText());
            }
        }
    }
}
