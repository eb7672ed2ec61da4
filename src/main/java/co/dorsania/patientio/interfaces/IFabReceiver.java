/*
 * Receives an updated IFabProvider and answers with a boolean result.
 */
package co.dorsania.patientio.interfaces;

public interface IFabReceiver {
    boolean onFabProviderUpdate(IFabProvider fabProvider);
}
