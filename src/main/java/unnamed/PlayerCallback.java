/*
 * Player events a screen receives: play state, loading, errors, stop, position and status changes.
 */
package unnamed;

public interface PlayerCallback {
    void onPlayStateChanged(boolean isPlaying);

    void onShowLoading();

    void onHideLoading();

    void onPlayError();

    void onPlayerStopped();

    void onUpdatePosition(int position);

    void onUpdateStatus();
}
