/*
 * Abstract base for the object that prepares a root activity: subclasses preload content, apply
 * user configuration and supply a ContentConfigurator that sets up the activity's layout, menu and
 * fragments. The base class keeps the currently selected navigation menu item. It writes that item
 * to a Bundle and reads it back under DataTags.MENU_SELECTED_ITEM_TAG. The navigation loader and
 * manager are set through setters, not in a constructor. The listener interfaces carry preload
 * results and navigation requests back to the caller.
 */
package com.calletro.zapproot;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.datatype.NavigationMenuViewHolder;
import com.calletro.zapproot.internal.helpers.NavigationDataLoadingSynchronizer;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class RootActivityManager {

     protected PreloadListener preloadListener;
     protected NavigationDataLoadingSynchronizer navigationDataLoadingSynchronizer;

     protected NavigationDataManager navigationDataManager;
     protected NavigationDataLoader navigationDataLoader;

     /**
      * A non-final protected field, so subclasses can reassign it.
      */
     protected String UI_BUILDER_SCREEN_ID = "ui_builder_screen_id";

     protected NavigationMenuItem currentNavigationMenuItem;

     public abstract void preloadContent(PreloadListener listener);

     public abstract void setConfiguration(Map<String, String> userData);

     /**
      * If the key is absent, the current item is left unchanged; the bundle itself must not be
      * null.
      */
     public void restoreNavigationDataState(Bundle bundle){
          if (bundle.containsKey(DataTags.MENU_SELECTED_ITEM_TAG)) {
               currentNavigationMenuItem = (NavigationMenuItem)bundle.get(DataTags.MENU_SELECTED_ITEM_TAG);
          }
     }

     /**
      * After a reset, saveState writes nothing, so a later restore finds no key.
      */
     public void resetNavigationDataState() {
          currentNavigationMenuItem = null;
     }

     /**
      * Writes only when an item is selected; restoreNavigationDataState reads the same key.
      */
     public void saveState(Bundle outState) {
          if (currentNavigationMenuItem != null)
               outState.putParcelable(DataTags.MENU_SELECTED_ITEM_TAG, currentNavigationMenuItem);
     }

     public void setNavigationDataLoader(NavigationDataLoader navigationDataLoader) {
          this.navigationDataLoader = navigationDataLoader;
     }

     public void setNavigationDataManager(NavigationDataManager navigationDataManager) {
          this.navigationDataManager = navigationDataManager;
     }

     public abstract ContentConfigurator getContentConfigurator(Activity activity, NavigationListener navigationListener);

     /**
      * The base class returns false, and subclasses may override it.
      */
     public boolean shouldForceInFragmentNavigation(){
          return false;
     }

     public interface PreloadListener {

          void onPreloadReady();

          void handleException(Exception e);
     }

     /**
      * The single key that saveState and restoreNavigationDataState share.
      */
     public interface DataTags {
          String MENU_SELECTED_ITEM_TAG = "MENU_SELECTED_ITEM_TAG";
     }

     public interface NavigationListener {
          void handleNavigationMenuItemSelection(NavigationMenuItem menuItem);
          NavigationMenuViewHolder getNavigationMenuViewHolder(NavigationMenuItem menuItem);
          int getFragmentContainerID();

          void finishActivity();
     }


     /**
      * As a non-static inner class, each configurator is bound to the enclosing manager instance.
      * It holds the activity weakly and the listener strongly.
      */
     public abstract class ContentConfigurator {
          protected WeakReference<Activity> activityWeakReference;
          protected NavigationListener navigationListener;

          public ContentConfigurator(Activity activity, NavigationListener navigationListener) {
               this.navigationListener = navigationListener;
               this.activityWeakReference = new WeakReference<>(activity);
          }

          /**
           * These two lifecycle hooks do nothing unless a subclass overrides them.
           */
          public void onActivityStart(Activity activity, boolean shouldReload){
          }

          public void onConfigurationChanged(Activity activity, boolean isLandscape, Configuration newConfig){
          }

          public abstract void configureContent(Activity activity, boolean isPhone, FragmentManager fragmentManager, LayoutInflater inflater, View rootView, NavigationMenuItem.Type menuItemType, String menuItemScreenTag);

          public abstract int getContentViewResourceId();

          public abstract boolean hasToggleableMenu();

          public abstract void openMenu();

          public abstract void closeMenu();

          public abstract boolean isMenuOpen();

          public abstract void selectNavigationItem(String menuItemId);

          public abstract void handleToolbarPlacement(Activity activity, String menuItemId);

          public abstract void handleBackPress(String screenId);

          public abstract void addFragment(Fragment fragment, int containerId, boolean isScreenToRetain, boolean shouldAddNavigationIconToToolbar, NavigationMenuItem.Type screenType);

          /**
           * The default finds no item and returns null, so callers must handle null.
           */
          public NavigationMenuItem getNavigationMenuItemByScreenId(String screenId) {
               return null;
          }
     }
}
