package com.calletro.zapproot.toolbar;

import android.app.Activity;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.calletro.plugin_manager.Plugin;
import com.calletro.zapproot.RootActivityManager;
import com.calletro.zapproot.model.NavigationStyle;
import com.calletro.zapproot.model.ToolbarNavigationMetaData;

/**
 * A toolbar implementation, named by the plugin configuration (e.g. CalletroToolbar).
 */
public interface ToolbarPlugin {

    /**
     * Inflates the toolbar into the ViewStub with id stubId, styles it for the screen and makes it
     * the activity's action bar. Returns the toolbar view.
     */
    Toolbar configureToolbar(AppCompatActivity activity, ToolbarNavigationMetaData navigationMetaData,
                             int stubId, boolean isMainActivity, String screenId);

    /**
     * Fills the options menu with the nav bar's items.
     */
    void createOptionMenu(AppCompatActivity activity, Toolbar toolbarView, Menu menu,
                          ToolbarNavigationMetaData navigationMetaData, String screenId,
                          boolean isMainActivity, ToolbarItemClickListener listener);

    /**
     * Sets the action button: the menu toggle on the root screen, back elsewhere.
     */
    void setActionButton(Activity activity, FragmentManager fragmentManager,
                         RootActivityManager.ContentConfigurator configurator);

    NavigationStyle.State getToolbarState(ToolbarNavigationMetaData navigationMetaData);

    void setTitle(Toolbar toolbarView, String title);

    void setPluginModel(Plugin plugin);
}
