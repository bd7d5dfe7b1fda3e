package net.talrabex.platform.moment;

import net.talrabex.platform.content.Content;
import net.talrabex.platform.user.User;

/**
 * A comment of a user on a moment.
 */
public class Comment extends Content {
    private User commenter;
    private Moment moment;

    public void setCommenter(User commenter) {
        this.commenter = commenter;
    }

    public void setMoment(Moment moment) {
        this.moment = moment;
    }
}
