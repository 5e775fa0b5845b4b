/*
 * Shows the comments of a post, which arrives as JSON in the "post" extra, and lets the user
 * submit a new comment. onCreate inflates the popup and comment-zone layouts into their
 * containers, then fetches the comments on a background thread and fills the list and count on the
 * UI thread. Submitting takes two steps that share the comment field. btnSend checks the text and
 * opens the name/email popup. btnEnvoyer then validates the name and email, completes the same
 * Comment, sends it in the background and slides the popup away. btnAnnuler closes the popup
 * without sending. onResume reports the screen to Firebase Analytics.
 */
package com.cyrarex.aljadid24;

import RestApi.CommentCallApi;

import adapters.CommentAdapter;

import android.animation.Animator;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import models.Comment;
import models.Post;

import sqlite.FavoritDao;

import utils.Config;
import utils.ConnectivityUtil;

import widgets.ColoredSnackbar;

public class CommentActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ImageButton btnBack, btnFav;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ImageButton btnCmt;
    private Post post;
    private CardView cardPopup;
    private EditText txtComt, txtName, txtEmail;
    private Button btnSend, btnEnvoyer, btnAnnuler;
    private RelativeLayout relBackPopup, relZoneComment;
    private ListView listV;
    private CommentAdapter adapter;
    private ArrayList<Comment> arrComments;
    private TextView txtCount, txtNoCmt;
    /**
     * btnSend creates this object and btnEnvoyer fills in the rest, so the popup's send button
     * relies on btnSend having run first.
     */
    private Comment comment;
    private FavoritDao favoritDao;
    /**
     * Loading indicator, hidden once the comment request finishes.
     */
    AVLoadingIndicatorView avi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        favoritDao = new FavoritDao(this);
        arrComments = new ArrayList<>();
        toolbar = findViewById(R.id.toolbar);
        cardPopup = findViewById(R.id.popup);
        relZoneComment = findViewById(R.id.cardV);
        // One variable holds both inflated views in turn: first the popup inside cardPopup, then
        // the comment zone inside relZoneComment.
        View vPopup;
        avi = findViewById(R.id.avi);
        LayoutInflater mInflaterP = LayoutInflater.from(this);
        vPopup = mInflaterP.inflate(R.layout.comment_popup_ar, null, false);
        cardPopup.addView(vPopup);
        LayoutInflater mInflaterZone = LayoutInflater.from(this);
        vPopup = mInflaterZone.inflate(R.layout.zone_comment_ar, null, false);
        relZoneComment.addView(vPopup);
        // The activity-wide lookups for the comment field, send button and name/email fields only
        // find these views because both inflated layouts were added to the hierarchy above.
        txtComt = findViewById(R.id.txtComt);
        txtComt.setHint(getResources().getString(R.string.votre_cmt) );
        btnBack = findViewById(R.id.btnBack);
        listV = findViewById(R.id.list);
        btnSend = findViewById(R.id.btnSend);
        txtCount = findViewById(R.id.countCmt);
        btnCmt = findViewById(R.id.btnCmt);
        relBackPopup = findViewById(R.id.viewBlack);
        btnEnvoyer = cardPopup.findViewById(R.id.btnEnvoyer);
        btnAnnuler = cardPopup.findViewById(R.id.btnAnnuler);
        txtName = findViewById(R.id.txtName);
        txtEmail = findViewById(R.id.txtEmail);
        txtNoCmt = findViewById(R.id.txtNoCmt);
        Gson gson = new Gson();
        // post is set only when the intent carries a "post" string, parsed from JSON with Gson.
        if (getIntent().getExtras() != null) {
            String postS = getIntent().getExtras().getString("post", null);
            if (postS != null)
                post = gson.fromJson(postS, Post.class);
        }
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // The request URL is the configured base followed by the post id. The returned
                // list replaces the empty list created in onCreate.
                arrComments = CommentCallApi.getAllComments(Config.GET_COMMENTS_URL + post.getId());
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                avi.smoothToHide();
                adapter = new CommentAdapter(CommentActivity.this, arrComments);
                listV.setAdapter(adapter);
                // The count label is the number followed by a resource word; for example, 3
                // comments gives "3 " plus that string.
                String sCount = arrComments.size() + " " + getResources().getString(R.string.ar_comment);
                txtCount.setText(sCount);
                // The empty-state label is only ever made visible here; nothing hides it again.
                if (arrComments.size() == 0)
                    txtNoCmt.setVisibility(View.VISIBLE);

            }
        }.execute();
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The soft keyboard is hidden using the window token of whichever view currently
                // has focus.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // A fresh Comment is built on every press, so a name or email set on an earlier
                // object is not carried over. Only a zero-length text is rejected; whitespace
                // passes.
                comment = new Comment();
                comment.setContent(txtComt.getText().toString());
                if (comment.getContent().length() == 0) {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(android.R.id.content), getResources().getString(R.string.ar_cmt_vide)
                                    , Snackbar.LENGTH_SHORT);
                    ColoredSnackbar.warning(CommentActivity.this, snackbar).show();
                } else {
                    // The dark backdrop and the card are shown together, and the card slides up
                    // over 1000 ms.
                    relBackPopup.setVisibility(View.VISIBLE);
                    cardPopup.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.SlideInUp).duration(1000).playOn(cardPopup);
                }


            }
        });
        btnAnnuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // The backdrop disappears at once, but the card is hidden only when the 500 ms
                // slide-out ends. The name and email are cleared at that point, while the comment
                // text is kept.
                relBackPopup.setVisibility(View.INVISIBLE);
                YoYo.with(Techniques.SlideOutDown).duration(500).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        cardPopup.setVisibility(View.INVISIBLE);
                        txtEmail.setText("");
                        txtName.setText("");
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).playOn(cardPopup);
            }
        });
        btnEnvoyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // A missing name stops here before anything else is set. The comment keeps its
                // content, so pressing again only needs the popup fields filled.
                if (txtName.getText().toString().length() == 0) {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(android.R.id.content), getResources().getString(R.string.ar_name_vide)
                                    , Snackbar.LENGTH_SHORT);
                    ColoredSnackbar.warning(CommentActivity.this, snackbar).show();
                    return;
                }
                comment.setName(txtName.getText().toString());
                // The email is checked in order: empty first, then format through
                // ConnectivityUtil.isEmailValid, with a separate warning for each.
                if (txtEmail.getText().toString().length() == 0) {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(android.R.id.content), getResources().getString(R.string.ar_email_vide)
                                    , Snackbar.LENGTH_SHORT);
                    ColoredSnackbar.warning(CommentActivity.this, snackbar).show();
                    return;
                } else if (!ConnectivityUtil.isEmailValid(txtEmail.getText().toString())) {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(android.R.id.content), getResources().getString(R.string.ar_email_not_valide)
                                    , Snackbar.LENGTH_SHORT);
                    ColoredSnackbar.warning(CommentActivity.this, snackbar).show();
                    return;
                }
                comment.setEmail(txtEmail.getText().toString());
                // The post's id is stored in the comment's id, which is the value addComment
                // receives to link the comment to the post.
                comment.setId(post.getId());
                // The request runs in the background and its outcome is not read. The confirmation
                // below is shown after the animation either way, and the list is not reloaded.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        CommentCallApi.addComment(comment);
                        return null;
                    }
                }.execute();
                // The comment text is cleared immediately, while the name and email are cleared
                // only after the popup finishes sliding out.
                txtComt.setText("");

                relBackPopup.setVisibility(View.INVISIBLE);
                YoYo.with(Techniques.SlideOutDown).duration(500).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        cardPopup.setVisibility(View.INVISIBLE);
                        txtEmail.setText("");
                        txtName.setText("");
                        Snackbar snackbar = Snackbar
                                .make(findViewById(android.R.id.content), getResources().getString(R.string.ar_added_cmt)
                                        , Snackbar.LENGTH_SHORT);
                        ColoredSnackbar.confirm(CommentActivity.this, snackbar).show();

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).playOn(cardPopup);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the activity comes to the foreground it is logged to Firebase Analytics under
        // a fixed screen name.
        mFirebaseAnalytics.setCurrentScreen(CommentActivity.this, "Comment_screen", null);
    }
}
