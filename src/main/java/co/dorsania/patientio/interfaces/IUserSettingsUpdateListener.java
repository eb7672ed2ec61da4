package co.dorsania.patientio.interfaces;

import co.dorsania.patientio.sdk.model.UserSettings;

/**
 * hardFailure separates server-returned errors from connection failures. The settings are the
 * loaded ones in either case.
 */
public interface IUserSettingsUpdateListener {

    /**
     *
     * @param endpoint the failed action
     * @param settings loaded user settings
     * @param hardFailure did the POST request return an error (true) or was it due to a
     * failed connection (false)?
     */
    void onUserSettingsPrepared(String endpoint, UserSettings settings,
                                boolean hardFailure);
}
