/*
 * Chooses the presenter for each row of a leanback list. Rows of type APListRow whose width
 * reaches the screen width get a single presenter with zoom factor 4, shared by every selector;
 * all other items get this selector's own presenter, styled by the Family passed in. The
 * constructor reads the screen width once and builds the regular presenter, so the width threshold
 * does not follow later screen changes.
 */
package com.calletro.genericapp.androidTv.presenters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.RowHeaderPresenter;
import androidx.leanback.widget.RowHeaderView;

import com.calletro.genericapp.androidTv.family.Family;
import com.calletro.genericapp.androidTv.models.APListRow;
import com.calletro.util.OSUtil;

public class APClassPresenterSelector extends PresenterSelector {

    private Context context;
    private int screenWidth;
    private Family family;

    /**
     * One per selector, so each selector keeps the regular presenter styled by its own family.
     */
    private APListRowPresenter regularRowPresenter;
    /**
     * Static, so one instance is shared by all selectors; it receives no family, shadow setting or
     * header presenter here.
     */
    private static APListRowPresenter largeRowPresenter = new APListRowPresenter(4);

    public APClassPresenterSelector(Context context, Family family){
        this.context = context;
        this.screenWidth = OSUtil.getScreenWidth(context);
        this.family = family;
        loadFamily();
    }

    private void loadFamily(){
        regularRowPresenter = new APListRowPresenter(getFocusHighlight(family.willDisplayElevationWhenSelected()));
        regularRowPresenter.setShadowEnabled(family.willDisplayShadow());
        regularRowPresenter.setFamily(family);
    }

    @Override
    public Presenter getPresenter(Object item) {

        // Exact class match, so subclasses of APListRow skip the width check and fall to the final
        // branch.
        if(item.getClass().equals(APListRow.class)){

            APListRow row = (APListRow) item;

            // A new header presenter is set on each call for a list row, before either presenter
            // is returned, and only on the regular presenter.
            regularRowPresenter.setHeaderPresenter(new CustomRowHeaderPresenter(context));

            // A width equal to the screen width already counts as large, e.g. 1920 against a 1920
            // screen.
            if(row.getWidth() >= screenWidth){
                return largeRowPresenter;
            }else {
                return regularRowPresenter;
            }
        }else{
            return regularRowPresenter;
        }
    }

    @Override
    public Presenter[] getPresenters() {
        return super.getPresenters();
    }

    /**
     * Maps the family flag to the zoom factor handed to APListRowPresenter: 2 when elevation is
     * shown on selection, 0 otherwise.
     */
    private int getFocusHighlight(boolean willDisplayElevationWhenSelected){
        return willDisplayElevationWhenSelected ? 2 : 0;
    }

    public class CustomRowHeaderPresenter extends RowHeaderPresenter {

        private Context context;

        public CustomRowHeaderPresenter(Context context){
            this.context = context;
        }

        @Override
        public Presenter.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {

            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(androidx.leanback.R.layout.lb_row_header, viewGroup, false);

            RowHeaderView rowHeaderView = (RowHeaderView) view.findViewById(androidx.leanback.R.id.row_header);
            // Uses the enclosing selector's family, so headers share the regular rows' styling.
            family.decorate(rowHeaderView);

            return new RowHeaderPresenter.ViewHolder(view);
        }
    }
}
