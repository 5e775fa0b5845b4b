/*
 * Shows one section of the side menu. onCreate reads an integer "menu" extra and searches the
 * application's global sideMenu list, including each entry's children, for the entry with that id.
 * It then hosts a RubriqueFragment given that entry in the content container, with the entry's
 * text as the title. When there is no extra, the id is negative or nothing matches, the entry
 * stays null, the fragment gets null and the title falls back to a fixed Arabic label. The close
 * button and the back key both finish the activity.
 */
package com.cyrarex.aljadid24;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import fragments.RubriqueFragment;

import models.MenuItem;

import utils.Global;

public class RubriqueActivity extends AppCompatActivity {
    ImageButton btnBack;
    TextView txtRubrique;
    Global global;
    MenuItem menuItem;
    /**
     * Set once a match is seen. The inner child loop's break only leaves that loop, so the outer
     * loop checks this flag to stop scanning the remaining top-level entries.
     */
    boolean found = false;
    private FirebaseAnalytics mFirebaseAnalytics;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rubrique);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        btnBack = findViewById(R.id.btnClose);
        txtRubrique = findViewById(R.id.txtRubrique);
        global = (Global) getApplicationContext();

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        if (getIntent().getExtras() != null) {
            int id = getIntent().getExtras().getInt("menu", -1);
            // The -1 default means a missing extra skips the search, as does any negative id.
            if (id >= 0) {
                Log.e("id ===>", id + "");
                // Look up the menu entry (top level or child) matching the given id
                for (MenuItem menu : global.sideMenu) {
                    if (found) break;
                    if (id == menu.getId()) {
                        menuItem = menu;
                        found = true;
                        break;
                    } else {
                        for (int j = 0; j < menu.getChilds().size(); j++) {
                            if (id == menu.getChilds().get(j).getId()) {
                                menuItem = menu.getChilds().get(j);
                                found = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        final RubriqueFragment fragment = new RubriqueFragment();

        // Assigned before the transaction commits, so the fragment already has its entry when it
        // is created; it is null here when nothing matched.
        fragment.menuItem = menuItem;
        if (menuItem != null) {
            txtRubrique.setText(menuItem.getText());
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.content, fragment)
                    .addToBackStack("mContent")
                    .commit();
        } else {
            txtRubrique.setText("المفضلة");
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.content, fragment)
                    .addToBackStack("mContent")
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, "Rubrique_screen", null);
        if (menuItem != null) {
        }
    }
}
