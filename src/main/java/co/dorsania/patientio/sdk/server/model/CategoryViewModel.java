/*
 * Maps a server category to the SDK Category, passing its Id as the category id; the raw id can
 * also be read directly.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.Category;

public class CategoryViewModel {
    private String Id;
    private String Name;

    public Category createCategory(){
        Category category = new Category();

        category.setCategoryId(Id);
        category.setName(Name);

        return category;
    }

    public String getId() { return Id; }
}
