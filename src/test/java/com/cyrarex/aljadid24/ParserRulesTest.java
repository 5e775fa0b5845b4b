/*
 * Feeds hand-written JSON bodies through AppTestSupport.serve into HomeCallApi.getPosts and
 * MenuCallApi.getMenu, then checks the parsed models. The post helper builds one post object with
 * a rendered title and content, a first group of embedded terms and an optional extra fragment.
 * The tests pin down which malformed entries are dropped, which category a post takes, how a video
 * id is pulled out of a link, what an error object gives, and how the menu is relabelled, filtered
 * and ordered.
 */
package com.cyrarex.aljadid24;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import RestApi.HomeCallApi;
import RestApi.MenuCallApi;
import models.MenuKifach;
import models.Post;
import models.PostResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules of the JSON parsers that the launch and the feeds rest on. */
@RunWith(RobolectricTestRunner.class)
public class ParserRulesTest {

    /**
     * custom is pasted straight after content, so it must be empty or begin with a comma; terms
     * fills the first term group of _embedded.
     */
    static String post(int id, String terms, String custom) {
        return "{\"id\":" + id + ",\"date\":\"2026-12-01T10:00:00\",\"link\":\"https://newsportal.example/a-" + id + "/\","
                + "\"type\":\"post\",\"title\":{\"rendered\":\"t" + id + "\"},\"content\":{\"rendered\":\"c\"}"
                + custom + ",\"_embedded\":{\"wp:term\":[[" + terms + "]]}}";
    }

    @Test
    public void postListSkipsMalformedPostsPrefersTheSecondCategoryAndKeepsTheVideoId() throws Exception {
        String home = "{\"id\":1,\"name\":\"الرئيسية\"}";
        String sport = "{\"id\":3,\"name\":\"رياضة\"}";
        // The second entry has no rendered title, no content and no terms, so it is the malformed
        // post the parser must skip.
        String body = "[" + post(1, home + "," + sport, "")
                + ",{\"id\":2,\"title\":\"no rendered title\"}"
                + "," + post(3, home, ",\"custom_fields\":{\"video\":[\"https://www.youtube.com/watch?v=abc-12&feature=youtu.be\"]}")
                + "," + post(4, sport, ",\"custom_fields\":{\"video\":[\"https://youtu.be/xyz_9\"]}")
                + "," + post(5, sport, ",\"custom_fields\":{\"video\":\"\"}") + "]";

        PostResult result = HomeCallApi.getPosts(AppTestSupport.serve(body));

        List<Post> posts = result.getPosts();
        assertEquals(4, posts.size());
        // One post is dropped and the other four keep their order.
        assertEquals(Arrays.asList(1, 3, 4, 5), Arrays.asList(posts.get(0).getId(), posts.get(1).getId(), posts.get(2).getId(), posts.get(3).getId()));
        // Post 1 lists home first and sport second, and the second term is taken: its name and its
        // id 3.
        assertEquals("رياضة", posts.get(0).getCatName());
        assertEquals(3, posts.get(0).getIdCat());
        // With only one term, that term is used.
        assertEquals("الرئيسية", posts.get(1).getCatName());
        // From a watch link the id is taken from the v parameter and stops before the next &,
        // giving abc-12.
        assertEquals("abc-12", posts.get(1).getUrlVideo());
        // From a short link the id is the path after the host.
        assertEquals("xyz_9", posts.get(2).getUrlVideo());
        assertEquals("videos", posts.get(3).getType());
        // A video field that is an empty string still makes the type videos, but leaves the video
        // id null.
        assertNull(posts.get(3).getUrlVideo());
    }

    @Test
    public void anErrorObjectIsNoPostList() throws Exception {
        // A body that is an error object instead of an array gives null, not an empty result.
        assertNull(HomeCallApi.getPosts(AppTestSupport.serve("{\"code\":\"rest_post_invalid_page_number\"}")));
    }

    @Test
    public void menuRelabelsTheFirstEntryLeavesOutTheSliderAndReversesTheTop() throws Exception {
        // Four entries: the first, the one to be dropped from the menu, and two categories.
        String body = "[{\"id\":7,\"name\":\"آخر الأخبار\"},{\"id\":9,\"name\":\"سلايدر\"},"
                + "{\"id\":3,\"name\":\"رياضة\"},{\"id\":5,\"name\":\"ثقافة\"}]";

        MenuKifach menu = MenuCallApi.getMenu(AppTestSupport.serve(body));

        // The dropped entry does not appear, and the first entry comes back under the home label,
        // last in the side list.
        assertEquals(Arrays.asList("رياضة", "ثقافة", "الرئيسية"), AppTestSupport.texts(menu.getMenuItemsSide()));
        // The top list holds the same items as the side list in reverse order.
        assertEquals(Arrays.asList("الرئيسية", "ثقافة", "رياضة"), AppTestSupport.texts(menu.getMenuItemsTop()));
    }
}
