package models;

/**
 * A comment of a post. The *_KEY constants name the JSON fields CommentCallApi reads. When a
 * comment is sent, id holds the id of the post it belongs to.
 */
public class Comment {
    public static final String COMMENTS_KEY = "comments";
    public static final String ID_KEY = "id";
    public static final String NAME_KEY = "name";
    public static final String CONTENT_KEY = "content";
    public static final String DATE_KEY = "date";

    private int id;
    private String name;
    private String email;
    private String content;
    private String dateCmt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDateCmt() {
        return dateCmt;
    }

    public void setDateCmt(String dateCmt) {
        this.dateCmt = dateCmt;
    }
}
