/*
 * Turns a sponsor's care plan, with its ID, name and category view models, into the SDK's
 * CarePlan.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.CarePlan;
import co.dorsania.patientio.sdk.model.Category;

import java.util.ArrayList;
import java.util.List;

public class SponsorCarePlanViewModel {
    private String Id;
    private String Name;
    private List<CategoryViewModel> Categories;

    public CarePlan createCarePlan() {
        CarePlan carePlan = new CarePlan();
        carePlan.setCarePlanId(Id);
        carePlan.setName(Name);

        // With a null or empty list, setCategories is never called and CarePlan keeps whatever
        // default it has. Otherwise categories are converted in list order.
        if(Categories != null && Categories.size() > 0)
        {
            List<Category> categories = new ArrayList<>();
            for(CategoryViewModel cvm : Categories)
                categories.add(cvm.createCategory());

            carePlan.setCategories(categories);
        }

        return carePlan;
    }

    public String getId() {
        return Id;
    }
}
