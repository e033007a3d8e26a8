package com.calletro.model;

import com.calletro.util.DateUtil;

import java.util.List;
import java.util.Map;

/**
 * A live channel: a VOD item that is always live, with alternative stream URLs to fall back on
 * and its program list.
 */
public class APChannel extends APVodItem {

    public static final String CHANNEL_ID = "Channel ID";
    public static final String CHANNEL_NAME = "Channel Name";
    public static final String PROGRAM_NAME = "Program Name";

    protected List<String> alternative_streams;
    protected List<APProgram> programs;

    /**
     * Fallback stream URLs. Callers take them off the front of this list as they try them.
     */
    public List<String> getAlternativeStreams() {
        return alternative_streams;
    }

    /**
     * The program running now, or else the next one to start: the first program in list order
     * that is not over. Null when there is none.
     */
    public APProgram getNext_program() {
        if (programs != null) {
            for (APProgram program : programs) {
                if (program != null && !DateUtil.isProgramOver(program)) {
                    return program;
                }
            }
        }
        return null;
    }

    @Override
    public String getPlayableName() {
        return name;
    }

    @Override
    public boolean isLive() {
        return true;
    }

    @Override
    public Map<String, String> getAnalyticsParams() {
        Map<String, String> params = super.getAnalyticsParams();
        params.put(CHANNEL_ID, id);
        params.put(CHANNEL_NAME, name);
        APProgram program = getNext_program();
        if (program != null) {
            params.put(PROGRAM_NAME, program.getName());
        }
        return params;
    }

    @Override
    public String getPublicPageURL() {
        return getPublicPageUrl(id, PublicPageType.channel);
    }
}
