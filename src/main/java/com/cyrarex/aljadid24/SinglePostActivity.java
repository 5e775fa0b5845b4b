/*
 * Shows news posts one per page in a ViewPager backed by the static posts list, keeping a header
 * of thumbnail, category, date, author and favourite state in step with the selected page. Callers
 * either pass an "article" index into posts, or pass a "postId" that is fetched in the background
 * and becomes the list's only entry. Page selection runs showPost to refresh the header and log
 * analytics, while scroll callbacks fill related posts and a banner ad into each newly reached
 * page. Buttons share the current post's URL, open comments and toggle favourites.
 */
package com.cyrarex.aljadid24;

import RestApi.HomeCallApi;

import adapters.PostPagerAdapter;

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
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import models.Post;

import sqlite.FavoritDao;

import utils.Config;
import utils.ConnectivityUtil;

public class SinglePostActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ImageView thumbnail;
    private TextView txtDate, txtAuthorName, txtCat;
    /**
     * The post on the selected page, set only by showPost. It is null until a post is shown, which
     * is why the share, comment and favourite handlers check it.
     */
    private Post post;
    private InterstitialAd mInterstitialAd;
    private ImageButton btnBack, btnShare, btnComment, btnFav;
    private ImageView imgVid;
    /**
     * Static, so it outlives this activity and is shared by every instance. The adapter reads it,
     * and the postId path replaces its content with the fetched post.
     */
    public static ArrayList<Post> posts = new ArrayList<>();
    private ViewPager viewPager;
    PostPagerAdapter pagerAdapter;
    private PublisherInterstitialAd mPublisherInterstitialAd;
    public ArrayList<Post> relatedPosts = new ArrayList<>();
    FavoritDao favoritDao;
    RelativeLayout relLoader;

    /**
     * Last page position set up in onPageScrolled. It starts at -1 so that the first callback, at
     * position 0, sets up the first page.
     */
    int pagerPosition = -1;
    int page = 1;
    int positionPost;
    int currentPosition = 0;
    ImageButton btnCmtBig, btnShareBig;
    AppBarLayout appBar;
    ImageView imgLogo;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_post);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        positionPost = 0;
        favoritDao = new FavoritDao(this);

        toolbar = findViewById(R.id.toolbar);
        thumbnail = findViewById(R.id.thumbnail);
        imgVid = findViewById(R.id.iv_vid);
        txtDate = findViewById(R.id.txtDate);
        txtAuthorName = findViewById(R.id.authorName);
        txtCat = findViewById(R.id.catName);
        relLoader = findViewById(R.id.relLoader);
        imgLogo = findViewById(R.id.logo);
        appBar = findViewById(R.id.appbar);

        btnShareBig = findViewById(R.id.btnShareBig);
        btnCmtBig = findViewById(R.id.btnCmtBig);

        LayoutInflater inflater = LayoutInflater.from(this);

        View view = inflater.inflate(R.layout.action_menu, null, false);
        toolbar.addView(view);

        btnBack = toolbar.findViewById(R.id.btnBack);
        btnShare = toolbar.findViewById(R.id.btnShare);
        btnComment = toolbar.findViewById(R.id.btnCmt);
        btnFav = toolbar.findViewById(R.id.btnFav);

        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new PostPagerAdapter(this, posts, relatedPosts, viewPager, relLoader);
        viewPager.setAdapter(pagerAdapter);

        btnFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post == null) return;
                // Toggles the favourite. The icon changes to match the new state, outline after
                // removal and filled after insertion, the same icons showPost picks for a page.
                if (favoritDao.isFav(post.getId())) {
                    btnFav.setImageResource(R.mipmap.ic_fav);
                    favoritDao.delete(post.getId());
                } else {
                    btnFav.setImageResource(R.mipmap.ic_fav_filled);
                    favoritDao.insert(post);
                }
            }
        });

        if (getIntent().getExtras() != null) {
            // Moves the pager to the requested index right after the adapter is attached;
            // ViewPager clamps an index outside the adapter's range.
            positionPost = getIntent().getExtras().getInt("article", 0);
            viewPager.setCurrentItem(positionPost);
            final int postId = getIntent().getExtras().getInt("postId", 0);
            page = getIntent().getExtras().getInt("page", 1);

            // A positive postId overrides the article index. The post is fetched off the main
            // thread, and onPostExecute then swaps the list content and refreshes the header for
            // page 0, because list and view changes belong on the UI thread.
            if (postId > 0) {
                // Fetch the single post by id, then show it as the only page
                new AsyncTask<Void, Void, Void>() {
                    Post p;

                    @Override
                    protected Void doInBackground(Void... voids) {
                        // The request URL is the configured post endpoint plus the id and an
                        // _embed query; for example, id 42 gives URL_POST_ID + "42?_embed".
                        p = HomeCallApi.getPost(Config.URL_POST_ID + postId + "?_embed");
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        posts.clear();
                        // Whatever getPost returned is added. If it returned null, the list holds
                        // one null entry, which showPost skips and which the buttons treat as no
                        // post.
                        posts.add(p);
                        pagerAdapter.notifyDataSetChanged();
                        showPost(0);
                    }
                }.execute();
            } else {
                showPost(positionPost);
            }
        } else {
            showPost(positionPost);
        }

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareLabel = getResources().getString(R.string.send_via);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // Without a post the chooser still opens, just with no text to share; the
                // analytics event is logged only when there is a post.
                if (post != null) {
                    share.putExtra(Intent.EXTRA_TEXT, post.getUrl());
                }
                startActivity(Intent.createChooser(share, shareLabel));

                if (post != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("share_post", post.getId() + "");
                    mFirebaseAnalytics.logEvent("share_post", bundle);
                }
            }
        });

        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post==null)return;
                Gson gson = new Gson();
                Intent intent = new Intent(SinglePostActivity.this, CommentActivity.class);
                // The post travels as a Gson JSON string under the "post" extra.
                intent.putExtra("post", gson.toJson(post));
                startActivity(intent);

                Bundle bundle = new Bundle();
                bundle.putString("comment_post", post.getId() + "");
                mFirebaseAnalytics.logEvent("comment_post", bundle);
            }
        });

        // Behaves the same as the toolbar share button, for the large button in the layout; the
        // large comment button below likewise mirrors the toolbar one.
        btnShareBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareLabel = getResources().getString(R.string.send_via);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                if (post != null) {
                    share.putExtra(Intent.EXTRA_TEXT, post.getUrl());
                }
                startActivity(Intent.createChooser(share, shareLabel));

                if (post != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("share_post", post.getId() + "");
                    mFirebaseAnalytics.logEvent("share_post", bundle);
                }
            }
        });

        btnCmtBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(post==null ) return;
                Gson gson = new Gson();
                Intent intent = new Intent(SinglePostActivity.this, CommentActivity.class);
                intent.putExtra("post", gson.toJson(post));
                startActivity(intent);

                Bundle bundle = new Bundle();
                bundle.putString("comment_post", post.getId() + "");
                mFirebaseAnalytics.logEvent("comment_post", bundle);
            }
        });

        setSupportActionBar(toolbar);
        // The toolbar carries its own back button from action_menu, so the default up arrow stays
        // hidden.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Page setup relies on the adapter tagging each page view "myview" + position. It
                // sets up the page at the position argument, whose post gives the category: while
                // dragging back, that is the previous page, not the current item.
                if (pagerPosition != position) {
                    View view = viewPager.findViewWithTag("myview" + position);

                    // Only pages whose layout has a related list get it filled. The category
                    // defaults to 0 when the list is empty or the post at that position is null.
                    if (view.findViewById(R.id.related) != null) {
                        int cat = 0;
                        if (posts.size() > 0) {
                            Post p = posts.get(position);
                            if (p != null) {
                                cat = p.getIdCat();
                            }
                        }
                        RecyclerView related = view.findViewById(R.id.related);
                        TextView lblLire = view.findViewById(R.id.lblLire);
                        pagerAdapter.notifyRelated(related, lblLire, cat);
                    }
                    // Each newly reached page with an ad slot gets its own ad request. The view is
                    // made visible only once an ad has loaded, so the slot stays as the layout
                    // left it until then.
                    if (view.findViewById(R.id.adView) != null) {
                        final AdView myAdView = view.findViewById(R.id.adView);
                        AdRequest adRequest = new AdRequest.Builder().build();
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
                // Steps the tracked position one toward position per callback rather than jumping
                // straight to it. After a jump from 0 to 3, page 3 is set up on each of the next
                // three callbacks with position 3 until pagerPosition reaches 3.
                if (pagerPosition < position) {
                    pagerPosition++;
                } else if (pagerPosition > position) {
                    pagerPosition--;
                }
            }

            @Override
            public void onPageSelected(int i) {
                // Selecting a page refreshes the header from that page's post and records it as
                // currentPosition.
                showPost(i);
                currentPosition = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Load ads into Banner Ads
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(SinglePostActivity.this);
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // The interstitial is shown as soon as it loads, so it appears over the post without any
        // user action; the other callbacks do nothing.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Refreshes the header for the post at position and makes it the current post. An empty list
     * leaves both unchanged, and a null entry sets post to null but leaves the header as it was.
     */
    private void showPost(int position) {
        if (posts.size() > 0) {
            post = posts.get(position);
            if (post != null) {
                Bundle bundle = new Bundle();
                bundle.putString("item_id", post.getId() + "");
                bundle.putString("item_name", post.getTitle());
                bundle.putString("content_type", "post");
                mFirebaseAnalytics.logEvent("select_content", bundle);

                if (favoritDao.isFav(post.getId())) {
                    btnFav.setImageResource(R.mipmap.ic_fav_filled);
                } else {
                    btnFav.setImageResource(R.mipmap.ic_fav);
                }

                // The thumbnail URL wins and the description image is the fallback; with neither,
                // the view keeps its previous image.
                if (post.getThumbnail() != null) {
                    ImageLoader.getInstance().displayImage(post.getThumbnail(), thumbnail);
                } else {
                    if (post.getImageDesc() != null) {
                        ImageLoader.getInstance().displayImage(post.getImageDesc(), thumbnail);
                    }
                }

                if (post.getCatName() != null && post.getCatName().length() > 0) {
                    // Capitalises the first character and writes it back into the Post object
                    // itself, so "sport" becomes "Sport"; a name that is already capitalised is
                    // unchanged on later visits.
                    String cat = post.getCatName().substring(0, 1).toUpperCase() + post.getCatName().substring(1, post.getCatName().length());
                    post.setCatName(cat);
                }

                txtCat.setText(post.getCatName());
                if (post.getCatName() != null && post.getCatName().length() > 0) {
                    txtCat.setVisibility(View.VISIBLE);
                } else {
                    txtCat.setVisibility(View.GONE);
                }

                txtDate.setText(ConnectivityUtil.intervalDate(SinglePostActivity.this, post.getDate()));
                txtAuthorName.setText(post.getAuthorName());
                // Video posts make the thumbnail open VideoActivity with the video URL as
                // "keyVid". Other types remove the listener, because the same thumbnail view
                // serves every page.
                if (post.getType().equals("videos")) {
                    thumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A video post without a video URL shows an error toast instead of
                            // opening the player.
                            if (post.getUrlVideo() == null) {
                                Toast.makeText(SinglePostActivity.this, getResources().getString(R.string.error_player), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            String key = post.getUrlVideo();
                            Log.e("keyVideo", key);
                            Intent i = new Intent(SinglePostActivity.this, VideoActivity.class);
                            i.putExtra("keyVid", key);
                            startActivity(i);
                        }
                    });
                    imgVid.setVisibility(View.VISIBLE);
                } else {
                    thumbnail.setOnClickListener(null);
                    imgVid.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * On API 19 and later, sets FLAG_LAYOUT_NO_LIMITS so the window may lay out beyond the
     * screen's limits.
     */
    protected void setStatusBarTranslucent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, "Single_screen", null);
    }
}
