/*
 * Plays video in a MediaPlayerView. initViews finds the player and sends its fullscreen enter and
 * exit callbacks, with the player's view, into applyFullscreen. setSource forwards the link, and
 * setTitle also fills the cast metadata. When the holder is recycled, the player's current
 * position is saved into the VideoItem so the next setItem can hand it to restorePosition.
 */
package core.news.adapter.holder;

import android.view.View;

import com.lannoria.lib.exo.MediaPlayerView;

import core.news.adapter.item.VideoItem;

import fb.baomoi.tin19h.R;

public class NativeVideoHolder extends BaseVideoHolder {

    private MediaPlayerView playerView;

    public NativeVideoHolder(View view) {
        super(view);
    }

    @Override
    protected void initViews() {
        super.initViews();

        playerView = findView(R.id.video_native_view);
        playerView.setFullscreenOrientationMode(3);
        playerView.setOnFullScreenToggleListener(new MediaPlayerView.FullScreenToggleListener() {
            @Override
            public void onEnterFullScreen(View view) {
                applyFullscreen(view, true);
            }

            @Override
            public void onExitFullScreen(View view) {
                applyFullscreen(view, false);
            }
        });
    }

    @Override
    public void setSource(String link) {
        if (playerView != null) {
            playerView.setSource(link);
        }
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        // The type check skips items that are not videos, and also a null item.
        if (getItem() instanceof VideoItem && playerView != null) {
            ((VideoItem) getItem()).setLastPosition(playerView.getCurrentVideoPosition());
        }
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);

        // Cast metadata is set only when the player allows casting: the app name is the title and
        // the item's description is the subtitle.
        if (playerView != null && playerView.isCastAllowed()) {
            playerView.setCastMediaTitle(getContext().getString(R.string.app_name));
            playerView.setCastMediaSubtitle(title);
        }
    }

    @Override
    public boolean handleBackPress() {
        // Outside fullscreen it returns false, so the back press stays with the caller.
        if (playerView != null && fullscreen) {
            return playerView.handleBackPress();
        }
        return false;
    }

    @Override
    public void release() {
        // Frees the player, where pause only stops it.
        if (playerView != null)
            playerView.release();
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {
        if (playerView != null) {
            playerView.stop();
        }
    }
}
