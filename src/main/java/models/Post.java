/*
 * A plain data holder whose fields start null or 0 and are filled through setters. Its constants
 * give the string keys for reading a post from JSON and the names for storing posts in a table.
 */
package models;

/**
 * A news post. The *_KEY constants name the JSON fields that HomeCallApi reads; TABLE and the
 * COLUMN_* constants name the posts table of DBHelper and PostDbDao.
 */
public class Post {
    /**
     * These values must match the server's JSON field names exactly, case included.
     */
    public static final String ID_KEY = "id";
    public static final String TITLE_KEY = "title";
    public static final String CONTENT_KEY = "content";
    public static final String DATE_KEY = "date";
    public static final String URL_KEY = "link";
    public static final String TYPE_KEY = "type";
    public static final String AUTHOR_KEY = "author";
    /**
     * Equal to CAT_NAME, as ID_CAT_KEY is to ID_KEY, so which field a key fills depends on the
     * JSON object it is read from, not on the string.
     */
    public static final String AUTHOR_NAME_KEY = "name";
    public static final String CAT_NAME = "name";
    public static final String ID_CAT_KEY = "id";
    public static final String CUSTOM_FIELDS_KEY = "custom_fields";
    public static final String VID_KEY = "video";
    public static final String IMAGE_KEY = "mwp-medium";
    public static final String IMAGE_KEY_DESC = "mwp-single";
    /**
     * Same value as IMAGE_KIOSK_KEY, so reading both keys from one post's images gives imgSlider
     * and imageKiosk the same image.
     */
    public static final String IMAGE_SLIDER_KEY = "mwp-book";
    public static final String IMAGE_KIOSK_KEY = "mwp-book";

    public static final String TABLE = "posts";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_SLIDER = "slider";
    public static final String COLUMN_VIDEO = "video";
    public static final String COLUMN_HOME = "home";

    /**
     * id and idCat are ints, so they read 0 until set, while every String field reads null.
     */
    private int id;
    private String title;
    private String content;
    private String date;
    private String url;
    private String type;
    private String thumbnail;
    private String imageDesc;
    private String imgSlider;
    private String imageKiosk;
    private String catName;
    private int idCat;
    private String authorName;
    /**
     * Null unless setUrlVideo was called, so code that shows a video has to handle null.
     */
    private String urlVideo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getImageDesc() {
        return imageDesc;
    }

    public void setImageDesc(String imageDesc) {
        this.imageDesc = imageDesc;
    }

    public String getImgSlider() {
        return imgSlider;
    }

    public void setImgSlider(String imgSlider) {
        this.imgSlider = imgSlider;
    }

    public void setImageKiosk(String imageKiosk) {
        this.imageKiosk = imageKiosk;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public int getIdCat() {
        return idCat;
    }

    public void setIdCat(int idCat) {
        this.idCat = idCat;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getUrlVideo() {
        return urlVideo;
    }

    public void setUrlVideo(String urlVideo) {
        this.urlVideo = urlVideo;
    }
}
