/*
 * Converts an image record from the server into the SDK Photo, using the mobile image URL as the
 * photo URL and the thumbnail URL as its thumbnail; the web image is not used.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.Photo;

public class ImageReadModel {

    private String Id;
    private String Name;
    private String Description;
    private String MobileImageUrl;
    private String ThumbNailUrl;

    public Photo createPhoto() {

        Photo photo = new Photo();
        photo.setPhotoId(Id);
        photo.setName(Name);
        photo.setDescription(Description);
        photo.setURL(MobileImageUrl);
        photo.setThumbnailURL(ThumbNailUrl);

        return photo;
    }
}
