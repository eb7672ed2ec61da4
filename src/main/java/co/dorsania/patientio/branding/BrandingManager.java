/*
 * Keeps static branding state: three BrandingPool objects keyed DEFAULT, USER and PATIENT, built
 * by init from app colours and the last saved branding. onLogin subscribes to the logged-in user
 * and the selected patient. Each user emission makes updateBrandingForUser choose an organization
 * or sponsor branding and set it on the USER or PATIENT pool on the main thread. init must run
 * first, since sApplicationContext and the pool map are empty until then.
 */
package co.dorsania.patientio.branding;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import co.dorsania.patientio.R;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.branding.BrandingBuilder;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.sdk.model.Organization;
import co.dorsania.patientio.sdk.model.Sponsor;
import co.dorsania.patientio.sdk.model.User;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

@SuppressWarnings("unused")
public class BrandingManager {

    private static Context sApplicationContext;
    /**
     * Shared by all static methods; keys are the names given to each BrandingPool's constructor.
     */
    private static final HashMap<String, BrandingPool> mPools = new HashMap<>();
    /**
     * Both subscriptions are kept so onLogin can cancel the previous streams before opening new
     * ones.
     */
    private static Subscription mLoggedInUserSub;
    private static Subscription mSelectedUserSub;

    public static void init(Context applicationContext) {
        applicationContext.getResources();
        sApplicationContext = applicationContext.getApplicationContext();
        loadPools();
    }

    private static void loadPools() {
        // DEFAULT holds only built-in colours, while USER and PATIENT start from the saved
        // branding if one exists. Each is built with the previous pool as its second argument,
        // giving the chain PATIENT, USER, DEFAULT.
        BrandingPool defaultBrandingPool = new BrandingPool("DEFAULT");
        defaultBrandingPool.setBranding(getDefaultBranding());

        BrandingPool userBrandingPool = new BrandingPool("USER", defaultBrandingPool);
        userBrandingPool.setBranding(getLastOrDefaultBranding());

        BrandingPool patientBrandingPool = new BrandingPool("PATIENT", userBrandingPool);
        patientBrandingPool.setBranding(getLastOrDefaultBranding());

        mPools.put(defaultBrandingPool.getBrandingPoolKey(), defaultBrandingPool);
        mPools.put(userBrandingPool.getBrandingPoolKey(), userBrandingPool);
        mPools.put(patientBrandingPool.getBrandingPoolKey(), patientBrandingPool);
    }

    public static void reset() {
        // Reset any saved Brandings.
        Core.settings().setLastSeenBranding(null);
        // Then reinitialize any pools.
        for (BrandingPool pool : mPools.values()) {
            // Every pool, USER and PATIENT included, gets a fresh default; streams opened by
            // onLogin keep running, so a later user emission can set a pool again.
            pool.setBranding(getDefaultBranding());
        }
    }

    /**
     * Builds a new Branding on each call from three colour resources under the keys PRIMARY,
     * SECONDARY and WARNING.
     */
    public static Branding getDefaultBranding() {
        sApplicationContext.getResources();
        // Setup the default / fallback Branding.
        BrandingBuilder defaultBrandingBuilder = new BrandingBuilder();
        defaultBrandingBuilder.setColor("PRIMARY", ContextCompat.getColor(sApplicationContext, R.color.primary));
        defaultBrandingBuilder.setColor("SECONDARY", ContextCompat.getColor(sApplicationContext, R.color.accent));
        defaultBrandingBuilder.setColor("WARNING", ContextCompat.getColor(sApplicationContext, R.color.warning));
        return defaultBrandingBuilder.build();
    }

    public static Branding getLastOrDefaultBranding() {
        return Core.settings().getLastSeenBranding().isPresent() ?
                Core.settings().getLastSeenBranding().get() :
                getDefaultBranding();
    }

    /**
     * Returns null for an unknown name or before init.
     */
    public static BrandingPool get(String brandingPoolName) {
        return mPools.get(brandingPoolName);
    }

    /**
     * PATIENT is checked before USER, so an id that is both the selected patient and the logged-in
     * user maps to PATIENT. Example: selected "a", logged in "a", input "a" gives PATIENT; input
     * "b" gives DEFAULT; a null or empty id gives DEFAULT without reading settings.
     */
    public static String getBrandingPoolForUserId(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            // Determine whether this user is the selected patient
            String selectedPatientId = Core.settings().getSelectedPatientId().orNull();
            if (selectedPatientId != null && selectedPatientId.equals(userId)) {
                return "PATIENT";
            }
            // Else determine whether this user is the logged in user
            String loggedInUserId = Core.settings().getLoggedInUserId().orNull();
            if (loggedInUserId != null && loggedInUserId.equals(userId)) {
                return "USER";
            }
        }
        return "DEFAULT";
    }

    public static void onLogin() {
        // Cancels both earlier streams first so repeated logins do not leave duplicate
        // subscriptions writing to the pools.
        if (mLoggedInUserSub != null && !mLoggedInUserSub.isUnsubscribed()) {
            mLoggedInUserSub.unsubscribe();
        }

        if (mSelectedUserSub != null && !mSelectedUserSub.isUnsubscribed()) {
            mSelectedUserSub.unsubscribe();
        }

        // The USER stream opens only when a logged-in id is stored; the PATIENT stream below is
        // opened regardless.
        if (Core.settings().getLoggedInUserId().isPresent()) {
            mLoggedInUserSub = Core.data().getUser(Core.settings().getLoggedInUserId().get())
                    .valueStream()
                    .distinctUntilChanged()
                    .subscribe(user -> updateBrandingForUser(user, "USER"),
                            throwable -> Timber.e(throwable, "Failure in mLoggedInUserSub"));
        }
        // distinctUntilChanged skips repeats of the same patient id, and switchMap drops the
        // previous patient's user stream on each change, so only the current patient updates the
        // PATIENT pool.
        mSelectedUserSub = (Core.data()
                .getSelectedPatientId()
                .valueStream()
                .distinctUntilChanged()
                .switchMap(patientId -> Core.data().getUser(patientId).valueStream())
                .subscribe(patientUser -> {
                    updateBrandingForUser(patientUser, "PATIENT");
                }, throwable -> Timber.e(throwable, "Failure in mSelectedUserSub")));
    }

    /**
     * zip pairs the user with the first sponsor list, and take(1) limits each call to one
     * branding. The choice order is organization branding, then the first sponsor's branding, then
     * the DEFAULT pool's current branding.
     */
    private static void updateBrandingForUser(User user, String brandingPool) {
        Observable.zip(
                Observable.just(user),
                Core.data().getUserSponsorObservable(user.getUserId()),
                (u, sponsors) -> {
                    // Sponsors count only when the user has a sponsor id and the list is
                    // non-empty. Example: sponsor ids present but an empty list skips to the
                    // DEFAULT branding.
                    if (u.getSponsorIds() != null && u.getSponsorIds().size() > 0 && sponsors != null && sponsors.size() > 0) {
                        Sponsor sponsor = sponsors.get(0);
                        Organization organization = null;
                        // The organization is looked up on the first sponsor, by the first
                        // non-empty user organization id or else by getOrganizationId.
                        if (sponsor != null && u.getUserOrganizationIds() != null && u.getUserOrganizationIds().size() > 0 && !TextUtils.isEmpty(u.getUserOrganizationIds().get(0))){
                            // This is required because the Organizations are stored in the Sponsor Object
                            organization = sponsor.getOrganization(u.getUserOrganizationIds().get(0));
                        } else if (sponsor != null && !TextUtils.isEmpty(u.getOrganizationId())) {
                            organization = sponsor.getOrganization(u.getOrganizationId());
                        }


                        if (organization != null && organization.getBranding() != null) {
                            return organization.getBranding();
                        } else if (sponsor != null && sponsor.getSponsorBranding() != null) {
                            return sponsor.getSponsorBranding();
                        }
                    }
                    return BrandingManager.get("DEFAULT").getBranding();
                })
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(branding -> {
                    // Runs on the main thread and is skipped if the named pool does not exist; an
                    // error leaves the pool unchanged.
                    if (get(brandingPool) != null) {
                        get(brandingPool).setBranding(branding);
                    }
                }, throwable -> {
                });
    }
}
