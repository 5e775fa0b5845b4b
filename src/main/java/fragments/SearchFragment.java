/*
 * Shows search results as a paged grid with pull-to-refresh, plus an image slider fed from home
 * data. onCreateView calls setupPagination, which builds the grid and the PostAdapter, and then
 * preparePosts, which URL-encodes value and fetches the first page of results off the main thread,
 * replacing arrPosts. When the adapter asks for more, PaginationTask fetches the page numbered by
 * page and appends the results. Both tasks share page, totalPages and loading, and each fetch that
 * returns posts moves page on by one. reloadHome and downloadHome fill the slider, video and post
 * lists from a local store and the home endpoint, and setupSlider then drives the pager on a
 * timer.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.cyrarex.aljadid24.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import models.Home;
import models.Post;
import models.PostResult;

import sqlite.HomeDao;

import utils.Config;
import utils.ConnectivityUtil;

/**
 * Implements OnRefreshListener so that the pull gesture on mSwipeRefreshLayout calls onRefresh.
 */
public class SearchFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    FrameLayout frameLayout;
    private ViewPager mPager;
    /**
     * Index of the slider page being shown. setupSlider starts it at the slide count, and the
     * timer runnable counts it down.
     */
    private int currentPage = 0;
    /**
     * Slide count set by setupSlider. The right button never moves past it.
     */
    private int NUM_PAGES =0;
    CirclePageIndicator indicator;
    private SwipeRefreshLayout mSwipeRefreshLayout;


    /**
     * Posts Update every 3 seconds. Each setupSlider call replaces it, and onDestroyView cancels
     * it.
     */
    Timer swipeTimer;


    // Android Material
    private AppBarLayout appBar;

    // Endless Recycler View
    public RecyclerView recyclerView;
    PostAdapter adapter;


    /**
     * The timer thread cannot touch views, so it posts Update through this Handler to run on the
     * Handler's looper.
     */
    Handler handler = new Handler();
     /**
      * Steps the slider back by one page on each timer tick.
      */
     Runnable Update;

    private PaginationTask paginationTask = null;
    private AsyncTask<Void,Void,Void> sliderAsyncTask;
    private AsyncTask<Void,Void,Void> preparePostTask;

    /**
     * Page count from the latest non-empty result. Load-more runs only while page is at most this
     * value.
     */
    private int totalPages;
    private int countPub;

    /**
     * True while a fetch runs. It goes back to false only when a fetch returns posts.
     */
    private boolean loading = false;
    /**
     * One-based number of the next page to request.
     */
    private int page;

    ImageButton btnLeft,btnRight;
    RelativeLayout relEmpty;
    private RecyclerView.LayoutManager mLayoutManager;

    // list Objects
    ArrayList<Post> arrSlider = new ArrayList<>();
    SlidingImageAdapter slidingImageAdapter ;
    ArrayList<Post> arrPosts = new ArrayList<Post>();
    ArrayList<Post> arrVideos = new ArrayList<>();
    /**
     * Positions handed to PostAdapter. downloadHome adds 5 and 6 to it when there are more than
     * three videos.
     */
    ArrayList<Integer> arrPos = new ArrayList<>();
    /**
     * Raw search term that preparePosts encodes.
     */
    public String value = "";
    /**
     * Encoded term. PaginationTask reuses it, so later pages use the same term as the first.
     */
    private String query = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the container attaches
        // it.
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        mPager= view.findViewById(R.id.pager);
        appBar = view.findViewById(R.id.appbar);
        frameLayout = view.findViewById(R.id.frameLayout);
        btnLeft = view.findViewById(R.id.btnLeft);
        btnRight = view.findViewById(R.id.btnRight);
        relEmpty = view.findViewById(R.id.relEmpty);
        appBar.setVisibility(View.GONE);


        indicator = view.findViewById(R.id.indicator);


        recyclerView = view.findViewById(R.id.recycler_view);

        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);


        //Setting Pagination
        setupPagination();



        preparePosts();
        return view;
    }

    @Override
    public void onRefresh() {

            // The reload starts 2 seconds after the pull gesture, once the paging counters are
            // reset, so it fetches the first page.
            mSwipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {

                    page = 1;
                    countPub = 0;

                        // A first-page fetch replaces arrPosts instead of appending to it.
                        preparePosts();



                }
            }, 2000);


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //to determine screen layout
        if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){

            if(isTablet()){
                mLayoutManager=new GridLayoutManager(getActivity(),3);
            }
            else
                mLayoutManager=new GridLayoutManager(getActivity(),2);
            recyclerView.setLayoutManager(mLayoutManager);

           // Notifies the PostAdapter itself; the recycler holds the scale-in wrapper around it.
           adapter.notifyDataSetChanged();

        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isTablet()) {
                mLayoutManager = new GridLayoutManager(getActivity(), 2);
            } else
                mLayoutManager=new GridLayoutManager(getActivity(),2);
            recyclerView.setLayoutManager(mLayoutManager);

            adapter.notifyDataSetChanged();


        }


    }

    /**
     * Resets paging to page 1 and builds the grid, the adapter and its load-more hook.
     * preparePosts relies on the adapter made here.
     */
    private void setupPagination(){
        loading = false;
        page = 1;
        // Item changes do not resize the RecyclerView, so it can skip a full relayout when items
        // change.
        recyclerView.setHasFixedSize(true);



        // Undefined and landscape orientations give tablets 3 columns. Every other case gives 2.
        switch(this.getActivity().getResources().getConfiguration().orientation){
            case Configuration.ORIENTATION_UNDEFINED:
                if(isTablet()){
                    mLayoutManager=new GridLayoutManager(getActivity(),3);
                }else{
                    mLayoutManager=new GridLayoutManager(getActivity(),2);
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if(isTablet()){
                    mLayoutManager=new GridLayoutManager(getActivity(),2);
                }else{
                    mLayoutManager=new GridLayoutManager(getActivity(),2);
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if(isTablet()){
                    mLayoutManager=new GridLayoutManager(getActivity(),3);
                }else{
                    mLayoutManager=new GridLayoutManager(getActivity(),2);
                }
                break;
            default:
                if(isTablet()){
                    mLayoutManager=new GridLayoutManager(getActivity(),2);
                }else{
                    mLayoutManager=new GridLayoutManager(getActivity(),2);
                }
                break;

        }
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        // The adapter shares the arrPosts list, so the tasks' edits show after
        // notifyDataSetChanged.
        adapter =new PostAdapter(getActivity(),arrPosts,recyclerView,page,arrPos);
        adapter.setOnLoadMoreListener(new PostAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Before the first result, totalPages is 0 and page is 1, so no load-more runs.
                // With totalPages 3, loading stops once page reaches 4.
                if(page <= totalPages && ConnectivityUtil.isConnectedToNetwork(getActivity())) {

                  mSwipeRefreshLayout.setRefreshing(true);

                    loadMorePosts();


                }
            }
        });

        // Wraps the adapter so that each item scales in for 800 ms, and only the first time it
        // appears.
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(adapter);
        scaleAdapter.setInterpolator(new OvershootInterpolator());
        scaleAdapter.setFirstOnly(true);
        scaleAdapter.setDuration(800);
        // This replaces the interpolator set two lines above, so the overshoot tension in effect
        // is 0.5.
        scaleAdapter.setInterpolator(new OvershootInterpolator(0.5f));


        recyclerView.setAdapter(scaleAdapter);
    }
    /**
     * Fetches the page numbered by page for the current term, then replaces the list with it.
     */
    private void preparePosts() {
        try {
            // The search term goes into the query string, so it is URL-encoded into query, once
            // per search, before the request URL is built.
            query = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the platform. If this branch ran, query would keep its
            // previous value.
            e.printStackTrace();
        }
        // postResult carries the response from the background thread to onPostExecute on the main
        // thread.
        preparePostTask = new AsyncTask<Void, Void, Void>() {
            PostResult postResult;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The spinner appears only when nothing is listed yet.
                if(arrPosts.size()==0)
                mSwipeRefreshLayout.setRefreshing(true);
                relEmpty.setVisibility(View.GONE);
                loading = true;

            }

            @Override
            protected Void doInBackground(Void... params) {
                // The request is the search URL plus query plus the page, e.g. page 1 becomes
                // "...&page=1".
                postResult = HomeCallApi.getPosts(Config.URL_SEARCH + query + "&page=" + page);
                return null;

            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                mSwipeRefreshLayout.setRefreshing(false);
                // A null result shows the empty view even when earlier posts are still listed.
                if (postResult == null) {
                    relEmpty.setVisibility(View.VISIBLE);
                } else if(postResult.getPosts().size() == 0){
                    if (arrPosts.size() == 0) {
                        relEmpty.setVisibility(View.VISIBLE);
                    }
                } else {

                    // After the first page, page becomes 2, so the next load-more asks for page 2.
                    arrPosts.clear();
                    arrPosts.addAll(postResult.getPosts());
                    totalPages = postResult.getPages();
                    page++;
                    loading = false;
                    // Passes the new page number to the adapter so that it can fire load-more
                    // again.
                    adapter.setLoaded(page);

                    adapter.notifyDataSetChanged();
                }
            }
        };
        // From API 11, executeOnExecutor runs the task on the parallel pool instead of the serial
        // default.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            preparePostTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            preparePostTask.execute();
        }
    }

    // load more post using paginationTask
    private void loadMorePosts(){
        // An AsyncTask instance can run only once, so every load-more makes a new one.
        paginationTask = new PaginationTask();
        paginationTask.execute();
    }
    /**
     * Fetches the next page for the same query and appends it to arrPosts.
     */
    private class PaginationTask extends AsyncTask<Void,Void,Void> {
        PostResult postResult;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = true;
            mSwipeRefreshLayout.setRefreshing(true);
            relEmpty.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            postResult = HomeCallApi.getPosts(Config.URL_SEARCH + query+ "&page=" + page);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mSwipeRefreshLayout.setRefreshing(false);
            // On failure the listed posts stay and loading stays true.
            if(postResult==null) {
                if (arrPosts.size() == 0) {
                    relEmpty.setVisibility(View.VISIBLE);
                }
            }
            else if(postResult.getPosts().size() == 0){
                if (arrPosts.size() == 0) {
                    relEmpty.setVisibility(View.VISIBLE);
                }
            }
           else {
                // Appends the new page, unlike preparePosts, which replaces the list.
                arrPosts.addAll(postResult.getPosts());
                totalPages = postResult.getPages();
                page++;
                loading = false;
                adapter.setLoaded(page);
                adapter.notifyDataSetChanged();
            }


        }
    }
    // download Home Data from API

    private void downloadHome(final String url){
        // Loads home data from url, caches it, merges videos into the posts, then rebuilds the
        // slider and reloads search results.
        sliderAsyncTask = new AsyncTask<Void, Void, Void>() {
            Home home;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mSwipeRefreshLayout.setRefreshing(true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                home= HomeCallApi.getHome(url);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                mSwipeRefreshLayout.setRefreshing(false);
                if (home!=null) {
                    arrSlider.clear();
                    arrSlider.addAll(home.getSliders());
                    arrVideos.clear();
                    arrVideos.addAll(home.getVideos());
                    arrPosts.clear();
                    arrPosts.addAll(home.getPosts());


                    // Stores the fresh home data so that reloadHome can show it next time without
                    // the network.
                    HomeDao homeDao = new HomeDao(getActivity());
                    homeDao.insert(home);


                    // Videos are inserted as one run starting at index 4; with 3 videos they land
                    // at 4, 5 and 6. With fewer than four posts they follow the last one.
                    int n=Math.min(4, arrPosts.size());
                    for(Post p : arrVideos){
                        arrPosts.add(n,p);
                        n++;
                    }
                    // Records positions 5 and 6 only when there are more than three videos.
                    if(arrVideos.size()>3){
                        arrPos.add(5);
                        arrPos.add(6);
                    }


                    adapter.notifyDataSetChanged();
                }
                // Runs whether or not the download succeeded. preparePosts then replaces arrPosts
                // with search results for the current page.
                setupSlider();
                preparePosts();
            }
        };

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            sliderAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            sliderAsyncTask.execute();
        }
    }


    /**
     * Builds the slider pager, its arrow buttons, the indicator and the auto-advance timer from
     * arrSlider.
     */
    private void setupSlider(){
        // the fragment may no longer be attached to an activity

        if(getActivity()==null) {
            return;
        }

        // The adapter is built over a reversed copy, so arrSlider keeps its order for the next
        // setup.
        ArrayList<Post> slides = new ArrayList<>(arrSlider);
        Collections.reverse(slides);
        slidingImageAdapter= new SlidingImageAdapter(getActivity(), slides);
        mPager.setAdapter(slidingImageAdapter);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button stops at page 0.
                if (currentPage > 0){
                    mPager.setCurrentItem(--currentPage);
                    return;
                }



            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPage < NUM_PAGES) {
                    mPager.setCurrentItem(++currentPage);
                    return;
                }

            }
        });

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Moves currentPage by one step per selection instead of setting it to position.
                if (position > currentPage) {
                    currentPage++;
                } else if (position < currentPage) {
                    if (currentPage > 0) {
                        currentPage--;
                    }
                }

            }

            @Override
            public void onPageScrolled(int pos, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int pos) {
            }
        });
        NUM_PAGES = slidingImageAdapter.getCount();
        // With 5 slides, NUM_PAGES and currentPage both start at 5.
        currentPage =slidingImageAdapter.getCount();

        // With no slides, the indicator and the timer are not set up.
        if(NUM_PAGES==0)
            return;

        indicator.setViewPager(mPager);


        // The radius is 5 dp converted to pixels, e.g. density 2 gives 10 px.
        final float density = getResources().getDisplayMetrics().density;
        //Set circle indicator radius
        indicator.setRadius(5 * density);


        indicator.setFillColor(Color.parseColor("#96D7F5"));
        indicator.setPageColor(ContextCompat.getColor(getActivity(),R.color.gray_light));
        indicator.setStrokeColor(ContextCompat.getColor(getActivity(),R.color.gray_light));
        handler = new Handler();


        // Create runnable for slider postion updating
        Update = new Runnable() {
            @Override
            public void run() {
                // The post-decrement below passes the current value, then lowers it. After it
                // drops below zero, it wraps to NUM_PAGES so the slides run again from the end.
                if(currentPage<0) {
                    currentPage = NUM_PAGES;
                }
                mPager.setCurrentItem(currentPage--,true);

            }

        };
        // The last index of the reversed copy holds arrSlider's first item, so the slider opens on
        // that item.
        mPager.setCurrentItem(arrSlider.size()-1);
        // Timer for Position Auto update
        if(swipeTimer!=null){
            swipeTimer.cancel();
            swipeTimer.purge();
        }
        swipeTimer =new Timer();
        // The first tick comes after 3 seconds, then one every 3 seconds, all on the timer's own
        // thread.
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                    handler.post(Update);

            }
        },3000,3000);

    }



    /**
     * Shows cached home data at once, then refreshes it from the network when there is a
     * connection.
     */
    public void reloadHome(){
        // Videos already inserted into arrPosts are not inserted again.
        arrVideos.clear();
        HomeDao homeDao= new HomeDao(getActivity());
        Home home =homeDao.getHome();
        // Cached data is used only if it has both sliders and posts. Otherwise the lists keep
        // their current contents.
        if(home!=null && home.getSliders().size() > 0 && home.getPosts().size() > 0) {
            mSwipeRefreshLayout.setRefreshing(false);
            arrSlider.clear();
            arrSlider.addAll(home.getSliders());
            arrVideos.clear();
            arrVideos.addAll(home.getVideos());
            arrPosts.clear();
            arrPosts.addAll(home.getPosts());
        }

        // Same video insertion as in downloadHome.
        int n=Math.min(4, arrPosts.size());
        for(Post p : arrVideos){
            arrPosts.add(n,p);
            n++;
        }

        adapter.notifyDataSetChanged();
        setupSlider();

        // downloadHome ends by calling preparePosts, which reloads the search results.
        if (ConnectivityUtil.isConnectedToNetwork(getActivity()))
        downloadHome(Config.URL_HOME);
    }

    /**
     * True for the large and xlarge screen size buckets.
     */
    public boolean isTablet(){
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The slider's timer drives this view's pager, so it stops with the view.
        if (swipeTimer != null) {
            // Cancelling stops future ticks, but an Update already posted to handler can still
            // run.
            swipeTimer.cancel();
        }
    }

}
