package co.dorsania.androidrxtools;

import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.subjects.ReplaySubject;

import timber.log.Timber;

/**
 * Utility class to handle the locking / ensuring the singular state of an Observable operation.
 *
 * @seealso ObservableRouter
 */
public class ObservableLocker {
    /** {"observableKey":Observable} **/
    private ConcurrentHashMap<String, Observable> mObservables = new ConcurrentHashMap<>();

    /** {"observableKey":Subscription} **/
    private ConcurrentHashMap<String, Subscription> mSubscriptions = new ConcurrentHashMap<>();

    /**
     * Assign an operation to the locker and receive a pass-through Observable for the operation.
     *
     * @param key The key that identifies this operation.
     * @param observable Observable that is producing the operation.
     * @param <T> Generic type of the value produced by the operation Observable.
     * @return Observable that emits the values of the operation.
     */
    public <T> Observable<T> observe(final String key, Observable<T> observable) {
        // A second observe with the same key unsubscribes the earlier source first, so at most one
        // source runs per key.
        cancel(key);

        // The ReplaySubject buffers every value, so callers who resume later still see everything
        // emitted since the operation started.
        ReplaySubject<T> s = ReplaySubject.create();
        Subscription subscription = observable
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        Timber.d("key:" + key + " - onCompleted - observable"
                                + "removing source subscription.");
                        // Termination only drops the source subscription; the subject stays in
                        // mObservables so resume can still replay the finished result until a
                        // returned stream terminates.
                        if (mSubscriptions.containsKey(key)) {
                            mSubscriptions.remove(key);
                        }
                    }
                })
                .subscribe(s);

        // Stored after subscribe; a source that already terminated during subscribe has its entry
        // dropped again here, since its cleanup ran before the entry existed.
        mSubscriptions.put(key, subscription);
        if (subscription.isUnsubscribed()) {
            mSubscriptions.remove(key, subscription);
        }
        mObservables.put(key, s);

        // Each returned stream removes the key from mObservables when it terminates or is
        // unsubscribed, so one consumer finishing makes the operation unreachable by resume for
        // others.
        return dressForReturn(key, s);
    }

    /**
     * Resume a pre-existing operation and get the Observable for the operation.
     *
     * @param key Key identifying the operation being requested.
     * @param <T> Generic type of the value produced by the operation Observable.
     * @return Observable emitting the values of the operation.
     */
    public <T> Observable<T> resume(String key) {
        // Returns null rather than an empty Observable when the key is unknown; callers must
        // check.
        return hasKey(key) ? dressForReturn(key, mObservables.get(key)) : null;
    }

    /**
     * Cancel the operation with the provided key.
     *
     * @param key Key identifying the operation.
     */
    public void cancel(String key) {
        // The subscription is removed before unsubscribing, so the doOnCompleted cleanup never
        // finds a stale entry.
        if (mSubscriptions.containsKey(key)) {
            Subscription subscription = mSubscriptions.remove(key);
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }

        if (mObservables.containsKey(key)) {
            mObservables.remove(key);
        }
    }

    /**
     * Cancel all operations currently being managed.
     */
    public void cancelAll() {
        // Iterating a ConcurrentHashMap key set tolerates concurrent removal by completion
        // callbacks; a key removed mid-loop yields a null from get.
        for (String key : mSubscriptions.keySet()) {
            Subscription subscription = mSubscriptions.get(key);
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }

        mSubscriptions.clear();
        mObservables.clear();
    }

    /**
     * Check whether an operation is still actively performing a task (eg. in a network request).
     *
     * @param key The key of the operation observable.
     * @return Whether the operation is still alive.
     */
    public boolean keyStillProducing(String key) {
        // True from observe until the source completes, errors or is cancelled.
        return mSubscriptions.containsKey(key);
    }

    /**
     * Check whether the locker is currently managing the provided operation.
     *
     * @param key The key of the operation observable.
     * @return Whether the locker contains the provided operation.
     */
    public boolean hasKey(String key) {
        // Can stay true after production ends, until a returned stream terminates or cancel is
        // called.
        return mObservables.containsKey(key);
    }

    /**
     * Dress the observable for return to the caller an ensure it cleans up after itself post-use.
     *
     * @param key An operation key.
     * @param observable The observable operation.
     * @param <T> A generic type for the operation.
     * @return Return Observable that maintains locker behaviour.
     */
    private <T> Observable<T> dressForReturn(final String key, final Observable<T> observable) {
        return observable
                .asObservable()
                .finallyDo(new Action0() {
                    @Override
                    public void call() {
                        Timber.d("key:" + key + " - finallyDo - observable has been fully consumed"
                                + " - removing from locker.");
                        if (mObservables.containsKey(key)) {
                            mObservables.remove(key, observable);
                        }
                    }
                });
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("OBSERVABLE_LOCKER");

        // Lists only keys that still have a replay subject, so a source whose subject was already
        // dropped does not appear.
        for (String key : mObservables.keySet()) {
            sb.append("<key:" + key + " stillProducing:" + keyStillProducing(key) + "/>");
        }

        return sb.toString();
    }
}
