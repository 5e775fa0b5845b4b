package models;

import java.util.ArrayList;

/**
 * The home answer: slider posts, video posts and the latest posts. HomeDao stores it whole as JSON.
 */
public class Home {
    private ArrayList<Post> posts = new ArrayList<>();
    private ArrayList<Post> sliders = new ArrayList<>();
    private ArrayList<Post> videos = new ArrayList<>();

    public ArrayList<Post> getPosts() {
        return posts;
    }

    public void setPosts(ArrayList<Post> posts) {
        this.posts = posts;
    }

    public ArrayList<Post> getSliders() {
        return sliders;
    }

    public void setSliders(ArrayList<Post> sliders) {
        this.sliders = sliders;
    }

    public ArrayList<Post> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<Post> videos) {
        this.videos = videos;
    }
}
