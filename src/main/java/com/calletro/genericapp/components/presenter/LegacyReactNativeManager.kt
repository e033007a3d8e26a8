/*
 * Renders React Native presenters one at a time, in the order they were queued, on a single
 * coroutine on the main dispatcher. pushToRender skips a presenter that is already queued or
 * currently rendering, and it starts a new loop only when no job is running. cancelRendering can
 * only remove a presenter that is still waiting in the queue.
 */
package com.calletro.genericapp.components.presenter

import com.calletro.reactnative.presenter.ReactNativePresenter
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object LegacyReactNativeManager {

    private var renderPresentersJob: Job? = null

    private var presenters = ConcurrentLinkedQueue<ReactNativePresenter>()

    private var currentlyRendering: ReactNativePresenter? = null

    fun pushToRender(presenter: ReactNativePresenter) {
        if (!presenters.contains(presenter)) {
            if (currentlyRendering != presenter) {
                presenters.add(presenter)
                startRendering()
            }
        }
    }

    private fun startRendering() {
        if (renderPresentersJob.isNullOrComplete) {
            renderPresentersJob = GlobalScope.launch(Dispatchers.Main) {
                render()
            }
        }

    }

    /**
     * A job that has completed or been cancelled counts the same as no job, so the next push
     * starts a fresh loop.
     */
    private val Job?.isNullOrComplete
        get() = (this == null) || this.isCompleted || this.isCancelled

    private suspend fun render() {

        while (presenters.peek() != null) {
            currentlyRendering = presenters.poll()
            try {
                currentlyRendering?.render()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A presenter that fails to load is skipped so the rest of the queue still renders.
            }
        }
        // Cleared once the queue is empty, so a later push of the last presenter is accepted
        // again.
        currentlyRendering = null
    }

    fun cancelRendering(presenter: ReactNativePresenter) {
        if (currentlyRendering != presenter) {
            presenters.remove(presenter)
        }
    }
}
