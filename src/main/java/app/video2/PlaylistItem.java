/*
 * One row of a followers/followings list: the user's id, name, @handle, avatar URL and vip flag,
 * and the follow state found for the row (a ProfileUpdateConstants TYPE_* value) cached in index.
 */
package app.video2;

public class PlaylistItem {
    private final String id;
    private String name;
    private String thumbnailUrl;
    private String description;
    private boolean watched;
    private int index;

    public PlaylistItem(String id, String name, String thumbnailUrl, String description, boolean watched, int index) {
        this.id = id;
        this.name = name;
        this.thumbnailUrl = thumbnailUrl;
        this.description = description;
        this.watched = watched;
        this.index = index;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The user's @handle. */
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /** The avatar URL. */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Whether the user is vip. */
    public boolean isWatched() {
        return watched;
    }

    public void setWatched(boolean watched) {
        this.watched = watched;
    }

    /** The cached follow state. */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
