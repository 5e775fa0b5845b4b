/*
 * Runs the user's jobs against the test server, starting from MainActivity as launch() opens it:
 * hearts and the favourites list, search with paging and refresh, writing a comment, the drawer's
 * pages with their offline copies, and the settings dialogs. Helpers build a drawer header view
 * from the adapter to reach its buttons, advance the main looper by a given time, and pick an item
 * in the most recent dialog. Every started activity is destroyed after each test, except one
 * favourites screen that the test drives and destroys itself.
 */
package com.cyrarex.aljadid24;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import RestApi.HomeCallApi;
import fragments.HomeFragment;
import models.Comment;
import sqlite.FavoritDao;
import utils.Config;
import utils.ConnectivityUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites, search, comments, pages and settings, started the way the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {
    /**
     * Drawer group indexes of the two headers that follow the five category groups.
     */
    static final int SETTINGS_HEADER = 5, ABOUT_HEADER = 6;

    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void destroyStarted() {
        AppTestSupport.destroyStarted();
    }

    static MainActivity main() throws Exception {
        // Goes through launch() first, so MainActivity starts from the intent the app itself would
        // use.
        return AppTestSupport.start(MainActivity.class, AppTestSupport.launch());
    }

    /** A button of a drawer header, as the drawer shows it. */
    static View drawerButton(MainActivity main, int header, int button) {
        ExpandableListView drawer = main.findViewById(R.id.menuList);
        ExpandableListAdapter adapter = drawer.getExpandableListAdapter();
        // Passing a null view asks the adapter for a new header view; a click on its button goes
        // to whatever listener the adapter set on it.
        return adapter.getGroupView(header, false, null, drawer).findViewById(button);
    }

    static void idle(long millis) {
        // Runs the main-looper tasks that fall due within the given time, which delayed steps
        // need.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void chooseInLatestDialog(int item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = ((AlertDialog) dialog).getListView();
        // The child at that index stands for the row, and the same number is passed as position
        // and id.
        list.performItemClick(list.getChildAt(item), item, item);
        // Gives the click time to be handled before the next check.
        idle(100);
    }

    @Test
    public void heartsToggleFavouritesAndTheDrawerListsThem() throws Exception {
        MainActivity main = main();
        HomeFragment home = null;
        // Finds the HomeFragment among the attached fragments; if there were several, the last one
        // found would be used.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                home = (HomeFragment) fragment;
            }
        }
        RecyclerView cards = home.recyclerView;
        AppTestSupport.runUntil("the first card", () -> cards.findViewHolderForAdapterPosition(0) != null);
        FavoritDao favourites = new FavoritDao(main);
        // The first card is post 101, the first post of the home page.
        View heart = cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnFavBloc);
        heart.performClick();
        assertTrue(favourites.isFav(101));
        heart.performClick();
        assertFalse(favourites.isFav(101));
        // On, off, then on again, so 101 stays a favourite for the list checked below.
        heart.performClick();

        SinglePostActivity.posts.clear();
        SinglePostActivity.posts.addAll(HomeCallApi.getPosts(Config.URL_HOME_SCROLL + 1).getPosts());
        // Index 2 of the first page is post 102.
        SinglePostActivity post = AppTestSupport.start(SinglePostActivity.class,
                new Intent(main, SinglePostActivity.class).putExtra("article", 2));
        post.findViewById(R.id.btnFav).performClick();
        assertTrue(favourites.isFav(102));
        assertEquals(R.mipmap.ic_fav_filled, shadowOf(((android.widget.ImageButton) post.findViewById(R.id.btnFav)).getDrawable()).getCreatedFromResId());

        // The favourites button sits under the settings header.
        drawerButton(main, SETTINGS_HEADER, R.id.btnFav).performClick();
        Intent intent = AppTestSupport.nextStarted(main, RubriqueActivity.class);
        // The favourites list is started without a menu extra.
        assertFalse(intent.hasExtra("menu"));
        // Built directly so the test can pause and resume it.
        ActivityController<RubriqueActivity> controller = Robolectric.buildActivity(RubriqueActivity.class, intent).setup();
        RubriqueActivity list = controller.get();
        assertEquals("المفضلة", ((TextView) list.findViewById(R.id.txtRubrique)).getText().toString());
        // Two favourites: 101 from the card and 102 from the post screen.
        AppTestSupport.runUntil("the favourites", () -> ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 2);

        favourites.delete(101);
        favourites.delete(102);
        // After the rows are deleted, resuming is expected to reload the now empty list and show
        // the empty text.
        controller.pause().resume();

        assertEquals(0, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.txtFavEmpty).getVisibility());

        // Index 2 is post 102 again, so the list is no longer empty.
        favourites.insert(SinglePostActivity.posts.get(2));
        controller.pause().resume();
        assertEquals(View.GONE, list.findViewById(R.id.txtFavEmpty).getVisibility());
        // This screen was not started through AppTestSupport, so the test destroys it.
        controller.pause().stop().destroy();
    }

    @Test
    public void searchNeedsFourLettersPagesAndRefreshesTheSameTerm() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.btnSearch).performClick();
        SearchActivity search = AppTestSupport.start(SearchActivity.class, AppTestSupport.nextStarted(main, SearchActivity.class));
        TextView field = search.findViewById(R.id.txtSearch);

        // Three letters are too few, so the ar_search_vide message shows.
        field.setText("داخ");
        search.findViewById(R.id.btnSearch).performClick();
        assertTrue(AppTestSupport.shows(search, search.getString(R.string.ar_search_vide)));

        // "داخل البرلمان" stands in 11 posts: a page of 10, then one more
        field.setText("داخل البرلمان");
        // The done key on the keyboard starts the search as the button would.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(100);
        RecyclerView results = search.findViewById(R.id.recycler_view);
        // The first page has 10 results, and the count is 2 above that; the 11th result raises it
        // to 13.
        AppTestSupport.runUntil("the first page", () -> results.getAdapter().getItemCount() == 10 + 2);
        // Scrolling far past the end makes the list ask for the next page.
        results.scrollBy(0, 100000);
        AppTestSupport.runUntil("the second page", () -> results.getAdapter().getItemCount() == 11 + 2);

        // a refresh that sets off at once still asks for the first page
        AppTestSupport.runBackgroundWorkAtOnce();
        ((fragments.SearchFragment) search.getSupportFragmentManager().findFragmentById(R.id.content)).onRefresh();
        // Lets the refresh's delayed steps run before the held background work is released.
        idle(2000);
        AppTestSupport.releaseBackgroundWork();
        // The count falls back to 12, which means the first page was asked for again, not the
        // second.
        AppTestSupport.runUntil("the first page again", () -> results.getAdapter().getItemCount() == 10 + 2);
    }

    @Test
    public void theSearchExtraStartsASearch() throws Exception {
        SearchActivity search = AppTestSupport.start(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("search", "الميزانية"));
        RecyclerView results = search.findViewById(R.id.recycler_view);

        // This term is expected to give exactly one row.
        AppTestSupport.runUntil("the results", () -> results.getAdapter().getItemCount() == 1);
    }

    @Test
    public void commentsAreListedCheckedSentAndListedAgain() throws Exception {
        // A minimal post in JSON, enough for the comment screen to find its comments.
        String post = "{\"id\":104,\"title\":\"t\",\"type\":\"post\"}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("post", post);
        CommentActivity comments = AppTestSupport.start(CommentActivity.class, intent);
        AppTestSupport.runUntil("the comments", () -> ((TextView) comments.findViewById(R.id.countCmt)).length() > 0);
        // The number of comments before sending, used to find the new one afterwards.
        int before = ((ListView) comments.findViewById(R.id.list)).getAdapter().getCount();

        comments.findViewById(R.id.btnSend).performClick();
        // Sending an empty comment shows the ar_cmt_vide message.
        assertTrue(AppTestSupport.shows(comments, comments.getString(R.string.ar_cmt_vide)));
        // "&" and "=" would split an unencoded form body
        ((TextView) comments.findViewById(R.id.txtComt)).setText("معرض رائع & جميل = 10/10");
        comments.findViewById(R.id.btnSend).performClick();
        // A comment with text opens the popup that asks for a name and an email.
        assertEquals(View.VISIBLE, comments.findViewById(R.id.popup).getVisibility());
        TextView name = comments.findViewById(R.id.txtName);
        TextView email = comments.findViewById(R.id.txtEmail);
        // Each row holds a name, an email and the name of the message expected; the checks run
        // name, then empty email, then an email without a domain.
        String[][] checks = {{"", "", "ar_name_vide"}, {"هدى", "", "ar_email_vide"}, {"هدى", "huda@", "ar_email_not_valide"}};
        for (String[] check : checks) {
            name.setText(check[0]);
            email.setText(check[1]);
            comments.findViewById(R.id.btnEnvoyer).performClick();
            // The message is looked up by its resource name so that each row can name its own.
            int message = comments.getResources().getIdentifier(check[2], "string", comments.getPackageName());
            assertTrue(check[2], AppTestSupport.shows(comments, comments.getString(message)));
        }
        email.setText("huda@example.org");
        comments.findViewById(R.id.btnEnvoyer).performClick();
        // The comment field is emptied once the comment is sent.
        assertEquals("", ((TextView) comments.findViewById(R.id.txtComt)).getText().toString());
        AppTestSupport.runUntil("the confirmation", () -> AppTestSupport.shows(comments, comments.getString(R.string.ar_added_cmt)));

        // Opening the screen again loads the comments from the server, with the new one expected
        // at the end, at index before.
        CommentActivity again = AppTestSupport.start(CommentActivity.class, intent);
        AppTestSupport.runUntil("the new comment", () -> ((ListView) again.findViewById(R.id.list)).getAdapter() != null
                && ((ListView) again.findViewById(R.id.list)).getAdapter().getCount() == before + 1);
        Comment sent = (Comment) ((ListView) again.findViewById(R.id.list)).getAdapter().getItem(before);
        // The text comes back with & and = intact.
        assertEquals("معرض رائع & جميل = 10/10", sent.getContent());
    }

    @Test
    public void aPostWithoutCommentsShowsTheEmptyText() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("post", "{\"id\":133}");
        CommentActivity comments = AppTestSupport.start(CommentActivity.class, intent);

        AppTestSupport.runUntil("the empty text", () -> comments.findViewById(R.id.txtNoCmt).getVisibility() == View.VISIBLE);
        // The count line reads 0 followed by the ar_comment text.
        assertEquals("0 " + comments.getString(R.string.ar_comment), ((TextView) comments.findViewById(R.id.countCmt)).getText().toString());
    }

    @Test
    public void theDrawerOpensThePagesAndTheirStoredCopiesShowOffline() throws Exception {
        MainActivity main = main();
        // Each row holds a header, a button id and the page title expected; the same ids open
        // different pages under different headers.
        Object[][] buttons = {{SETTINGS_HEADER, R.id.btnApropos, "من نحن"}, {ABOUT_HEADER, R.id.btnNotif, "هيأة التحرير"},
                {ABOUT_HEADER, R.id.btnSize, "للإشهار"}, {ABOUT_HEADER, R.id.btnApropos, "اتصل بنا"}};
        for (Object[] button : buttons) {
            drawerButton(main, (Integer) button[0], (Integer) button[1]).performClick();
            Intent intent = AppTestSupport.nextStarted(main, WebViewActivity.class);
            WebViewActivity page = AppTestSupport.start(WebViewActivity.class, intent);
            AppTestSupport.runUntil((String) button[2], () -> button[2].equals(((TextView) page.findViewById(R.id.txtTitle)).getText().toString()));

            // With the server down, opening the same page again must show the copy stored on the
            // first visit, under the same title.
            AppTestSupport.withServerDown(() -> {
                WebViewActivity stored = AppTestSupport.start(WebViewActivity.class, intent);
                assertEquals(button[2], ((TextView) stored.findViewById(R.id.txtTitle)).getText().toString());
                return null;
            });
        }
    }

    @Test
    public void theSettingsChooseTheFontSizeAndTheNotifications() throws Exception {
        MainActivity main = main();

        drawerButton(main, SETTINGS_HEADER, R.id.btnSize).performClick();
        // Item 2, the third choice, is stored as font size 3.
        chooseInLatestDialog(2);
        assertEquals(3, ConnectivityUtil.getFont(main));
        SinglePostActivity.posts.clear();
        SinglePostActivity.posts.add(HomeCallApi.getPost(Config.URL_POST_ID + "101?_embed"));
        SinglePostActivity post = AppTestSupport.start(SinglePostActivity.class, new Intent(main, SinglePostActivity.class));
        View page = ((android.support.v4.view.ViewPager) post.findViewById(R.id.viewpager)).findViewWithTag("myview0");
        // Size 3 is shown as a text zoom of 115, as in ReadingTest.
        assertEquals(115, ((android.webkit.WebView) page.findViewById(R.id.content)).getSettings().getTextZoom());

        drawerButton(main, SETTINGS_HEADER, R.id.btnNotif).performClick();
        // The notification choice starts at item 0.
        assertEquals(0, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
        chooseInLatestDialog(1);
        drawerButton(main, SETTINGS_HEADER, R.id.btnNotif).performClick();
        // Reopened, the dialog checks item 1, the choice made before.
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
    }
}
