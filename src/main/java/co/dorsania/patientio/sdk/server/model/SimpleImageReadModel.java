/*
 * Holds a single image URL, read through its getter.
 */
package co.dorsania.patientio.sdk.server.model;

public class SimpleImageReadModel {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
