package models;

import java.util.ArrayList;

/**
 * One page of posts with the number of pages. PostResultDao stores it whole as JSON.
 */
public class PostResult {
    private int pages;
    private ArrayList<Post> posts = new ArrayList<>();

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public ArrayList<Post> getPosts() {
        return posts;
    }

    public void setPosts(ArrayList<Post> posts) {
        this.posts = posts;
    }
}
