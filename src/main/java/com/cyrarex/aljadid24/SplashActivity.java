/*
 * Runs the launch splash screen: the logo and then the title animate, and a background thread then
 * moves the progress bar from 0 to 100 and opens MainActivity with a post id. While the animations
 * play, getMenu fills the shared Global top and side menu lists from the local cache and from the
 * network. The shared loading flag joins the two paths, because the progress thread holds at 50
 * until the menu work clears it. The post id comes from a deep-link URI in onCreate, or from a
 * "postId" string extra read in onResume and onNewIntent. An interstitial ad is requested at start
 * and shown as soon as it loads.
 */
package com.cyrarex.aljadid24;

import RestApi.MenuCallApi;

import android.animation.Animator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import models.MenuKifach;

import sqlite.MenuDbDao;

import utils.Config;
import utils.ConnectivityUtil;
import utils.Global;

public class SplashActivity extends AppCompatActivity {
    ImageView imgLogo;
    TextView txtTitle;
    ProgressBar progressBar;
    int progressStatus = 0;
    Handler handler = new Handler();
    /**
     * Stays true until a usable menu is available or none can be fetched. While it is true, the
     * progress bar holds at 50.
     */
    boolean loading = true;
    MenuDbDao menuDbDao;
    Global global;
    private FirebaseAnalytics mFirebaseAnalytics;
    private PublisherInterstitialAd mPublisherInterstitialAd;
    String url;
    int postId =-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        global = (Global) getApplication();
        menuDbDao = new MenuDbDao(this);
        setStatusBarTranslucent();
        txtTitle = findViewById(R.id.title);
        imgLogo = findViewById(R.id.logo);
        progressBar = findViewById(R.id.progressBar);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        if (getIntent().getData()!= null) {
            url = getIntent().getData().getHost()+getIntent().getData().getPath();
            // The end index drops the last character of the URL, so a host/path such as
            // "site/some-title-1234/" yields "1234". With no '-', lastIndexOf gives -1 and the
            // substring starts at 0.
            String postIdString = url.substring( url.lastIndexOf("-")+ 1,url.length()-1);
            Log.e("id postId : ", postIdString);
            try {
                if (postIdString.length() > 0) {
                    // A non-numeric id leaves postId at -1, so MainActivity then receives -1.
                    postId = Integer.parseInt(postIdString);
                }
            } catch (NumberFormatException e) {
            }
        }

        // This subscribes to the messaging topic on every launch; subscribing again to the same
        // topic is harmless.
        FirebaseMessaging.getInstance().subscribeToTopic("global_goudTest");

        // The animations run in a chain: the logo drop-out takes 1900 ms, its end starts the 500
        // ms title slide-in, and that end starts the progress thread. The bar therefore begins
        // moving about 2.4 s after onCreate.
        YoYo.with(Techniques.DropOut)
                .duration(1900)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        YoYo.with(Techniques.SlideInRight)
                                .duration(500)
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        new Thread(new Runnable() {
                                            @Override public void run() {
                                                // A splash that is closed first stops here and
                                                // opens nothing.
                                                while (progressStatus < 100 && !isFinishing()) {
                                                    // hold the progress at half until the menu has loaded
                                                    if (loading && progressStatus >= 50){
                                                        try {
                                                            // The thread polls every 6 ms while held, and
                                                            // rechecks loading and isFinishing on each pass.
                                                            Thread.sleep(6);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }else {
                                                        // This branch does not sleep, so the steps below 50,
                                                        // and those after the hold is released, run one
                                                        // after another with no delay.
                                                        progressStatus ++ ;
                                                        // The handler was built on the main thread, so
                                                        // setProgress runs there. Each posted Runnable reads
                                                        // progressStatus when it runs, which can be a later
                                                        // value than the one just set.
                                                        handler.post(new Runnable() {
                                                            @Override public void run() {
                                                                progressBar.setProgress(progressStatus);
                                                            }
                                                        });
                                                    }
                                                    // The loop ends on reaching 100, so this runs once.
                                                    // MainActivity receives whichever postId was set
                                                    // last by the deep link, onResume or onNewIntent.
                                                    if(progressStatus==100){
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                                                intent.putExtra("postId",postId);
                                                                startActivity(intent);
                                                                finish();
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }).start();
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                }).playOn(txtTitle);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).playOn(imgLogo);
        // Called after the animations are scheduled. If loading turns false before the loader
        // starts, the bar runs straight to 100.
        getMenu();
       // The listener shows the ad the moment it loads, whether the splash is still visible or
       // not. A failed load is only logged.
       mPublisherInterstitialAd = new PublisherInterstitialAd(this);
       mPublisherInterstitialAd.setAdUnitId(getResources().getString(R.string.intertitial_ad_unit_id));
       mPublisherInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("intertitel onAdLoaded","onAdLoaded");
                mPublisherInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.e("intertitel onAdFailed","code error : "+ i);
            }

            @Override
            public void onAdClosed() {
            }
        });
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {

        // The request is tagged with the custom targeting pair view_app=splash.
        PublisherAdRequest publisherAdRequest = new PublisherAdRequest.Builder().addCustomTargeting("view_app", "splash").build();
        mPublisherInterstitialAd.loadAd(publisherAdRequest);

    }
    protected void setStatusBarTranslucent() {
        //make full transparent statusBar

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 and higher, FLAG_LAYOUT_NO_LIMITS lets the layout draw under the status
            // bar. Older versions keep the default window.
            getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
    /**
     * The cached menu is applied only when both the top and side lists are non-empty. When
     * connected, a network copy then replaces both lists and is stored for the next launch;
     * offline, the splash goes on with the cached menu, or none.
     */
    private void getMenu(){
        // This reads the cached menu that a previous launch stored with menuDbDao.insert.
        MenuKifach menuKifach = menuDbDao.getMenuKifach();
        if ( menuKifach != null) {
            if (menuKifach.getMenuItemsTop().size() > 0 && menuKifach.getMenuItemsSide().size() > 0) {
                global.topMenu.clear();
                global.topMenu.addAll(menuKifach.getMenuItemsTop());
                global.sideMenu.clear();
                global.sideMenu.addAll(menuKifach.getMenuItemsSide());
                // Once the cache has been applied, the splash can finish without waiting for the
                // network fetch below.
                loading = false;
            }
        }
        if (ConnectivityUtil.isConnectedToNetwork(this)) {
            // The menuKifach field of the task is written in doInBackground and read in
            // onPostExecute, which runs on the main thread after it.
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                MenuKifach menuKifach;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // A null result is treated as a failed fetch in onPostExecute.
                    menuKifach = MenuCallApi.getMenu(Config.URL_MENU);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // The flag is cleared before the null check, so a failed fetch still lets the
                    // progress bar reach 100.
                    loading = false;
                    if (menuKifach == null) {
                        return;
                    }
                    // Unlike the cache path, the network copy replaces both lists even when one of
                    // them is empty.
                    global.topMenu.clear();
                    global.topMenu.addAll(menuKifach.getMenuItemsTop());
                    global.sideMenu.clear();
                    global.sideMenu.addAll(menuKifach.getMenuItemsSide());
                    menuDbDao.insert(menuKifach);

                }
            };

            // On API 11 and higher, executeOnExecutor runs the task in the parallel pool instead
            // of the default serial queue.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }

        } else {
            // Offline, as after a failed fetch, the splash finishes with whatever menu it has.
            loading = false;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, "Splash_screen",null);
        // onResume runs after onCreate, so a numeric "postId" extra overrides an id taken from the
        // deep link. A missing, empty or bad extra keeps the earlier value.
        if (getIntent().getExtras() != null) {
            String postIdString = getIntent().getExtras().getString("postId", "");
            Log.e("splash postId : ", postIdString);
            try {
                if (postIdString.length() > 0) {
                    postId = Integer.parseInt(postIdString);
                }
            } catch (NumberFormatException e) {
            }
        }

    }
    @Override
    public void onNewIntent(Intent intent) {
        // onResume reads getIntent(), so the new intent replaces the old one.
        setIntent(intent);
        // The id is parsed here as well, so postId is updated even before onResume parses the same
        // extra again.
        Bundle bundle = intent.getExtras();
        Log.e("splash extras : ", intent.getExtras()+ "");
        if(bundle !=null){
            String postIdString = bundle.getString("postId", "");
            Log.e("splash postId : ", postIdString);
            try {
                if (postIdString.length() > 0) {
                    postId = Integer.parseInt(postIdString);
                }
            } catch (NumberFormatException e) {
            }
        }
    }
}
