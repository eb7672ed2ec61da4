package co.dorsania.patientio.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.TimeUnit;

import rx.subjects.PublishSubject;

import timber.log.Timber;

/**
 * Clicks within 200 ms of each other collapse into one call of onDebouncedClick, made after the
 * quiet period with the last view clicked.
 */
public abstract class DebouncedOnClickListener implements View.OnClickListener {
    private PublishSubject<View> mSubject = PublishSubject.create();

    public DebouncedOnClickListener() {
        this(200, TimeUnit.MILLISECONDS);
    }

    private DebouncedOnClickListener(long timeout, TimeUnit timeUnit) {
        // Debounce emits on a scheduler thread, so onDebouncedClick is posted back to the main
        // thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mSubject.debounce(timeout, timeUnit).subscribe(v -> mainHandler.post(() -> onDebouncedClick(v)), throwable -> Timber.e(throwable, "DebouncedOnClickListener"));
    }

    @Override
    public void onClick(View v) {
        mSubject.onNext(v);
    }

    public abstract void onDebouncedClick(View v);
}
