/*
 * Runs a root screen without a side menu: screens are swapped into a content frame, and back
 * presses walk a fragment back stack before returning to a root item or closing the activity.
 * preloadContent reports ready at once. configureContent must run before addFragment or
 * handleBackPress, because it stores the fragment manager and the first selected item that they
 * use. addFragment records the item last picked through onNavigationMenuItemSelected as the root
 * item. handleBackPress compares that root item with the first item to decide between reselecting
 * the first item and finishing.
 */
package com.calletro.zapproot.root_managers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calletro.zapproot.R;
import com.calletro.zapproot.RootActivityManager;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.datatype.NavigationMenuViewHolder;
import com.calletro.zapproot.internal.helpers.BackNavigationHelper;
import com.calletro.zapproot.internal.helpers.NavigationDataLoadingSynchronizer;
import com.calletro.zapproot.internal.navigation.NavigationProvider;
import com.calletro.zapproot.toolbar.ToolbarManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * Configuration and the navigation loading callbacks are empty, since nothing is loaded.
 */
public class TwoSidedTopBarRootActivityManager extends RootActivityManager implements NavigationDataLoadingSynchronizer.Listener
{
    @Override
    public void setConfiguration(Map<String, String> configuration)
    {

    }

    @Override
    public void preloadContent(PreloadListener listener)
    {
        // Nothing needs loading, so the listener is told at once.
        listener.onPreloadReady();
    }

    @Override
    public ContentConfigurator getContentConfigurator(Activity activity, NavigationListener navigationListener)
    {
        return new TwoSidedTopBarContentConfigurator(activity, navigationListener);
    }

    @Override
    public void onAllNavigationDataLoadingFinished(ArrayList<NavigationDataLoadingSynchronizer.Result> results)
    {

    }

    @Override
    public void onNavigationDataLoadingFailure(Exception e)
    {

    }

    private class TwoSidedTopBarContentConfigurator extends ContentConfigurator implements NavigationProvider.Listener
    {
        /**
         * selectedItem is the first item built in configureContent, lastSelectedItem is the latest
         * item chosen, and rootItem copies lastSelectedItem at each addFragment.
         */
        private NavigationMenuItem selectedItem, lastSelectedItem, rootItem;
        /**
         * The manager passed to configureContent, used by every transaction and back stack query.
         */
        private FragmentManager fragmentManager;

        public TwoSidedTopBarContentConfigurator(Activity activity, NavigationListener navigationListener)
        {
            super(activity, navigationListener);
        }

        @Override
        public int getContentViewResourceId()
        {
            return R.layout.two_sided_top_bar_base_layout;
        }

        @Override
        public void configureContent(Activity activity, boolean appJustReopened, FragmentManager fragmentManager, LayoutInflater inflater, View rooView, NavigationMenuItem.Type firstNavItemType, String firstNavItemScreenId)
        {
            TwoSidedTopBarContentConfigurator.this.fragmentManager = fragmentManager;
            selectItemForType(firstNavItemType);
            // The first item, built from its type, has no title: its screen shows none, and that,
            // not the activity's label, is the title a stacked screen's back stack entry keeps.
            activity.setTitle("");
        }

        @Override
        public boolean hasToggleableMenu()
        {
            return false;
        }

        @Override
        public void openMenu()
        {

        }

        @Override
        public void closeMenu()
        {

        }

        @Override
        public void addFragment(Fragment fragment, int containerId, boolean addToBackStack, boolean clearSubStack, NavigationMenuItem.Type itemType)
        {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // A value of 0 sets no transition animation.
            transaction.setTransition(0);

            if (addToBackStack)
            {
                // For a screen of the same type as the first item, popBackStack(null, 1) with the
                // inclusive flag removes every back stack entry, so the replace lands on the base
                // screen.
                if (itemType.equals(selectedItem.type))
                {
                    fragmentManager.popBackStack(null, 1);
                } else
                {
                    // Named after the title of the screen it covers, which back restores.
                    Activity activity = activityWeakReference.get();
                    transaction.addToBackStack(activity != null && activity.getTitle() != null ? activity.getTitle().toString() : null);
                }
            } else
            {
                // When the screen is not stacked, only the top entry is dropped, so the new screen
                // takes the place of the stacked one.
                if (fragmentManager.getBackStackEntryCount() > 0)
                {
                    fragmentManager.popBackStack();
                }
            }
            // The root becomes the item last chosen; for example, after the user picks X,
            // addFragment makes X the root.
            setRootItem(lastSelectedItem);

            // A containerId of 0 means the default content_frame.
            transaction.replace(containerId == 0 ? R.id.content_frame : containerId, fragment);
            transaction.commit();
            setActionButton();
        }

        /**
         * The toolbar's action button for the back stack as it now is (back on a stacked screen).
         */
        private void setActionButton()
        {
            // This manager never sets currentNavigationMenuItem: without one, the toolbar plugin of
            // the home screen. The weak reference may yield a null activity.
            NavigationMenuItem current = TwoSidedTopBarRootActivityManager.this.currentNavigationMenuItem;
            ToolbarManager.getInstance()
                    .getPlugin(current != null ? current.screenId : null)
                    .setActionButton(activityWeakReference.get(), fragmentManager, this);
        }

        @Override
        public void handleToolbarPlacement(Activity activity, String activeMenuItemType)
        {
            // not needed for this root API.
        }

        @Override
        public boolean isMenuOpen()
        {
            return false;
        }

        @Override
        public void handleBackPress(String firstNavItemScreenId)
        {
            // Read before any fragment gets a chance to handle back.
            int backStackCount = fragmentManager.getBackStackEntryCount();

            // A fragment that handles back itself ends processing here.
            if (BackNavigationHelper.handleBackPressedInFragmentIfNeeded(fragmentManager, navigationListener.getFragmentContainerID()))
            {
                // no-op
            } else if (backStackCount > 0)
            {
                // The top entry's name is the title saved when it was added, so it is read before
                // the pop removes it.
                String coveredTitle = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
                fragmentManager.popBackStack();
                if (coveredTitle != null && activityWeakReference.get() != null)
                {
                    activityWeakReference.get().setTitle(coveredTitle);
                }
                setActionButton();
            } else if (rootItem != null)
            {
                // Trace: the first item is HOME, the user picks X, and addFragment sets rootItem =
                // X. On back with an empty stack, HOME != X, so lastSelectedItem = HOME and HOME
                // is reselected. If that reaches addFragment, rootItem becomes HOME, and the next
                // back finishes the activity.
                if (selectedItem != rootItem)
                {
                    lastSelectedItem = selectedItem;
                    navigationListener.handleNavigationMenuItemSelection(selectedItem);
                } else
                {
                    navigationListener.finishActivity();
                }
            } else
            {
                // No root item exists yet, for example before any addFragment, so back closes the
                // activity.
                navigationListener.finishActivity();
            }
        }

        @Override
        public void selectNavigationItem(String menuId)
        {

        }

        @Override
        public void loadChildNavigationMenuItems(NavigationProvider navigationProvider, NavigationMenuItem item)
        {

        }

        @Override
        public NavigationMenuViewHolder getNavigationMenuViewHolder(NavigationProvider navigationProvider, NavigationMenuItem item)
        {
            return navigationListener.getNavigationMenuViewHolder(item);
        }

        @Override
        public void onNavigationMenuItemSelected(NavigationProvider navigationProvider, NavigationMenuItem item)
        {
            // An identity check: choosing the current root item again does nothing.
            if (item == rootItem)
            {
                return;
            }
            lastSelectedItem = item;
            navigationListener.handleNavigationMenuItemSelection(item);
        }

        private void selectItemForType(NavigationMenuItem.Type itemType)
        {
            NavigationMenuItem.Type newType;
            // A missing first type falls back to HOME.
            if (itemType == null)
            {
                newType = NavigationMenuItem.Type.HOME;
            } else
            {
                newType = itemType;
            }
            // The item is built from its type alone and becomes the selection that back returns
            // to.
            selectedItem = new NavigationMenuItem(newType);
            navigationListener.handleNavigationMenuItemSelection(selectedItem);
        }

        private void setRootItem(NavigationMenuItem item)
        {
            rootItem = item;
        }
    }
}
