package app.rx.view;

import android.view.View;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import rx.Observable;

public final class RxViewClicks {
    /**
     * Emits a null item for each click; subscribing replaces the view's click listener.
     */
    @CheckResult
    @NonNull
    public static Observable<Void> clicks(@NonNull View view) {
        com.jakewharton.rxbinding.internal.Preconditions.checkNotNull(view, "view == null");
        return Observable.create(new ClickOnSubscribe(view));
    }
}
