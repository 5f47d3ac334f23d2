/*
 * Callback of ViewersAdapter: the status screen that shows the viewers list hands itself in as the
 * listener. The app's screen overrides nothing, so the interface declares no methods.
 */
package adapters;

public interface ViewersListener {
}
