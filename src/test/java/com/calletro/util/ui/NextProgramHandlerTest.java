/*
 * Checks that a NextProgramHandler for a channel reports its programmes through its state-change
 * listener. Each test brings the app up to its main activity with a midday clock, registers a
 * listener that records the reported names and the last state, then starts the handler. The first
 * test waits for the guide to load asynchronously. The second stops the content server and expects
 * the answer at once.
 */
package com.calletro.util.ui;

import static org.junit.Assert.assertEquals;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.EpgStart;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.model.APProgram;
import com.calletro.testutil.ContentApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NextProgramHandlerTest {
    private AppStart start;
    private final List<String> reported = new ArrayList<>();
    /**
     * Written by the listener and read by the test thread after the wait, so volatile makes the
     * listener's write visible to the assertions.
     */
    private volatile int state;

    @Before
    public void setUp() throws Exception {
        // Fixes the guide time so the programme on air is known; the assertions rely on Midday
        // Magazine being on air.
        EpgStart.atMidday();
        start = new AppStart();
        start.runUntil(start.launcherIntent(), GenericMainFragmentActivity.class);
    }

    @After
    public void tearDown() {
        start.close();
    }

    @Test
    public void loadsTheChannelsGuideAndReportsTheProgrammeOnAirAndTheNext() {
        NextProgramHandler handler = new NextProgramHandler("200", 2);
        handler.setStateChangeListener((state, programs, channelId, isLive) -> {
            this.state = state;
            for (APProgram program : programs) {
                // Only the first entry gets " (live)", and only when isLive; the check is by
                // identity with programs.get(0).
                reported.add(program.getName() + (program == programs.get(0) && isLive ? " (live)" : ""));
            }
        });
        handler.start();

        // The guide loads asynchronously, so the test waits until the listener has reported
        // something.
        ContentApi.await(() -> !reported.isEmpty());
        assertEquals(NextProgramHandler.STATE_PROGRAM_RUNNING, state);
        assertEquals("[Midday Magazine (live), Kitchen Stories]", reported.toString());
        assertEquals("Midday Magazine", handler.getNextProgram().getName());
    }

    @Test
    public void withOneProgrammeTheAccountsChannelServesWithoutALoad() {
        NextProgramHandler handler = new NextProgramHandler("201", 1);
        handler.setStateChangeListener((state, programs, channelId, isLive) -> {
            this.state = state;
            // A null list is recorded as "none" instead of throwing, so a missing answer shows up
            // in the assertion.
            reported.add(programs == null ? "none" : programs.get(0).getName());
        });
        // With the server down any network load would fail, so the answer must come from what the
        // app already holds.
        start.server.stop();
        handler.start();

        // There is no wait here, so the listener must already have been called inside start().
        assertEquals("[Cartoon Morning]", reported.toString());
        assertEquals(NextProgramHandler.STATE_PROGRAM_RUNNING, state);
    }
}
