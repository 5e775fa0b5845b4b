/*
 * Fetches comment data over HTTP through ConnectivityUtil and converts it to and from Comment
 * objects. getAllComments sends a GET to the given URL, reads the array under Comment.COMMENTS_KEY
 * and builds one Comment per element. addComment builds a form-encoded body and POSTs it to
 * Config.ADD_COMMENT_URL without reading any reply. Both methods are static and keep no state
 * between calls.
 */
package RestApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import models.Comment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Config;
import utils.ConnectivityUtil;

public class CommentCallApi
{
    /**
     * Returns the comments in response order. If the body fails to parse or an element lacks a
     * key, the JSONException ends the loop, and the list holds only the comments read before that
     * point, possibly none.
     */
    public static ArrayList<Comment> getAllComments(String url)
    {

        ArrayList<Comment> comments = new ArrayList<Comment>();
        Comment comment = null;
        String result = ConnectivityUtil.getRequest(url);
        try
        {
            JSONObject JO = new JSONObject(result);
            JSONArray JA = JO.getJSONArray(Comment.COMMENTS_KEY);
            for (int i = 0; i < JA.length(); i++)
            {
                JO = JA.getJSONObject(i);
                comment = new Comment();
                comment.setId(JO.getInt(Comment.ID_KEY));
                comment.setName(JO.getString(Comment.NAME_KEY));
                comment.setContent(JO.getString(Comment.CONTENT_KEY));
                comment.setDateCmt(JO.getString(Comment.DATE_KEY));
                comments.add(comment);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return comments;
    }

    public static void addComment(Comment comment)
    {
        String url = Config.ADD_COMMENT_URL;
        try
        {
            // The values are URL-encoded, so "&", "=" and Arabic text reach the server as written.
            String urlParameters = "post_id=" + comment.getId() + "&email=" + URLEncoder.encode(comment.getEmail(), "UTF-8") + "&name=" + URLEncoder.encode(comment.getName(), "UTF-8") + "&content=" + URLEncoder.encode(comment.getContent(), "UTF-8");
            ConnectivityUtil.postRequest(url, urlParameters);
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }
}
