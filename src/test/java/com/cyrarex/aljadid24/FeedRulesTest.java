/*
 * Checks the row layout that PostAdapter builds from a post list, what tapping a
 * SlidingImageAdapter slide does, and how HomeDao and PostResultDao keep their stored copies, all
 * under Robolectric. The posts helper builds the Post lists every test uses, with numbered ids and
 * the given types. The adapter tests keep the list they pass in and change it afterwards, so the
 * assertions expect the adapter to read that list each time it is asked, not a copy taken at
 * construction. The two DAO tests need only a Context, so their activities are built but never set
 * up.
 */
package com.cyrarex.aljadid24;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adapters.PostAdapter;
import adapters.SlidingImageAdapter;
import models.Home;
import models.Post;
import models.PostResult;
import sqlite.HomeDao;
import sqlite.PostResultDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The rules the feeds rest on: the rows of PostAdapter and the stored copies. */
@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {
    /**
     * The view-type numbers the assertions expect from PostAdapter.getItemViewType, one for each
     * kind of row.
     */
    static final int SMALL = 1, AD = 2, BIG = 3, VIDEO = 4;

    /**
     * Each call builds a new list, so ids restart at 1 every time; posts("post", "videos") gives
     * ids 1 and 2.
     */
    static ArrayList<Post> posts(String... types) {
        ArrayList<Post> posts = new ArrayList<>();
        for (String type : types) {
            Post post = new Post();
            // size() is read before the add, so ids follow insertion order starting at 1.
            post.setId(posts.size() + 1);
            post.setType(type);
            posts.add(post);
        }
        return posts;
    }

    @Test
    public void everyFifthRowIsAnAdAndRowsMapToThePostsAroundThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new GridLayoutManager(activity, 2));
        // videos at post indexes 0, 4 and 9
        List<Post> posts = posts("videos", "post", "post", "post", "videos", "post", "post", "post", "post", "videos", "post");
        // The same list object is later changed in place, which the later assertions depend on.
        PostAdapter adapter = new PostAdapter(activity, posts, list, 2, new ArrayList<Integer>());

        // Eleven posts with an ad every fifth row: rows 0 to 4 are posts 0 to 4, row 5 is an ad,
        // rows 6 to 9 are posts 5 to 8, row 10 is an ad, rows 11 and 12 are posts 9 and 10, so 13
        // rows.
        assertEquals(11 + 2, adapter.getItemCount());
        List<Integer> types = new ArrayList<>();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            types.add(adapter.getItemViewType(position));
        }
        // Through that mapping, post 4 (a video) lands on row 4 and post 9 (a video) on row 11,
        // while the plain posts show as SMALL.
        assertEquals(Arrays.asList(VIDEO, SMALL, SMALL, SMALL, VIDEO, AD, SMALL, SMALL, SMALL, SMALL, AD, VIDEO, SMALL), types);

        // Swapping post 0 for a plain post turns row 0 into BIG, so a plain post on the first row
        // takes the big layout while plain posts further down stay SMALL.
        posts.set(0, posts("post").get(0));
        assertEquals(BIG, adapter.getItemViewType(0));

        // 14 posts end on the last post, not on an ad
        posts.addAll(posts("post", "post", "post"));
        // With 14 posts the ads fall on rows 5, 10 and 15, so row 16 holds post 13 and the count
        // is 17, with no fourth ad added after it.
        assertEquals(14 + 3, adapter.getItemCount());
        assertEquals(SMALL, adapter.getItemViewType(16));
    }

    @Test
    public void aSlideOpensItsPostInTheListWithoutPlaceholdersAndAPlaceholderOpensNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Post> slides = posts("post", "post", "post");
        // Id -1 marks the middle slide as a placeholder, the one whose tap should start nothing.
        slides.get(1).setId(-1);
        SlidingImageAdapter adapter = new SlidingImageAdapter(activity, slides);
        FrameLayout pager = new FrameLayout(activity);

        ((View) adapter.instantiateItem(pager, 1)).findViewById(R.id.btnShowPost).performClick();
        // getNextStartedActivity returns null because the placeholder's button started no
        // activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((View) adapter.instantiateItem(pager, 2)).findViewById(R.id.btnShowPost).performClick();
        // The extra is 1, not 2: it indexes the list with the placeholder left out, where slide 2
        // has moved down to index 1.
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("article", -1));
        // SinglePostActivity.posts is a static list shared with the post screen; it holds the two
        // real slides, so the post with id 3 sits at index 1.
        assertEquals(3, SinglePostActivity.posts.get(1).getId());
    }

    @Test
    public void storedHomeKeepsOnlyTheNewestCopy() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        HomeDao dao = new HomeDao(activity);
        // An empty store answers null rather than an empty Home.
        assertNull(dao.getHome());
        Home first = new Home();
        first.setPosts(posts("post"));
        Home second = new Home();
        second.setPosts(posts("post", "videos"));

        dao.insert(first);
        dao.insert(second);

        // The second insert replaces the first, so one row remains and it holds the two posts of
        // the second Home.
        assertEquals(1, dao.getCount());
        assertEquals(2, dao.getHome().getPosts().size());
    }

    @Test
    public void storedCategoryPagesAreOnePerCategory() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        PostResultDao dao = new PostResultDao(activity);
        PostResult politics = new PostResult();
        politics.setPosts(posts("post"));
        PostResult sport = new PostResult();
        sport.setPosts(posts("post", "post"));

        dao.insert(politics, 2);
        dao.insert(sport, 3);
        // Copies are keyed by the number passed with them: inserting under 2 again replaces the
        // first copy, so 2 and 3 both end up holding the two-post result.
        dao.insert(sport, 2);

        assertEquals(2, dao.getCount());
        assertEquals(2, dao.getPostResultById(2).getPosts().size());
        assertEquals(2, dao.getPostResultById(3).getPosts().size());
        // A number that was never stored yields null.
        assertNull(dao.getPostResultById(4));
    }
}
