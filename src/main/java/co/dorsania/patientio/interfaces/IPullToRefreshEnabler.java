package co.dorsania.patientio.interfaces;

import rx.Observable;

/**
 * Lets an Activity/Fragment know whether any of its tabs/fragments want pull to refresh.
 */
public interface IPullToRefreshEnabler {
    /**
     * @return emits true if PTR should be enabled
     */
    Observable<Boolean> onRequestPullToRefreshEnabled();
}
