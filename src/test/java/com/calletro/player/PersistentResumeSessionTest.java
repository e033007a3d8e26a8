/*
 * Checks that a VOD item's resume position outlives the session that stored it. Each test writes
 * through one session from getInstance. storedPosition then disposes that session and reads
 * through a new one, so the value seen has to come from storage. tearDown clears
 * disablePlayerResume, so a failing test cannot leave resume disabled for the next one.
 */
package com.calletro.player;

import static org.junit.Assert.assertEquals;

import com.calletro.model.APVodItem;
import com.calletro.util.AppData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersistentResumeSessionTest {

    private final APVodItem item = new APVodItem("503", "Kitchen Stories: Bread", "Kitchen Stories");

    @After
    public void tearDown() {
        AppData.setProperty("disablePlayerResume", null);
    }

    /** A later session (a new player) reads what the earlier one stored. */
    private int storedPosition() {
        // Disposing ends the session that did the write, so the next getInstance call acts as a
        // later player and has to read the stored value.
        PersistentResumeSession.getInstance(null, item).dispose();
        return PersistentResumeSession.getInstance(null, item).getLastPosition();
    }

    @Test
    public void positionIsStoredUpdatedAndRemoved() {
        PersistentResumeSession.getInstance(null, item).updateLastPosition(120_000);
        assertEquals(120_000, storedPosition());

        PersistentResumeSession.getInstance(null, item).updateLastPosition(180_000);
        assertEquals(180_000, storedPosition());

        PersistentResumeSession.getInstance(null, item).removeEntry();
        // After removeEntry, a later session reads 0, the same as when nothing was stored.
        assertEquals(0, storedPosition());
    }

    @Test
    public void disablePlayerResumeStoresNothing() {
        AppData.setBooleanProperty("disablePlayerResume", true);
        PersistentResumeSession.getInstance(null, item).updateLastPosition(120_000);
        // The flag is cleared before the read, so a 0 here shows the 120_000 write was dropped and
        // not that reading is also disabled.
        AppData.setProperty("disablePlayerResume", null);
        assertEquals(0, storedPosition());
    }
}
