/*
 * Single-cell button component: it inflates the configured cell layout into its button container,
 * then fills that cell from the first loaded holder.
 */
package com.calletro.genericapp.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.calletro.genericapp.R;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.OSUtil;

import java.util.ArrayList;

public class ButtonComponent extends StandAloneComponentLayout {

    private ComponentMetaData componentMetadata;

    private ViewGroup buttonContainer;

    public ButtonComponent(Context context) {
        super(context);
    }

    public ButtonComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(ComponentMetaData componentMetadata) {
        super.init(componentMetadata);
        this.componentMetadata = componentMetadata;

        buttonContainer = (ViewGroup) findViewById(R.id.button_container);

        // The style's cell layout is inflated as a child of button_container, so the component's
        // layout must contain that id.
        OSUtil.getLayoutInflater(getContext()).inflate(componentMetadata.getComponentStyle().getCellLayoutId(), buttonContainer);
    }

    @Override
    protected void onHoldersDataLoaded() {
        // Only the first holder is shown. With null or empty holders, the container's visibility
        // is left unchanged.
        if (this.holders != null && !holders.isEmpty()) {
            buttonContainer.setVisibility(View.VISIBLE);
            ImageLoader.ImageHolder imageHolder = holders.get(0);
            // The cell is filled from the holder, and the component's target screen is passed
            // along with it.
            ComponentsUtil.populateCellData(imageHolder, new ComponentsUtil.CellViewHolder(this), this, false,
                    componentMetadata, componentMetadata.getTargetScreen());
        }
    }

    @Override
    protected void refreshAdapter(ArrayList<ImageLoader.ImageHolder> images) {
        // Do Nothing
    }
}
