/*
 * Request body that names the kind of beacon to record.
 */
package co.dorsania.patientio.sdk.server.model;

public class RecordBeaconBindingModel {
    private String BeaconType;
    public RecordBeaconBindingModel(String beaconType)
    {
        BeaconType = beaconType;
    }
}
