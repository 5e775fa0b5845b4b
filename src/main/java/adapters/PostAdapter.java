/*
 * Shows a feed of posts in a RecyclerView, with an ad row placed after the first five posts and
 * then after every four, and pages in more posts as the user scrolls. Each constructor fixes a
 * card height from the screen size and attaches a scroll listener that calls OnLoadMoreListener
 * near the end of the list; on phones it also sets per-row span sizes from arrPos.
 * getItemViewType, getItemCount and onBindViewHolder all turn an adapter position into a post
 * index with position - position / 5. Favourite buttons read and write FavoritDao. Opening a post
 * fills the static SinglePostActivity.posts list before starting that activity. The caller appends
 * to the shared postList and then calls setLoaded, which redraws the list and lets the next page
 * request fire.
 */
package adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyrarex.aljadid24.R;
import com.cyrarex.aljadid24.SinglePostActivity;

import java.util.ArrayList;
import java.util.List;

import models.Post;

import sqlite.FavoritDao;

import utils.ConnectivityUtil;

public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder. A number
     * outside these four makes onCreateViewHolder throw.
     */
    private static final int TYPE_ITEM = 1;
    private static final int ADS_ITEM = 2;
    private static final int TYPE_ITEM_BIG = 3;
    private static final int VIDEO_ITEM = 4;
    private Activity mContext;
    private List<Post> postList;
    /**
     * Set through setOnLoadMoreListener. It may stay null: the scroll listeners check for that
     * before calling it.
     */
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * True from the moment a page request fires until setLoaded runs. While true the scroll
     * listeners send no further requests.
     */
    private boolean loading;
    /**
     * Written by the scroll listeners on each scroll event and read only inside them.
     */
    private int lastVisibleItem, totalItemCount;
    int nbrAds = 0;
    int bigPos = 0;
    /**
     * How many rows before the end trigger a load. With 30 rows, a request fires once the last
     * visible position reaches 23, because 30 <= 23 + 7.
     */
    private int visibleThreshold = 7;
    private FavoritDao favoritDao;
    /**
     * Post indexes, not adapter positions, that get a one-span cell on phones and the shorter
     * video card height. The constructor replaces this empty default with the caller's list.
     */
    ArrayList<Integer> arrPos = new ArrayList<>();
    /**
     * page is the page number last passed in and is sent to SinglePostActivity. height is the
     * big-card height in pixels that the constructors work out.
     */
    int page, height;
    /**
     * Stays empty with the five-argument constructor, so onBindViewHolder leaves each post's
     * category name as it is.
     */
    String cat = "";



    /**
     * Keeps a reference to the caller's postList rather than a copy, so posts the caller appends
     * later appear after setLoaded. The RecyclerView's layout manager must already be set: a
     * StaggeredGridLayoutManager on tablets and a GridLayoutManager otherwise, or the casts below
     * fail.
     */
    public PostAdapter(Activity context, List<Post> postList, RecyclerView rv , final int page, ArrayList<Integer> arrPos) {
        this.mContext = context;
        this.postList = postList;
        this.page = page;
        this.arrPos = arrPos;

        // Display.getSize gives the usable screen size in pixels, and only the height is kept.
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        height = size.y;
        // Big cards get 37% of the screen height plus 130 pixels. A 1920-pixel screen gives (int)
        // 710.4 + 130 = 840, and the video cards then use 540 or 740.
        height = (int) (height * 0.37) + 130;
        favoritDao = new FavoritDao(context);

        // Tablets use the staggered grid, and no span lookup is set for them, so arrPos affects
        // only video card heights there.
        if (isTablet()) {
            final StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) rv.getLayoutManager();
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = layoutManager.getItemCount();
                    // Passing null lets the layout manager allocate the array, with one entry per
                    // span. Only the first span's last visible position is used.
                    lastVisibleItem = layoutManager.findLastVisibleItemPositions(null)[0];
                    // As in the phone grid, loading stops repeat requests until setLoaded clears it.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // This is set even when no listener is registered. Then no further check
                        // passes until setLoaded clears it.
                        loading = true;
                    }
                }
            });

        } else {
            // On phones the grid uses findLastVisibleItemPosition, which gives one position across
            // all spans.
            final GridLayoutManager layoutManager = (GridLayoutManager) rv.getLayoutManager();
                rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = layoutManager.getItemCount();
                        lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            loading = true;
                        }
                    }
                });
            // Gives post indexes listed in arrPos one span and every other row two spans. The span
            // count itself comes from the layout manager the caller set up.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {

                    // Uses the same ad-skipping mapping as binding, so ad rows take the span of
                    // the index it yields. Position 5 (an ad) maps to 4, and position 6 maps to
                    // post 5.
                    int pos = position - position / 5;
                    if (arrPos.contains(pos)) {
                        return 1;
                    } else {
                        return 2;
                    }

                }
            });
        }
    }


    /**
     * Does the same as the five-argument constructor and also stores cat. onBindViewHolder then
     * writes cat into each bound post's category name, unless cat equals the one label compared
     * there.
     */
    public PostAdapter(Activity context, List<Post> postList, RecyclerView rv , final int page, ArrayList<Integer> arrPos, String cat) {
        this.mContext = context;
        this.postList = postList;
        this.page = page;
        this.cat = cat;
        this.arrPos = arrPos;

        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        height = size.y;
        height = (int) (height * 0.37) + 130;
        favoritDao = new FavoritDao(context);

        if (isTablet()) {
            final StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) rv.getLayoutManager();

            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = layoutManager.getItemCount();
                    // Same first-span lookup as in the other constructor's tablet listener.
                    lastVisibleItem = layoutManager.findLastVisibleItemPositions(null)[0];
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });

        } else {
            final GridLayoutManager layoutManager = (GridLayoutManager) rv.getLayoutManager();
                rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = layoutManager.getItemCount();
                        lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                        // Same threshold check as the phone listener in the other constructor: no
                        // request while loading is true.
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            loading = true;
                        }
                    }
                });
            // Same arrPos-based span rule as the other constructor, one span for listed post
            // indexes and two otherwise.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {

                    int pos = position - position / 5;
                    if (arrPos.contains(pos)) {
                        return 1;
                    } else {
                        return 2;
                    }

                }
            });
        }
    }


    /**
     * Inflates one of four card layouts for the type code from getItemViewType. Big, video and
     * small rows each get a holder with the same set of views.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {


        RecyclerView.ViewHolder vh;
        View view;
        if (viewType == TYPE_ITEM_BIG) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_card_big_content, parent, false);
            vh = new VHItemBig(view);
        } else if (viewType == VIDEO_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_card_big_content_vid, parent, false);
            vh = new VHItemVid(view);
        } else if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_card_small_content, parent, false);
            vh = new VHItem(view);
        } else if (viewType == ADS_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_pub_item_v3, parent, false);
            vh = new AdsViewHolder(view);
        } else {
            // Reached only if a type code other than the four constants is returned.
            throw new RuntimeException("there is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
        }

        return vh;
    }



    /**
     * Ad positions never reach the post branches, because getItemViewType gives them ADS_ITEM and
     * so an AdsViewHolder. Each post branch mutates the Post object in postList itself: setCatName
     * persists beyond this bind.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The video, big and small branches run the same binding steps. The difference is card
        // height.
        if (holder instanceof VHItemVid) {
            // Turns the adapter position into a postList index by removing the ad rows before it.
            // Position 12 gives 12 - 2 = 10.
            final int pos = position - position / 5;
            final Post post = getItem(pos);
            // When a category was given, it overrides the post's own category name, unless it
            // equals this one fixed label.
            if (cat.length() > 0) {
                if (!cat.equals("الرئيسية"))
                    post.setCatName(cat);
            }

            final VHItemVid itemHolder = (VHItemVid) holder;

            // The post index is kept on the button, and the click handler reads it back from the
            // view.
            itemHolder.btnFav.setTag(pos);
            // The icon is set here before the id check, so even posts with id -1 show their
            // favourite state.
            if (favoritDao.isFav(post.getId())) {
                itemHolder.btnFav.setImageResource(R.mipmap.ic_fav_filled);
            } else {
                itemHolder.btnFav.setImageResource(R.mipmap.ic_fav);
            }


            // Video cards for indexes in arrPos are 300 pixels shorter than the big-card height;
            // the others are 100 pixels shorter.
            if (arrPos.contains(pos)) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        height - 300);
                params.setMargins(0, 0, 0, 0);
                itemHolder.relCardV.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        height - 100);
                params.setMargins(0, 0, 0, 0);
                itemHolder.relCardV.setLayoutParams(params);
            }


            // Posts with id -1 get none of the text, image or click binding below. They are also
            // left out of the list handed to SinglePostActivity.
            if (post.getId() != -1) {
                //replac temp txt with firt latter capital
                String str = post.getCatName();
                if (str != null && str.length() > 0) {
                    // The length check keeps substring(0, 1) from failing on an empty name.
                    // Because the result is written back into the post, later binds find it
                    // already capitalised.
                    post.setCatName(str.substring(0, 1).toUpperCase() + str.substring(1, str.length()));
                    itemHolder.txtCat.setText(ConnectivityUtil.fromHtml(post.getCatName()));
                }
                itemHolder.txtDate.setText(ConnectivityUtil.intervalDate(mContext, post.getDate()));
                itemHolder.title.setText(ConnectivityUtil.fromHtml(post.getTitle()));

                // intervalDate is called a second time, and its result replaces the date text only
                // when it is not empty.
                String ctDate = ConnectivityUtil.intervalDate(mContext, post.getDate());
                if (ctDate.length() > 0) {
                    itemHolder.txtDate.setText(ctDate);
                }

                if (post.getCatName() == null) {
                    itemHolder.txtCat.setVisibility(View.GONE);
                } else {
                    itemHolder.txtCat.setVisibility(View.VISIBLE);
                }
                // A null thumbnail URL shows the placeholder image instead of starting a load. The
                // listener passed here does nothing when loading completes.
                if (post.getThumbnail() != null) {
                    if (mContext != null) {
                        ImageLoader.getInstance().displayImage(post.getThumbnail(), itemHolder.thumbnail, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            }
                        });
                    }
                } else {
                    itemHolder.thumbnail.setImageResource(R.mipmap.placeholder);
                }

                // The index on this button lets the open handler find the post in postList.
                itemHolder.btnShowPost.setTag(pos);

                // button fav
                itemHolder.btnFav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        YoYo.with(Techniques.ZoomIn)
                                .duration(200)
                                .playOn(v);
                        Log.e("fav ===>", "clicked");
                        // The favourite state is checked through the post captured at bind time,
                        // while the insert or delete uses postList at the index stored in the tag.
                        // The icon changes before the database call.
                        int positionOnfav = (int) v.getTag();
                        if (favoritDao.isFav(post.getId())) {
                            itemHolder.btnFav.setImageResource(R.mipmap.ic_fav);
                            favoritDao.delete(postList.get(positionOnfav).getId());
                        } else {
                            itemHolder.btnFav.setImageResource(R.mipmap.ic_fav_filled);
                            favoritDao.insert(postList.get(positionOnfav));

                        }
                    }
                });

                // Tapping the card opens SinglePostActivity at this post, within a list that has
                // no id -1 entries.
                itemHolder.btnShowPost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pst = (int) v.getTag();
                        // SinglePostActivity.posts is static and shared, so each tap clears it and
                        // refills it from the whole of postList.
                        SinglePostActivity.posts.clear();
                        for (Post post : postList) {
                            if (post.getId() != -1) {
                                SinglePostActivity.posts.add(post);
                            }
                        }

                        // Turns the postList index into an index in the filtered list by matching
                        // ids. With postList [X(-1), A, B], tapping B (index 2) gives 1. If no id
                        // matches, pst stays the postList index.
                        for (int i = 0; i <   SinglePostActivity.posts.size(); i++) {
                            if ( SinglePostActivity.posts.get(i).getId() == postList.get(pst).getId()){
                                pst = i;
                                 break;
                            }

                        }
                        // The extras carry the index in the filtered list and the current page
                        // number.
                        Intent intent = new Intent(mContext, SinglePostActivity.class);
                        intent.putExtra("article", pst);
                        intent.putExtra("page", page);
                        mContext.startActivity(intent);
                    }
                });
            }

        }else if (holder instanceof VHItemBig) {
        // Big cards use the same post-index mapping. Only position 0 produces this type.
        final int pos = position - position / 5;
        final Post post = getItem(pos);
        if (cat.length() > 0) {
            if (!cat.equals("الرئيسية"))
                post.setCatName(cat);
        }

        final VHItemBig itemHolder = (VHItemBig) holder;

        itemHolder.btnFav.setTag(pos);
        if (favoritDao.isFav(post.getId())) {
            itemHolder.btnFav.setImageResource(R.mipmap.ic_fav_filled);
        } else {
            itemHolder.btnFav.setImageResource(R.mipmap.ic_fav);
        }


            // The big card gets the full computed height, with no arrPos adjustment.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    height);
            params.setMargins(0, 0, 0, 0);
            itemHolder.relCardV.setLayoutParams(params);



        // The rest of this branch repeats the video branch's text, image, favourite and open
        // binding for the big layout.
        if (post.getId() != -1) {
            //replac temp txt with firt latter capital
            String str = post.getCatName();
            if (str != null && str.length() > 0) {
                post.setCatName(str.substring(0, 1).toUpperCase() + str.substring(1, str.length()));
                itemHolder.txtCat.setText(ConnectivityUtil.fromHtml(post.getCatName()));
            }
            itemHolder.txtDate.setText(ConnectivityUtil.intervalDate(mContext, post.getDate()));
            itemHolder.title.setText(ConnectivityUtil.fromHtml(post.getTitle()));

            String ctDate = ConnectivityUtil.intervalDate(mContext, post.getDate());
            if (ctDate.length() > 0) {
                itemHolder.txtDate.setText(ctDate);
            }

            if (post.getCatName() == null) {
                itemHolder.txtCat.setVisibility(View.GONE);
            } else {
                itemHolder.txtCat.setVisibility(View.VISIBLE);
            }
            if (post.getThumbnail() != null) {
                if (mContext != null) {
                    ImageLoader.getInstance().displayImage(post.getThumbnail(), itemHolder.thumbnail, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        }
                    });
                }
            }else {
                itemHolder.thumbnail.setImageResource(R.mipmap.placeholder);
            }
            itemHolder.btnShowPost.setTag(pos);

            // button fav
            itemHolder.btnFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YoYo.with(Techniques.ZoomIn)
                            .duration(200)
                            .playOn(v);
                    Log.e("fav ===>", "clicked");
                    int positionOnfav = (int) v.getTag();
                    if (favoritDao.isFav(post.getId())) {
                        itemHolder.btnFav.setImageResource(R.mipmap.ic_fav);
                        favoritDao.delete(postList.get(positionOnfav).getId());
                    } else {
                        itemHolder.btnFav.setImageResource(R.mipmap.ic_fav_filled);
                        favoritDao.insert(postList.get(positionOnfav));

                    }
                }
            });

            itemHolder.btnShowPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pst = (int) v.getTag();
                    SinglePostActivity.posts.clear();
                    for (Post post : postList) {
                        if (post.getId() != -1) {
                            SinglePostActivity.posts.add(post);
                        }
                    }

                    for (int i = 0; i <   SinglePostActivity.posts.size(); i++) {
                        if ( SinglePostActivity.posts.get(i).getId() == postList.get(pst).getId()){
                            pst = i;
                            break;
                        }

                    }
                    Intent intent = new Intent(mContext, SinglePostActivity.class);
                    intent.putExtra("article", pst);
                    intent.putExtra("page", page);
                    mContext.startActivity(intent);
                }
            });
        }
    } else if (holder instanceof VHItem) {
            // Small cards keep the height from their layout; no LayoutParams are set in this
            // branch.
            final int pos = position - position / 5;
            final Post post = getItem(pos);
            if (cat.length() > 0) {
                if (!cat.equals("الرئيسية"))
                    post.setCatName(cat);
            }

            final VHItem itemHolder = (VHItem) holder;

            itemHolder.btnFav.setTag(pos);
            if (favoritDao.isFav(post.getId())) {
                itemHolder.btnFav.setImageResource(R.mipmap.ic_fav_filled);
            } else {
                itemHolder.btnFav.setImageResource(R.mipmap.ic_fav);
            }

            // Same id -1 rule as the other branches: such posts keep only their favourite icon
            // state.
            if (post.getId() != -1) {
                //replac temp txt with firt latter capital
                String str = post.getCatName();
                if (str != null && str.length() > 0) {
                    post.setCatName(str.substring(0, 1).toUpperCase() + str.substring(1, str.length()));
                    itemHolder.txtCat.setText(ConnectivityUtil.fromHtml(post.getCatName()));
                }
                itemHolder.txtDate.setText(ConnectivityUtil.intervalDate(mContext, post.getDate()));
                itemHolder.title.setText(ConnectivityUtil.fromHtml(post.getTitle()));

                String ctDate = ConnectivityUtil.intervalDate(mContext, post.getDate());
                if (ctDate.length() > 0) {
                    itemHolder.txtDate.setText(ctDate);
                }

                if (post.getCatName() == null) {
                    itemHolder.txtCat.setVisibility(View.GONE);
                } else {
                    itemHolder.txtCat.setVisibility(View.VISIBLE);
                }
                if (post.getThumbnail() != null) {
                    if (mContext != null) {
                        ImageLoader.getInstance().displayImage(post.getThumbnail(), itemHolder.thumbnail, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            }
                        });
                    }
                }else {
                    itemHolder.thumbnail.setImageResource(R.mipmap.placeholder);
                }
                itemHolder.btnShowPost.setTag(pos);

                // button fav
                itemHolder.btnFav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        YoYo.with(Techniques.ZoomIn)
                                .duration(200)
                                .playOn(v);
                        Log.e("fav ===>", "clicked");
                        int positionOnfav = (int) v.getTag();
                        if (favoritDao.isFav(post.getId())) {
                            itemHolder.btnFav.setImageResource(R.mipmap.ic_fav);
                            favoritDao.delete(postList.get(positionOnfav).getId());
                        } else {
                            itemHolder.btnFav.setImageResource(R.mipmap.ic_fav_filled);
                            favoritDao.insert(postList.get(positionOnfav));

                        }
                    }
                });

                itemHolder.btnShowPost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pst = (int) v.getTag();
                        SinglePostActivity.posts.clear();
                        for (Post post : postList) {
                            if (post.getId() != -1) {
                                SinglePostActivity.posts.add(post);
                            }
                        }

                        for (int i = 0; i <   SinglePostActivity.posts.size(); i++) {
                            if ( SinglePostActivity.posts.get(i).getId() == postList.get(pst).getId()){
                                pst = i;
                                break;
                            }

                        }
                        Intent intent = new Intent(mContext, SinglePostActivity.class);
                        intent.putExtra("article", pst);
                        intent.putExtra("page", page);
                        mContext.startActivity(intent);
                    }
                });
            }



        }else if (holder instanceof AdsViewHolder) {
            // A new ad request is built and loaded each time an ad row is bound, including when a
            // recycled holder is bound again.
            AdRequest adRequest = new AdRequest.Builder().build();
            ((AdsViewHolder) holder).myAdView.loadAd(adRequest);

        }
    }

    /**
     * The checks run in a fixed order: ad slot, then video type, then position 0. A video post at
     * position 0 is therefore shown as a video card, not a big card.
     */
    @Override
    public int getItemViewType(int position) {
        if (isPositionAds(position))
            return ADS_ITEM;

        // map the adapter position to the post index, skipping ad slots
        int pos = position - position / 5;
        // This guard keeps getItem from being called past the end of postList.
        if (pos < postList.size()) {
            // A post whose type equals "videos" gets the video layout wherever it falls outside an
            // ad slot.
            if (getItem(pos).getType().equals("videos"))
            return VIDEO_ITEM;
        }

        // Only the very first row can be big, and only when it is not a video.
        if (position == 0)
            return TYPE_ITEM_BIG;

        return TYPE_ITEM;
    }

    /**
     * Positions 5, 10, 15 and so on are ad rows. Position 0 is excluded, so the list always opens
     * with a post.
     */
    private boolean isPositionAds(int position) {

        return (position % 5 == 0) && (position != 0);
    }

    /**
     * Takes a postList index, not an adapter position. Callers map the position first.
     */
    private Post getItem(int position) {
        return postList.get(position);
    }

    /**
     * Clears any view animation on the row's root when it leaves the window, so a recycled row
     * does not carry it to the next bind.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }

    /**
     * With 0 or 1 posts, (size - 2) / 4 truncates toward zero to 0, so an empty list shows no rows
     * and no ads.
     */
    @Override
    public int getItemCount() {
        // One ad row after the first five posts and after every four posts that follow, ending on
        // the last post. For example, 10 posts give 12 rows, with ads at 5 and 10, and 14 posts
        // give 17.
        return  postList.size() + (postList.size() - 2) / 4 ;
    }

    /**
     * Call after appending the next page to the same postList. notifyDataSetChanged redraws with
     * the new count before loading is cleared, so the next scroll event can ask for another page.
     */
    public void setLoaded(int page) {
        this.page = page;
        notifyDataSetChanged();
        loading = false;
    }

    /**
     * Can be set after construction, since the scroll listeners read the field each time they
     * fire.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Holder for the small card layout. Its views are looked up once here by id and reused on
     * every bind.
     */
    class VHItem extends RecyclerView.ViewHolder {

        public TextView title, txtDate, txtCat;
        public ImageView thumbnail, imgVid;
        public Button btnShowPost;
        public RelativeLayout relCardV;
        public RelativeLayout relCardHome;
        public ImageButton btnFav;

        public VHItem(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            txtDate = itemView.findViewById(R.id.txtDate1);
            txtCat = itemView.findViewById(R.id.catName1);
            thumbnail = itemView.findViewById(R.id.image);
            imgVid = itemView.findViewById(R.id.imgVid);
            btnShowPost = itemView.findViewById(R.id.btnShowPost);
            relCardV = itemView.findViewById(R.id.relCardV);
            relCardHome = itemView.findViewById(R.id.relCardHome);
            btnFav = itemView.findViewById(R.id.btnFavBloc);
        }
    }

    /**
     * Holder for the big card layout. It looks up the same ids as the small holder, so the bind
     * code for both is the same.
     */
    class VHItemBig extends RecyclerView.ViewHolder {

        public TextView title, txtDate, txtCat;
        public ImageView thumbnail, imgVid;
        public Button btnShowPost;
        public RelativeLayout relCardV;
        public RelativeLayout relCardHome;
        public ImageButton btnFav;

        public VHItemBig(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            txtDate = itemView.findViewById(R.id.txtDate1);
            txtCat = itemView.findViewById(R.id.catName1);
            thumbnail = itemView.findViewById(R.id.image);
            imgVid = itemView.findViewById(R.id.imgVid);
            btnShowPost = itemView.findViewById(R.id.btnShowPost);
            relCardV = itemView.findViewById(R.id.relCardV);
            relCardHome = itemView.findViewById(R.id.relCardHome);
            btnFav = itemView.findViewById(R.id.btnFavBloc);
        }
    }
    /**
     * Holder for the video card layout, with the same ids as the other card holders.
     */
    class VHItemVid extends RecyclerView.ViewHolder {

        public TextView title, txtDate, txtCat;
        public ImageView thumbnail, imgVid;
        public Button btnShowPost;
        public RelativeLayout relCardV;
        public RelativeLayout relCardHome;
        public ImageButton btnFav;

        public VHItemVid(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            txtDate = itemView.findViewById(R.id.txtDate1);
            txtCat = itemView.findViewById(R.id.catName1);
            thumbnail = itemView.findViewById(R.id.image);
            imgVid = itemView.findViewById(R.id.imgVid);
            btnShowPost = itemView.findViewById(R.id.btnShowPost);
            relCardV = itemView.findViewById(R.id.relCardV);
            relCardHome = itemView.findViewById(R.id.relCardHome);
            btnFav = itemView.findViewById(R.id.btnFavBloc);
        }
    }

    /**
     * Holder for an ad row. It keeps the AdView from the ad layout so onBindViewHolder can load a
     * request into it.
     */
    class AdsViewHolder extends RecyclerView.ViewHolder {
        AdView myAdView;

        public AdsViewHolder(View ds) {
            super(ds);

            myAdView = ds.findViewById(R.id.adView);

        }
    }


    /**
     * Masks the screen layout down to its size bits. Large and extra-large screens count as
     * tablets, and they choose the staggered-grid branch in both constructors.
     */
    public boolean isTablet() {
        return (mContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Called from the scroll listeners when the last visible row comes within visibleThreshold of
     * the end. The implementer should load the next page and then call setLoaded.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

}
