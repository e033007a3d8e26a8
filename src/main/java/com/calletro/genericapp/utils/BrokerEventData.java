package com.calletro.genericapp.utils;

import java.io.Serializable;

/**
 * What was opened, sent with the message-broker events of a cell or channel click: the channel
 * (or top-level category) name, the show, the VOD item and the title of the opened screen.
 */
public class BrokerEventData implements Serializable {

    private String channelName;
    private String showTitle;
    private String vodTitle;
    private String showActivityTitle;

    public BrokerEventData() {
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setShowTitle(String showTitle) {
        this.showTitle = showTitle;
    }

    public void setVodTitle(String vodTitle) {
        this.vodTitle = vodTitle;
    }

    public void setShowActivityTitle(String showActivityTitle) {
        this.showActivityTitle = showActivityTitle;
    }
}
