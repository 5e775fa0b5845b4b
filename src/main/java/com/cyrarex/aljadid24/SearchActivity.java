/*
 * Runs keyword searches by handing the query text to a SearchFragment placed in the content
 * container. The query comes either from a "search" extra at start or from the text field,
 * submitted through the search button or the keyboard. Queries under four characters are rejected
 * with a warning snackbar instead of starting a search. Each search replaces the previous
 * fragment. The back key and the close button finish the whole activity rather than stepping back
 * through earlier searches.
 */
package com.cyrarex.aljadid24;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import fragments.SearchFragment;

import utils.Global;

import widgets.ColoredSnackbar;

public class SearchActivity extends AppCompatActivity {
    ImageButton btnBack;
    Global global;
    Button btnSearch;
    EditText txtSearch;
    private FirebaseAnalytics mFirebaseAnalytics;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        btnBack = findViewById(R.id.btnClose);
        btnSearch = findViewById(R.id.btnSearch);
        txtSearch = findViewById(R.id.txtSearch);
        global = (Global) getApplicationContext();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (getIntent().getExtras() != null) {
            // The empty default makes a missing value fail the length check below. More than three
            // characters is the same four-character minimum the submit paths use, so "abcd" is
            // searched and "abc" is silently ignored here.
            String value = getIntent().getExtras().getString("search", "");
            if (value.length() > 3) {
                // Fills the field so the user sees, and can edit, the query that produced the
                // shown results.
                txtSearch.setText(value);
                final SearchFragment fragment = new SearchFragment();
                fragment.value = value;
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.content, fragment)
                        .addToBackStack("mContent")
                        .commit();
            }
        }
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before validation, so it closes whether or not the query
                // is accepted. With no focused view there is no window token to hide it from.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                if (txtSearch.getText().length() < 4) {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(android.R.id.content), getResources().getString(R.string.ar_search_vide), Snackbar.LENGTH_SHORT);
                    ColoredSnackbar.warning(SearchActivity.this, snackbar).show();
                } else {
                    final SearchFragment fragment = new SearchFragment();
                    fragment.value = txtSearch.getText().toString();
                    // Each new fragment is added to the back stack, but because onBackPressed
                    // finishes the activity, the back key never pops those entries.
                    getSupportFragmentManager().beginTransaction().
                            replace(R.id.content, fragment)
                            .addToBackStack("mContent")
                            .commit();
                }
            }
        });

        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // && binds tighter than ||, so this fires for any event carrying the Enter key
                // code, or for the Done action whether or not an event is present.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    View view = getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    if (txtSearch.getText().length() < 4) {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(android.R.id.content), getResources().getString(R.string.ar_search_vide), Snackbar.LENGTH_SHORT);
                        ColoredSnackbar.warning(SearchActivity.this, snackbar).show();
                    } else {
                        final SearchFragment fragment = new SearchFragment();
                        fragment.value = txtSearch.getText().toString();
                        getSupportFragmentManager().beginTransaction().
                                replace(R.id.content, fragment)
                                .addToBackStack("mContent")
                                .commit();
                    }
                }
                // Returning false leaves the action unconsumed, so the field's default editor
                // handling still runs after the search starts.
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, "Search_screen", null);
    }
}
