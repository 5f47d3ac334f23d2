/*
 * One row of a profile's video grid, built from an entry of getUserVideoList. The getters keep the
 * names the grid reads: getVideoId() is the description, getDescription() the thumbnail URL,
 * getChannelId() the status (VERIFIED/PENDING/REJECTED), getPublishedAt() the video key,
 * getDuration() the creator's uid and getViewCount() the upload record key.
 */
package app.video2;

public class VideoDetails {
    private final String desc;
    private final String title;
    private final String thumbnail;
    private final String url;
    private final String status;
    private final String key;
    private final String creatorId;
    private final String videoUserKey;
    private final int likes;

    public VideoDetails(String desc, String title, String thumbnail, String url, String status, String key,
                        String creatorId, String videoUserKey, int likes) {
        this.desc = desc;
        this.title = title;
        this.thumbnail = thumbnail;
        this.url = url;
        this.status = status;
        this.key = key;
        this.creatorId = creatorId;
        this.videoUserKey = videoUserKey;
        this.likes = likes;
    }

    /** The video's description text. */
    public String getVideoId() {
        return desc;
    }

    public String getTitle() {
        return title;
    }

    /** The thumbnail URL. */
    public String getDescription() {
        return thumbnail;
    }

    /** The review status: VERIFIED, PENDING or REJECTED. */
    public String getChannelId() {
        return status;
    }

    /** The video key under videos/, views/ and reportedVideos/. */
    public String getPublishedAt() {
        return key;
    }

    /** The creator's uid. */
    public String getDuration() {
        return creatorId;
    }

    /** The upload record key under uploads/{uid}/ and uploadRequests/. */
    public String getViewCount() {
        return videoUserKey;
    }
}
