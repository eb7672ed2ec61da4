package co.dorsania.androidrxtools;

import com.google.common.base.Optional;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.joda.time.Instant;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

import timber.log.Timber;

/**
 * The ObservableRouter serves a number of functions:
 *
 * - Caches the latest result of a network operation (data / error)
 * - Filters out subsequent duplicate network requests (collapses to a single request)
 * - Triggers network requests and re-emits the results to all subscribers
 * - Keeps subscription and observers in sync (eg. rotation)
 * - Handles errors gracefully, while supporting normal Rx error handling
 * - Can act as a Bus, EventListener and/or exposes Observable stream for async flow
 *
 * @param <T> The requested data type returned by IObservableProducer interface
 * @see IObservableProducer
 */
public class ObservableRouter<T> {
    /** CACHE **/
    private T mLastValue;
    /**
     * Null until the first value arrives, and reset to null on reset.
     */
    private Instant mValueTime;

    private Throwable mCurrentError;
    private Instant mErrorTime;

    /**
     * Set true on subscribe to the producer and false on any value or error; isDataRefreshing
     * relies on it, so a producer that completes empty leaves it true.
     */
    private boolean mWaitingForResult;

    /** CONFIGURATION **/
    private long mFreshnessDuration = 0;
    private TimeUnit mFreshnessTimeUnit;

    /** PRODUCER **/
    /** The producer responsible for fetching values for this ObservableRouter **/
    private IObservableProducer<T> mSourceProducer;

    /** EMITTERS (SUBJECTS) **/
    private PublishSubject<T> mValueSubject;
    /**
     * PublishSubjects carry only live emissions; the cached value or error is prepended separately
     * by startWith.
     */
    private PublishSubject<Throwable> mErrorSubject;

    /** SUBSCRIPTIONS **/
    /** THe primary subscription fetching the value **/
    private Subscription mRefreshSubscription;

    /** Background subscription to maintain freshness **/
    private Subscription mAutoRefreshSubscription;

    /** MANAGER OBJECTS **/
    private BusManager mBusManager;
    private ListenerCollection<T> mListenerCollection;

    public ObservableRouter(IObservableProducer<T> sourceProducer) {
        mBusManager = new BusManager();
        mListenerCollection = new ListenerCollection<>();

        mValueSubject = PublishSubject.create();
        mErrorSubject = PublishSubject.create();

        mWaitingForResult = false;
        mFreshnessDuration = 0;

        // Construction starts a fetch at once, so the producer must be usable before the
        // constructor returns.
        reset(sourceProducer);
    }

    /**
     * Reset the Router and pass it a new value producer.
     * This will also trigger an immediate refresh of the provided data.
     * @param sourceProducer Producer for the router to use in refreshing data.
     */
    public void reset(IObservableProducer<T> sourceProducer) {
        // Cancel any existing concerns
        cancelDataRefresh();

        mSourceProducer = sourceProducer;

        mLastValue = null;
        mValueTime = null;

        mCurrentError = null;
        mErrorTime = null;

        // Always interrupts, so a request from the previous producer cannot deliver into the
        // cleared cache.
        refreshData(true);
    }

    /**
     * Complete the router and clear all caches, mark data observables as completed.
     */
    public void complete() {
        letSpoil();

        mCurrentError = null;
        mLastValue = null;

        // After completion the subjects accept no more items, so later values from refreshData
        // reach the cache and listeners but no stream subscriber.
        mValueSubject.onCompleted();
        mErrorSubject.onCompleted();
    }

    /**
     * Get the most recent data value. If no value has been received or waiting for a value mLastValue is null.
     * @return Container for last returned or absent.
     */
    public Optional<T> getLastValue() {
        return mLastValue == null ? Optional.<T>absent() : Optional.of(mLastValue);
    }

    /**
     * Get the timestamp of the last value that was set.
     * @return The time of the last value or absent.
     */
    public Optional<Instant> getLastValueTime() {
        // Time is reported only alongside a value, so a null value with a stale time reads as
        // absent.
        return getLastValue().isPresent() && mValueTime != null ? Optional.of(mValueTime) : Optional.<Instant>absent();
    }

    /**
     * Get the last error received from a request that failed to complete.
     * @return The last error or absent.
     */
    public Optional<Throwable> getCurrentError() {
        return mCurrentError == null ? Optional.<Throwable>absent() : Optional.of(mCurrentError);
    }

    /**
     * Get the time of the last error retrieved.
     * @return The time of the last error or absent.
     */
    public Optional<Instant> getCurrentErrorTime() {
        return getCurrentError().isPresent() && mErrorTime != null ? Optional.of(mErrorTime) : Optional.<Instant>absent();
    }

    /**
     * Inject a data value into the router.
     * @param data Data to inject into the pipeline.
     */
    public void injectData(T data) {
        // Goes through the same path as a producer value, so it clears any cached error, notifies
        // bus and listeners, and restarts the keep-fresh timer.
        new NextAction().call(data);
    }

    /**
     * Inject an error value into the router.
     * @param error The error to inject into the pipeline.
     */
    public void injectError(Throwable error) {
        new ErrorAction().call(error);
    }

    /**
     * Get access to the data-values Observable for this router.
     * If there is a cached value, it will be emitted immediately; otherwise a refresh is started
     * unless one is already running.
     * @return Observable that emits the values of the router as seen by the router.
     */
    public Observable<T> valueStream() {
        // Checked when the stream is built, not on each subscribe.
        ensureFreshness();

        Observable<T> o = mValueSubject
                .asObservable()
                .startWith(Observable.create(new Observable.OnSubscribe<T>() {
                                @Override
                                public void call(Subscriber<? super T> subscriber) {
                                    Optional<T> v = getLastValue();

                                    if (v.isPresent()) {
                                        subscriber.onNext(v.get());
                                    } else {
                                        // With no cached value a fetch starts instead, and the
                                        // result arrives through mValueSubject.
                                        if (!isDataRefreshing()) {
                                            refreshData(false);
                                        }
                                    }
                                    subscriber.onCompleted();
                                }
                            }));

        return o;
    }

    /**
     * Access the error-values Observable for this router.
     * If the latest result was and error, that error will be emitted immediately.
     *
     * @return Observable that emits the errors of the router as seen by the router.
     */
    public Observable<Throwable> errorStream() {
        Observable<Throwable> o = mErrorSubject
                .asObservable()
                .startWith(currentError());

        return o;
    }

    /**
     * Retrieve the currentError in a subscription-safe manner.
     * @return Result as observable.
     */
    private Observable<Throwable> currentError() {
        return Observable.create(new Observable.OnSubscribe<Throwable>() {
            @Override
            public void call(Subscriber<? super Throwable> subscriber) {
                Optional<Throwable> e = getCurrentError();
                if (e.isPresent()) {
                    subscriber.onNext(e.get());
                }
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Gets the data-values Observables for the Router as a cold-Observable.
     * Will emmit cachedError/cachedValue on subscribe and all subsequence errors and values.
     *
     * @return Observale that emits all Errors/Values through the Router.
     */
    public Observable<T> asObservable() {
        // When errorStream matches an error parse the error.
        Observable<T> errorObservable = asErrors(errorStream());

        // The cached error is prepended here and again inside errorStream, so a subscriber with a
        // cached error receives it as onError before any value.
        return Observable.merge(valueStream(), errorObservable)
                .startWith(asErrors(currentError()));
    }

    /**
     * Each error of the stream ends the returned stream as its onError.
     */
    private Observable<T> asErrors(Observable<Throwable> errors) {
        return errors.flatMap(new Func1<Throwable, Observable<T>>() {
            @Override
            public Observable<T> call(Throwable throwable) {
                return Observable.error(throwable);
            }
        });
    }

    /**
     * Gets the data Observables from the producer, with some additional routing behaviour.
     * Routes each value to the observable router (and the corresponding listeners).
     *
     * @return Observable that can emit a value provided by this ObservableRouter.
     */
    public Observable<T> proxyFetch() {
        // Unlike refreshData, this does not move delivery to the main thread and is not tracked by
        // mRefreshSubscription, so isDataRefreshing ignores it and concurrent calls each hit the
        // producer.
        return mSourceProducer
                .produce()
                .doOnSubscribe(new StartAction())
                .doOnNext(new NextAction())
                .doOnError(new ErrorAction());
    }

    /**
     * Starts a refresh unless one is already running and returns the first value
     * emitted by the router once it is no longer refreshing.
     *
     * @return Cold-Observable that emits the router value once then completes.
     */
    public Observable<T> proxyRefresh() {
        if (!isDataRefreshing()) {
            refreshData(false);
        }

        // Items and errors seen while a refresh is in flight, including the cached value and
        // error, are skipped; the first item after the refresh settles is taken.
        return Observable.merge(valueStream(), asErrors(errorStream()
                        .filter(new Func1<Throwable, Boolean>() {
                            @Override
                            public Boolean call(Throwable e) {
                                return !isDataRefreshing();
                            }
                        })))
                .filter(new Func1<T, Boolean>() {
                    @Override
                    public Boolean call(T v) {
                        return !isDataRefreshing();
                    }
                })
                .take(1);
    }

    /**
     * Init the proxy observable and attach a listener to the data event.
     *
     * @param listener Interface for notification of proxy events.
     * @return Subscription to underlying observable.
     */
    public Subscription proxyFetch(final IObservableRouterListener<T> listener) {
        return proxyFetch()
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        listener.onStartEvent(new StartEvent());
                    }
                })
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T data) {
                        listener.onDataEvent(new DataEvent<>(data));
                    }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            listener.onErrorEvent(new ErrorEvent(throwable));
                        }
                    });
    }

    /**
     * Refreshes the value of the router. If interrupt is true it will cancel any existing data request and start a new one.
     * @param interrupt Specifies whether to interrupt/cancel an existing request and start a new one.
     */
    public void refreshData(boolean interrupt) {
        // Allow the producer observable to handle the result of this request.
        if (!isDataRefreshing() || interrupt) {
            if (interrupt || mRefreshSubscription != null) {
                cancelDataRefresh();
            }
            mRefreshSubscription = mSourceProducer
                    .produce()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new StartAction())
                    .subscribe(new NextAction(), new ErrorAction());
        }
    }

    /**
     * Check the state of any existing refresh-subscriptions.
     * @return True if there is an existing not-completed refresh subscription.
     */
    public boolean isDataRefreshing() {
        // Requires both a live subscription and no result yet; a producer that has emitted once
        // but not completed counts as not refreshing.
        return mRefreshSubscription != null && !mRefreshSubscription.isUnsubscribed() ? mWaitingForResult : false;
    }

    /**
     * Unsubscribe from any existing data-refresh subscription.
     */
    public void cancelDataRefresh() {
        if (mRefreshSubscription != null && !mRefreshSubscription.isUnsubscribed()) {
            // Unsubscribing mid-request leaves mWaitingForResult true, but isDataRefreshing still
            // reads false because the subscription is unsubscribed.
            mRefreshSubscription.unsubscribe();
        }
    }

    /**
     * Enable automatic freshness updates for the ObservableRouter.
     * Once enabled the ObservableRouter will automatically refresh data (in the background).
     * If valueStream, asBus or asListenerCollection is called and the last value is older than the
     * freshness-time range, a fetch is triggered.
     *
     * Each received value resets the freshness-timer.
     *
     * @param duration The amount of time to wait before getting fresh data.
     * @param timeUnit The TimeUnit that specifies the type of duration eg. TimeUnit.SECONDS / TimeUnit.DAYS
     */
    public void keepFresh(long duration, TimeUnit timeUnit) {
        mFreshnessDuration = duration;
        mFreshnessTimeUnit = timeUnit;

        // Replaces any running timer; a duration of zero or less, or a null unit, disables
        // auto-refresh.
        enableAutoRefresh(mFreshnessDuration, mFreshnessTimeUnit);
    }

    /**
     * Stop refreshing observable in the background.
     */
    public void letSpoil() {
        disableAutoRefresh();

        mFreshnessDuration = 0;
        mFreshnessTimeUnit = null;
    }

    /**
     * Check if the ObseservableRouter is set to keep fresh by automatically updating in the background.
     * @return True if the background refresh subscription is active.
     */
    public boolean isKeepingFresh() {
        return mAutoRefreshSubscription != null && !mAutoRefreshSubscription.isUnsubscribed();
    }

    /**
     * Enable autoRefresh with default throttle of 5 seconds.
     * @param duration Duration before a request should be triggered after completion.
     * @param timeUnit TimeUnit for the duration period.
     */
    private void enableAutoRefresh(long duration, TimeUnit timeUnit) {
        enableAutoRefresh(duration, timeUnit, 5, TimeUnit.SECONDS);
    }

    /**
     * Periodically refresh the ObservableRouter in the background, debouncing the interval ticks.
     * @param duration Interval between refreshes.
     * @param timeUnit TimeUnit for the interval.
     * @param throttle Debounce duration applied to the interval ticks.
     * @param throttleTimeUnit TimeUnit for the debounce duration.
     */
    private void enableAutoRefresh(long duration, TimeUnit timeUnit, long throttle, TimeUnit throttleTimeUnit) {
        disableAutoRefresh();

        if (timeUnit == null || duration <= 0) return;

        // debounce drops a tick only if the next one comes within the throttle, so with an
        // interval no longer than the throttle (e.g. 5 s interval with the 5 s default) every tick
        // is dropped and no refresh fires.
        mAutoRefreshSubscription = Observable.interval(duration, timeUnit)
                .debounce(throttle, throttleTimeUnit)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        refreshData(false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.e(throwable, "Failure in mAutoRefreshSubscription");
                    }
                });

    }

    /**
     * Unsubscribe from autoRefresh process if it exists.
     */
    private void disableAutoRefresh() {
        if (mAutoRefreshSubscription != null && !mAutoRefreshSubscription.isUnsubscribed()) {
            mAutoRefreshSubscription.unsubscribe();
        }
        mAutoRefreshSubscription = null;
    }

    /**
     * If autoRefresh is enabled, reset the autoRefresh timeout.
     */
    private void resetAutoRefreshIfEnabled() {
        if (isKeepingFresh()) {
            // Restarting the interval makes the next background refresh count from this value
            // rather than from the previous tick.
            keepFresh(mFreshnessDuration, mFreshnessTimeUnit);
        }
    }

    /**
     * Check if the duration has passed since the last value has been received.
     * If so trigger a refresh.
     * @see keepFresh
     */
    private void ensureFreshness() {
        Optional<Instant> time = getLastValueTime();
        if (time.isPresent() && mFreshnessTimeUnit != null && mFreshnessDuration > 0) {
            // Stale when value time plus duration is in the past, e.g. a 30 s window on a value 31
            // s old triggers a refresh.
            if(time.get().plus(mFreshnessTimeUnit.toMillis(mFreshnessDuration)).isBeforeNow()) {
                refreshData(false);
            }
        }
    }

    /**
     * Expose the ObservableRouter as a Bus.
     * @return BusManager exposing the router as a Bus.
     */
    public BusManager asBus() {
        ensureFreshness();
        return mBusManager;
    }

    /**
     * Expose the collection of listeners associated with the observable router.
     * @return ListenerCollection for the router.
     */
    public ListenerCollection<T> asListenerCollection() {
        ensureFreshness();
        return mListenerCollection;
    }

    /**
     * The interface type for the function that the router uses to initiate a request.
     * @param <T> The value type of the observable.
     */
    public interface IObservableProducer<T> {
        public Observable<T> produce();
    }

    /**
     * The interface for the observer events triggered by the router listeners.
     * @param <T> The value type of the observable.
     */
    public interface IObservableRouterListener<T> {
        public void onStartEvent(StartEvent event);
        public void onDataEvent(DataEvent<T> event);
        public void onErrorEvent(ErrorEvent event);
    }

    /**
     * Wrapper object that encompasses the events of the observable.
     */
    public static class StartEvent { }

    /**
     * Wrapper object that encompasses the value events of the observable.
     * @param <T> The value type of the observable.
     */
    public static class DataEvent<T> {
        private T mData;

        public DataEvent(T data) {
            mData = data;
        }

        public Optional<T> getData() {
            return mData == null ? Optional.<T>absent() : Optional.of(mData);
        }
    }

    /**
     * Wrapper object that encompasses the error events of the observable.
     *
     * @seealso getCurrentError
     */
    public static class ErrorEvent {
        private Throwable mThrowable;

        public ErrorEvent(Throwable throwable) {
            mThrowable = throwable;
        }

        public Optional<Throwable> getThrowable() {
            return mThrowable == null ? Optional.<Throwable>absent() : Optional.of(mThrowable);
        }
    }

    /**
     * Expose the ObservableRouter as a collection of listeners managed by the router.
     * @seealso ObservableRouter
     */
    public class ListenerCollection<T> {
        /**
         * Raw listener type, so data events are delivered unchecked against the router's value
         * type.
         */
        private HashSet<IObservableRouterListener> mListeners;

        public ListenerCollection() {
            mListeners = new HashSet<>();
        }

        public void registerListener(final IObservableRouterListener listener) {
            synchronized (mListeners) {
                mListeners.add(listener);
            }
            // Pre-load the listener on registration
            Observable.just(listener)
                    .flatMap(new Func1<IObservableRouterListener, Observable<?>>() {
                        @Override
                        public Observable<?> call(IObservableRouterListener listener) {
                            // An error takes priority over a cached value; a new listener gets one
                            // catch-up event, or none when both are empty.
                            if (ObservableRouter.this.getCurrentError().isPresent()) {
                                listener.onErrorEvent(new ErrorEvent(ObservableRouter.this.getCurrentError().get()));
                            } else if (ObservableRouter.this.getLastValue().isPresent()) {
                                listener.onDataEvent(new DataEvent<>(ObservableRouter.this.getLastValue().get()));
                            }
                            return Observable.just(listener);
                        }
                    })
                    .last()
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe();
        }

        public void unRegisterListener(IObservableRouterListener listener) {
            synchronized (mListeners) {
                mListeners.remove(listener);
            }
        }

        protected void clearAllListeners() {
            synchronized (mListeners) {
                mListeners.clear();
            }
        }

        private HashSet<IObservableRouterListener> snapshotListeners() {
            synchronized (mListeners) {
                return new HashSet<>(mListeners);
            }
        }

        protected void notifyListenersOfStartEvent(final StartEvent event) {
            // Listeners are notified on the main thread from a snapshot of the HashSet, so
            // register and unregister may mutate it from any thread.
            Observable.from(snapshotListeners())
                    .flatMap(new Func1<IObservableRouterListener, Observable<?>>() {
                        @Override
                        public Observable<?> call(IObservableRouterListener listener) {
                            listener.onStartEvent(event);
                            return Observable.just(listener);
                        }
                    })
                    .toList()
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe();
        }

        protected void notifyListenersOfDataEvent(final DataEvent<T> event) {
            Observable.from(snapshotListeners())
                    .flatMap(new Func1<IObservableRouterListener, Observable<?>>() {
                        @Override
                        public Observable<?> call(IObservableRouterListener listener) {
                            listener.onDataEvent(event);
                            return Observable.just(listener);
                        }
                    })
                    .toList()
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe();
        }

        protected void notifyListenersOfErrorEvent(final ErrorEvent event) {
            Observable.from(snapshotListeners())
                    .flatMap(new Func1<IObservableRouterListener, Observable<?>>() {
                        @Override
                        public Observable<?> call(IObservableRouterListener listener) {
                            listener.onErrorEvent(event);
                            return Observable.just(listener);
                        }
                    })
                    .toList()
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe();
        }
    }

    /**
     * Expose the ObservableRouter as an Otto Bus.
     * @see ObservableRouter
     */
    public class BusManager {
        private Bus mBus;

        protected BusManager() {
            mBus = new Bus();

            Observable.just(mBus)
                    .flatMap(new Func1<Bus, Observable<Bus>>() {
                        @Override
                        public Observable<Bus> call(Bus bus) {
                            // Registering the manager itself makes the @Produce methods deliver
                            // current state to each new bus subscriber.
                            bus.register(BusManager.this);

                            return Observable.just(bus);
                        }
                    })
                    .last()
                    .onErrorResumeNext(Observable.<Bus>empty())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe();
        }

        public void register(final Object listener) {
            Observable.just(listener)
                    .flatMap(new Func1<Object, Observable<Object>>() {
                        @Override
                        public Observable<Object> call(Object listener) {
                            mBus.register(listener);

                            return Observable.just(listener);
                        }
                    })
                    .last()
                    .onErrorResumeNext(Observable.<Object>empty())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe();
        }

        public void unregister(final Object listener) {
            Observable.just(listener)
                    .flatMap(new Func1<Object, Observable<Object>>() {
                        @Override
                        public Observable<Object> call(Object listener) {
                            mBus.unregister(listener);

                            return Observable.just(listener);
                        }
                    })
                    .last()
                    .onErrorResumeNext(Observable.<Object>empty())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe();
        }

        @Produce
        public StartEvent produceStartEvent() {
            // Returning null makes Otto skip the start event when no refresh is running.
            return isDataRefreshing() ? new StartEvent() : null;
        }

        @Produce
        public DataEvent<T> produceDataEvent() {
            // Always produced, possibly wrapping null; subscribers must check getData.
            return new DataEvent<T>(mLastValue);
        }

        @Produce
        public ErrorEvent produceErrorEvent() {
            return new ErrorEvent(mCurrentError);
        }

        protected void notifyBusOfStartEvent(final StartEvent event) {
            Observable.just(event)
                    .flatMap(new Func1<StartEvent, Observable<StartEvent>>() {
                        @Override
                        public Observable<StartEvent> call(StartEvent event) {
                            mBus.post(event);
                            return Observable.just(event);
                        }
                    })
                    .last()
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe();
        }

        protected void notifyBusOfDataEvent(final DataEvent<T> event) {
            Observable.just(event)
                    .flatMap(new Func1<DataEvent<T>, Observable<DataEvent<T>>>() {
                        @Override
                        public Observable<DataEvent<T>> call(DataEvent<T> event) {
                            mBus.post(event);
                            return Observable.just(event);
                        }
                    })
                    .last()
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe();
        }

        protected void notifyBusOfErrorEvent(final ErrorEvent event) {
            Observable.just(event)
                    .flatMap(new Func1<ErrorEvent, Observable<ErrorEvent>>() {
                        @Override
                        public Observable<ErrorEvent> call(ErrorEvent event) {
                            mBus.post(event);
                            return Observable.just(event);
                        }
                    })
                    .last()
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe();
        }
    }

    /**
     * Class implementing the Action behaviour when the producer errors.
     */
    private class ErrorAction implements Action1<Throwable> {
        @Override
        public void call(Throwable throwable) {
            // Clears the in-flight flag before notifying so listeners see isDataRefreshing false.
            mWaitingForResult = false;

            // An error replaces any cached error but keeps mLastValue, so both can be present at
            // once.
            mCurrentError = throwable;
            mErrorTime = Instant.now();

            // Notify listeners
            mBusManager.notifyBusOfErrorEvent(new ErrorEvent(throwable));
            mListenerCollection.notifyListenersOfErrorEvent(new ErrorEvent(throwable));

            mErrorSubject.onNext(throwable);
        }
    }

    /**
     * Class implementing the Action behaviour when the producer returns a value.
     */
    private class NextAction implements Action1<T> {
        @Override
        public void call(T t) {
            mWaitingForResult = false;

            // A value clears any previous error, so errorStream stops replaying it.
            mCurrentError = null;
            mErrorTime = null;

            mLastValue = t;
            mValueTime = Instant.now();

            // Notify listeners
            mBusManager.notifyBusOfDataEvent(new DataEvent<>(t));
            mListenerCollection.notifyListenersOfDataEvent(new DataEvent<>(t));

            // Emitted after the cache is set, so proxyRefresh's filter sees the refresh as
            // finished.
            mValueSubject.onNext(t);

            resetAutoRefreshIfEnabled();
        }
    }

    /**
     * Class implementing the Action behaviour when the producer is subscribed to.
     */
    private class StartAction implements Action0 {

        @Override
        public void call() {
            // Set on subscribe, before the producer emits, so callers that check right after
            // refreshData see a refresh in progress.
            mWaitingForResult = true;

            // Notify listeners
            mBusManager.notifyBusOfStartEvent(new StartEvent());
            mListenerCollection.notifyListenersOfStartEvent(new StartEvent());
        }
    }
}
