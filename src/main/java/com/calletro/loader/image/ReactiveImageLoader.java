package com.calletro.loader.image;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.c_2;
import com.bumptech.glide.request.a.g;
import com.bumptech.glide.request.b.b_2;

import rx.Emitter;
import rx.Observable;

public class ReactiveImageLoader {
    public ReactiveImageLoader() {

    }

    /**
     * Emits one drawable and then completes, or emits an error if the load fails.
     * Observable.create starts a new load for each subscriber.
     */
    public Observable<Drawable> getDrawable(String imageUrl, Context context) {
        return Observable.create((emitter) -> {
            c_2.b(context).d().a(imageUrl).a(new g() {
                @Override
                public void onResourceReady(Object resource, b_2 transition) {
                    emitDrawable((Drawable) resource, transition);
                }

                public void emitDrawable(Drawable resource, b_2<? super Drawable> glideAnimation) {
                    emitter.onNext(resource);
                    emitter.onCompleted();
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    // The error carries the URL so a failing image can be traced.
                    emitter.onError(new Exception("Failed to load image: " + imageUrl));
                }
            });
        }, Emitter.BackpressureMode.NONE);
    }
}
