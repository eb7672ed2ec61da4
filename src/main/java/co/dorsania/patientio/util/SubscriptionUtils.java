/*
 * Unsubscribes RxJava subscriptions, either one at a time or across a list.
 */
package co.dorsania.patientio.util;

import com.annimon.stream.Stream;

import java.util.List;

import rx.Subscription;

public class SubscriptionUtils {

    public static void unsubscribeSubscriptions(List<Subscription> subscriptions) {
        Stream.of(subscriptions).forEach(SubscriptionUtils::unsubscribeSubscription);
    }

    static void unsubscribeSubscription(Subscription subscription) {
        // Skips null entries and subscriptions that are already unsubscribed, so a list may
        // contain both.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }


}
