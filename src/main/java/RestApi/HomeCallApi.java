/*
 * Turns JSON responses fetched with ConnectivityUtil.getRequest into Home, PostResult and Post
 * models. getHome reads a status-checked object with slider, videos and posts arrays, getPosts
 * accepts only a top-level array, and getPost accepts a single object. Each passes the JSON to one
 * of two readObject overloads, which copy id, rendered title and content, date, link, type,
 * featured-image URLs, category and a video id into a Post. The array overload drops any entry
 * that throws, while the object overload logs and returns whatever it filled in.
 */
package RestApi;

import android.util.Log;

import java.util.ArrayList;

import models.Home;
import models.Post;
import models.PostResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import utils.ConnectivityUtil;

public class HomeCallApi
{

    /**
     * Returns null unless the body parses and its "status" is "ok". A missing slider, videos or
     * posts array throws after the Home is created, so the caller then gets a Home whose lists
     * were never set.
     */
    public static Home getHome(String url)
    {
        Home result = null;
        ArrayList<Post> posts = new ArrayList<Post>();
        ArrayList<Post> sliders = new ArrayList<Post>();
        ArrayList<Post> videos = new ArrayList<Post>();
        String JSONstr = ConnectivityUtil.getRequest(url);
        try
        {
            JSONObject JO = new JSONObject(JSONstr);
            if (JO.getString("status").equals("ok"))
            {
                result = new Home();
                JSONArray arrSlider = JO.getJSONArray("slider");
                JSONArray arrVideos = JO.getJSONArray("videos");
                JSONArray arrPosts = JO.getJSONArray("posts");

                 // readObject catches failures per entry, so a bad post only shortens its list and
                 // does not abort the other two lists.
                 posts = readObject(arrPosts);
                 sliders = readObject(arrSlider);
                 videos = readObject(arrVideos);

                result.setPosts(posts);
                result.setSliders(sliders);
                result.setVideos(videos);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The response must be a bare JSON array; an object, such as an error body, leaves result
     * null. JSONTokener.nextValue is used only to test the top-level type, and the string is then
     * parsed a second time as a JSONArray.
     */
    public static PostResult getPosts(String url)
    {
        PostResult result = null;
        ArrayList<Post> posts = new ArrayList<Post>();

        String JSONstr = ConnectivityUtil.getRequest(url);
        try
        {
            Object json = new JSONTokener(JSONstr).nextValue();
            if (json instanceof JSONArray)
            {

                JSONArray JSONA = new JSONArray(JSONstr);
                result = new PostResult();
                // The page count is a fixed value and is not read from the response.
                result.setPages(5000);
                posts = readObject(JSONA);
                result.setPosts(posts);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null if the body is not a JSON object; otherwise the object overload returns a Post
     * even when its parsing stopped partway.
     */
    public static Post getPost(String url)
    {
        String JSONstr = ConnectivityUtil.getRequest(url);
        Post post = null;
        try
        {
            JSONObject JO = new JSONObject(JSONstr);
            post = readObject(JO);

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return post;
    }

    /**
     * Builds one Post per element, in array order. Each element has its own try, so an element
     * that lacks id, title, content, date, link or type, or that throws anywhere later, is left
     * out, and the loop goes on with the next element.
     */
    private static ArrayList<Post> readObject(JSONArray JA)
    {
        JSONObject JO;
        Post post;
        ArrayList<Post> posts = new ArrayList<Post>();
        for (int i = 0; i < JA.length(); i++)
        {
             try
             {
                JO = JA.getJSONObject(i);

                post = new Post();
                post.setId(JO.getInt(Post.ID_KEY));
                JSONObject titleJO = JO.getJSONObject(Post.TITLE_KEY);
                post.setTitle(titleJO.getString("rendered"));
                JSONObject contentJO = JO.getJSONObject(Post.CONTENT_KEY);
                post.setContent(contentJO.getString("rendered"));
                post.setDate(JO.getString(Post.DATE_KEY));
                post.setUrl(JO.getString(Post.URL_KEY));
                post.setType(JO.getString(Post.TYPE_KEY));
                // This overload maps the type "video" to "videos", while the single-post overload
                // maps "goudtv" instead.
                if (post.getType().equals("video"))
                    post.setType("videos");
                if (JO.has("_embedded"))
                {
                    JSONObject embeddedJO = JO.getJSONObject("_embedded");
                    if (embeddedJO.has("wp:featuredmedia"))
                    {
                        JSONArray mediaJA = embeddedJO.getJSONArray("wp:featuredmedia");
                        // Each media entry overwrites the image fields it carries, so when several
                        // entries have the same size, the last one wins. The "mwp-book" size fills
                        // both the slider image and the kiosk image.
                        for (int mediaIndex = 0; mediaIndex < mediaJA.length(); mediaIndex++)
                        {
                            // A media entry without media_details or sizes gives no image, and the
                            // post is kept.
                            JSONObject detailsJO = mediaJA.getJSONObject(mediaIndex).optJSONObject("media_details");
                            JSONObject sizeObject = detailsJO == null ? null : detailsJO.optJSONObject("sizes");
                            if (sizeObject == null)
                                continue;

                            if (sizeObject.has("mwp-medium"))
                                post.setThumbnail(sizeObject.getJSONObject("mwp-medium").getString("source_url"));
                            if (sizeObject.has("mwp-single"))
                                post.setImageDesc(sizeObject.getJSONObject("mwp-single").getString("source_url"));
                            if (sizeObject.has("mwp-book"))
                                post.setImgSlider(sizeObject.getJSONObject("mwp-book").getString("source_url"));
                            if (sizeObject.has("mwp-book"))
                                post.setImageKiosk(sizeObject.getJSONObject("mwp-book").getString("source_url"));
                        }
                    }
                    if (embeddedJO.has("wp:term"))
                    {
                        JSONArray termsJA = embeddedJO.getJSONArray("wp:term");

                        // Only the first inner array of wp:term is used, and its first term
                        // supplies the category name and id.
                        if (termsJA.length() > 0)
                        {
                            JSONArray catJA = termsJA.getJSONArray(0);
                            if (catJA.length() > 0)
                            {
                                JSONObject catJO = catJA.getJSONObject(0);
                                post.setCatName(catJO.getString(Post.CAT_NAME));
                                post.setIdCat(catJO.getInt(Post.ID_CAT_KEY));
                            }

                            // prefer the second category over the home category
                            if (post.getCatName().equals("الرئيسية") && catJA.length() > 1)
                            {
                                JSONObject catJO = catJA.getJSONObject(1);
                                post.setCatName(catJO.getString(Post.CAT_NAME));
                                post.setIdCat(catJO.getInt(Post.ID_CAT_KEY));
                            }

                        }
                    }
                }
                if (JO.has(Post.CUSTOM_FIELDS_KEY))
                {
                    JSONObject customJO = JO.getJSONObject(Post.CUSTOM_FIELDS_KEY);
                    if (customJO.has(Post.VID_KEY))
                    {
                        // A video field that is not an array yields no video id, but the post is
                        // still typed as "videos" below.
                        if (customJO.get(Post.VID_KEY) instanceof JSONArray)
                        {
                            JSONArray videoUrlJA = customJO.getJSONArray(Post.VID_KEY);

                            if (videoUrlJA.length() > 0)
                             {
                                 // keep only the video id from the URL
                                 String videoUrl = videoUrlJA.getString(0).replace("&feature=youtu.be","");
                                 // For example, "watch?v=abc&feature=youtu.be" becomes
                                 // "watch?v=abc" and yields "abc". A form without "v=", such as
                                 // ".../abc", yields "abc" from the text after the last slash.
                                 // Parameters after the id, such as "&t=30s" or "?si=...", are cut off.
                                 if(videoUrl.contains("v="))
                                    post.setUrlVideo(videoUrl.substring(videoUrl.lastIndexOf("v=") + 2, videoUrl.length()).split("[&?#]")[0]);
                                 else
                                 {
                                     post.setUrlVideo(videoUrl.substring(videoUrl.lastIndexOf("/") + 1, videoUrl.length()).split("[&?#]")[0]);
                                 }

                            }
                        }
                        // Any post that has the video custom field becomes type "videos", whatever
                        // type it declared and whether or not an id was extracted.
                        post.setType("videos");
                    }
                }
                posts.add(post);
            } catch (Exception e)
            {
                // posts that fail to parse are skipped
            }
        }

        return posts;
    }

    /**
     * Unlike the array overload, a failure here does not discard the post. The exception is logged
     * and the Post is returned with only the fields set before the failing key, so a missing id
     * gives back an empty Post.
     */
    private static Post readObject(JSONObject JO)
    {
        Post post = null;
        try
        {
            post = new Post();
            post.setId(JO.getInt(Post.ID_KEY));
            JSONObject titleJO = JO.getJSONObject(Post.TITLE_KEY);
            post.setTitle(titleJO.getString("rendered"));
            JSONObject contentJO = JO.getJSONObject(Post.CONTENT_KEY);
            post.setContent(contentJO.getString("rendered"));
            post.setDate(JO.getString(Post.DATE_KEY));
            post.setUrl(JO.getString(Post.URL_KEY));
            post.setType(JO.getString(Post.TYPE_KEY));
            if (post.getType().equals("goudtv"))
                post.setType("videos");
            if (JO.has("_embedded"))
            {
                JSONObject embeddedJO = JO.getJSONObject("_embedded");
                if (embeddedJO.has(Post.AUTHOR_KEY))
                {
                    JSONArray authorJA = embeddedJO.getJSONArray(Post.AUTHOR_KEY);
                    for (int authorIndex = 0; authorIndex < authorJA.length(); authorIndex++)
                    {
                        // With several authors, each pass overwrites the name, so the last
                        // author's name is the one stored.
                        post.setAuthorName(authorJA.getJSONObject(authorIndex).getString(Post.AUTHOR_NAME_KEY));
                    }
                }
                if (embeddedJO.has("wp:featuredmedia"))
                {
                    JSONArray mediaJA = embeddedJO.getJSONArray("wp:featuredmedia");
                    for (int mediaIndex = 0; mediaIndex < mediaJA.length(); mediaIndex++)
                    {
                        // A missing media_details or sizes gives no image; the later fields are
                        // still read.
                        JSONObject detailsJO = mediaJA.getJSONObject(mediaIndex).optJSONObject("media_details");
                        JSONObject sizeObject = detailsJO == null ? null : detailsJO.optJSONObject("sizes");
                        if (sizeObject == null)
                            continue;
                        // Here the size names come from Post constants, not from the literal
                        // "mwp-*" keys that the array overload uses.
                        if (sizeObject.has(Post.IMAGE_KEY))
                            post.setThumbnail(sizeObject.getJSONObject(Post.IMAGE_KEY).getString("source_url"));
                        if (sizeObject.has(Post.IMAGE_KEY_DESC))
                            post.setImageDesc(sizeObject.getJSONObject(Post.IMAGE_KEY_DESC).getString("source_url"));
                        if (sizeObject.has(Post.IMAGE_SLIDER_KEY))
                            post.setImgSlider(sizeObject.getJSONObject(Post.IMAGE_SLIDER_KEY).getString("source_url"));
                        if (sizeObject.has(Post.IMAGE_KIOSK_KEY))
                            post.setImageKiosk(sizeObject.getJSONObject(Post.IMAGE_KIOSK_KEY).getString("source_url"));
                    }
                }
                if (embeddedJO.has("wp:term"))
                {
                    JSONArray termsJA = embeddedJO.getJSONArray("wp:term");
                    if (termsJA.length() > 0)
                    {
                        // The same rule of first group, first term applies as in the array
                        // overload, but here the home-category swap sits inside the non-empty
                        // check.
                        JSONArray catJA = termsJA.getJSONArray(0);
                        if (catJA.length() > 0)
                        {
                            JSONObject catJO = catJA.getJSONObject(0);
                            post.setCatName(catJO.getString(Post.CAT_NAME));
                            post.setIdCat(catJO.getInt(Post.ID_CAT_KEY));
                            // prefer the second category over the home category
                            if (post.getCatName().equals("الرئيسية") && catJA.length() > 1)
                            {
                                catJO = catJA.getJSONObject(1);
                                post.setCatName(catJO.getString(Post.CAT_NAME));
                                post.setIdCat(catJO.getInt(Post.ID_CAT_KEY));
                            }
                        }

                    }

                }

            }

            if (JO.has(Post.CUSTOM_FIELDS_KEY))
            {
                JSONObject customJO = JO.getJSONObject(Post.CUSTOM_FIELDS_KEY);
                if (customJO.has(Post.VID_KEY))
                {
                    if (customJO.get(Post.VID_KEY) instanceof JSONArray)
                    {
                        JSONArray videoUrlJA = customJO.getJSONArray(Post.VID_KEY);
                        if (videoUrlJA.length() > 0)
                        {
                            // keep only the video id from the URL
                            String videoUrl = videoUrlJA.getString(0).replace("&feature=youtu.be","");
                            if(videoUrl.contains("v="))
                                post.setUrlVideo(videoUrl.substring(videoUrl.lastIndexOf("v=") + 2, videoUrl.length()).split("[&?#]")[0]);
                            else
                            {
                                post.setUrlVideo(videoUrl.substring(videoUrl.lastIndexOf("/") + 1, videoUrl.length()).split("[&?#]")[0]);
                            }
                        }
                    }
                    post.setType("videos");
                }
            }

        } catch (Exception e)
        {
            // Only a fixed message is logged, not the exception itself, and parsing simply stops
            // at the failing field.
            Log.e("Error", "parsing post");
        }
        return post;
    }
}
