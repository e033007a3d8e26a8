package com.calletro.presenters;

/**
 * The view side of a BasePresenter.
 */
public interface BasePresenterView {

    void showErrorMessage(String errorMessage);
}
