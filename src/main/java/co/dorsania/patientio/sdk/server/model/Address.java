/*
 * Converts an address received from the server into the SDK Location, joining the two street lines
 * into one street address through Location.streetAddressForComponents and passing city, state,
 * postal code and country on unchanged.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.Location;

/**
 * Address from server
 */
public class Address {

    private String Address1;
    private String Address2;
    private String City;
    private String State;
    private String Country;
    private String PostalCode;

    public Location createLocation() {
        Location location = new Location();

        location.setStreetAddress(Location.streetAddressForComponents(Address1, Address2));
        location.setCity(City);
        location.setState(State);
        location.setPostalCode(PostalCode);
        location.setCountry(Country);

        return location;
    }
}
