/*
 * Checks that an ObservableRouter whose first fetch fails still hands a later fetch's value to a
 * refresh subscriber. The supplier counts its calls in an AtomicInteger: call 0 yields an
 * IOException, and every later call yields "fresh". The main looper is idled after each step
 * because results arrive there.
 */
package co.dorsania.androidrxtools;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.Observable;
import rx.observers.TestSubscriber;

/**
 * The router delivers its results on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class ObservableRouterTest {

    @Test
    public void aRefreshAfterAFailedFetchHandsOnTheNewValue() {
        AtomicInteger fetches = new AtomicInteger();
        ObservableRouter<String> router = new ObservableRouter<>(() -> fetches.getAndIncrement() == 0
                ? Observable.<String>error(new IOException("offline")) : Observable.just("fresh"));
        // Idling after this call lets the failed first fetch settle before the refresh subscriber
        // arrives.
        router.refreshData(false);
        shadowOf(Looper.getMainLooper()).idle();

        TestSubscriber<String> refreshed = new TestSubscriber<>();
        router.proxyRefresh().subscribe(refreshed);
        shadowOf(Looper.getMainLooper()).idle();
        // No error here shows that the earlier IOException is not passed on to the new subscriber.
        refreshed.assertNoErrors();
        refreshed.assertValue("fresh");
    }
}
