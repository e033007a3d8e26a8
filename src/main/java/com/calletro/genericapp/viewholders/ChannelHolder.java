package com.calletro.genericapp.viewholders;

import com.calletro.model.APChannel;
import com.calletro.model.APProgram;
import com.calletro.model.APProgramsGuide;

import java.util.ArrayList;
import java.util.List;

/**
 * One channel of the EPG lists with today's guide of that channel (empty when the guide could not
 * be loaded).
 */
public class ChannelHolder {

    private final APChannel channel;
    private final APProgramsGuide guide;

    public ChannelHolder(APChannel channel, List<APProgram> programs) {
        this.channel = channel;
        this.guide = new APProgramsGuide(programs != null ? programs : new ArrayList<APProgram>());
    }

    public APChannel getChannel() {
        return channel;
    }

    /**
     * Today's programs in guide order; never null.
     */
    public List<APProgram> getPrograms() {
        return guide.getPrograms();
    }

    /**
     * The program airing now, or null.
     */
    public APProgram getCurrentProgram() {
        return guide.getCurrentProgram();
    }

    /**
     * The first program starting after now, or null.
     */
    public APProgram getNextProgram() {
        return guide.getNextProgram();
    }
}
