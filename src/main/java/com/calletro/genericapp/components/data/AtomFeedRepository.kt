/*
 * Wraps a JSManager load of url in an Observable that emits one APAtomFeed and completes, or
 * forwards the error. Each subscription starts its own load, and disposing it unsubscribes the
 * inner subscription through setCancellable.
 */
package com.calletro.genericapp.components.data

import com.calletro.atom.model.APAtomFeed
import com.calletro.jspipes.JSManager

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class AtomFeedRepository(internal var url: String) {
    fun fetchData(): Observable<APAtomFeed> {
        return Observable.create { emitter: ObservableEmitter<APAtomFeed> ->
            emitter.setCancellable(JSManager.getInstance().get(url).subscribe(
                { atomFeed ->
                    emitter.onNext(atomFeed as APAtomFeed)
                    emitter.onComplete()
                },
                {
                    emitter.onError(it)
                }
            )::unsubscribe)
        }
    }


}
