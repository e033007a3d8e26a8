/*
 * Adapter for the side-menu list. It builds each row on top of the base image adapter's view and
 * styles it from the shared `SideMenuTheme`, with one style for `selectedPosition` and another for
 * every other row. It shows an icon only when both the adapter-wide flag and the item's own
 * extension allow it. Swapping two items through the `Swappable` interface also moves the
 * selection, so the highlight stays on the same item.
 */
package com.calletro.zapproot.internal.navigation.sidemenu.list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calletro.loader.image.ImageBaseAdapter;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.TextUtil;
import com.calletro.zapproot.R;
import com.calletro.zapproot.internal.navigation.sidemenu.list.SideMenuTheme;
import com.nhaarman.listviewanimations.util.Swappable;

import java.util.List;

public class SideMenuItemAdapter extends ImageBaseAdapter implements Swappable {

    /**
     * Adapter-wide switch for icons. An icon is shown only when this flag is true and the item's
     * own "show_icon" extension also reads as true.
     */
    private boolean showIcons;
    
    /**
     * Starts at 0, so the first row is drawn as selected until a caller changes it.
     */
    private int selectedPosition = 0;

    public SideMenuItemAdapter(Context context, List<ImageLoader.ImageHolder> imageHolders, Mapper mapper, boolean showIcons) {
        super(context, imageHolders, mapper);

        this.showIcons = showIcons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        final ImageLoader.ImageHolder holder = getImageHolders().get(position);

        final TextView textView = (TextView) v.findViewById(R.id.drawer_list_item_title);
        ImageView arrowView = (ImageView) v.findViewById(R.id.drawer_list_item_arrow);

        textView.setText(holder.getTitle());

        // Both branches set every attribute because a recycled `convertView` still carries the
        // styling of the row it last showed. An attribute set in only one branch would leak into
        // unrelated rows.
        if (position == selectedPosition) {
            textView.setTextColor(SideMenuTheme.INSTANCE.getSelectedTextColor());
            textView.setTextSize(SideMenuTheme.INSTANCE.getSelectedTextSize());
            v.setBackgroundColor(SideMenuTheme.INSTANCE.getSelectedBackgroundColor());
            TextUtil.setTextFont(textView, SideMenuTheme.INSTANCE.getSelectedTextFont());
            // The row layout may not contain an arrow view, so a missing arrow is simply skipped.
            if (arrowView != null) {
                arrowView.setVisibility(View.VISIBLE);
            }
        } else {
            textView.setTextColor(SideMenuTheme.INSTANCE.getTextColor());
            textView.setTextSize(SideMenuTheme.INSTANCE.getTextSize());
            v.setBackgroundColor(SideMenuTheme.INSTANCE.getBackgroundColor());
            TextUtil.setTextFont(textView, SideMenuTheme.INSTANCE.getTextFont());
            if (arrowView != null) {
                arrowView.setVisibility(View.GONE);
            }
        }

        ImageView imageView = (ImageView) v.findViewById(mIdMapper.imageViewId);
        // `parseBoolean` is true only for the text "true" in any letter case. A missing extension
        // (null) or any other value hides the icon.
        if (showIcons && Boolean.parseBoolean(holder.getExtension("show_icon"))) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Only stores the index and does not refresh the list. Rows already on screen keep their old
     * styling until the adapter is notified or the rows are redrawn.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public void swapItems(int positionOne, int positionTwo) {
        // The swap works by removing, inserting, removing and inserting again. For [A,B,C] with
        // swap(0,2): removing A gives [B,C], inserting C at 0 gives [C,B,C], removing index 2
        // gives [C,B], and inserting A at 2 gives [C,B,A]. For swap(2,0) the steps give [A,B],
        // then [A,B,A], then [B,A], then [C,B,A].
        ImageLoader.ImageHolder one = (ImageLoader.ImageHolder) getItem(positionOne);
        ImageLoader.ImageHolder two = (ImageLoader.ImageHolder) getItem(positionTwo);
        removeItem(one);

        insertItem(two, positionOne);
        getImageHolders().remove(positionTwo);
        insertItem(one, positionTwo);

        // The selection follows the moved item. If the selected item was at positionOne, the
        // highlight now sits at positionTwo.
        if (selectedPosition == positionOne) {
            selectedPosition = positionTwo;
        } else if (selectedPosition == positionTwo) {
            selectedPosition = positionOne;
        }

        notifyDataSetChanged();
    }

    /**
     * Removes the first element equal to the holder, not an element by index.
     */
    private void removeItem(ImageLoader.ImageHolder holder) {
        getImageHolders().remove(holder);
    }

    private void insertItem(ImageLoader.ImageHolder holder, int position) {
        getImageHolders().add(position, holder);
    }
}
