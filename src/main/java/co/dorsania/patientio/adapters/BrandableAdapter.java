/*
 * Base adapter that supplies a branding color and user and sponsor context to its subclasses. When
 * given a user id, the constructor combines four streams (the user's branding, that user, the
 * logged-in user and the user's sponsors). On the first combined value it stores the user,
 * logged-in user and sponsor, then calls setBranding, which calls the subclass hook onBranding,
 * and then unsubscribes. getBrandingColor uses the loaded branding when present and otherwise the
 * last-seen branding from settings.
 */
package co.dorsania.patientio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;

import co.dorsania.patientio.R;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.sdk.model.Sponsor;
import co.dorsania.patientio.sdk.model.User;

import java.util.ArrayList;
import java.util.List;

import org.javatuples.Quartet;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public abstract class BrandableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Branding mBranding;
    private User mUser;
    private User mLoggedInUser;
    private Sponsor mSponsor;
    private Subscription mUserSubscription;
    private int mDefaultColor = Color.DKGRAY;

    public BrandableAdapter(Context context) {
        mDefaultColor = ContextCompat.getColor(context, R.color.primary_text_default_material_light);
    }

    BrandableAdapter(Context context, String userId) {
        mDefaultColor = ContextCompat.getColor(context, R.color.primary_text_default_material_light);
        // With a null user id nothing is subscribed and mBranding stays null, so getBrandingColor
        // falls back to getDefaultColor.
        if (userId != null) {
            final Observable<Branding> brandingObservable = Core.data().getUserBranding(userId).valueStream()
                                                                .observeOn(AndroidSchedulers.mainThread());
            // startWith(null) lets combineLatest emit before the user streams deliver, and
            // sponsors start as an empty list. Branding has no start value, so the combined stream
            // waits for the first branding.
            final Observable<User> userObservable = Core.data().getUser(userId).valueStream()
                                                        .startWith(Observable.just(null));
            final Observable<User> loggedInUserObservable = Core.data().getUser(Core.data().getLoggedInUserIdValue().get()).valueStream()
                    .startWith(Observable.just(null));
            // For each user value, switchMap drops the earlier sponsor lookup, takes the first
            // value of each sponsor id's stream and gathers them into one list in arrival order.
            final Observable<List<Sponsor>> sponsorObservable = Core.data().getUser(userId).valueStream()
                    .switchMap(user -> Observable.from(user.getSponsorIds())
                                                 .flatMap(s -> Core.data().getSponsor(s).valueStream().take(1))
                                                 .toList())
                    .startWith(Observable.just(new ArrayList<>()));
            // Quartet slots: 0 branding, 1 user, 2 logged-in user, 3 sponsor list.
            mUserSubscription = Observable.combineLatest(brandingObservable, userObservable, loggedInUserObservable, sponsorObservable,
                    (b, u, l, s) -> new Quartet<>(b, u, l, s))
                    .subscribeOn(Schedulers.computation())
                    .subscribe(branding -> {
                                setUser(branding.getValue1());
                                setLoggedInUser(branding.getValue2());
                                // A sponsor is set only when the logged-in user is known and the
                                // list is non-empty; the first entry is used.
                                if (branding.getValue2() != null && branding.getValue3() != null && branding.getValue3().size() > 0) {
                                    setSponsor(branding.getValue3().get(0));
                                }
                                setBranding(branding.getValue0());
                                // One-shot: only the first combined value is used. Because of the
                                // startWith seeds, the users and sponsors may still be null or
                                // empty at that moment.
                                mUserSubscription.unsubscribe();
                            },
                            throwable -> {
                                Timber.e(throwable, "Failure in mUserSubscription");
                                mUserSubscription.unsubscribe();
                            }
                    );
        }
    }

    /**
     * Stores the branding and then hands it to the subclass hook.
     */
    public void setBranding(Branding branding) {
        mBranding = branding;
        onBranding(branding);
    }

    /**
     * Reads the last-seen branding from settings, not mBranding.
     */
    Branding getBranding() {
        return Core.settings().getLastSeenBranding().get();
    }

    public Sponsor getSponsor() {
        return mSponsor;
    }

    void setSponsor(Sponsor sponsor) {
        mSponsor = sponsor;
    }

    User getUser() {
        return mUser;
    }

    void setUser(User user) {
        mUser = user;
    }

    User getLoggedInUser() {
        return mLoggedInUser;
    }

    void setLoggedInUser(User loggedInUser) {
        mLoggedInUser = loggedInUser;
    }

    /**
     * Uses the "PRIMARY" color of the branding when one has been set.
     */
    int getBrandingColor() {
        return (mBranding != null) ? mBranding.getColor("PRIMARY") : getDefaultColor();
    }

    int getDefaultColor() {
        return Core.settings().getLastSeenBranding().get().getColor("PRIMARY");
    }

    /**
     * Called from setBranding each time a branding is stored.
     */
    public abstract void onBranding(Branding branding);
}
