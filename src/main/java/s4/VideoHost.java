/*
 * The screen that hosts video pages (VideoFragment): told when the page shows or hides its
 * playback controls, so it can show or hide its own bars with them.
 */
package s4;

public interface VideoHost {
    void onControlsShown();

    void onControlsHidden();
}
