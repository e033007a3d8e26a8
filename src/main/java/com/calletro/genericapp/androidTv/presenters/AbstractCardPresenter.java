/*
 * A base for card presenters. It wraps a card view of type T, built by a subclass, in a plain
 * holder and forwards bind and unbind to typed hooks that take a Card and that view. The leanback
 * entry points are final, so subclasses customise only the typed hooks.
 */
package com.calletro.genericapp.androidTv.presenters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;

import com.calletro.genericapp.androidTv.models.Card;

public abstract class AbstractCardPresenter<T extends BaseCardView> extends Presenter {

    private static final String TAG = "AbstractCardPresenter";

    private final Context mContext;

    public AbstractCardPresenter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    protected abstract T onCreateView();

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The parent is not passed on, so onCreateView must build the view from getContext alone.
        T cardView = onCreateView();

        return new Presenter.ViewHolder(cardView);
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object card) {
        // Unchecked casts: items must be Card and views must be T, or a ClassCastException
        // follows.
        onBindViewHolder((Card) card, (T) viewHolder.view);
    }

    public abstract void onBindViewHolder(Card card, T cardView);

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        onUnbindViewHolder((T) viewHolder.view);
    }

    /**
     * The default does nothing; override it to release what a card view holds.
     */
    public void onUnbindViewHolder(T cardView) {}
}
