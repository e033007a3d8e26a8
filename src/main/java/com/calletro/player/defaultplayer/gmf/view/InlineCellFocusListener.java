package com.calletro.player.defaultplayer.gmf.view;

/**
 * An inline player in a list cell: told when its cell comes into view (focus gained) and when it
 * leaves it (focus lost).
 */
public interface InlineCellFocusListener {
    void focusGained();

    void focusLost();
}
