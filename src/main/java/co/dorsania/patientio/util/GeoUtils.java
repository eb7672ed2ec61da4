/*
 * Reverse-geocodes a LatLng into an Address through an Rx Observable. It also builds a static map
 * image URL for a point and formats coordinates and addresses as strings.
 */
package co.dorsania.patientio.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import io.fabric.sdk.android.services.network.UrlUtils;

import java.io.IOException;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class GeoUtils {

    @NonNull
    public static Observable<Address> getAddressObservable(Context context, LatLng latLng) {
        // Observable.create runs this body on whichever thread subscribes.
        // Geocoder.getFromLocation blocks on I/O, so subscribing on a background scheduler keeps
        // the UI responsive.
        return Observable.create(new Observable.OnSubscribe<Address>() {
            @Override
            public void call(Subscriber<? super Address> subscriber) {
                String genericLocationError = "Unable to load location info";
                // A device without a Geocoder backend, or a null context, emits the generic error.
                // At most one result is requested, and it is emitted followed by completion.
                if (Geocoder.isPresent() && context != null) {

                    Geocoder gCoder = new Geocoder(context);
                    List<Address> addressList;
                    try {
                        addressList = gCoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                        if (addressList != null && addressList.size() > 0) {
                            subscriber.onNext(addressList.get(0));
                            subscriber.onCompleted();
                        } else {

                            // A lookup that succeeds but finds nothing emits the generic error
                            // rather than completing empty.
                            subscriber.onError(new Throwable(genericLocationError));
                        }
                    } catch (IOException e) {
                        subscriber.onError(e);
                    }
                } else {
                    subscriber.onError(new Throwable(genericLocationError));
                }
            }
        });
    }

    public static String generateMapUrl(LatLng latLng, int width, int height) {
        // The coordinates appear twice, once as the center and once after the URL-encoded marker
        // style. The size is width x height, so 300 and 200 give size=300x200.
        return "http://maps.googleapis.com/maps/api/staticmap?center=" + latLng.latitude + "," + latLng.longitude + "&markers=" + UrlUtils.urlEncode("color:red|color:red|label:F|") + latLng.latitude + "," + latLng.longitude + "&sensor=false&size=" + width + "x" + height;
    }

    public static String latLngToString(LatLng latLng) {
        // For example, latitude 1.5 and longitude 2.0 give "(1.5,2.0)".
        return "(" + latLng.latitude + "," + latLng.longitude + ")";
    }

    public static String addressToMultiLineString(Address address) {
        // Joins the address lines with the platform line separator.
        return addressToString(address, System.getProperty("line.separator"));
    }

    public static String addressToSingleLineString(Address address) {
        return addressToString(address, ", ");
    }

    private static String addressToString(Address address, String seperator) {
        StringBuilder builder = new StringBuilder();

        // getMaxAddressLineIndex() is the last index in use, so it is included
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            // The separator goes only between lines, so a single line gets none. If
            // getMaxAddressLineIndex returns -1, meaning there are no lines, the loop never runs
            // and the result is empty.
            if (builder.length() > 0) {
                builder.append(seperator);
            }

            builder.append(address.getAddressLine(i));
        }

        return builder.toString();
    }
}
