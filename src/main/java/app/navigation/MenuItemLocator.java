/*
 * Finds a navigation menu item from a string that is either a position or an item name. findItem
 * turns the identifier into an index with resolveIndex and returns the item only when isValidIndex
 * accepts that index; otherwise it returns null.
 */
package app.navigation;

import com.calletro.util.AppData;
import com.calletro.zapproot.datatype.NavigationMenuItem;

import java.util.List;

public class MenuItemLocator {

    public List<NavigationMenuItem> menuItems;

    public MenuItemLocator(List<NavigationMenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    public NavigationMenuItem findItem(String identifier) {
        final int itemPosition = resolveIndex(identifier);
        NavigationMenuItem menuItem = null;
        if (isValidIndex(itemPosition)) {
            menuItem = menuItems.get(itemPosition);
        }
        return menuItem;
    }

    public int resolveIndex(String identifier) {
        try {
            // Numeric identifiers are positions, mirrored in right-to-left layouts, so with 5
            // items "0" becomes 4. Anything that does not parse as an int falls back to a
            // case-insensitive name search.
            final int itemPosition = Integer.parseInt(identifier);
            if (AppData.isRTL()) {
                return count() - itemPosition - 1;
            }
            else {
                return itemPosition;
            }
        }
        catch (NumberFormatException e) {
            return indexOfName(identifier);
        }
    }

    public final int indexOfName(String name) {
        // The result stays -1 when the list is null or no name matches, and isValidIndex later
        // rejects that value.
        int index = -1;
        if (menuItems != null) {
            for (NavigationMenuItem menuItem : menuItems) {
                if (name.equalsIgnoreCase(menuItem.getName())) {
                    index = menuItems.indexOf(menuItem);
                    break;
                }
            }
        }
        return index;
    }

    // region Validation

    public boolean isValidIndex(int itemPosition) {
        // This also rejects mirrored positions that fall outside the list; for example, 3 items
        // and "5" give -3.
        return menuItems != null && itemPosition >=0 && itemPosition < menuItems.size();
    }

    public final int count() {
        return menuItems != null
                ? menuItems.size()
                : 0;
    }
    // endregion
}
