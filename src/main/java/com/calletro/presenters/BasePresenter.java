package com.calletro.presenters;

/**
 * Base of the presenters that drive a component view.
 *
 * @param <V> the view type
 * @param <R> the type of the data the presenter works on
 */
public abstract class BasePresenter<V extends BasePresenterView, R> {

    private V componentView;

    /**
     * Takes the base type, so a view known only as a BasePresenterView can be registered; it must
     * be a V.
     */
    @SuppressWarnings("unchecked")
    public void register(BasePresenterView view) {
        this.componentView = (V) view;
    }

    /**
     * The registered view, or null before register.
     */
    public V getComponentView() {
        return componentView;
    }
}
