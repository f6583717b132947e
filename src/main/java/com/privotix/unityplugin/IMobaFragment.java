package com.privotix.unityplugin;

/**
 * A full-screen fragment laid over the game (LoginUI), as its host sees it.
 */
public interface IMobaFragment {
    /**
     * True between onResume and onPause, while its show* calls take effect.
     */
    boolean isUIVisiable();

    /**
     * Asks it to remove itself at its next onResume.
     */
    void setDismiss();
}
