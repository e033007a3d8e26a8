/*
 * Builds each carousel page from the cell layout chosen by the component style, fills it through
 * ComponentsUtil and loads its image. The component repository arrives by injection in the
 * constructor, after the superclass has stored the holders, and is only read when a page is
 * instantiated.
 */
package com.calletro.genericapp.views.pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calletro.genericapp.application.GenericApplication;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.zapp.components.cell.icon.IconSetter;
import com.calletro.genericapp.zapp.uibuilder.ComponentRepository;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.image.ImagePagerAdapter;

import java.util.ArrayList;

import javax.inject.Inject;

public class CarouselAdapter extends ImagePagerAdapter {
    @Inject
    ComponentRepository componentRepository;
    ComponentMetaData mMetaData;

    public CarouselAdapter(Context context, ArrayList<ImageLoader.ImageHolder> holders, ComponentMetaData metaData, boolean smallIcon, boolean isRTL) {
        super(context, holders, smallIcon, isRTL);
        mMetaData = metaData;
        initInjector();
    }

    private void initInjector() {
        GenericApplication.getApplication().getGenericApplicationComponent().inject(this);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageLoader.ImageHolder holder = holders.get(position);

        View view = inflater.inflate(mMetaData.getComponentStyle().getCellLayoutId(), container, false);
        // In UI-builder mode the icon setter is looked up by the holder's "cell type" extension,
        // and the first emission is awaited on the calling thread; valueOf throws if that
        // extension is null or not an exact constant name.
        if(GenericAppConfigurationUtil.isUIBuilder()) {
            IconSetter iconSetter = componentRepository.getIconSetter(
                    mMetaData,
                    GenericAppConstants.CellItemType.valueOf(holder.getExtension("cell type"))
            ).blockingFirst();
            ComponentsUtil.populateCellData(holder, null, view, false, mMetaData, mMetaData.getTargetScreen(), iconSetter);
        } else {
            ComponentsUtil.populateCellData(holder, null, view, false, mMetaData, mMetaData.getTargetScreen());
        }
        // The view is added to the container and also returned as the page key, as PagerAdapter
        // expects.
        container.addView(view);

        ImageView image = (ImageView) view.findViewById(ComponentsUtil.getImageViewId(holder));
        // Layouts without an image view for this holder skip image loading.
        if (image != null)
            ComponentsUtil.loadScaledImage(context, image, holder, mMetaData.getCellPlaceholder());

        return view;
    }

}
