/*
 * Groups posts into one flex item, with an event name, an event location and a max count hint. It
 * counts its posts either by class or by each post's countable flag, and can push a view type down
 * to every member. The list is created only by setPosts or by unparcelling, so getPosts returns
 * null before either happens. The Parcel stream holds base fields, posts, the count flag, event
 * name, location and hint, in that order.
 */
package core.news.data.post;

import android.os.Parcel;

import core.news.data.base.BaseGroupFlexItem;
import core.news.util.CoreUtils;

import java.util.ArrayList;
import java.util.List;

public class PostGroup extends BaseGroupFlexItem {

    private List<Post> mPosts;

    private boolean mCanCount = true;

    private String mEventName;
    private String mEventLocation;
    private int mMaxCountHint;

    /**
     * The hint is only stored and parcelled here; nothing in this class limits the list by it.
     */
    public PostGroup(int maxCountHint) {
        mMaxCountHint = maxCountHint;
    }

    public List<Post> getPosts() {
        return mPosts;
    }

    public void setMaxCountHint(int maxCountHint) {
        mMaxCountHint = maxCountHint;
    }

    public int getMaxCountHint() {
        return mMaxCountHint;
    }

    public void setEventLocation(String eventLocation) {
        mEventLocation = eventLocation;
    }

    public String getEventLocation() {
        return mEventLocation;
    }

    public void setEventName(String eventName) {
        mEventName = eventName;
    }

    public String getEventName() {
        return mEventName;
    }

    /**
     * Later calls clear and refill the same list instance, so a reference taken from getPosts sees
     * the new content; null or empty input leaves an empty list.
     */
    public void setPosts(List<? extends Post> posts) {
        if (mPosts == null) {
            mPosts = new ArrayList<Post>();
        }

        mPosts.clear();

        if (CoreUtils.isNotEmpty(posts)) {
            mPosts.addAll(posts);
        }
    }

    public int getCount() {
        return getCount(null);
    }

    /**
     * Matching uses Post.equals, which compares ids only.
     */
    public boolean contains(Post post) {
        if (CoreUtils.isNotEmpty(mPosts)) {
            return mPosts.contains(post);
        }
        return false;
    }

    /**
     * A null clazz counts all posts, while a class counts instances including subclasses; for
     * example, a plain Post and two DetailPosts give 2 for DetailPost.class and 3 for Post.class.
     */
    public int getCount(Class clazz) {
        if (CoreUtils.isNotEmpty(mPosts)) {
            if (clazz == null) {
                return mPosts.size();
            } else {
                int count = 0;

                for (Post p : mPosts) {
                    if (clazz.isInstance(p)) {
                        ++count;
                    }
                }

                return count;
            }
        }

        return 0;
    }

    public void trackPostShown() {
    }

    public int getCountableItem() {
        // Gives 0 when the group itself is not countable; otherwise it counts members whose own
        // canCount is true, for example 2 of 3 when one post is excluded.
        if (mCanCount && CoreUtils.isNotEmpty(mPosts)) {
            int total = 0;

            for (Post post : mPosts) {
                if (post.canCount()) {
                    ++total;
                }
            }

            return total;
        } else {
            return 0;
        }
    }

    /**
     * Sets the same view type on every post in the group.
     */
    public void setChildViewType(int type) {
        if (CoreUtils.isNotEmpty(mPosts)) {
            for (Post post : mPosts) {
                post.setViewType(type);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(mPosts);
        dest.writeByte(mCanCount ? (byte) 1 : (byte) 0);
        dest.writeString(mEventName);
        dest.writeString(mEventLocation);
        dest.writeInt(mMaxCountHint);
    }

    public static final Creator<PostGroup> CREATOR = new Creator<PostGroup>() {
        @Override
        public PostGroup createFromParcel(Parcel source) {
            return new PostGroup(source);
        }

        @Override
        public PostGroup[] newArray(int size) {
            return new PostGroup[size];
        }
    };

    protected PostGroup(Parcel in) {
        super(in);

        // The read order mirrors writeToParcel: posts, count flag byte, event name, location,
        // hint.
        mPosts = in.createTypedArrayList(Post.CREATOR);

        mCanCount = in.readByte() == 1;
        mEventName = in.readString();
        mEventLocation = in.readString();
        mMaxCountHint = in.readInt();
    }
}
