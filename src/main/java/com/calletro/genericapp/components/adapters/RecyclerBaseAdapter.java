/*
 * Base RecyclerView adapter that binds image holders into cells. Subclasses map adapter positions
 * to list indices through calcPosition, and both the view type and the binding use that index. The
 * view type is the ordinal of a CellItemType named by the holder's "cell type" extension. Binding
 * fills the cell's data, with an icon setter in UI-builder mode, then loads the image if the
 * context is still alive. The ComponentRepository is injected by the application component when
 * the adapter is constructed.
 */
package com.calletro.genericapp.components.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.calletro.genericapp.application.GenericApplication;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.zapp.components.cell.icon.IconSetter;
import com.calletro.genericapp.zapp.uibuilder.ComponentRepository;
import com.calletro.loader.image.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.List;

import javax.inject.Inject;

public abstract class RecyclerBaseAdapter extends RecyclerView.Adapter<ComponentsUtil.CellViewHolder> {

    /**
     * Held weakly so the adapter does not keep the context alive; image loading is skipped once it
     * has been cleared.
     */
    protected WeakReference<Context> context;
    protected List<ImageLoader.ImageHolder> holdersList;
    protected ComponentMetaData metadata;
    @Inject
    ComponentRepository componentRepository;

    public RecyclerBaseAdapter(Context context, ComponentMetaData metadata, List<ImageLoader.ImageHolder> holdersList){
        this.holdersList = holdersList;
        this.metadata = metadata;
        this.context = new WeakReference<>(context);

        // Needs the application component to exist already, which happens in
        // GenericApplication.onCreate.
        GenericApplication.getApplication().getGenericApplicationComponent().inject(this);
    }

    /**
     * Maps an adapter position to an index into holdersList; getItemViewType and onBindViewHolder
     * both rely on it.
     */
    protected abstract int calcPosition(int position);

    @Override
    public int getItemViewType(int position) {
        int iPosition = calcPosition(position);
        try {
            // The view type is the enum constant's ordinal, so reordering CellItemType changes the
            // type ids.
            return GenericAppConstants.CellItemType.valueOf(holdersList.get(iPosition).getExtension("cell type")).ordinal();
        } catch (Exception e) {
            // Unknown or missing cell type falls back to the default view type.
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(ComponentsUtil.CellViewHolder holder, int position) {
        int iPosition = calcPosition(position);
        ImageLoader.ImageHolder imageHolder = holdersList.get(iPosition);

        // In UI-builder mode the icon setter is fetched with blockingFirst, which waits on the
        // binding thread for the repository's first emission.
        if (GenericAppConfigurationUtil.isUIBuilder()) {
            // An unknown or missing "cell type" falls back to the default type of getItemViewType.
            IconSetter iconSetter = componentRepository.getIconSetter(metadata, GenericAppConstants.CellItemType.values()[getItemViewType(position)]).blockingFirst();
            ComponentsUtil.populateCellData(imageHolder, null, holder.itemView, false, metadata, metadata.getTargetScreen(),  iconSetter);
        } else {
            ComponentsUtil.populateCellData(imageHolder, null, holder.itemView, false, metadata, metadata.getTargetScreen());
        }

        // The image view is looked up once per holder, using the id chosen for the holder bound at
        // that time, and is reused on later binds.
        if (holder.imageView == null) {
            holder.imageView = (ImageView) holder.itemView.findViewById(ComponentsUtil.getImageViewId(imageHolder));
        }

        if (holder.imageView != null && null != context.get()) {
            // Clears the old drawable before loading, so a recycled cell does not show the
            // previous image while the new one loads.
            holder.imageView.setImageDrawable(null);
            ComponentsUtil.loadScaledImage(context.get(), holder.imageView, imageHolder,metadata.getCellPlaceholder() );
        }
    }

}
