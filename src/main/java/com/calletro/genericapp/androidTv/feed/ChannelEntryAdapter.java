/*
 * Wraps a channel Atom entry and reads its title and its start and end times from a next-program
 * map stored as an entry extension. Without that map, the title falls back to the entry's own
 * title and both times are null.
 */
package com.calletro.genericapp.androidTv.feed;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.util.DateUtil;
import com.calletro.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Date;

public class ChannelEntryAdapter extends DataEntryAdapter {

    private static String NEXT_PROGRAM_KEY = "next_program";
    private static String TITLE_KEY = "name";
    private static String STARTS_KEY = "starts_at";
    private static String ENDS_KEY = "ends_at";

    private LinkedTreeMap program;

    public ChannelEntryAdapter(APAtomEntry entry) {
        super(entry);
        // Read once at construction; a null result makes the program title and both time accessors
        // return null.
        program = entry.getExtension(NEXT_PROGRAM_KEY, LinkedTreeMap.class);
    }

    @Override
    public String getTitle() {
        String title = getProgramTitle();
        // An empty or missing program name falls back to the entry title, not to the promotion
        // name the base adapter prefers.
        return !StringUtil.isNotEmpty(title) ? entry.getTitle() : title;
    }

    public String getProgramTitle() {
        return (String) (hasProgram() ? program.get(TITLE_KEY) : null);
    }

    private boolean hasProgram() {
        return program != null;
    }

    @Override
    public Date getStartTime() {
        return hasProgram() ? getProgramTime(STARTS_KEY) : null;
    }

    private Date getProgramTime(String key) {
        // The map value is cast to String before it is parsed, so the stored time must be a
        // string.
        return DateUtil.getOrderDate((String) program.get(key));
    }

    @Override
    public Date getEndTime() {
        return hasProgram() ? getProgramTime(ENDS_KEY) : null;
    }

}
