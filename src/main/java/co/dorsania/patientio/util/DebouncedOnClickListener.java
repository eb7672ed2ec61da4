/*
 * Forwards clicks to onDebouncedClick only after clicks have stopped for 200 ms, so a burst of
 * taps becomes one call with the last view.
 */
package co.dorsania.patientio.util;

import android.view.View;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

import timber.log.Timber;

public abstract class DebouncedOnClickListener implements View.OnClickListener {
    private PublishSubject<View> mSubject = PublishSubject.create();

    public DebouncedOnClickListener() {
        this(200, TimeUnit.MILLISECONDS);
    }

    private DebouncedOnClickListener(long timeout, TimeUnit timeUnit) {
        // Debounce emits on a scheduler thread, so onDebouncedClick is moved back to the main
        // thread.
        mSubject.debounce(timeout, timeUnit).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onDebouncedClick, throwable -> Timber.e(throwable, "DebouncedOnClickListener"));
    }

    @Override
    public void onClick(View v) {
        // Every raw click is pushed into the subject. The subscription set up in the constructor
        // decides when a click is emitted.
        mSubject.onNext(v);
    }

    public abstract void onDebouncedClick(View v);
}
