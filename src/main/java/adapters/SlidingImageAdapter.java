/*
 * Turns each Post into a ViewPager slide with its slider image, title, category and relative time,
 * plus a button that opens the post in SinglePostActivity. When the button is clicked, every post
 * whose id is not -1 is copied into the shared static SinglePostActivity.posts list. The clicked
 * post's index in that list is passed as the "article" extra. Pages are added to the container in
 * instantiateItem and removed in destroyItem. saveState returns null and restoreState does
 * nothing, so no page state is kept.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyrarex.aljadid24.R;
import com.cyrarex.aljadid24.SinglePostActivity;

import java.util.ArrayList;

import models.Post;

import utils.ConnectivityUtil;

public class SlidingImageAdapter extends PagerAdapter {


    private ArrayList<Post> posts;
    private LayoutInflater inflater;
    private Context context;
    boolean isRelated = false;

    public SlidingImageAdapter(Context context, ArrayList<Post> posts) {
        this.context = context;
        this.posts = posts;
        inflater = LayoutInflater.from(context);
    }

    public void setRelated(boolean isRelated) {
        this.isRelated = isRelated;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        // The layout is inflated without attaching it; it is added to the pager only when the post
        // is non-null. A null post still returns an empty, unattached layout.
        View imageLayout = inflater.inflate(R.layout.slidingimages_layout, view, false);

        ImageView imageView = imageLayout.findViewById(R.id.image);
        TextView title = imageLayout.findViewById(R.id.title);
        Button btnPost = imageLayout.findViewById(R.id.btnShowPost);
        TextView txtCat = imageLayout.findViewById(R.id.catName);
        TextView txtTime = imageLayout.findViewById(R.id.txtTime);
        // The position is stored on the button so the shared click logic can read it back from the
        // clicked view.
        btnPost.setTag(position);


        final Post post = posts.get(position);
        if (post != null) {
            title.setText(ConnectivityUtil.fromHtml(post.getTitle()));
            txtCat.setText(ConnectivityUtil.fromHtml(post.getCatName()));
            txtTime.setText(ConnectivityUtil.fromHtml(ConnectivityUtil.intervalDate(context, post.getDate())));
            if (post.getImgSlider() != null) {
                // The image is requested only when a context exists. The listener's completion
                // callback does nothing, so the loader simply sets the bitmap on the ImageView.
                if (context != null)
                    ImageLoader.getInstance().displayImage(post.getImgSlider(), imageView, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        }
                    });
            }
            btnPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This shadows the outer position and reads the slide index saved in the
                    // button's tag.
                    int position = (int) v.getTag();
                    // A post with id -1 is left out of the list below, so it opens nothing.
                    if (posts.get(position).getId() == -1)
                        return;
                    // This starts as the raw slide index and is replaced by the filtered index
                    // once the post is found. For ids [5, -1, 9], clicking slide 2 gives filtered
                    // ids [5, 9], so id becomes 1.
                    int id = position;
                    // The static list is cleared first, so it holds only this adapter's posts and
                    // never duplicates from an earlier click.
                    SinglePostActivity.posts.clear();
                    for (Post item : posts) {
                        if (item.getId() != -1) {
                            SinglePostActivity.posts.add(item);
                        }
                    }
                    // find the clicked post's index in the filtered list
                    for (int i = 0; i < SinglePostActivity.posts.size(); i++) {
                        if (SinglePostActivity.posts.get(i).getId() == posts.get(position).getId()) {
                            id = i;
                            break;
                        }
                    }

                    Intent intent = new Intent(context, SinglePostActivity.class);
                    intent.putExtra("article", id);
                    context.startActivity(intent);
                }
            });

            view.addView(imageLayout, 0);
        }


        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page layout itself as the key, so a direct comparison
        // identifies the page.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

}
