/*
 * Pages through a list of posts, building a detail view for each page with the title, date, author
 * and a WebView that renders the post HTML inside a fixed right-to-left stylesheet. Each
 * instantiateItem call rebinds the adapter's view fields to the new page, so showPost and zoom act
 * on whichever page was built last. Links tapped in the content either open another post screen or
 * leave the app through an ACTION_VIEW intent, and the shared loader overlay is hidden when a page
 * finishes loading. notifyRelated separately fetches a category's posts off the main thread and
 * fills a given RecyclerView with them.
 */
package adapters;

import RestApi.HomeCallApi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.cyrarex.aljadid24.InnerPostActivity;
import com.cyrarex.aljadid24.R;

import java.util.ArrayList;

import models.Post;
import models.PostResult;

import utils.Config;
import utils.ConnectivityUtil;

public class PostPagerAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<Post> posts;

    /**
     * These view fields are overwritten on every instantiateItem call, so they refer to the most
     * recently built page, not necessarily the one on screen.
     */
    private TextView txtTitle;
    private WebView txtContent;
    private PublisherAdView mPublisherAdView;
    private ImageView thumbnail;
    private ImageView tagVid;
    private Post post;
    private TextView txtDate;
    private LinearLayout lnOriginalAuthor;
    private TextView txtAuthorName;
    private LinearLayout toolbar;
    private RecyclerView listView;
    private WebView contentDisqus;
    RelatedAdapter relatedAdapter;
    private ViewPager viewPager;
    /**
     * The empty initial list is replaced by the list passed to the constructor.
     */
    private ArrayList<Post> relatedPosts = new ArrayList<Post>();
    /**
     * Records the last position passed to instantiateItem.
     */
    int pos;
    NestedScrollView nested;

    public PostPagerAdapter(Context context, ArrayList<Post> postsArray, ArrayList<Post> relatedPostsArray,
                            ViewPager viewPager, RelativeLayout relLoader) {

        this.mContext = context;
        this.posts = postsArray;
        this.relatedPosts = relatedPostsArray;
        this.viewPager = viewPager;
        this.relLoader = relLoader;


    }
/**
 * This loader overlay is shared by all pages, and any page that finishes its WebView load hides
 * it.
 */
RelativeLayout relLoader;

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page's root view as its key, so an identity comparison is
        // enough here.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        pos = position;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // attachToRoot is false because the view is added to the container explicitly further
        // down.
        ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.detail_post_view, container, false);

        txtTitle = itemView.findViewById(R.id.title);
        txtContent = itemView.findViewById(R.id.content);
        thumbnail = itemView.findViewById(R.id.thumbnail);

        tagVid = itemView.findViewById(R.id.imgVid);
        txtDate = itemView.findViewById(R.id.txtDate);
        txtAuthorName = itemView.findViewById(R.id.authorName);
        toolbar = itemView.findViewById(R.id.toolbar);
        listView = itemView.findViewById(R.id.related);
        nested =  itemView.findViewById(R.id.nested);

        post = posts.get(position);

        // showPost must run after the findViewById calls above, since it writes into the fields
        // they set.
        showPost(post);
        // The first scroll event after a page is built snaps it back to the top, and later events
        // pass through. Each page has its own flag.
        final boolean[] first = {true};
        nested.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oscroX, int oscroY) {

                if(first[0]){
                    v.scrollTo(0,0);
                }
                first[0] = false;
                }
        });

        container.addView(itemView);
        // The tag joins "myview" and the position, for example "myview3" for the fourth post, so
        // each page carries a tag unique to its position.
        itemView.setTag("myview" + position);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so removing it undoes that method's
        // addView.
        container.removeView((View) object);
    }

    private void showPost(Post post) {
        // A null post leaves the freshly inflated views without content.
        if(post == null)
            return;

        txtTitle.setText(ConnectivityUtil.fromHtml(post.getTitle()));

        String dFormat = ConnectivityUtil.dateFormat(post.getDate());

        // The date is set only when dateFormat returns non-empty text; otherwise the layout's own
        // text stays.
        if (dFormat.length() > 0)
        {
            txtDate.setText(dFormat);
        }

        txtAuthorName.setText(post.getAuthorName());
        // JavaScript is enabled so that scripts in the post, and the embed script placed at the
        // head of the loaded HTML, can run.
        txtContent.getSettings().setJavaScriptEnabled(true);
        // The saved font-size choice is applied as a relative text-zoom step on this page's
        // WebView.
        int font = ConnectivityUtil.getFont(mContext);
        zoom(font);



        txtContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the shared overlay no matter which page finished loading.
                relLoader.setVisibility(View.GONE);

            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links containing the fixed host string are treated as post links, and the digits
                // after the last underscore are the post id. A link ending in "_4521" gives 4521,
                // which is passed as the string "4521" under the "url" extra after
                // InnerPostActivity's static post list has been emptied.
                if (url.contains("newsportal.example")) {
                    try {
                        int postId = Integer.parseInt(url.substring(url.lastIndexOf("_")+1, url.length()));
                        InnerPostActivity.posts.clear();

                        Intent postsIntent = new Intent(mContext, InnerPostActivity.class);
                        postsIntent.putExtra("url", "" + postId);
                        mContext.startActivity(postsIntent);
                        return true;
                    } catch (NumberFormatException ex) {
                    }
                }

                // Every other link is handed to the system through ACTION_VIEW; returning true
                // means the WebView itself never navigates away from the post.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                mContext.startActivity(intent);
                return true;
            }

        });
        // The base URL is empty, and the post HTML follows a script tag and a stylesheet. The
        // stylesheet caps images and all elements to the screen width, runs text right to left in
        // a font loaded from app assets, lays galleries out as a two-column grid, and gives
        // blockquotes other than tweet and Instagram embeds a red bordered quote box.
        txtContent.loadDataWithBaseURL("", "" +
                " <script type=\"text/javascript\" src=\"https://platform.twitter.com/widgets.js\"></script> "+
                "<style>\n" +
                "img{max-width: 100% !important; height:auto; !important;} *{max-width: 100%; text-align: right;}"+
                "a + div {display: none;} a{color:#CF1F26;} @font-face {\n" +
                "    font-family: MyFont;\n" +
                "    src: url(\"file:///android_asset/fonts/ElMessiri-Regular.ttf\")\n" +
                "}\n" +
                "body {\n" +
                "    direction: rtl;" +
                "    font-family: MyFont;\n" +
                "    font-size: medium;\n" +
                "    text-align: justify;\n" +
                "} " +
                "h2{font-size: 17px;}"+
                ".gallery {\n" +
                "  width: 100%;\n" +
                "  display: -ms-grid;\n" +
                "  display: grid;\n" +
                "  position: relative;\n" +
                "  -ms-grid-columns: 1fr 1fr;\n" +
                "      grid-template-columns: 1fr 1fr;\n" +
                "  grid-gap: 4px\n" +
                "}\n" +
                ".gallery-item {\n" +
                "  margin: 0\n" +
                "}\n" +
                ".gallery-item img {\n" +
                "  display: block;\n" +
                "  width: 100%;\n" +
                "  height: auto;\n" +
                "}" +
                " blockquote:not(.twitter-tweet,.instagram-media){" +

                "    position: relative;\n" +
                "    color: #c00;\n" +
                "    border: 3px solid #c00;\n" +
                "    padding: 14px 30px 17px 15px;\n" +
                "    box-sizing: border-box;\n" +
                "    margin: 10px 10px 10px 0;" +

                "}\n" +

                " blockquote:not(.twitter-tweet,.instagram-media) p{" +
                "    margin: 0;\n" +

                "}\n" +

                "blockquote:not(.twitter-tweet,.instagram-media):before {\n" +
                "    content: \"”\";\n" +
                "    font-family: arial;\n" +
                "    font-size: 100px;\n" +
                "    height: 0;\n" +
                "    padding-bottom: 40px;\n" +
                "    text-align: center;\n" +
                "    width: 40px;\n" +
                "    background: #fff;\n" +
                "    line-height: 92px;\n" +
                "    position: absolute;\n" +
                "    top: 12px;\n" +
                "    right: -20px;\n" +
                "}" +

                "</style>\n" + post.getContent(),
                "text/html", "UTF-8", null);
    }

    /**
     * Sets the heading text at once and then loads related posts; txtLire is hidden only when the
     * fetch returns an empty list.
     */
    public void notifyRelated(final RecyclerView recyclerView, final TextView txtLire, final int idCat) {
        txtLire.setText("مقالات ذات صلة:");
        new AsyncTask<Void, Void, Void>() {

            ArrayList<Post> arr = new ArrayList<>();
            PostResult postResult = new PostResult();

            @Override
            protected Void doInBackground(Void... params) {

                // Runs on a background thread. The category id and count=4 are appended to
                // Config.URL_POSTS_CAT, so the request asks for four posts.
                postResult = HomeCallApi.getPosts(Config.URL_POSTS_CAT + idCat + "&count=4");

                Log.e("notifyRelated : ", "postResult : " + postResult);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // onPostExecute runs on the UI thread; a null result leaves both the RecyclerView
                // and the heading as they were.
                if (postResult == null) {
                    return;
                }
                arr.addAll(postResult.getPosts());
                // Each call sets a new RelatedAdapter and a new vertical LinearLayoutManager,
                // replacing whatever that RecyclerView held before.
                RelatedAdapter adapter = new RelatedAdapter(mContext, arr);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(adapter);
                if (arr.size() == 0) {
                    txtLire.setVisibility(View.GONE);
                } else {
                    txtLire.setVisibility(View.VISIBLE);
                }

            }
        }.execute();
    }

    /**
     * Changes the text zoom relative to its present value: 1 subtracts 15 and 3 adds 15, so from
     * the WebView default of 100 they give 85 and 115, while 2 or any other value leaves it
     * unchanged. Because the step is relative, calling zoom(3) twice on the same page gives 130.
     */
    public void zoom(int zoom) {
        // Does nothing before any page has been instantiated.
        if (txtContent != null) {
            int txtSize = txtContent.getSettings().getTextZoom();
            switch (zoom) {
                // small
                case 1:
                    txtContent.getSettings().setTextZoom(txtSize - 15);
                    break;
                // medium
                case 2:
                    break;
                // Large
                case 3:
                    txtContent.getSettings().setTextZoom(txtSize + 15);

                    break;
            }
        }
    }

}
