/*
 * Shows a home screen with an image slider above a grid of posts, filled first from the HomeDao
 * cache and then from the network. reloadHome shows cached data and, when online, starts
 * downloadHome; that task stores the fresh payload and then chains into preparePosts, which
 * fetches the next scroll page. Later pages arrive through the adapter's load-more callback and
 * PaginationTask. All these tasks share the post list, the page counter and totalPages, which
 * together decide whether another page may be requested.
 */
package fragments;

import RestApi.HomeCallApi;

import adapters.PostAdapter;
import adapters.SlidingImageAdapter;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Display;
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
import java.util.Timer;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import models.Home;
import models.MenuItem;
import models.Post;
import models.PostResult;

import utils.Config;
import utils.ConnectivityUtil;

/**
 * Fragment that owns the home feed and refreshes it through the swipe gesture.
 */
public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    Runnable Update;
    private int currentPage = 0;
    private int NUM_PAGES = 0;
    Timer swipeTimer;
    SlidingImageAdapter slidingImageAdapter;
    Handler handler = new Handler();
    private RecyclerView.LayoutManager mLayoutManager;
    private AppBarLayout appBar;
    private ViewPager mPager;
    ImageButton btnLeft, btnRight;
    FrameLayout frameLayout;
    CirclePageIndicator indicator;
    public RecyclerView recyclerView;
    /**
     * Set true when a post-fetching task starts and back to false only after a non-empty page
     * arrives.
     */
    private boolean loading = false;
    ArrayList<Post> arrSlider = new ArrayList<>();
    ArrayList<Post> arrPosts = new ArrayList<>();
    ArrayList<Post> arrVideos = new ArrayList<>();
    /**
     * Positions handed to the adapter at construction. downloadHome appends to this same list, so
     * the adapter sees those additions.
     */
    ArrayList<Integer> arrPos = new ArrayList<>();

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AsyncTask<Void, Void, Void> sliderAsyncTask;
    private AsyncTask<Void, Void, Void> preparePostTask;

    PostAdapter adapter;
    private TextView txtEmpty;
    /**
     * page is the next scroll page to request and starts at 2. totalPages stays 0 until the first
     * page result arrives, which keeps load-more idle until then.
     */
    private int page, totalPages, countPub;
    private PaginationTask paginationTask;

    private FirebaseAnalytics mFirebaseAnalytics;
    public MenuItem menuItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        txtEmpty = rootView.findViewById(R.id.txtFavEmpty);

        mPager = rootView.findViewById(R.id.pager);
        appBar = rootView.findViewById(R.id.appbar);
        frameLayout = rootView.findViewById(R.id.frameLayout);

        btnLeft = rootView.findViewById(R.id.btnLeft);
        btnRight = rootView.findViewById(R.id.btnRight);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screen_height = size.y;
        // The app bar is sized from the screen height: 37% plus 100 pixels. For a 1920-pixel
        // screen that is 710 + 100 = 810 pixels.
        int height = (int) (screen_height * 0.37);
        CoordinatorLayout.LayoutParams param = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (height + 100));

        appBar.setLayoutParams(param);

        indicator = rootView.findViewById(R.id.indicator);
        recyclerView = rootView.findViewById(R.id.recycler_view);

        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // This must run before reloadHome, because reloadHome calls notifyDataSetChanged on the
        // adapter that setupPagination creates.
        setupPagination();

        reloadHome();
        return rootView;
    }

    @Override
    public void onRefresh() {

        // After a two-second delay the feed is rebuilt and the page counter is reset to 2. Setting
        // page after reloadHome is still in time: preparePosts only reads it once the download
        // task finishes, later on the main thread.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadHome();
                page = 2;
                countPub = 0;

            }
        }, 2000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Tablets get a staggered grid with 3 columns in landscape and 2 in portrait. Phones keep
        // a 2-column grid in both orientations.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isTablet()) {
                mLayoutManager = new StaggeredGridLayoutManager(3, LinearLayoutManager.VERTICAL);
            } else {
                mLayoutManager = new GridLayoutManager(getActivity(), 2);
            }

            recyclerView.setLayoutManager(mLayoutManager);
            adapter.notifyDataSetChanged();

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isTablet()) {
                mLayoutManager = new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
            } else {
                mLayoutManager = new GridLayoutManager(getActivity(), 2);
            }

            recyclerView.setLayoutManager(mLayoutManager);
            adapter.notifyDataSetChanged();
        }
    }

    private void setupPagination() {

        loading = false;
        // Scroll requests start at page 2, the same value onRefresh restores.
        page = 2;

        recyclerView.setHasFixedSize(true);

        int orientation = getActivity().getResources().getConfiguration().orientation;
        switch (orientation) {
            // An undefined orientation is laid out like landscape, and any other value like
            // portrait.
            case Configuration.ORIENTATION_UNDEFINED:
                if (isTablet()) {
                    mLayoutManager = new StaggeredGridLayoutManager(3, LinearLayoutManager.VERTICAL);
                } else {
                    mLayoutManager = new GridLayoutManager(getActivity(), 2);
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (isTablet()) {
                    mLayoutManager = new StaggeredGridLayoutManager(3, LinearLayoutManager.VERTICAL);
                } else {
                    mLayoutManager = new GridLayoutManager(getActivity(), 2);
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if (isTablet()) {
                    mLayoutManager = new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
                } else {
                    mLayoutManager = new GridLayoutManager(getActivity(), 2);
                }
                break;
            default:
                if (isTablet()) {
                    mLayoutManager = new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
                } else {
                    mLayoutManager = new GridLayoutManager(getActivity(), 2);
                }
        }

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new PostAdapter(getActivity(), arrPosts, recyclerView, page, arrPos);
        adapter.setOnLoadMoreListener(new PostAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Loading more needs both a known page within range and a network connection.
                // Before any page result, totalPages is 0, so page 2 <= 0 fails and nothing is
                // requested.
                if (page <= totalPages && ConnectivityUtil.isConnectedToNetwork(getActivity())) {
                    mSwipeRefreshLayout.setRefreshing(true);
                    loadMorePosts();
                }

            }
        });

        // The post adapter is wrapped so items scale in with an overshoot over 800 ms.
        // setFirstOnly limits the animation to an item's first appearance.
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(adapter);
        scaleAdapter.setInterpolator(new OvershootInterpolator());
        scaleAdapter.setFirstOnly(true);
        scaleAdapter.setDuration(800);
        scaleAdapter.setInterpolator(new OvershootInterpolator(0.5f));
        recyclerView.setAdapter(scaleAdapter);

    }

    private void preparePosts() {

        preparePostTask = new AsyncTask<Void, Void, Void>() {

            PostResult postResult;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                mSwipeRefreshLayout.setRefreshing(true);
                txtEmpty.setVisibility(View.GONE);
                loading = true;

            }

            @Override
            protected Void doInBackground(Void... params) {

                // The page number is appended straight onto the scroll URL. Page 2 requests
                // Config.URL_HOME_SCROLL followed by "2".
                postResult = HomeCallApi.getPosts(Config.URL_HOME_SCROLL + page);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                mSwipeRefreshLayout.setRefreshing(false);

                // A non-empty result is appended, the server's page count is stored, and the
                // counter moves on; for example, page 2 becomes 3 before the adapter is told it
                // finished loading. An empty or null result shows the empty message only when no
                // posts are listed at all.
                if (postResult != null) {
                    if (postResult.getPosts().size() != 0) {

                        arrPosts.addAll(postResult.getPosts());

                        totalPages = postResult.getPages();
                        page = page + 1;
                        loading = false;
                        adapter.setLoaded(page);
                        adapter.notifyDataSetChanged();
                    } else {
                        if (arrPosts.size() == 0) {
                            txtEmpty.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    if (arrPosts.size() == 0) {
                        txtEmpty.setVisibility(View.VISIBLE);
                    }
                }

            }
        };

        // From Honeycomb on, the task runs on the shared thread pool, so it does not wait behind
        // other AsyncTasks queued on the serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            preparePostTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            preparePostTask.execute();
        }


    }

    private void loadMorePosts() {

        paginationTask = new PaginationTask();
        // Started with execute(), unlike the home and first-page tasks, so from Honeycomb on it
        // runs on AsyncTask's serial executor.
        paginationTask.execute();

    }

    /**
     * Fetches the next scroll page for load-more requests and applies the result just as
     * preparePosts does, advancing page and totalPages on success.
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

            postResult = HomeCallApi.getPosts(Config.URL_HOME_SCROLL + page);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            mSwipeRefreshLayout.setRefreshing(false);
            if (postResult != null) {
                if (postResult.getPosts().size() != 0) {

                    arrPosts.addAll(postResult.getPosts());

                    totalPages = postResult.getPages();
                    page = page + 1;
                    loading = false;
                    adapter.setLoaded(page);
                    adapter.notifyDataSetChanged();
                } else {
                    if (arrPosts.size() == 0) {
                        txtEmpty.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                if (arrPosts.size() == 0) {
                    txtEmpty.setVisibility(View.VISIBLE);
                }
            }

        }

    }

    private void downloadHome(final String url) {


        // Downloads the full home payload, replaces the slider, videos and posts with it, and
        // caches it in HomeDao.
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

                // A null payload leaves the lists as reloadHome set them, whether cached or empty.
                if (home != null) {

                    arrSlider.clear();
                    arrSlider.addAll(home.getSliders());
                    slidingImageAdapter = new SlidingImageAdapter(getActivity(), arrSlider);
                    mPager.setAdapter(slidingImageAdapter);
                    indicator.setViewPager(mPager);
                    arrVideos.clear();
                    arrVideos.addAll(home.getVideos());
                    arrPosts.clear();
                    arrPosts.addAll(home.getPosts());

                    //insert into database
                    new sqlite.HomeDao(getActivity()).insert(home);

                    // insert video in array post
                    int i = Math.min(4, arrPosts.size());
                    // Videos go into the post list starting at index 4, so they sit after the
                    // first four posts. With posts p0..p9 and videos v0, v1, the list becomes
                    // p0..p3, v0, v1, p4..p9. With fewer than four posts they follow the last one.
                    for (Post vid : arrVideos) {
                        arrPosts.add(i, vid);
                        i++;
                    }
                    // video for pos
                    if (arrVideos.size() > 3) {
                        // Positions 5 and 6 are recorded for the adapter only when the payload
                        // carries more than three videos.
                        arrPos.add(5);
                        arrPos.add(6);
                    }

                    adapter.notifyDataSetChanged();
                }

                // Runs whether or not the download succeeded, so the first scroll page is always
                // requested after the home download finishes.
                preparePosts();
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            sliderAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            sliderAsyncTask.execute();
        }


    }

    public void reloadHome() {
        // The lists are cleared first so cached or downloaded posts, and the videos put among
        // them, never stack on a previous load.
        arrPosts.clear();
        arrVideos.clear();

        // The cached home is used only when it has both sliders and posts. Otherwise arrSlider
        // keeps whatever it already held, and the post and video lists stay empty from the
        // clearing above.
        Home home = new sqlite.HomeDao(getActivity()).getHome();
        if (home != null) {
            if (home.getSliders().size() > 0 && home.getPosts().size() > 0) {

                mSwipeRefreshLayout.setRefreshing(false);
                arrSlider.clear();
                arrSlider.addAll(home.getSliders());
                arrVideos.clear();
                arrVideos.addAll(home.getVideos());
                arrPosts.clear();
                arrPosts.addAll(home.getPosts());
            }
        }
        // The slider adapter and indicator are rebuilt on every reload, even when no cached data
        // was applied.
        slidingImageAdapter = new SlidingImageAdapter(getActivity(), arrSlider);
        mPager.setAdapter(slidingImageAdapter);
        indicator.setViewPager(mPager);

        // insert video in array post
        int i = Math.min(4, arrPosts.size());
        // Same video placement as after a download.
        for (Post vid : arrVideos) {
            arrPosts.add(i, vid);
            i++;
        }

        adapter.notifyDataSetChanged();

        // Offline, only the cached content is shown, and neither the home download nor the first
        // page fetch starts.
        if (ConnectivityUtil.isConnectedToNetwork(getActivity())) {
            downloadHome(Config.URL_HOME);
        }

    }

    public boolean isTablet() {
        // Masks out the screen-size bits of screenLayout. Large and extra-large screens count as
        // tablets.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports this screen to Firebase Analytics each time the fragment resumes.
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "Home_screen", null);

    }

    /**
     * Cancels every task that has been started, with interruption. A cancelled AsyncTask skips
     * onPostExecute, so no list or view is updated afterwards and downloadHome does not chain into
     * preparePosts.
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

}
