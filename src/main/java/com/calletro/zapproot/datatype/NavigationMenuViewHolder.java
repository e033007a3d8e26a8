package com.calletro.zapproot.datatype;

import android.app.Activity;
import android.view.View;

import com.calletro.loader.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu item with what is needed to draw it: icon holders for the normal and pressed state, an
 * optional factory for a custom view (e.g. the Chromecast button) and the holders of its nested
 * items.
 */
public class NavigationMenuViewHolder {

    /**
     * Makes the view of an item that is not a plain icon; may return null when it cannot.
     */
    public interface CustomViewFactory {
        View getCustomView(Activity activity);
    }

    public NavigationMenuItem navigationMenuItem;

    public ImageLoader.ImageHolder defaultImageHolder;

    public ImageLoader.ImageHolder pressedImageHolder;

    public CustomViewFactory customViewFactory;

    /**
     * Never null.
     */
    public List<NavigationMenuViewHolder> nestedNavigationMenuViewHolder = new ArrayList<>();
}
