/*
 * Tracks responses to shared-care invitations for one patient, keyed by invitation code. respond
 * starts an API call through Core.apiwriter() and keeps its Subscription while the call runs. If
 * the call fails, the Throwable is stored instead. On subscribe, success and error the code is
 * emitted on a PublishSubject, so observers can re-query isLoading, hasError and
 * getInvitationCodeError.
 */
package co.dorsania.patientio.provider;

import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.SharedCarePatient;

import com.google.common.base.Optional;

import java.util.HashMap;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;

import timber.log.Timber;

public class PendingSharedCareManager {

    /**
     * Errors by invitation code; an entry lives until the next respond for that code or cleanUp.
     */
    private HashMap<String, Throwable> mInviteErrors;
    private HashMap<String, Subscription> mInviteSubscriptions;
    private PublishSubject<String> mInvitationCodeChangedSubject;
    private String mPatientId;

    public PendingSharedCareManager(String patientId) {
        mPatientId = patientId;
        mInviteErrors = new HashMap<>();
        mInviteSubscriptions = new HashMap<>();
        mInvitationCodeChangedSubject = PublishSubject.create();
    }

    /**
     * Drops all tracked state without emitting anything on the stream.
     */
    public void cleanUp() {
        mInviteErrors.clear();
        mInviteSubscriptions.clear();
    }

    /**
     * Being a PublishSubject, subscribers only receive codes emitted after they subscribe.
     */
    public Observable<String> getInvitationCodeStateChangeStream() {
        return mInvitationCodeChangedSubject.asObservable();
    }

    public void respond(boolean accept, String invitationCode) {
        // A retry clears the previous error so hasError is false while the new request runs.
        if (mInviteErrors.containsKey(invitationCode)) {
            mInviteErrors.remove(invitationCode);
        }

        // Cancels an earlier request for the same code so only the latest response updates state;
        // put then replaces the map entry.
        if (mInviteSubscriptions.containsKey(invitationCode)) {
            mInviteSubscriptions.get(invitationCode).unsubscribe();
        }

        mInviteSubscriptions.put(invitationCode,
                Core.apiwriter()
                        .generateSharedCareInvitationResponseObservable(accept, mPatientId, invitationCode)
                        .doOnSubscribe(() -> mInvitationCodeChangedSubject.onNext(invitationCode))
                        .subscribe(
                        (SharedCarePatient patient) -> {
                            // Removing the entry before emitting makes isLoading false for
                            // listeners reacting to the emission.
                            if (mInviteSubscriptions.containsKey(invitationCode)) {
                                mInviteSubscriptions.remove(invitationCode);
                            }

                            mInvitationCodeChangedSubject.onNext(invitationCode);
                        }, throwable -> {
                            Timber.d(throwable, "respond - onError - invitationCode:" + invitationCode);
                            if (mInviteSubscriptions.containsKey(invitationCode)) {
                                mInviteSubscriptions.remove(invitationCode);
                            }

                            // The error is stored before emitting so listeners calling hasError
                            // see it.
                            mInviteErrors.put(invitationCode, throwable);
                            mInvitationCodeChangedSubject.onNext(invitationCode);
                        }));
    }

    public boolean isLoading(String invitationCode) {
        // Also checks isUnsubscribed, so a stored subscription whose work has ended reads as not
        // loading.
        return mInviteSubscriptions.get(invitationCode) != null && !mInviteSubscriptions.get(invitationCode)
                .isUnsubscribed();
    }

    public boolean hasError(String invitationCode) {
        return getInvitationCodeError(invitationCode).isPresent();
    }

    public Optional<Throwable> getInvitationCodeError(String invitationCode) {
        // fromNullable covers a null stored Throwable, reporting it as absent.
        return mInviteErrors.containsKey(invitationCode) ? Optional.fromNullable(mInviteErrors.get(invitationCode)) :
                Optional.absent();
    }
}
