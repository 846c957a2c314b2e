package com.zenrimex.cc.plugin;

/**
 * Talk-screen layout: PIP (one large video and one small window, used for up to 2 tiles),
 * SPEAKER (one large video above a strip of thumbnails) and GRID (equal tiles).
 */
public enum LayoutMode {
    PIP,
    SPEAKER,
    GRID
}
