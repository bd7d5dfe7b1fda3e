package net.talrabex.platform.moment;

import java.util.ArrayList;
import java.util.List;

import net.talrabex.platform.content.Content;
import net.talrabex.platform.user.User;

/**
 * A post of a user: its text, its images and the users who liked it.
 */
public class Moment extends Content {
    private ArrayList<String> images;
    private User poster;
    private List<User> likes;

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public void setPoster(User poster) {
        this.poster = poster;
    }

    public List<User> getLikes() {
        if (likes == null) {
            likes = new ArrayList<User>();
        }
        return likes;
    }
}
