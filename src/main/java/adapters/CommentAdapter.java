/*
 * Renders each Comment as a list row, inflating item_comment_ar only when no recycled row is
 * supplied, and fills in a relative date, the author name and HTML-rendered content. The first row
 * gets a rounded background drawable and every later row a plain white one.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrarex.aljadid24.R;

import java.util.ArrayList;

import models.Comment;

import utils.ConnectivityUtil;

public class CommentAdapter extends ArrayAdapter<Comment> {

    public Context context;

    public CommentAdapter(Context context, ArrayList<Comment> comments) {
        // The layout resource id passed up is 0 because getView inflates its own layout and never
        // uses ArrayAdapter's default row creation.
        super(context, 0, comments);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Comment comment = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_comment_ar, parent, false);
        }

        TextView txtDate = convertView.findViewById(R.id.txtDate);
        TextView txtName = convertView.findViewById(R.id.txtName);
        TextView txtContent = convertView.findViewById(R.id.txtContent);
        RelativeLayout relContent = convertView.findViewById(R.id.relContent);

        String date = ConnectivityUtil.intervalDate(context, comment.getDateCmt());

        txtDate.setText(date);
        txtName.setText(comment.getName());
        txtContent.setText(ConnectivityUtil.fromHtml(comment.getContent()));



        // Both branches set a background so that a recycled row that once sat at position 0 loses
        // its rounded drawable when it is reused further down.
        if (position == 0) {

            relContent.setBackgroundResource(R.drawable.bg_rounder);

        } else {
            relContent.setBackgroundColor(Color.parseColor("#FFFFFF"));

        }

        return convertView;
    }

}
