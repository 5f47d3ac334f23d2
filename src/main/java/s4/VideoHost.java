/*
 * Host of a chat-video page (app.cards.VideoFragment): told when the page's playback controls are
 * shown or hidden, so it can show or hide its own bars with them.
 */
package s4;

public interface VideoHost {
    void onControlsShown();

    void onControlsHidden();
}
