package fragments;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyrarex.aljadid24.AppTestSupport;
import com.cyrarex.aljadid24.MainActivity;
import com.cyrarex.aljadid24.R;
import com.cyrarex.aljadid24.RubriqueActivity;
import com.cyrarex.aljadid24.SinglePostActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

import models.Home;
import models.Post;
import models.PostResult;
import sqlite.HomeDao;
import sqlite.PostResultDao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home and category feeds, through MainActivity and RubriqueActivity, against the server. */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {
    static final String FIRST_HOME_POST = "البرلمان يصادق على قانون المالية";
    /**
     * Category id used both as the key of the stored copy and as the "menu" extra of
     * RubriqueActivity.
     */
    static final int POLITICS = 2;

    /**
     * Runs once per class; startServer does nothing when the property is already set, so every
     * test class in the run shares one server.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.startServer();
    }

    /**
     * Posts get ids 900 + i and titles "title i"; stored("stored home", 4) gives "stored home 0"
     * to "stored home 3", with ids 900 to 903.
     */
    static ArrayList<Post> stored(String title, int count) {
        ArrayList<Post> posts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Post post = new Post();
            post.setId(900 + i);
            post.setTitle(title + " " + i);
            post.setType("post");
            posts.add(post);
        }
        return posts;
    }

    /**
     * Four posts, one slide and no videos, so the offline test can expect exactly 4 posts and 1
     * slide.
     */
    static void storeHome() {
        Home home = new Home();
        home.setPosts(stored("stored home", 4));
        home.setSliders(stored("stored slide", 1));
        new HomeDao(RuntimeEnvironment.getApplication()).insert(home);
    }

    /**
     * The copy is stored under POLITICS, the same id the category screen is opened with.
     */
    static void storeCategory() {
        PostResult result = new PostResult();
        result.setPosts(stored("stored category", 2));
        new PostResultDao(RuntimeEnvironment.getApplication()).insert(result, POLITICS);
    }

    static HomeFragment homeOf(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                return (HomeFragment) fragment;
            }
        }
        // Fails the test at once, rather than with a null later on.
        throw new AssertionError("no home tab");
    }

    static RubriqueFragment categoryOf(RubriqueActivity activity) throws InterruptedException {
        // The category fragment may reach R.id.content only after the activity has started, so
        // this waits for it (20 seconds at most).
        AppTestSupport.runUntil("the category", () -> activity.getSupportFragmentManager().findFragmentById(R.id.content) != null);
        return (RubriqueFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    static void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app sees the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    static void tap(View button) {
        button.performClick();
    }

    @Test
    public void homeShowsTheStoredCopyThenTheServersWithSliderVideosAndAds() throws Exception {
        Intent intent = AppTestSupport.launch();
        storeHome();
        // Held before MainActivity starts, so that its fetch cannot overwrite the stored copy
        // before the next check.
        AppTestSupport.holdBackgroundWork();
        MainActivity main = AppTestSupport.start(MainActivity.class, intent);
        HomeFragment home = homeOf(main);
        assertEquals("stored home 0", home.arrPosts.get(0).getTitle());

        AppTestSupport.releaseBackgroundWork();
        AppTestSupport.runUntil("the server's home", () -> FIRST_HOME_POST.equals(home.arrPosts.get(0).getTitle()));

        // Index 4 holds a server video (id 121, type "videos"), placed among the posts.
        assertEquals(121, home.arrPosts.get(4).getId());
        assertEquals("videos", home.arrPosts.get(4).getType());
        RecyclerView.Adapter<?> rows = home.recyclerView.getAdapter();
        // Adapter positions are not indexes in arrPosts; type 2 is checked at positions 5 and 10.
        assertEquals(2, rows.getItemViewType(5));
        assertEquals(2, rows.getItemViewType(10));
        ViewPager slider = home.getView().findViewById(R.id.pager);
        assertEquals(3, slider.getAdapter().getCount());

        // Slider pages are tagged with their index; page 0 should open SinglePostActivity at
        // article 0 of its static posts list.
        tap(slider.findViewWithTag(0));
        Intent slide = AppTestSupport.nextStarted(main, SinglePostActivity.class);
        assertEquals(0, slide.getIntExtra("article", -1));
        assertEquals(home.arrSlider.get(0).getId(), SinglePostActivity.posts.get(0).getId());

        // The card at position 1 has to be laid out before its button can be pressed.
        AppTestSupport.runUntil("the first card", () -> home.recyclerView.findViewHolderForAdapterPosition(1) != null);
        tap(home.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnShowPost));
        Intent card = AppTestSupport.nextStarted(main, SinglePostActivity.class);
        // The "article" extra indexes SinglePostActivity.posts, and it must resolve to the same
        // post as the pressed card.
        assertEquals(home.arrPosts.get(1).getTitle(), SinglePostActivity.posts.get(card.getIntExtra("article", -1)).getTitle());
    }

    @Test
    public void homeLoadsTheNextPageOnScrollAndReloadsOnRefresh() throws Exception {
        MainActivity main = AppTestSupport.start(MainActivity.class, AppTestSupport.launch());
        HomeFragment home = homeOf(main);
        // the home answer: 10 posts and 3 videos, then page 2 of all 27 posts
        AppTestSupport.runUntil("page 2", () -> home.arrPosts.size() == 23);

        // Page 3 holds the last 7 of the 27 posts, so 23 + 7 = 30.
        home.recyclerView.scrollBy(0, 100000);
        AppTestSupport.runUntil("page 3", () -> home.arrPosts.size() == 30);

        // A refresh rebuilds the list rather than appending to it, so the size falls back to 23,
        // not 30 + 23.
        home.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppTestSupport.runUntil("the reload", () -> home.arrPosts.size() == 23);
    }

    @Test
    public void aHomeOfFewerThanFourPostsTakesItsVideosAfterThemAndRefreshesWithoutStaleVideos() throws Exception {
        Intent intent = AppTestSupport.launch();
        // Template for one post, with %d for the id and %s for the type.
        String post = "{\"id\":%d,\"date\":\"2026-12-01T10:00:00\",\"link\":\"https://newsportal.example/a/\","
                + "\"type\":\"%s\",\"title\":{\"rendered\":\"t\"},\"content\":{\"rendered\":\"c\"}}";
        // An empty slider, one video (id 7) and two posts (ids 5 and 6).
        String home = "{\"status\":\"ok\",\"slider\":[],\"videos\":[" + String.format(post, 7, "video") + "],\"posts\":["
                + String.format(post, 5, "post") + "," + String.format(post, 6, "post") + "]}";

        AppTestSupport.withServerAnswering(home, () -> {
            HomeFragment feed = homeOf(AppTestSupport.start(MainActivity.class, intent));
            // Two posts plus one video make 3.
            AppTestSupport.runUntil("the short home", () -> feed.arrPosts.size() == 3);
            // With fewer than four posts, the video comes after both of them, at index 2.
            assertEquals(7, feed.arrPosts.get(2).getId());

            // the stored copy has no slides, so the refresh starts from an empty list
            AppTestSupport.holdBackgroundWork();
            feed.onRefresh();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // While the reload is held, the list stays empty; a leftover video would show here as
            // size 1.
            assertEquals(0, feed.arrPosts.size());
            AppTestSupport.releaseBackgroundWork();
            // Back to 3 rather than 4, so the video is not added a second time.
            AppTestSupport.runUntil("the reload", () -> feed.arrPosts.size() == 3);
            return null;
        });
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void onATabletScrollingAtTheEndLoadsEachPageOnce() throws Exception {
        MainActivity main = AppTestSupport.start(MainActivity.class, AppTestSupport.launch());
        HomeFragment home = homeOf(main);
        // the home category holds 24 posts, in 3 pages
        RubriqueFragment category = categoryOf(AppTestSupport.start(RubriqueActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RubriqueActivity.class).putExtra("menu", 1)));

        // runUntil calls scrolledAtTheEnd on every poll, so the list is scrolled again and again
        // until the home reaches 30 posts.
        AppTestSupport.runUntil("page 3 of the home", () -> scrolledAtTheEnd(home.recyclerView) && home.arrPosts.size() >= 30);
        AppTestSupport.runUntil("page 3 of the category", () -> scrolledAtTheEnd(category.recyclerView) && category.arrPosts.size() >= 24);
        // Leaves time for a duplicate load to land before the exact counts are asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Exactly 30 and 24 mean that no page was appended twice, despite the repeated scrolls.
        assertEquals(30, home.arrPosts.size());
        assertEquals(24, category.arrPosts.size());
    }

    /** Scrolls to the end and back and forth there, while the load that the first scroll asks for is held. */
    static boolean scrolledAtTheEnd(RecyclerView list) {
        // Each scroll happens while the first load is held, so later scrolls find that load still
        // pending.
        AppTestSupport.holdBackgroundWork();
        for (int i = 0; i < 3; i++) {
            list.scrollBy(0, 100000);
            list.scrollBy(0, -10);
        }
        AppTestSupport.releaseBackgroundWork();
        // Always true; only the size test stops the waiting loop.
        return true;
    }

    @Test
    public void categoryShowsTheStoredFirstPageThenTheServersAndPagesOnScroll() throws Exception {
        // The intent is not needed here; SplashActivity runs so that the menus are filled before
        // the category screen looks up its title.
        AppTestSupport.launch();
        storeCategory();
        AppTestSupport.holdBackgroundWork();
        RubriqueActivity activity = AppTestSupport.start(RubriqueActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RubriqueActivity.class).putExtra("menu", POLITICS));
        assertEquals("سياسة", ((TextView) activity.findViewById(R.id.txtRubrique)).getText().toString());
        RubriqueFragment category = categoryOf(activity);
        assertEquals("stored category 0", category.arrPosts.get(0).getTitle());

        AppTestSupport.releaseBackgroundWork();
        AppTestSupport.runUntil("the server's first page", () -> category.arrPosts.size() == 10);
        assertEquals("نقاش حاد حول الميزانية", category.arrPosts.get(0).getTitle());
        // The server's first page has replaced the stored copy of 2 posts.
        assertEquals(10, new PostResultDao(activity).getPostResultById(POLITICS).getPosts().size());

        category.recyclerView.scrollBy(0, 100000);
        // Page 2 of this category adds 3 posts: 10 + 3 = 13.
        AppTestSupport.runUntil("page 2", () -> category.arrPosts.size() == 13);
    }

    @Test
    public void offlineTheHomeAndACategoryComeFromTheLocalDatabase() throws Exception {
        Intent intent = AppTestSupport.launch();
        storeHome();
        storeCategory();
        offline();
        final HomeFragment[] home = new HomeFragment[1];
        final RubriqueFragment[] category = new RubriqueFragment[1];

        AppTestSupport.withServerDown(() -> {
            home[0] = homeOf(AppTestSupport.start(MainActivity.class, intent));
            category[0] = categoryOf(AppTestSupport.start(RubriqueActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), RubriqueActivity.class).putExtra("menu", POLITICS)));
            // A fixed 1.5-second wait; runUntil only serves here to keep the main looper running
            // while the fetches fail.
            long fetched = System.currentTimeMillis() + 1500;
            AppTestSupport.runUntil("the failed fetch", () -> System.currentTimeMillis() > fetched);
            return null;
        });

        // Only the stored copies remain, since both the network and the server were down.
        assertEquals(4, home[0].arrPosts.size());
        assertEquals(1, home[0].arrSlider.size());
        assertEquals("stored category 1", category[0].arrPosts.get(1).getTitle());
    }
}
