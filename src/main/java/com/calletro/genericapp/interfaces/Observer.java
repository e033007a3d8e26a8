package com.calletro.genericapp.interfaces;

import java.util.Date;

/**
 * A view that scrolls together with others (EPG time bar, time line, program rows): it takes the
 * scroll position, page date and flings of the others, and reports its own through the listener.
 */
public interface Observer {
    void updateScrollPosition(int position, boolean smooth);

    void updatePageState(Date date);

    void horizontalFling(int velocity);

    void setScrollListener(IScrollListener listener);
}
