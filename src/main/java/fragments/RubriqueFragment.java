/*
 * Shows a grid of posts for one category, or the saved favourites when menuItem is null, with
 * pull-to-refresh and page-by-page loading. For a category, preparePosts first shows the
 * PostResult cached in the database, then fetches page `page` on a background task, replaces the
 * list, caches the result and advances `page`. PaginationTask then appends later pages when the
 * adapter asks for more. reloadHome and downloadHome fill a home feed: sliders feed an
 * auto-scrolling ViewPager, videos are spliced into the posts, and preparePosts runs afterwards.
 * arrPosts is handed to the PostAdapter and every load changes it in place before
 * notifyDataSetChanged; page, totalPages and loading are shared by all tasks, and menuItem must be
 * set before onCreateView.
 */
package fragments;

import RestApi.HomeCallApi;

import adapters.PostAdapter;
import adapters.SlidingImageAdapter;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyrarex.aljadid24.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import models.Home;
import models.MenuItem;
import models.Post;
import models.PostResult;

import sqlite.FavoritDao;
import sqlite.HomeDao;
import sqlite.PostResultDao;

import utils.Config;
import utils.ConnectivityUtil;

public class RubriqueFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener  {

    private ViewPager mPager;
    private AppBarLayout appBar;
    FrameLayout frameLayout;
    CirclePageIndicator indicator;
    ImageButton btnLeft;
    ImageButton btnRight;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Slide index that the arrow buttons and the auto-scroll move to. setupSlider starts it at the
     * slide count, and the auto-scroll counts it down.
     */
    private int currentPage = 0;
    /**
     * Number of slides, taken from the slider adapter in setupSlider.
     */
    private int NUM_PAGES = 0;
    /**
     * Posted to the handler on every timer tick, so it advances the pager one slide.
     */
    Runnable Update;
    Timer swipeTimer;
    private TextView txtEmpty;

    /**
     * setupSlider creates a new Handler on the thread it runs on, so the timer's posts run Update
     * there and not on the Timer's own thread.
     */
    Handler handler = new Handler();
    private FirebaseAnalytics mFirebaseAnalytics;

    SlidingImageAdapter slidingImageAdapter;

    /**
     * The task references are kept so stopRunningTasks can cancel them.
     */
    private AsyncTask<Void, Void, Void> sliderAsyncTask;
    private AsyncTask<Void, Void, Void> preparePostTask;
    private PaginationTask paginationTask;

    /**
     * Null puts the fragment in favourites mode, which reads posts from the database and fetches
     * nothing.
     */
    public MenuItem menuItem;
    private boolean loading = false;
    /**
     * Page count from the last non-empty response. It stays 0 until one arrives, so onLoadMore
     * fetches nothing before then.
     */
    private int totalPages;
    /**
     * Next page to request. It starts at 1 and rises by one after each fetch that returns posts.
     */
    private int page;
    ArrayList<Post> arrSlider = new ArrayList<>();
    ArrayList<Post> arrPosts = new ArrayList<>();
    ArrayList<Post> arrVideos = new ArrayList<>();
    /**
     * Positions handed to the adapter. downloadHome adds 5 and 6 when it receives more than three
     * videos.
     */
    ArrayList<Integer> arrPos = new ArrayList<>();

    PostAdapter adapter;
    public RecyclerView recyclerView;
    private int countPub;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_rubrique, container, false);
        txtEmpty = view.findViewById(R.id.txtFavEmpty);
        mPager = view.findViewById(R.id.pager);
        appBar = view.findViewById(R.id.appbar);
        frameLayout = view.findViewById(R.id.frameLayout);
        btnLeft = view.findViewById(R.id.btnLeft);
        btnRight = view.findViewById(R.id.btnRight);
        appBar.setVisibility(View.GONE);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // The category id and name go to analytics as user properties, but only in category mode.
        if (menuItem != null) {
            mFirebaseAnalytics.setUserProperty("id_categorie", menuItem.getId()+"");
            mFirebaseAnalytics.setUserProperty("categorie", menuItem.getText());

        }
        indicator = view.findViewById(R.id.indicator);

        recyclerView = view.findViewById(R.id.recycler_view);

        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        setupPagination();
        if (menuItem != null) {
            preparePosts();
        } else {
            loadFavoris();
        }

        return view;
    }

    @Override
    public void onRefresh() {

        // The reload starts 2000 ms after the pull gesture. page and countPub are reset before the
        // load starts, so it fetches the first page.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                countPub = 0;
                if (menuItem == null) {
                    loadFavoris();
                } else {
                    preparePosts();
                }
            }
        }, 2000);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            appBar.setExpanded(false, true);
            if (isTablet()) {
                mLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
            } else {
                mLayoutManager = new GridLayoutManager(getActivity(), 2);
            }
            recyclerView.setLayoutManager(mLayoutManager);
            adapter.notifyDataSetChanged();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            appBar.setExpanded(true, true);
            if (isTablet()) {
                mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            } else {
                mLayoutManager = new GridLayoutManager(getActivity(), 2);
            }
            recyclerView.setLayoutManager(mLayoutManager);
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Resets paging to page 1 and builds the list. Tablets get three staggered columns when
     * orientation is undefined or landscape and two otherwise. Phones always get a two-column
     * grid.
     */
    private void setupPagination() {
        loading = false;
        page = 1;
        recyclerView.setHasFixedSize(true);
        switch (getActivity().getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_UNDEFINED:
                if (isTablet()) {
                    mLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
                } else {
                    mLayoutManager = new GridLayoutManager(getActivity(), 2);
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if (isTablet()) {
                    mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                } else {
                    mLayoutManager = new GridLayoutManager(getActivity(), 2);
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (isTablet()) {
                    mLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
                } else {
                    mLayoutManager = new GridLayoutManager(getActivity(), 2);
                }
                break;
            default:
                if (isTablet()) {
                    mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                } else {
                    mLayoutManager = new GridLayoutManager(getActivity(), 2);
                }
                break;
        }

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The favourites list passes an empty category text, so each post keeps its own category.
        adapter = new PostAdapter(getActivity(), arrPosts, recyclerView, page, arrPos, menuItem != null ? menuItem.text : "");

        adapter.setOnLoadMoreListener(new PostAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: with totalPages 3, fetches go on while page is 1 to 3. After the third
                // page page becomes 4 and the fetches stop. When offline, the request is dropped
                // without a message.
                if (page <= totalPages) {
                    if (ConnectivityUtil.isConnectedToNetwork(getActivity())) {
                        mSwipeRefreshLayout.setRefreshing(true);
                        loadMorePosts();
                    }
                }

            }


        });

        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(adapter);
        scaleAdapter.setInterpolator(new OvershootInterpolator());
        // Only the first appearance of each item is animated. The second setInterpolator replaces
        // the first, so the overshoot of 0.5 is the one in effect.
        scaleAdapter.setFirstOnly(true);
        scaleAdapter.setDuration(800);
        scaleAdapter.setInterpolator(new OvershootInterpolator(.5f));
        recyclerView.setAdapter(scaleAdapter);

    }

    /**
     * Reads the whole favourites list synchronously on the calling thread and replaces arrPosts
     * with it. onResume calls it again, so favourites added or removed elsewhere show up on
     * return.
     */
    private void loadFavoris() {
        FavoritDao favoritDao = new FavoritDao(getActivity());
        arrPosts.clear();
        List<Post> postList = favoritDao.getList();

        arrPosts.addAll(postList);
        adapter.notifyDataSetChanged();
        mSwipeRefreshLayout.setRefreshing(false);
        if (arrPosts.size() == 0) {

            txtEmpty.setVisibility(View.VISIBLE);
        } else {
            txtEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Runs in two phases: the cached result is shown at once, then a network fetch of page `page`
     * replaces it.
     */
    private void preparePosts() {

        if (menuItem == null) {
            mSwipeRefreshLayout.setRefreshing(false);
            if (arrPosts.size() == 0) {

                txtEmpty.setVisibility(View.VISIBLE);
            }
            return;
        }
        // A cached result counts only if it has posts, so an empty cache leaves the current list
        // on screen.
        PostResultDao postResultDao = new PostResultDao(getActivity());
        PostResult postResult = postResultDao.getPostResultById(menuItem.getId());
        if (postResult != null) {
            if (postResult.getPosts().size() > 0) {
                arrPosts.clear();
                mSwipeRefreshLayout.setRefreshing(false);
                arrPosts.addAll(postResult.getPosts());
                adapter.notifyDataSetChanged();
            }

        }
        preparePostTask = new AsyncTask<Void, Void, Void>() {
            PostResult postResult;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The spinner shows only when nothing is on screen yet, such as when no cached
                // posts were found.
                if (arrPosts.size() == 0) {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
                txtEmpty.setVisibility(View.GONE);
                loading = true;

            }

            @Override
            protected Void doInBackground(Void... params) {
                // The URL is the category base with the category id and the page number appended.
                // It runs off the main thread.
                postResult = HomeCallApi.getPosts(Config.URL_POSTS_CAT + menuItem.getId() + "&page=" + page);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                mSwipeRefreshLayout.setRefreshing(false);
                // A null result counts as failure. The current list stays, and the empty text
                // appears only if nothing is shown.
                if (postResult == null) {

                    if (arrPosts.size() == 0) {

                        txtEmpty.setVisibility(View.VISIBLE);
                    }
                    return;

                } else {
                    if (postResult.getPosts().size() == 0) {
                        if (arrPosts.size() == 0) {

                            txtEmpty.setVisibility(View.VISIBLE);
                        }
                        return;
                    } else {

                        // The fetched page replaces the whole list, including cached posts and any
                        // home content added before.
                        arrPosts.clear();

                        arrPosts.addAll(postResult.getPosts());
                        PostResultDao postResultDao = new PostResultDao(getActivity());
                        if (menuItem != null) {
                            // Caches the result under the category id, so the next preparePosts
                            // can show it before the network answers.
                            postResultDao.insert(postResult, menuItem.getId());
                        }


                        // Example: fetching page 1 with 5 pages in all sets totalPages to 5 and
                        // page to 2, and the adapter gets 2 as its next page.
                        totalPages = postResult.getPages();
                        page++;
                        loading = false;

                        adapter.setLoaded(page);
                        adapter.notifyDataSetChanged();

                    }
                }
            }
        };

        // From Honeycomb on, a plain execute() goes through one serial queue. The thread pool lets
        // this fetch run beside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            preparePostTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            preparePostTask.execute();
        }
    }


    /**
     * Unlike the other tasks, this one uses plain execute(), so on newer platforms it waits in the
     * serial queue behind any task started that way.
     */
    private void loadMorePosts() {

        paginationTask = new PaginationTask();
        paginationTask.execute();
    }

    /**
     * Fetches the home feed. A successful result replaces sliders, videos and posts and is cached
     * through HomeDao for reloadHome.
     */
    private void downloadHome(final String url) {
        sliderAsyncTask = new AsyncTask<Void, Void, Void>() {
            Home home;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mSwipeRefreshLayout.setRefreshing(true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                home = HomeCallApi.getHome(url);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                mSwipeRefreshLayout.setRefreshing(false);

                // When the fetch fails, the lists keep their contents, but the slider is still
                // rebuilt and the category posts still load.
                if (home != null) {
                    arrSlider.clear();
                    arrSlider.addAll(home.getSliders());

                    arrVideos.clear();
                    arrVideos.addAll(home.getVideos());

                    arrPosts.clear();

                    arrPosts.addAll(home.getPosts());
                    HomeDao homeDao = new HomeDao(getActivity());
                    homeDao.insert(home);
                    // The videos are spliced into the feed starting at index 4. For example, three
                    // videos land at positions 4, 5 and 6. With fewer than 4 posts they follow the
                    // last one.
                    int count = Math.min(4, arrPosts.size());
                    for (Post post : arrVideos) {
                        arrPosts.add(count, post);
                        count++;
                    }
                    // Example: four videos add positions 5 and 6 to arrPos, while three or fewer
                    // add nothing.
                    if (arrVideos.size() > 3) {
                        arrPos.add(5);
                        arrPos.add(6);
                    }
                    adapter.notifyDataSetChanged();
                }

                // Runs after every fetch, successful or not, so the slider is rebuilt from
                // arrSlider and preparePosts fetches afterwards.
                setupSlider();
                preparePosts();
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            sliderAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            sliderAsyncTask.execute();
        }
    }

    private void setupSlider() {

        // Returns when the fragment has no activity, because the adapter and colour lookups below
        // need one.
        if (getActivity() == null) {
            return;
        }
        // The slides are shown reversed, and auto-scroll then runs from the last index down to 0.
        // A reversed copy leaves arrSlider in order for the next setup.
        ArrayList<Post> slides = new ArrayList<>(arrSlider);
        Collections.reverse(slides);
        slidingImageAdapter = new SlidingImageAdapter(getActivity(), slides);
        mPager.setAdapter(slidingImageAdapter);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPage > 0) {
                    // setCurrentItem gets the value after the decrement, one page on. The same
                    // applies to the increment below.
                    mPager.setCurrentItem(--currentPage);
                }
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPage < NUM_PAGES) {
                    mPager.setCurrentItem(++currentPage);
                }
            }
        });

        // Each page selection moves currentPage one step toward the selected position and never
        // below 0.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position > currentPage) {
                    currentPage++;
                } else if (position < currentPage) {
                    if (currentPage > 0) {
                        currentPage--;

                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Example: with 5 slides both values are 5. The first tick asks for item 5, which
        // ViewPager clamps to the last index, 4. The next ticks go 4, 3, 2, 1 and 0. Once
        // currentPage reaches -1, Update puts it back to 5.
        NUM_PAGES = slidingImageAdapter.getCount();
        currentPage = slidingImageAdapter.getCount();

        // With no slides, neither the indicator nor the auto-scroll timer is set up.
        if (NUM_PAGES == 0) {

            return;
        }

        indicator.setViewPager(mPager);
        // The indicator radius is 5 density-independent pixels, converted to pixels.
        final float density = getResources().getDisplayMetrics().density;
        indicator.setRadius(5 * density);
        indicator.setFillColor(Color.parseColor("#96D7F5"));
        indicator.setPageColor(ContextCompat.getColor(getActivity(), R.color.gray_light));
        indicator.setStrokeColor(ContextCompat.getColor(getActivity(), R.color.gray_light));

        handler = new Handler();
        Update = new Runnable() {
            public void run() {
                if (currentPage < 0) {
                    currentPage = NUM_PAGES;
                }
                mPager.setCurrentItem(currentPage--, true);
            }
        };

        // The last index of the reversed copy holds the first slide in arrSlider's order, so the
        // slider opens on it.
        mPager.setCurrentItem(arrSlider.size() - 1);
        // Cancels the timer from an earlier setup, so repeated calls don't stack several
        // auto-scroll timers.
        if (swipeTimer != null) {
            swipeTimer.cancel();
            swipeTimer.purge();
        }
        swipeTimer = new Timer();
        // After a 3000 ms delay and then every 3000 ms, the Timer thread hands Update to the
        // handler.
        swipeTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.post(Update);
            }
        }, 3000, 3000);

    }

    /**
     * Shows the cached home at once, then refreshes it from the network when a connection exists.
     * The cache is applied only if it has both sliders and posts. Otherwise arrPosts keeps its
     * contents and no videos are spliced.
     */
    public void reloadHome() {
        // Videos already spliced into arrPosts are not spliced in again.
        arrVideos.clear();
        HomeDao homeDao = new HomeDao(getActivity());
        Home home = homeDao.getHome();
        if (home != null) {
            if (home.getSliders().size() > 0){
                if (home.getPosts().size() > 0){
                    mSwipeRefreshLayout.setRefreshing(false);
                    arrSlider.clear();
                    arrSlider.addAll(home.getSliders());

                    arrVideos.clear();
                    arrVideos.addAll(home.getVideos());

                    arrPosts.clear();

                    arrPosts.addAll(home.getPosts());
                }

            }

        }
        // The same splice as after a download: videos go in from index 4 on, or after the last of
        // fewer posts.
        int count = Math.min(4, arrPosts.size());
        for (Post post : arrVideos) {
            arrPosts.add(count, post);
            count++;
        }
        adapter.notifyDataSetChanged();
        setupSlider();

        // After downloadHome finishes it calls preparePosts, so the network pass ends with the
        // category fetch.
        if (ConnectivityUtil.isConnectedToNetwork(getActivity())) {
            downloadHome(Config.URL_HOME);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The slider's timer drives this view's pager, so it stops with the view.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
    }

    /**
     * True when the screen-size bits of screenLayout are large or larger. This picks the staggered
     * layouts.
     */
    public boolean isTablet() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the screen to analytics on each resume. The favourites list is reloaded only in
        // favourites mode.
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "Rubrique_screen", null /* class override */);

        if (menuItem == null) {
            loadFavoris();
        }
    }

    /**
     * cancel(true) interrupts any fetch that is running. A task cancelled this way skips
     * onPostExecute, so the list and the refresh spinner stay as they are.
     */
    public void stopRunningTasks() {
        if (sliderAsyncTask != null) {
            sliderAsyncTask.cancel(true);
        }
        if (preparePostTask != null) {
            preparePostTask.cancel(true);
        }

        if (paginationTask != null) {
            paginationTask.cancel(true);
        }


    }

    /**
     * Fetches the next page and appends it. Unlike preparePosts it writes nothing to the cache,
     * and results with no posts leave page and totalPages as they are.
     */
    private class PaginationTask extends AsyncTask<Void, Void, Void> {
        PostResult postResult;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = true;
            mSwipeRefreshLayout.setRefreshing(true);
            txtEmpty.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // page is read when the task runs and goes up only in onPostExecute, so a task started
            // before the last one has finished requests the same page.
            postResult = HomeCallApi.getPosts(Config.URL_POSTS_CAT + menuItem.getId() + "&page=" + page);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mSwipeRefreshLayout.setRefreshing(false);
            if (postResult == null) {

                if (arrPosts.size() == 0) {

                    txtEmpty.setVisibility(View.VISIBLE);
                }
                return;

            } else {
                if (postResult.getPosts().size() == 0) {
                    if (arrPosts.size() == 0) {

                        txtEmpty.setVisibility(View.VISIBLE);
                    }
                    return;
                } else {

                    // Example: with 5 pages in all and page at 2, page 2's posts are appended and
                    // page becomes 3 for the next request.
                    arrPosts.addAll(postResult.getPosts());
                    totalPages = postResult.getPages();
                    page++;
                    loading = false;

                    adapter.setLoaded(page);
                    adapter.notifyDataSetChanged();

                }
            }
        }
    }

}
