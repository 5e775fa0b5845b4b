/*
 * Builds the main screen from the menus held by the Global application. A pager creates its
 * fragments and tab titles from topMenu by position. An expandable drawer list is fed by sideMenu
 * plus two built-in headers. The menu, search and postId paths only open the drawer or start other
 * screens. The two settings dialogs write to the default shared preferences, where
 * ConnectivityUtil.getFont and the push dialog read the choices back.
 */
package com.cyrarex.aljadid24;

import adapters.MenuAdapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;

import fragments.HomeFragment;
import fragments.RubriqueFragment;

import models.MenuItem;

import utils.ConnectivityUtil;
import utils.Global;

/**
 * The main screen: one tab per top menu entry, in Global.topMenu's order (the home entry shows the
 * home feed, the others their category), and a drawer at the right with the side menu and the
 * settings and about headers. Opened with a "postId" above 0, it opens that post at once.
 */
public class MainActivity extends AppCompatActivity {
    static final String HOME = "الرئيسية";
    static final String PUSH_KEY = "push";
    static final String TOPIC = "global_goudTest";
    /**
     * Cast from getApplication in onCreate, so the app must run with Global as its application
     * class or onCreate throws ClassCastException.
     */
    Global global;
    DrawerLayout drawerLayout;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        global = (Global) getApplication();
        drawerLayout = findViewById(R.id.drawerLayout);
        viewPager = findViewById(R.id.viewpager);

        // FragmentPagerAdapter calls getItem only when the fragment manager has no fragment for a
        // position yet, so menuItem is set once per created fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions run from 0 to getCount() - 1, which keeps this index in range while
                // topMenu keeps its size.
                MenuItem menuItem = global.topMenu.get(position);
                // The constant goes first, so an entry with null text becomes a RubriqueFragment
                // instead of throwing.
                if (HOME.equals(menuItem.getText())) {
                    HomeFragment fragment = new HomeFragment();
                    fragment.menuItem = menuItem;
                    return fragment;
                }
                RubriqueFragment fragment = new RubriqueFragment();
                fragment.menuItem = menuItem;
                return fragment;
            }

            @Override
            public int getCount() {
                return global.topMenu.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return global.topMenu.get(position).getText();
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        // No break: with several HOME entries the last one is shown first, and with none the pager
        // stays on position 0.
        for (int i = 0; i < global.topMenu.size(); i++) {
            if (HOME.equals(global.topMenu.get(i).getText())) {
                viewPager.setCurrentItem(i);
            }
        }

        // A copy, so the two headers added next never end up in global.sideMenu.
        ArrayList<MenuItem> headers = new ArrayList<>(global.sideMenu);
        headers.add(new MenuItem(-2, 0, 0, getString(R.string.font_size)));
        headers.add(new MenuItem(-3, 0, 0, getString(R.string.about)));
        // Maps each header object to its own child list; MenuAdapter receives this map together
        // with the header list.
        HashMap<MenuItem, ArrayList<MenuItem>> children = new HashMap<>();
        for (MenuItem header : headers) {
            children.put(header, header.getChilds());
        }
        ((ExpandableListView) findViewById(R.id.menuList)).setAdapter(
                new MenuAdapter(this, headers, children, drawerLayout, this, viewPager, global));

        findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer view must be laid out at the right edge, because DrawerLayout throws
                // if no drawer has that gravity.
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
            }
        });

        // Gives -1 when the intent carries no postId, and zero or negative ids are ignored. The
        // tabs are already set up and this activity isn't finished, so leaving the post returns to
        // them.
        int postId = getIntent().getIntExtra("postId", -1);
        if (postId > 0) {
            Intent intent = new Intent(this, SinglePostActivity.class);
            intent.putExtra("postId", postId);
            startActivity(intent);
        }
    }

    /**
     * Lets the reader choose the post text size: small, medium or large.
     */
    public void showFontParam() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.font_size)
                .setSingleChoiceItems(R.array.font_sizes, ConnectivityUtil.getFont(this) - 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
                                .putInt(ConnectivityUtil.FONT_KEY, which + 1).apply();
                        // A single-choice list doesn't close the dialog on its own.
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Turns the news notifications on or off, showing the current choice.
     */
    public void showPushParam() {
        // Defaults to true, so before any choice the dialog shows row 0 as checked.
        boolean on = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PUSH_KEY, true);
        new AlertDialog.Builder(this)
                .setTitle(R.string.notifications)
                .setSingleChoiceItems(R.array.push_choices, on ? 0 : 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Row 0 means on and row 1 off. The choice is stored whether or not the
                        // subscription call succeeds, since its result isn't awaited.
                        boolean on = which == 0;
                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
                                .putBoolean(PUSH_KEY, on).apply();
                        if (on) {
                            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC);
                        } else {
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC);
                        }
                        dialog.dismiss();
                    }
                }).show();
    }
}
