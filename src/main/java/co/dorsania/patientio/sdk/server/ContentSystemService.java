/*
 * Retrofit interface with one GET call whose JSON body is parsed into a map of string-keyed string
 * maps.
 */
package co.dorsania.patientio.sdk.server;

import java.util.HashMap;

import retrofit2.http.GET;

import rx.Observable;

public interface ContentSystemService {

    @GET("/contentsystem/mobile-versions.json")
    Observable<HashMap<String, HashMap<String, String>>> getAppVersions();
}
