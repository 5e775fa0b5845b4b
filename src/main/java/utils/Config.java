package utils;

/**
 * The server's addresses. All are built on one base URL, the site's own host unless the system
 * property "aljadid24.server" points the app elsewhere, such as the stand-in server on this
 * machine (stubs/server).
 */
public class Config {
    public static final String BASE_URL = System.getProperty("aljadid24.server", "https://newsportal.example/");

    public static final String URL_MENU = BASE_URL + "wp-json/wp/v2/categories?per_page=100";
    public static final String URL_HOME = BASE_URL + "wp-json/app/v1/home";
    /** The page number is appended. */
    public static final String URL_HOME_SCROLL = BASE_URL + "wp-json/wp/v2/posts?_embed&page=";
    /** The category id is appended, then "&page=" or "&count=". */
    public static final String URL_POSTS_CAT = BASE_URL + "wp-json/wp/v2/posts?_embed&categories=";
    /** The encoded term is appended, then "&page=". */
    public static final String URL_SEARCH = BASE_URL + "wp-json/wp/v2/posts?_embed&search=";
    /** The post id is appended, then "?_embed". */
    public static final String URL_POST_ID = BASE_URL + "wp-json/wp/v2/posts/";
    /** The post id is appended. */
    public static final String GET_COMMENTS_URL = BASE_URL + "api/get_comments/?post_id=";
    public static final String ADD_COMMENT_URL = BASE_URL + "api/respond/submit_comment/";
    /** As it stands, the about page; with an encoded slug appended, that page. */
    public static final String URL_ABOUT = BASE_URL + "api/get_page/?slug=";
}
