/*
 * Tracks a channel's upcoming programs and reports to registered listeners whether none are
 * listed, the first is running, or the first has not started. After each report it reschedules
 * itself on a Handler for when that state should change, waiting at most one day. The cache
 * _nextPrograms is trimmed of finished programs on every iteration. When fewer than the required
 * count remain, the channel guide is fetched once, and _wasLoaded blocks a refetch until the cache
 * becomes sufficient again. start() seeds the cache and runs the first iteration, and stop() drops
 * the listeners and any pending wake-up.
 */
package com.calletro.util.ui;

import android.os.Handler;
import android.os.Message;

import com.calletro.loader.json.APProgramsGuideLoader;
import com.calletro.model.APProgram;
import com.calletro.model.APProgramsGuide;
import com.calletro.util.AppData;
import com.calletro.util.DateUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NextProgramHandler {

    public static final int STATE_NO_PROGRAM_RUNNING = 2;
    public static final int STATE_PROGRAM_RUNNING = 3;
    public static final int STATE_NO_PROGRAMS = 1;

    private static final int LOOP_MESSAGE = 0;
    private List<ProgramStateChangeListener> _stateChangeListeners = new ArrayList<NextProgramHandler.ProgramStateChangeListener>(2);
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which is well within int range. It is the longest wait
     * between iterations.
     */
    private static long MILLISECONDS_PER_DAY = (1 * 24 * 60 * 60 * 1000);

    private String _channelId;
    private List<APProgram> _nextPrograms;
    /**
     * Set after a successful fetch so a short cache does not trigger repeated fetches. It is
     * cleared by start() and whenever the cache covers the required count.
     */
    private boolean _wasLoaded;
    private int _requiredPrograms;
    /**
     * Stays -1 until the first notifyAndLoop.
     */
    private int currentState = -1;
    private String _accountId;

    /**
     * A Handler built without a Looper argument binds to the constructing thread's Looper, so the
     * handler must be constructed on a thread that has one. Each LOOP_MESSAGE runs iterate() on
     * that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == LOOP_MESSAGE) {
                iterate();
            }
        }
    };


    public interface ProgramStateChangeListener {
        void onProgramStateChanged(int state, List<APProgram> nextPrograms, String channelId, boolean isLive);
    }

    public interface OnLoadFinishListener {
        void onLoadFinish();

        void onLoadFailed(Exception e);
    }

    public NextProgramHandler(String _channelId, int minRequiredProgramsCount) {
        this._accountId = AppData.getAPAccount().getId();
        this._channelId = _channelId;
        this._requiredPrograms = minRequiredProgramsCount;
    }

    public void start() {
        // With one required program, the channel's stored next program is used without a fetch. If
        // that program is already over, the cache is empty and not loaded, so iterate() fetches.
        if (_requiredPrograms == 1) {
            startForOneProgram();
        } else {
            setNextPrograms(new ArrayList<APProgram>());
            setNotLoaded();
        }
        iterate();
    }

    private void startForOneProgram() {
        APProgram nextProgram = AppData.getAPAccount().getChannel(_channelId).getNext_program();
        if (DateUtil.isProgramOver((nextProgram))) {
            setNextPrograms(new ArrayList<APProgram>());
            setNotLoaded();
        } else {
            setNextPrograms(new ArrayList<APProgram>(Arrays.asList(nextProgram)));
            setLoaded();
        }
    }

    private void iterate() {
        // Clears any pending wake-up so only one scheduled iteration ever exists.
        handler.removeCallbacksAndMessages(null);

        updateCache();
        List<APProgram> nextPrograms = getNextPrograms();

        if (isCacheSufficient(nextPrograms)) {
            // no more data update is needed.
            setNotLoaded();
            notifyAndLoop(nextPrograms);
        } else if (!isLoaded()) {
            loadNextPrograms(new OnLoadFinishListener() {
                @Override
                public void onLoadFinish() {
                    setLoaded();
                    notifyAndLoop(getNextPrograms());
                }

                // The loaded flag is not set on failure, so the next wake-up tries the fetch
                // again.
                @Override
                public void onLoadFailed(Exception e) {
                    notifyAndLoop(getNextPrograms());
                }
            });
        } else {
            // Already fetched but still short: the guide had no more programs, so the handler
            // reports what it has without fetching again.
            notifyAndLoop(nextPrograms);
        }
    }

    private void loop(long milliseconds) {
        handler.sendEmptyMessageDelayed(LOOP_MESSAGE, milliseconds);
    }

    private void notifyAndLoop(List<APProgram> nextPrograms) {
        int nextProgramState;
        long duration = 0;
        // The state is chosen from the first program only. Each wait comes from DateUtil and is
        // capped, so a reported 2 days becomes 86,400,000 ms.
        APProgram firstProgram = nextPrograms.isEmpty() ? null : nextPrograms.get(0);

        if (firstProgram == null) {
            nextProgramState = STATE_NO_PROGRAMS;
            duration = MILLISECONDS_PER_DAY;
        } else if (DateUtil.isProgramCurrentlyRunning(firstProgram)) {
            nextProgramState = STATE_PROGRAM_RUNNING;
            duration = Math.min(DateUtil.getTimeToNextProgramEnd(firstProgram), MILLISECONDS_PER_DAY);
        } else {
            nextProgramState = STATE_NO_PROGRAM_RUNNING;
            duration = Math.min(DateUtil.getTimeToNextProgram(firstProgram), MILLISECONDS_PER_DAY);
        }

        setCurrentState(nextProgramState);
        notifyListeners(nextPrograms);
        loop(duration);
    }

    /**
     * Scans the whole cache, not just the window of required programs, and returns null if every
     * program is over.
     */
    public APProgram getNextProgram() {
        for (APProgram nextProgram : _nextPrograms) {
            if (!DateUtil.isProgramOver((nextProgram))) {
                return nextProgram;
            }
        }

        return null;
    }

    /**
     * Returns a window of up to _requiredPrograms items, starting at the first program that is not
     * over. Example: a cache of 5 with the first two over and 2 required gives indices 2 and 3.
     * The result is a subList view of the cache.
     */
    private List<APProgram> getNextPrograms() {
        List<APProgram> nextPrograms = new ArrayList<APProgram>();
        int indexOfNextProgram = findCurrentOrNextProgramIndex(_nextPrograms);

        if (indexOfNextProgram == 0) {
            nextPrograms = _nextPrograms.subList(0, Math.min(_requiredPrograms, _nextPrograms.size()));
        } else if (indexOfNextProgram > 0) {
            // An index of -1 (no live program) skips both branches and leaves the empty list.
            nextPrograms = _nextPrograms.subList(indexOfNextProgram, Math.min(indexOfNextProgram + _requiredPrograms, _nextPrograms.size()));
        }

        return nextPrograms;
    }

    private void notifyListeners(List<APProgram> nextPrograms) {
        APProgram nextProgram = nextPrograms.isEmpty() ? null : nextPrograms.get(0);

        for (ProgramStateChangeListener changeListener : _stateChangeListeners) {
            if (nextProgram != null) {
                // The program counts as live only when its flag is exactly the string "true".
                boolean isLive = "true".equals(nextProgram.getIs_live());
                changeListener.onProgramStateChanged(getCurrentState(),
                        nextPrograms, _channelId, isLive);
            } else {
                // With no program, listeners receive a null list rather than an empty one.
                changeListener.onProgramStateChanged(getCurrentState(),
                        null, this._channelId, false);
            }
        }
    }

    private void setNextPrograms(List<APProgram> nextPrograms) {
        // A null argument leaves an empty list, so later size checks and loops never see null.
        _nextPrograms = new ArrayList<APProgram>();
        if (nextPrograms != null) {
            _nextPrograms = nextPrograms;
        }
    }

    /**
     * Example: [over, over, running] gives 2. An empty list, or one where every program is over,
     * gives -1.
     */
    private int findCurrentOrNextProgramIndex(List<APProgram> programs) {
        int i = 0;

        while ((i < programs.size()) && DateUtil.isProgramOver(programs.get(i))) {
            i++;
        }

        return (programs.isEmpty() || (i == programs.size())) ? (-1) : i;
    }

    /**
     * Drops finished programs from the front. When all are over (-1), the cache is left as is and
     * getNextPrograms then yields nothing.
     */
    private void updateCache() {
        int indexOfNextProgram = findCurrentOrNextProgramIndex(_nextPrograms);

        if (indexOfNextProgram > 0) {
            _nextPrograms = _nextPrograms.subList(indexOfNextProgram, _nextPrograms.size());
        }
    }

    private synchronized void loadNextPrograms(final OnLoadFinishListener finishListener) {
        APProgramsGuideLoader channelLoader = new APProgramsGuideLoader(
                new AsyncTaskListener<APProgramsGuide>() {

                    @Override
                    public void onTaskComplete(APProgramsGuide response) {
                        handleGuide(response);
                    }

                    @Override
                    public void onTaskStart() {
                    }

                    @Override
                    public void handleException(Exception e) {
                        finishListener.onLoadFailed(e);
                    }

                    public void handleGuide(APProgramsGuide guide) {
                        // Replaces the whole cache with the guide's list before the finish
                        // callback marks it loaded and notifies.
                        setNextPrograms(guide.getPrograms());
                        finishListener.onLoadFinish();
                    }

                }, _channelId, _accountId);

        channelLoader.loadBean();
    }

    private boolean isCacheSufficient(List<APProgram> nextPrograms) {
        return nextPrograms.size() >= this._requiredPrograms;
    }

    private boolean isLoaded() {
        return _wasLoaded;
    }

    private void setLoaded() {
        _wasLoaded = true;
    }

    private void setNotLoaded() {
        _wasLoaded = false;
    }

    public int getCurrentState() {
        return currentState;
    }


    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }

    /**
     * Adds rather than replaces, so several listeners can be notified at once.
     */
    public void setStateChangeListener(ProgramStateChangeListener changeListener) {
        _stateChangeListeners.add(changeListener);
    }

    public void removeStateChangeListener(ProgramStateChangeListener changeListener) {
        _stateChangeListeners.remove(changeListener);
    }

    /**
     * Ends the handler: no more notifications and no pending wake-up.
     */
    public void stop() {
        _stateChangeListeners.clear();
        handler.removeCallbacksAndMessages(null);
    }
}
