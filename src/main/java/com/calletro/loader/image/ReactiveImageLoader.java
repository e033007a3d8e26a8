/*
 * Turns a Glide drawable load into an RxJava 1 Observable. Each subscription starts a load of the
 * URL into a SimpleTarget. A ready resource is emitted once and followed by completion, while a
 * failed load ends the stream with an exception naming the URL. Backpressure is not handled.
 */
package com.calletro.loader.image;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import rx.Emitter;
import rx.Observable;

public class ReactiveImageLoader {
    public ReactiveImageLoader() {

    }

    public Observable<Drawable> getDrawable(String imageUrl, Context context) {
        return Observable.create((emitter) -> {
            Glide.with(context).asDrawable().load(imageUrl).into(new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    emitDrawable((Drawable) resource, transition);
                }

                public void emitDrawable(Drawable resource, Transition<? super Drawable> glideAnimation) {
                    emitter.onNext(resource);
                    emitter.onCompleted();
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    // The URL goes into the message so that failures for different images can be
                    // told apart downstream.
                    emitter.onError(new Exception("Failed to load image: " + imageUrl));
                }
            });
        }, Emitter.BackpressureMode.NONE);
    }
}
