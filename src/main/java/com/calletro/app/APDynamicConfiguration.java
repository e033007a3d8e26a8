/*
 * Holds one process-wide set of pluggable components: the URL scheme policy, an optional activity
 * lifecycle listener, the program reminder handler and dialog configuration, the player class and
 * player configuration, and the Atom feed parser. Most access goes through static getters and
 * setters that route to the single instance made by getInstance(). Each static setter replaces a
 * component and then raises the shared dirty flag, so other code can tell that the configuration
 * changed. Getters return the built-in defaults until a setter replaces them.
 */
package com.calletro.app;

import android.util.Log;

import com.calletro.activities.base.interfaces.APBaseActivityLifeCycleListenerI;
import com.calletro.atom.parser.AtomFeedParser;
import com.calletro.atom.parser.DefaultAtomFeedParser;
import com.calletro.player.BasePlayerConfiguration;
import com.calletro.player.BasePlayerConfigurationImpl;
import com.calletro.player.Player;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.internal.PlayableType;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.util.UrlScheme.DefaultUrlSchemePolicy;
import com.calletro.util.UrlScheme.UrlSchemePolicyI;
import com.calletro.util.epg.DefaultProgramReminderDialogConfiguration;
import com.calletro.util.epg.DefaultProgramReminderHandler;
import com.calletro.util.epg.ProgramReminderDialogConfigurationI;
import com.calletro.util.epg.ProgramReminderHandlerI;

public class APDynamicConfiguration {

    private static final String TAG = APDynamicConfiguration.class.getSimpleName();
    /**
     * Created lazily on the first getInstance() call. Every static accessor goes through
     * getInstance(), so no caller has to create the instance first.
     */
    private static APDynamicConfiguration instance;
    /**
     * Starts as true and is set to true again by every static setter. It becomes false only when a
     * caller passes false to setDirty().
     */
    private static boolean dirty = true;

    private UrlSchemePolicyI urlSchemePolicy;
    private APBaseActivityLifeCycleListenerI customActivityLifeCycleListener;
    private ProgramReminderHandlerI programReminderHandler;
    private ProgramReminderDialogConfigurationI programReminderDialogConfiguration;
    private String playerClassName;
    private BasePlayerConfiguration playerConfiguration;

    private AtomFeedParser atomFeedParser;

    /**
     * Fills in the defaults. The lifecycle listener, player class name and player configuration
     * start as null. getPlayerClass() and getPlayerConfiguration() turn a null into Player.class
     * or a new BasePlayerConfigurationImpl.
     */
    private APDynamicConfiguration() {
        urlSchemePolicy = new DefaultUrlSchemePolicy();
        customActivityLifeCycleListener = null;
        programReminderHandler = new DefaultProgramReminderHandler();
        programReminderDialogConfiguration = new DefaultProgramReminderDialogConfiguration();
        playerClassName = null;
        playerConfiguration = null;
        atomFeedParser = DefaultAtomFeedParser.getInstance();
    }

    public void reset() {
    }

    /**
     * Synchronized, so two threads making the first call cannot each build their own instance.
     */
    public synchronized static APDynamicConfiguration getInstance() {
        if (null == instance) {
            instance = new APDynamicConfiguration();
        }
        return instance;
    }

    public static UrlSchemePolicyI getUrlSchemePolicy() {
        return getInstance().urlSchemePolicy;
    }

    public static void setUrlSchemePolicy(UrlSchemePolicyI urlSchemePolicy) {
        getInstance().urlSchemePolicy = urlSchemePolicy;
        setDirty(true);
    }


    /**
     * Starts from Player.class. A stored custom class name overrides it, and for Video_360
     * playables a non-empty "player360ClassName" property overrides both. The playable must be
     * non-null because its type is always read.
     */
    public static Class getPlayerClass(Playable playable) {
        Class playerClass = Player.class;
        String playerClassName = getInstance().playerClassName;
        String player360ClassName = AppData.getProperty("player360ClassName");

        // If a name cannot be loaded, the class already chosen stays in place. For example, a
        // valid custom name plus an unknown 360 name on a Video_360 playable returns the custom
        // class.
        try {
            if (!StringUtil.isEmpty(playerClassName)) {
                playerClass = Class.forName(playerClassName);
            }
            if (playable.getPlayableType() == PlayableType.Video_360 && !StringUtil.isEmpty(player360ClassName)) {
                playerClass = Class.forName(player360ClassName);
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getPlayerClass: ", e);
        }

        return playerClass;
    }

    public static void setPlayerClass(Class playerClass) {
        // Stores only the class name. getPlayerClass() loads it again with Class.forName on each
        // call.
        getInstance().playerClassName = playerClass.getName();
        setDirty(true);
    }

    public static APBaseActivityLifeCycleListenerI getCustomActivityLifeCycleListener() {
        return getInstance().customActivityLifeCycleListener;
    }

    public static void setCustomActivityLifeCycleListener(APBaseActivityLifeCycleListenerI customActivityLifeCycleListener) {
        getInstance().customActivityLifeCycleListener = customActivityLifeCycleListener;
        setDirty(true);
    }

    public static com.calletro.player.BasePlayerConfiguration getPlayerConfiguration() {
        // Created on first read, so callers always get a configuration even if none was set. A
        // later setPlayerConfiguration(null) makes the next read create a fresh default.
        if (getInstance().playerConfiguration == null) {
            getInstance().playerConfiguration = new BasePlayerConfigurationImpl();
        }
        return getInstance().playerConfiguration;
    }

    public static void setPlayerConfiguration(com.calletro.player.BasePlayerConfiguration playerConfiguration) {
        getInstance().playerConfiguration = playerConfiguration;
        setDirty(true);
    }

    public static ProgramReminderHandlerI getProgramRemainderHandler() {
        return getInstance().programReminderHandler;
    }

    public static void setEpgRemainderIntentHandler(ProgramReminderHandlerI programReminderHandler) {
        getInstance().programReminderHandler = programReminderHandler;
        setDirty(true);
    }

    public static ProgramReminderDialogConfigurationI getProgramReminderDialogConfiguration() {
        return getInstance().programReminderDialogConfiguration;
    }

    public static void setProgramReminderDialogConfiguration(ProgramReminderDialogConfigurationI programReminderDialogConfiguration) {
        getInstance().programReminderDialogConfiguration = programReminderDialogConfiguration;
        setDirty(true);
    }

    /**
     * Unlike the other accessors this is an instance method, so it is reached as
     * getInstance().getAtomFeedParser().
     */
    public AtomFeedParser getAtomFeedParser() {
        return atomFeedParser;
    }

    /**
     * Reads the flag through the instance, but the flag is static, so there is a single value for
     * the whole process.
     */
    public static boolean isDirty() {
        return getInstance().dirty;
    }

    public static void setDirty(boolean dirty) {
        getInstance().dirty = dirty;
    }
}
