/*
 * Copies a care-center content item received from the server into the SDK CareCenterContentItem,
 * field by field.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.CareCenterContentItem;

import java.util.ArrayList;
import java.util.List;

public class CareCenterContentItemReadModel {
    private String ContentId;
    private String Title;
    private String Content;
    private String ContentType;
    private String ImageUrl;
    private List<String> CategoryIds;
    private List<String> CarePlanIds;
    private String SponsorId;
    private String Uri;
    /**
     * Being a primitive, it is never null and reads 0 unless set.
     */
    private int SortOrder;

    public CareCenterContentItem generateContentItem()  {
        CareCenterContentItem contentItem = new CareCenterContentItem();

        contentItem.setContentId(this.ContentId);
        contentItem.setTitle(this.Title);
        contentItem.setContent(this.Content);
        contentItem.setContentType(this.ContentType);
        // A missing category or care plan id list becomes a new empty list, so the item never gets
        // null here; a present list is handed over as the same instance rather than copied.
        contentItem.setCategoryIds(this.CategoryIds == null? new ArrayList<String>() : this.CategoryIds);
        contentItem.setCarePlanIds(this.CarePlanIds == null? new ArrayList<String>() : this.CarePlanIds);
        contentItem.setImageUrl(this.ImageUrl);
        contentItem.setSponsorId(this.SponsorId);
        contentItem.setUri(this.Uri);
        contentItem.setSortOrder(this.SortOrder);

        return contentItem;
    }
}
