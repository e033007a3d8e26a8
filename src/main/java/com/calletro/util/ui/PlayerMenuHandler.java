package com.calletro.util.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.calletro.player.Player;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.StringUtil;

/**
 * The options menu of the full-screen Player: a "Share" item for a playable that has a public
 * page. Kept in the player configuration, so the player reference is not serialized.
 */
public class PlayerMenuHandler implements MenuHandler {

    protected static final int MENU_SHARE = 1;

    protected transient Player player;

    public void setPlayer(Player player) {
        this.player = player;
    }

    protected Playable getPlayable() {
        return player != null ? player.getPlayable() : null;
    }

    /**
     * The screen that starts the share chooser.
     */
    protected Activity getActivity() {
        return player;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, "Share");
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem share = menu.findItem(MENU_SHARE);
        Playable playable = getPlayable();
        if (share != null) {
            share.setVisible(playable != null && StringUtil.isNotEmpty(playable.getPublicPageURL()));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Playable playable = getPlayable();
        Activity activity = getActivity();
        if (item.getItemId() != MENU_SHARE || activity == null || playable == null) {
            return false;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, playable.getPlayableName());
        send.putExtra(Intent.EXTRA_TEXT, playable.getPublicPageURL());
        activity.startActivity(Intent.createChooser(send, "Share"));
        return true;
    }
}
