/*
 * Hands out one APListRowPresenter per CardRow type, creating it on the first request for that
 * type and reusing it afterwards. Any item that is not a CardRow throws.
 */
package com.calletro.genericapp.androidTv.presenters;

import android.content.Context;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.calletro.genericapp.androidTv.models.Card;
import com.calletro.genericapp.androidTv.models.CardRow;
import com.calletro.util.OSUtil;

import java.util.HashMap;

public class CardPresenterSelector extends PresenterSelector {

    /**
     * Keyed by CardRow.getType(); entries are never removed, so every presenter lives as long as
     * the selector.
     */
    private final HashMap<Integer, Presenter> presenters = new HashMap();
    private final Context mContext;

    public CardPresenterSelector(Context context) {
        mContext = context;
    }

    @Override
    public Presenter getPresenter(Object item) {
        if (!(item instanceof CardRow)) {
            throw new RuntimeException(String.format(
                    "The PresenterSelector only supports data items of type '%s'",
                    Card.class.getName()));
        }
        CardRow cardRow = (CardRow) item;

        // A type seen before returns the same instance; e.g. two rows of type 3 share one
        // presenter.
        Presenter presenter = presenters.get(cardRow.getType());
        if (presenter == null) {
            OSUtil.getStylableResourceIdentifier("GridCardTheme");
            presenter = new APListRowPresenter();
        }
        // Puts the same presenter back on every call; only the first call for a type changes the
        // map.
        presenters.put(cardRow.getType(), presenter);
        return presenter;
    }
}
