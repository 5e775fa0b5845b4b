/*
 * Shows a post detail screen: a ViewPager over the static posts list, with a header (thumbnail,
 * category, date, author, favorite icon) that follows the selected page. When launched with a
 * non-empty "url" extra it fetches that single post in the background and puts it in place of the
 * list; otherwise it shows positionPost straight away. showPost sets the shared post field, which
 * the favorite, share and comment buttons all read and which makes them do nothing while it is
 * null. Page scrolls also load the related list and inline ad of the current page, and a
 * full-screen ad is requested and shown once loaded.
 */
package com.cyrarex.aljadid24;

import RestApi.HomeCallApi;

import adapters.PostPagerAdapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import models.Post;

import sqlite.FavoritDao;

import utils.Config;
import utils.ConnectivityUtil;

public class InnerPostActivity extends AppCompatActivity {
    private TextView txtDate;
    private TextView txtCat;
    /**
     * Nothing in this class assigns this, so it holds the int default 0 when passed to showPost.
     */
    int positionPost;

    /**
     * Static, so the list outlives this activity; the pager adapter is given this same instance
     * together with posts.
     */
    public static ArrayList<Post> relatedPosts=new ArrayList<>();
    private Post post;

    private Toolbar toolbar;
    private ImageView thumbnail;
    private ImageButton btnComment;
    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private ImageButton btnShare,btnFav,btnBack;
    private HorizontalScrollView horizontalScrollView;
    private TextView txtAuthorName;
    private ImageView imgVid;
    private InterstitialAd mInterstitialAd;
    private FirebaseAnalytics mFirebaseAnalytics;
    FavoritDao favoritDao;
    /**
     * Pages of the pager; onCreate may clear it and put a single fetched post in it, so contents
     * set before launch can be replaced.
     */
    public static ArrayList<Post> posts=new ArrayList<>();
    PostPagerAdapter pagerAdapter;
    /**
     * Position already handled by onPageScrolled; starting at -1 makes the first scroll callback,
     * for page 0, differ and load that page's related posts and ad.
     */
    int pagerPosition = -1;
    int indicWidth=0,width=0;
    boolean firstTime = true;
    RelativeLayout relLoader;
    ImageView imgLogo;
    AppBarLayout appBar;
    ImageButton btnShareBig,btnCmtBig;
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_post);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        favoritDao=new FavoritDao(this);
        toolbar = findViewById(R.id.toolbar);
        thumbnail=findViewById(R.id.thumbnail);
        imgVid=findViewById(R.id.iv_vid);
        txtDate=findViewById(R.id.txtDate);
        txtAuthorName=findViewById(R.id.authorName);
        txtCat=findViewById(R.id.catName);
        relLoader=findViewById(R.id.relLoader);
        imgLogo=findViewById(R.id.logo);
        appBar=findViewById(R.id.appbar);
        btnShareBig=findViewById(R.id.btnShareBig);
        btnCmtBig=findViewById(R.id.btnCmtBig);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflated with no parent and then added to the toolbar, so the back, share, comment and
        // favorite buttons are looked up inside the toolbar, not the activity layout.
        View view = layoutInflater.inflate(R.layout.action_menu, null, false);
        toolbar.addView(view);
        btnBack=toolbar.findViewById(R.id.btnBack);
        btnShare=toolbar.findViewById(R.id.btnShare);
        btnComment=toolbar.findViewById(R.id.btnCmt);
        btnFav=toolbar.findViewById(R.id.btnFav);
          // Toggles the favorite state of the current post: the icon is switched to the new state
          // first, then the row is deleted or inserted in the local store.
          btnFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (post == null) return;
                if (favoritDao.isFav(post.getId())){
                    btnFav.setImageResource(R.mipmap.ic_fav);
                    favoritDao.delete(post.getId());
                } else {
                    btnFav.setImageResource(R.mipmap.ic_fav_filled);
                    favoritDao.insert(post);
                }
            }
        });

        viewPager=findViewById(R.id.viewpager);
        // The adapter gets the static lists themselves, so later changes to posts show up after
        // notifyDataSetChanged.
        pagerAdapter=new PostPagerAdapter(InnerPostActivity.this,posts,relatedPosts,viewPager,relLoader);
        viewPager.setAdapter(pagerAdapter);

        Log.e("postId","postId");
        // The "url" extra carries a post id that is appended to Config.URL_POST_ID; an empty or
        // missing value falls back to the already loaded list.
        if (getIntent().getExtras()!=null){
            String url = getIntent().getExtras().getString("url", "");
            Log.e("postId 1", "" + url);
            // Opened with a post id: load that single post in the background
            if (url.length()>0) {
                Log.e("postId 2", "" + url);
                new AsyncTask<Void, Void, Void>() {
                    Post p;
                    @Override
                    protected Void doInBackground(Void... voids) {
                        // Runs off the main thread; "?_embed" is added after the id, e.g. id 42
                        // gives URL_POST_ID + "42?_embed".
                        p = HomeCallApi.getPost(Config.URL_POST_ID + url+"?_embed");
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // Back on the main thread, the shared list is reduced to exactly this one
                        // post before the pager is told to refresh; if the fetch yields null,
                        // showPost sets post to null and leaves the header unchanged.
                        posts.clear();
                        posts.add(p);
                        pagerAdapter.notifyDataSetChanged();
                        showPost(0);
                    }
                }.execute();
            } else
                showPost(positionPost);
        }
        else
            showPost(positionPost);

        Log.e("positionPost",""+positionPost);
        Log.e("posts",""+posts);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InnerPostActivity.this.onBackPressed();
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the post link through the system chooser, then logs a share_post event
                // with the post id.
                if (post==null) return;

                String title = getResources().getString(R.string.send_via);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, post.getUrl());
                startActivity(Intent.createChooser(intent, title));

                Bundle bundle = new Bundle();
                bundle.putString("share_post", "" + post.getId());
                mFirebaseAnalytics.logEvent("share_post", bundle);

            }
        });

        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The post goes to CommentActivity as a JSON string under "post", since the Intent
                // cannot carry the object directly.
                if (post==null) return;

                Gson gson=new Gson();
                Intent intent=new Intent(InnerPostActivity.this,CommentActivity.class);
                intent.putExtra("post",gson.toJson(post));
                startActivity(intent);

                Bundle bundle = new Bundle();
                bundle.putString("comment_post", ""+post.getId());
                mFirebaseAnalytics.logEvent("comment_post",bundle);
            }
        });

        // Unlike the toolbar share button, this one opens the chooser even with no current post,
        // just without link text, and only logs analytics when a post exists.
        btnShareBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String title = getResources().getString(R.string.send_via);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                if (post!=null)
                intent.putExtra(Intent.EXTRA_TEXT, post.getUrl());
                startActivity(Intent.createChooser(intent, title));

                if (post!=null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("share_post", "" + post.getId());
                    mFirebaseAnalytics.logEvent("share_post", bundle);
                }

            }
        });

        btnCmtBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (post==null) return;

                Gson gson=new Gson();
                Intent intent=new Intent(InnerPostActivity.this,CommentActivity.class);
                intent.putExtra("post",gson.toJson(post));
                startActivity(intent);

                Bundle bundle = new Bundle();
                bundle.putString("comment_post", ""+post.getId());
                mFirebaseAnalytics.logEvent("comment_post",bundle);
            }
        });

        setSupportActionBar(toolbar);
        // Must follow setSupportActionBar, which is what makes getSupportActionBar return this
        // toolbar; the up arrow is turned off because btnBack handles going back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Work is done only when the reported position differs from the last handled one,
                // so repeated callbacks during one swipe don't reload ads or related posts.
                if (pagerPosition!=position) {
                              // The page view is found by the tag "myview" plus the current item
                              // index, so it depends on the adapter tagging its pages this way.
                              View v=viewPager.findViewWithTag("myview"+viewPager.getCurrentItem());
                    if (v.findViewById(R.id.related)!=null){
                       int id=0;
                        // Category id comes from the post at the scrolled position and stays 0
                        // when the list is empty or that entry is null.
                        if (posts.size()>0){
                           Post p=posts.get(position);
                           if (p!=null){
                               id=p.getIdCat();
                           }
                        }
                        Log.e("vp findViewById","found");
                        RecyclerView recyclerView=v.findViewById(R.id.related);
                        TextView txtRelated=v.findViewById(R.id.lblLire);
                        pagerAdapter.notifyRelated(recyclerView,txtRelated,id);
                    }
                    if (v.findViewById(R.id.adView)!=null) {
                        final AdView myAdView = v.findViewById(R.id.adView);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        // The inline ad is made visible only in onAdLoaded, so a failed request
                        // leaves it as the layout set it.
                        myAdView.loadAd(adRequest);
                        myAdView.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                Log.e("onAdLoaded", "myAdView");
                                myAdView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
                // Move the tracked position one step towards the scrolled page
                if (pagerPosition < position)
                    pagerPosition++;
                else if (pagerPosition > position)
                    pagerPosition--;
            }

            @Override
            public void onPageSelected(int position) {
                // Each settled page refreshes the header and the post used by the toolbar buttons.
                showPost(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        final AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The interstitial is shown from onAdLoaded, so it appears as soon as loading finishes,
        // whenever that is during the visit.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                        mInterstitialAd.show();
            }
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Does nothing on an empty list; a non-empty list needs position within range, as get is
     * called without a bounds check.
     */
    private void showPost(int position){
        if (posts.size()>0){
            // The field is set before the null check, so a null entry clears the current post and
            // disables the toolbar actions.
            post=posts.get(position);
            imgVid.setVisibility(View.GONE);
            if (post!=null){
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, ""+post.getId());
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, post.getTitle());
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "post");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                // Favorite icon reflects the stored state each time a page is shown, keeping it in
                // step with toggles made on other pages.
                if (favoritDao.isFav(post.getId())){
                    btnFav.setImageResource(R.mipmap.ic_fav_filled);

                } else {
                    btnFav.setImageResource(R.mipmap.ic_fav);
                }
                // The thumbnail URL wins; the description image is used only when there is no
                // thumbnail, and with neither the previous image stays.
                if (post.getThumbnail()!= null) {
                    ImageLoader.getInstance().displayImage(post.getThumbnail(), thumbnail);
                } else if (post.getImageDesc() != null) {
                    ImageLoader.getInstance().displayImage(post.getImageDesc(), thumbnail);
                }

                if(post.getCatName() != null && post.getCatName().length() > 0) {
                    // Capitalizes the first letter, e.g. "sport" becomes "Sport", and writes it
                    // back into the post, so showing the page again leaves it unchanged.
                    String catName = post.getCatName().substring(0, 1).toUpperCase() + post.getCatName().substring(1, post.getCatName().length());
                    post.setCatName(catName);
                }
                txtCat.setText(post.getCatName());
                // The category label is hidden when the name is null or empty so no blank badge is
                // shown.
                if(post.getCatName() != null && post.getCatName().length() > 0)
                    txtCat.setVisibility(View.VISIBLE);
                else
                    txtCat.setVisibility(View.GONE);

                txtDate.setText(ConnectivityUtil.intervalDate(this,post.getDate()));
                txtAuthorName.setText(post.getAuthorName());
                        // Video posts make the thumbnail open VideoActivity with the video URL
                        // under "keyVid" and show the overlay icon; other types remove the
                        // listener so a listener from an earlier video page doesn't stay attached.
                        if (post.getType().equals("videos")){
                            thumbnail.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Reads the post field when tapped, and shows a toast instead
                                    // of starting the player when it has no video URL.
                                    if (post.getUrlVideo()==null){
                                        Toast.makeText(InnerPostActivity.this,getResources().getString(R.string.error_player),Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    String keyVidUrl = post.getUrlVideo();
                                    Log.e("keyVideo",keyVidUrl);
                                    Intent intent=new Intent(InnerPostActivity.this,VideoActivity.class);
                                    intent.putExtra("keyVid",keyVidUrl);
                                    startActivity(intent);

                                }
                            });
                                    imgVid.setVisibility(View.VISIBLE);
                        }else {
                            thumbnail.setOnClickListener(null);
                            imgVid.setVisibility(View.GONE);
                        }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Screen name is set on every resume, so returning from comments or video reports this
        // screen again.
        mFirebaseAnalytics.setCurrentScreen(this, "InnerPost_screen" , null);
    }

    protected void setStatusBarTranslucent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            Window w = getWindow();
            // FLAG_LAYOUT_NO_LIMITS lets the window draw beyond the screen decorations; the flag
            // only applies from KitKat on, hence the version check.
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }


}
