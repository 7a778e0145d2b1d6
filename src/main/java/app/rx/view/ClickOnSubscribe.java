package app.rx.view;

import android.view.View;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

final class ClickOnSubscribe implements Observable.OnSubscribe<Void> {
    final View view;

    ClickOnSubscribe(View view) {
        this.view = view;
    }

    @Override
    public void call(final Subscriber<? super Void> subscriber) {
        // Throws unless called on the main thread, since listeners are set on the view.
        MainThreadSubscription.verifyMainThread();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prevents emitting after unsubscription but before the listener is cleared.
                if(!subscriber.isUnsubscribed()) {
                    subscriber.onNext( null);
                }

            }
        };
        subscriber.add(new MainThreadSubscription() {
            @Override
            protected void onUnsubscribe() {
                // Removes whatever listener the view has at that time, even one set later by other
                // code.
                ClickOnSubscribe.this.view.setOnClickListener((View.OnClickListener)null);
            }
        });
        // A view holds a single click listener, so this replaces any existing one.
        this.view.setOnClickListener(listener);
    }
}
