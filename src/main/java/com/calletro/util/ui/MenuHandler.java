package com.calletro.util.ui;

import android.view.Menu;
import android.view.MenuItem;

/**
 * The options menu of a player screen; the activity hands its menu callbacks to it.
 */
public interface MenuHandler {

    boolean onCreateOptionsMenu(Menu menu);

    boolean onPrepareOptionsMenu(Menu menu);

    boolean onOptionsItemSelected(MenuItem item);
}
