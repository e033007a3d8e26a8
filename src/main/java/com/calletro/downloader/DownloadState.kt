/*
 * Holds a downloader's numeric state id with a progress value, and turns the id into a State once,
 * at construction.
 */
package com.calletro.downloader

class DownloadState(private var stateId: Int = NO_STATE_ID, var progress: Int = 0) {

    enum class State {
        STATE_QUEUED, STATE_STOPPED, STATE_DOWNLOADING, STATE_COMPLETED,
        STATE_FAILED, STATE_REMOVING, STATE_RESTARTING
    }

    /**
     * Computed once from the constructor's stateId; with the default id of 7 it is
     * STATE_RESTARTING, not STATE_QUEUED.
     */
    val state = getState(stateId)

    // Maps a downloader state id to its State; unknown ids count as queued
    fun getState(stateId: Int): State {
        return when (stateId) {
            0 -> State.STATE_QUEUED
            1 -> State.STATE_STOPPED
            2 -> State.STATE_DOWNLOADING
            3 -> State.STATE_COMPLETED
            4 -> State.STATE_FAILED
            5 -> State.STATE_REMOVING
            // Id 6 has no entry of its own, so it falls to the else branch.
            7 -> State.STATE_RESTARTING
            else -> State.STATE_QUEUED
        }
    }

    companion object {
        private const val NO_STATE_ID = 7
    }

}
