/*
 * Launches the app against the test server that AppTestSupport starts once for the class, and
 * checks that the categories the server sends become MainActivity's tabs, its first page and its
 * drawer groups. A second test takes the network away through the shadow ConnectivityManager, to
 * check that a first launch with nothing stored still gets through with an empty top menu, and
 * that a later offline launch rebuilds both menus from the copy an earlier online launch stored.
 */
package com.cyrarex.aljadid24;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import models.MenuItem;
import utils.Global;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Tab titles in the order the TabLayout shows them; the home title comes last, the tab the
     * pager is expected to open on.
     */
    static final List<String> TABS = Arrays.asList("ثقافة", "اقتصاد", "رياضة", "سياسة", "الرئيسية");

    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.startServer();
    }

    @Test
    public void theServersCategoriesBecomeTheTabsAndTheDrawer() throws Exception {
        Intent intent = AppTestSupport.launch();
        // launch() returns the Intent that would start MainActivity; a postId of -1 there means no
        // post is to be opened.
        assertEquals(-1, intent.getIntExtra("postId", 0));

        MainActivity main = AppTestSupport.start(MainActivity.class, intent);

        TabLayout tabs = main.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(TABS, titles);
        // Index 4 is the last of the five tabs, the home tab at the end of TABS.
        assertEquals(4, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        ExpandableListView drawer = main.findViewById(R.id.menuList);
        // Five category groups plus two more, the settings and about headers that UserJobsTest
        // reaches at indexes 5 and 6.
        assertEquals(5 + 2, drawer.getExpandableListAdapter().getGroupCount());
        assertEquals(-3, ((MenuItem) drawer.getExpandableListAdapter().getGroup(6)).getId());
    }

    @Test
    public void withoutNetworkTheStoredMenuOrNoneIsUsed() throws Exception {
        Global global = (Global) RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) global.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the real connection can be put back before the online launch.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network info the app sees itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // the first launch, with nothing stored, still reaches the main screen
        AppTestSupport.launch();
        assertEquals(0, global.topMenu.size());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // An online launch fills the menus and stores them; the lists are then emptied so that
        // only the stored copy can refill them on the offline launch below.
        AppTestSupport.launch();
        global.topMenu.clear();
        global.sideMenu.clear();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        AppTestSupport.launch();

        assertEquals(TABS, AppTestSupport.texts(global.topMenu));
        // The side menu carries the same titles as the top menu in reverse order, with home first.
        assertEquals(Arrays.asList("الرئيسية", "سياسة", "رياضة", "اقتصاد", "ثقافة"), AppTestSupport.texts(global.sideMenu));
    }
}
