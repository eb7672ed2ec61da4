/*
 * Request body pairing the current password with the new one; both are set once in the constructor
 * and no getter exposes them.
 */
package co.dorsania.patientio.sdk.server.model;

@SuppressWarnings("unused")
public class ChangePasswordBindingModel {
    private String CurrentPassword;
    private String NewPassword;

    public ChangePasswordBindingModel(String currentPassword, String newPassword) {
        this.CurrentPassword = currentPassword;
        this.NewPassword = newPassword;
    }
}
