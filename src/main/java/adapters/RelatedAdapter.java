/*
 * Shows a list of posts as small cards with a title, category, relative date and a thumbnail
 * loaded by Universal Image Loader. Tapping a card's button places that single post in
 * InnerPostActivity's static posts list and starts that activity, so the post is handed over
 * through shared static state rather than through intent extras.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyrarex.aljadid24.InnerPostActivity;
import com.cyrarex.aljadid24.R;

import java.util.ArrayList;

import models.Post;

import utils.ConnectivityUtil;

public class RelatedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * The constructor replaces this empty list with the list it receives, which is stored
     * directly, not copied.
     */
    ArrayList<Post> items = new ArrayList<>();

    public RelatedAdapter(Context context, ArrayList<Post> items) {
        this.context = context;
        this.items = items;

        Log.e("items : ", items.size() + "");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_card_small_content, parent, false);
        // There is only one view type, which is why onBindViewHolder can cast every holder to
        // VHItem.
        return new VHItem(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Log.e("position : ", position + "");

        final Post item = getItem(position);

        VHItem holder = (VHItem) viewHolder;

        holder.title.setText(ConnectivityUtil.fromHtml(item.getTitle()));
        holder.txtCat.setText(ConnectivityUtil.fromHtml(item.getCatName()));
        holder.txtDate.setText(ConnectivityUtil.intervalDate(context, item.getDate()));
        // ImageLoader loads the thumbnail asynchronously, so the image can appear after the row is
        // already bound.
        ImageLoader.getInstance().displayImage(item.getThumbnail(), holder.thumbnail);
        holder.btnShowPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing before adding leaves exactly one post in the list: the tapped one.
                InnerPostActivity.posts.clear();
                InnerPostActivity.posts.add(item);
                Intent innerPostIntent = new Intent(context, InnerPostActivity.class);
                context.startActivity(innerPostIntent);


            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private Post getItem(int position) {
        return items.get(position);
    }

    /**
     * Looks up each card's views once when the card is inflated, so binding does not repeat the
     * findViewById calls.
     */
    class VHItem extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView txtDate;
        public TextView txtCat;
        public ImageView thumbnail;
        public ImageView imgVid;
        public ImageButton btnFav;
        public Button btnShowPost;
        public RelativeLayout relCardV;
        public RelativeLayout relCardHome;

        public VHItem(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            txtDate = v.findViewById(R.id.txtDate1);
            txtCat = v.findViewById(R.id.catName1);
            thumbnail = v.findViewById(R.id.image);
            imgVid = v.findViewById(R.id.imgVid);
            btnShowPost = v.findViewById(R.id.btnShowPost);
            relCardV = v.findViewById(R.id.relCardV);
            relCardHome = v.findViewById(R.id.relCardHome);

            btnFav = v.findViewById(R.id.btnFavBloc);
        }

    }
}
