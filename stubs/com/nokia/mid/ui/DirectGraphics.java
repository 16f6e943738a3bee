/*
 * Stand-in for the phone's com.nokia.mid.ui.DirectGraphics, which no package registry serves:
 * only the flips and the image call that the game uses.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Lacks Nokia's other methods and ROTATE constants.
 */
public interface DirectGraphics {

    int FLIP_HORIZONTAL = 8192;

    int FLIP_VERTICAL = 16384;

    /**
     * Draws the whole image at x, y, mirrored as manipulation says (0, FLIP_HORIZONTAL,
     * FLIP_VERTICAL or both).
     */
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
