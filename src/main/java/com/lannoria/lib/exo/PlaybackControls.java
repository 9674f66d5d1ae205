/*
 * The contract a playback controller view fulfils: it is given a PlayerControl to drive, is shown,
 * hidden and reset on request, is configured for fullscreen, cast, mini mode and hide timeout, and
 * reports user actions through the listener interfaces declared here.
 */
package com.lannoria.lib.exo;

public interface PlaybackControls {

    /**
     * Sets the {@link PlayerControl} to control.
     * @param player the {@link PlayerControl} to control.
     */
    void setPlayer(PlayerControl player);

    /**
     * 设置是否全屏
     */
    void setFullScreen(boolean fullScreen);

    /**
     * 播放界面控制是否可见
     */
    boolean isShowing();

    /**
     * controller显示
     */
    void show();

    /**
     * controller隐藏
     */
    void hide();

    /**
     * reset status
     */
    void reset();

    void setAlwaysShow(boolean alwaysShow);

    /**
     * Typed as Object; the shown implementation casts it to MediaRouteButton.CastMediaLoader when
     * the cast button is set up.
     */
    void setCastMediaLoader(Object castMediaLoader);

    void setEnableCastButton(boolean enabled);

    void setEnableFullScreenToggle(boolean enabled);


    void setMiniMode(boolean mini);

    /**
     * 监听全屏事件
     */
    void setOnActionFullScreenListener(FullScreenListener listener);


    /**
     * The delay in milliseconds before an auto-hiding show hides the controls.
     */
    void setShowTimeOut(long hideTimeOut);


    /**
     * 播放控制回调接口
     */
    interface PlayListener {

        /**
         * 触发播放动作
         */
        void onPlay();

        /**
         * 触发暂停动作
         */
        void onPause();
    }

    interface SeekListener {

    }

    interface MuteListener {

        /**
         * 触发静音动作
         */
        void onMute();

        void onUnmute();

    }

    interface FullScreenListener {

        /**
         * 触发进入全屏动作
         */
        void onEnter();
        void onExit();
    }

}
