/*
 * Fetches a channel's program list, optionally for one day. loadBean builds the URL with an
 * optional date parameter. The response fills the non-transient programs field, and getBean wraps
 * that list in an APProgramsGuide on its first call. handleLoadResult takes the other loader's
 * guide and also keeps that guide's program list, so programs and programsGuide stay in step.
 */
package com.calletro.loader.json;

import android.net.Uri;

import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.model.APModel;
import com.calletro.model.APProgram;
import com.calletro.model.APProgramsGuide;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Loads a channel's programs guide:
 * GET v12/accounts/{accountId}/channels/{channelId}/programs.json, answered as
 * {"programs": [...]}. Without a date the guide holds the programs not over yet; with one, the
 * programs of that day (sent as date=yyyy-MM-dd in the device's time zone). The listener gets an
 * APProgramsGuide.
 */
public class APProgramsGuideLoader extends APLoader {

    private static final String PROGRAMS_JSON = "programs.json";
    private static final String DATE_PARAM = "date";
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Not transient, unlike the request inputs, so this is the field the JSON list lands in.
     */
    protected List<APProgram> programs;

    protected transient String channelId;
    protected transient String accountId;
    /**
     * Null means no date parameter; only its calendar day in the device zone is sent.
     */
    protected transient Date date;
    protected transient APProgramsGuide programsGuide;

    public APProgramsGuideLoader(AsyncTaskListener asyncTaskListener, String channelId, String accountId) {
        this(asyncTaskListener, channelId, accountId, null);
    }

    public APProgramsGuideLoader(AsyncTaskListener asyncTaskListener, String channelId, String accountId, Date date) {
        super(asyncTaskListener);
        this.channelId = channelId;
        this.accountId = accountId;
        this.date = date;
    }

    public APProgramsGuideLoader() {
        super();
    }

    @Override
    public void loadBean() {
        prepareQueryURL();
        super.loadBean();
    }

    protected void prepareQueryURL() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(APLoaderRequestsHelper.getUriScheme())
                .encodedAuthority(APLoaderRequestsHelper.getUriAuthority())
                .appendPath("v12")
                .appendPath("accounts")
                .appendPath(String.valueOf(accountId))
                .appendPath("channels")
                .appendPath(String.valueOf(channelId))
                .appendPath(PROGRAMS_JSON);
        queryUrl = builder.build().toString();
        APLogger.debug(TAG, "Url " + queryUrl);

        // Holds at most one parameter, hence capacity 1; with no date the map stays empty.
        Map<String, String> params = new HashMap<String, String>(1);
        if (date != null) {
            // A new SimpleDateFormat on each call, as instances are not thread-safe. Locale.US
            // keeps the digits ASCII, and the formatter's default time zone picks the day.
            params.put(DATE_PARAM, new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date));
        }
        queryUrl = super.prepareQueryURL(queryUrl, params);
    }

    /**
     * The guide over the loaded programs, made once and then kept.
     */
    @Override
    public APModel getBean() {
        // Built from programs only once, so a later change to programs is not reflected; with
        // programs null it returns null and caches nothing.
        if (programsGuide == null && programs != null) {
            programsGuide = new APProgramsGuide(programs);
        }
        return programsGuide;
    }

    @Override
    protected void handleLoadResult(APLoader loader) {
        programsGuide = (APProgramsGuide) loader.getBean();
        programs = programsGuide != null ? programsGuide.getPrograms() : null;
    }
}
