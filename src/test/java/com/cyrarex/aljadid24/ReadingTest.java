/*
 * Drives the post screen, inner posts, the video player and the splash-to-main path against the
 * test server. Before each test the static SinglePostActivity.posts list is refilled with the
 * server's first home page, because the post screen reads its posts from there through an index
 * passed as the article extra; after each test every started activity is destroyed. The helpers
 * find pager pages by their myview tag, read texts and the resource id behind a button's drawable,
 * and fetch the related list the server gives a category. Related posts and linked posts load in
 * background work, so those steps wait with AppTestSupport.runUntil.
 */
package com.cyrarex.aljadid24;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import RestApi.HomeCallApi;
import adapters.PostPagerAdapter;
import sqlite.FavoritDao;
import utils.Config;
import utils.ConnectivityUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading posts: the post screen, share, comments, video, inner posts and deep links. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    /**
     * The link the server gives post 101, expected in the share text and used as a deep link.
     */
    static final String LINK_101 = "https://newsportal.example/parliament-vote-101/";

    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.startServer();
    }

    /** The first page of posts: 131, 101, 102, 121 (a video), 103, ... */
    @Before
    public void firstPage() {
        // The list is static and outlives each test, so it is emptied before the refill.
        SinglePostActivity.posts.clear();
        // On that page index 0 is 131, index 1 is 101, index 2 is 102 and index 3 is the video
        // post 121.
        SinglePostActivity.posts.addAll(HomeCallApi.getPosts(Config.URL_HOME_SCROLL + 1).getPosts());
    }

    @After
    public void destroyStarted() {
        AppTestSupport.destroyStarted();
    }

    /** Opens SinglePostActivity on a post of the list, as a tap on its card does. */
    static SinglePostActivity open(int article) {
        // article is an index into SinglePostActivity.posts, not a post id; open(1) shows post
        // 101.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SinglePostActivity.class).putExtra("article", article);
        return AppTestSupport.start(SinglePostActivity.class, intent);
    }

    static View page(android.app.Activity activity, int position) {
        // Finds a page only while the pager has it built, through the myview tag followed by its
        // position.
        return ((ViewPager) activity.findViewById(R.id.viewpager)).findViewWithTag("myview" + position);
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int icon(ImageButton button) {
        // Compared against R.mipmap ids to tell the outline heart from the filled one.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    static String firstTitle(RecyclerView related) {
        // Needs the holder at position 0 to be bound, which is why callers wait for it first.
        return ((TextView) related.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString();
    }

    /** The title of the first related post that the server gives for this post's category. */
    static String firstOfCategory(models.Post post) {
        // Asks for four posts of the category, the same count the related list is expected to
        // show.
        return HomeCallApi.getPosts(Config.URL_POSTS_CAT + post.getIdCat() + "&count=4").getPosts().get(0).getTitle();
    }

    @Test
    public void postScreenShowsHeaderContentAtTheChosenSizeRelatedPostsAndFollowsSwipes() throws Exception {
        // Font setting 3 is expected to show as a text zoom of 115.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt(ConnectivityUtil.FONT_KEY, 3).commit();
        // Post 102, at index 2, is stored as a favourite so the heart turns filled once the pager
        // reaches it.
        new FavoritDao(RuntimeEnvironment.getApplication()).insert(SinglePostActivity.posts.get(2));

        SinglePostActivity activity = open(1);

        assertEquals("سياسة", text(activity, R.id.catName));
        assertTrue(text(activity, R.id.txtDate).length() > 0);
        WebView content = page(activity, 1).findViewById(R.id.content);
        // The post's HTML goes in through loadDataWithBaseURL, so the test checks the data of the
        // last such call.
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("صادق البرلمان"));
        assertEquals(115, content.getSettings().getTextZoom());
        RecyclerView related = page(activity, 1).findViewById(R.id.related);
        AppTestSupport.runUntil("the related posts", () -> related.getAdapter() != null);
        assertEquals(4, related.getAdapter().getItemCount());
        ImageButton favourite = activity.findViewById(R.id.btnFav);
        // Post 101 is not stored, so the heart shows the outline icon.
        assertEquals(R.mipmap.ic_fav, icon(favourite));

        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The header views sit outside the pages, so moving to index 2 must refresh the category
        // and the heart for post 102.
        pager.setCurrentItem(2);

        assertEquals("رياضة", text(activity, R.id.catName));
        assertEquals(R.mipmap.ic_fav_filled, icon(favourite));

        // dragging back reloads the previous page's related posts, of its own category
        RecyclerView previous = page(activity, 1).findViewById(R.id.related);
        // Kept so the wait below can tell that a new adapter has replaced it.
        RecyclerView.Adapter<?> before = previous.getAdapter();
        pager.beginFakeDrag();
        // A drag of a quarter of the width toward the previous page, enough to count as a drag.
        pager.fakeDragBy(pager.getWidth() / 4f);
        pager.endFakeDrag();
        AppTestSupport.runUntil("the previous page's related posts", () -> previous.getAdapter() != before
                && previous.findViewHolderForAdapterPosition(0) != null);
        // Page 1 shows post 101, so its related list must start like the server's list for 101's
        // own category, not the category of the page it was dragged from.
        assertEquals(firstOfCategory(SinglePostActivity.posts.get(1)), firstTitle(previous));
    }

    @Test
    public void bothShareButtonsOfferThePostsLink() throws Exception {
        SinglePostActivity activity = open(1);
        // Each pass takes its own started intent off the queue, so the two buttons are checked one
        // at a time.
        for (int button : new int[]{R.id.btnShare, R.id.btnShareBig}) {
            activity.findViewById(button).performClick();

            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser wraps the actual share intent, whose text must be the post's link.
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(LINK_101, share.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void bothCommentButtonsOpenThePostsComments() throws Exception {
        SinglePostActivity activity = open(1);
        for (int button : new int[]{R.id.btnCmt, R.id.btnCmtBig}) {
            activity.findViewById(button).performClick();

            Intent comments = AppTestSupport.nextStarted(activity, CommentActivity.class);
            // The post extra is the post as JSON, so its id is checked as text.
            assertTrue(comments.getStringExtra("post").contains("\"id\":101"));
        }
    }

    @Test
    public void aVideoPostsImageOpensThePlayerWithItsVideoId() throws Exception {
        // Index 3 is the video post 121.
        SinglePostActivity activity = open(3);
        activity.findViewById(R.id.thumbnail).performClick();
        Intent video = AppTestSupport.nextStarted(activity, VideoActivity.class);
        // keyVid carries the id taken from the post's video link.
        assertEquals("aqz-KE-bpKQ", video.getStringExtra("keyVid"));

        VideoActivity player = AppTestSupport.start(VideoActivity.class, video);
        YouTubePlayerView view = player.findViewById(R.id.youtube_view);
        // The assertions expect the player view's first child to be a TextView whose text contains
        // that id.
        assertTrue(((TextView) view.getChildAt(0)).getText().toString().contains("aqz-KE-bpKQ"));
    }

    @Test
    public void aVideoPostWithoutAnIdShowsTheError() throws Exception {
        SinglePostActivity.posts.clear();
        // Post 123 is a video post without an id, loaded on its own so that index 0 opens it.
        SinglePostActivity.posts.add(HomeCallApi.getPost(Config.URL_POST_ID + "123?_embed"));

        open(0).findViewById(R.id.thumbnail).performClick();

        // Tapping the image then shows the error_player text as a toast instead of starting the
        // player.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_player), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRelatedPostOpensAnInnerPost() throws Exception {
        SinglePostActivity activity = open(1);
        RecyclerView related = page(activity, 1).findViewById(R.id.related);
        AppTestSupport.runUntil("the related posts", () -> related.findViewHolderForAdapterPosition(0) != null);

        // Taps the first related card, as a reader would.
        related.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnShowPost).performClick();

        Intent inner = AppTestSupport.nextStarted(activity, InnerPostActivity.class);
        InnerPostActivity relatedPost = AppTestSupport.start(InnerPostActivity.class, inner);
        // The inner screen keeps its own static list, here holding only the tapped post.
        assertEquals(1, InnerPostActivity.posts.size());
        assertEquals(InnerPostActivity.posts.get(0).getCatName(), text(relatedPost, R.id.catName));
    }

    @Test
    public void linksToTheSiteOpenInnerPostsByIdAndOtherLinksGoOut() throws Exception {
        SinglePostActivity activity = open(1);
        WebView content = page(activity, 1).findViewById(R.id.content);

        // A link to the site is turned into an inner post; the number after the last underscore,
        // 105, is passed as the url extra.
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "https://newsportal.example/archives_105");
        Intent inner = AppTestSupport.nextStarted(activity, InnerPostActivity.class);
        assertEquals("105", inner.getStringExtra("url"));
        // Background work is held so that post 105 is still loading when the heart is tapped.
        AppTestSupport.holdBackgroundWork();
        InnerPostActivity linked = AppTestSupport.start(InnerPostActivity.class, inner);
        // a heart tapped while the post loads keeps nothing
        linked.findViewById(R.id.btnFav).performClick();
        AppTestSupport.releaseBackgroundWork();
        // Once released, the load finishes and the list holds only post 105.
        AppTestSupport.runUntil("post 105", () -> InnerPostActivity.posts.size() == 1 && InnerPostActivity.posts.get(0).getId() == 105);
        assertEquals("كريم التازي", text(linked, R.id.authorName));

        // A link to any other site leaves the app through ACTION_VIEW with the link unchanged.
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "https://example.org/match");
        Intent out = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://example.org/match", out.getDataString());
    }

    @Test
    public void aDeepLinkOpensThePostThroughMainActivity() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK_101));
        SplashActivity splash = AppTestSupport.start(SplashActivity.class, link);
        Intent main = AppTestSupport.nextStarted(splash, MainActivity.class);
        // The splash screen takes 101 from the deep link and hands it on as an int postId.
        assertEquals(101, main.getIntExtra("postId", 0));

        // MainActivity, started with a postId, goes on to start the post screen.
        Intent single = AppTestSupport.nextStarted(AppTestSupport.start(MainActivity.class, main), SinglePostActivity.class);
        SinglePostActivity activity = AppTestSupport.start(SinglePostActivity.class, single);

        // The post screen then loads post 101 on its own and replaces the list with it.
        AppTestSupport.runUntil("post 101", () -> SinglePostActivity.posts.size() == 1 && SinglePostActivity.posts.get(0).getId() == 101);
        assertEquals("سعيد العلمي", text(activity, R.id.authorName));
    }

    @Test
    public void aNotificationsPostIdIsHandedOn() throws Exception {
        // A notification passes the id as the string 102; the splash screen is expected to hand it
        // on as the int 102.
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("postId", "102");
        SplashActivity splash = AppTestSupport.start(SplashActivity.class, notification);

        assertEquals(102, AppTestSupport.nextStarted(splash, MainActivity.class).getIntExtra("postId", 0));
    }

    @Test
    public void aLinkWithoutAPostIdOpensNoPost() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://newsportal.example/category/sport/"));
        Intent main = AppTestSupport.nextStarted(AppTestSupport.start(SplashActivity.class, link), MainActivity.class);
        // A category link carries no post id, so postId is -1.
        assertEquals(-1, main.getIntExtra("postId", 0));

        MainActivity activity = AppTestSupport.start(MainActivity.class, main);

        // With -1, MainActivity starts no other activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fontZoomStepsFromTheCurrentSize() throws Exception {
        SinglePostActivity activity = open(1);
        PostPagerAdapter adapter = (PostPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter();
        // Builds page 0 in a spare container to reach a WebView the adapter will zoom.
        View item = (View) adapter.instantiateItem(new FrameLayout(activity), 0);
        WebView content = item.findViewById(R.id.content);
        // No font size is stored in this test, so the zoom starts at 100.
        assertEquals(100, content.getSettings().getTextZoom());

        adapter.zoom(1);
        assertEquals(85, content.getSettings().getTextZoom());
        adapter.zoom(2);
        assertEquals(85, content.getSettings().getTextZoom());
        adapter.zoom(3);
        // The zoom goes 100, then 85, stays at 85, then returns to 100, following the three calls
        // in order.
        assertEquals(100, content.getSettings().getTextZoom());
    }
}
