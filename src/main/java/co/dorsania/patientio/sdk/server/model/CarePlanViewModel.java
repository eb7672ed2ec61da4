/*
 * Builds a CarePlan from the server's view of a plan, converting each nested schedule and category
 * through its own factory method and copying the identifiers, signature details and approval flag
 * across.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.CarePlan;
import co.dorsania.patientio.sdk.model.Category;
import co.dorsania.patientio.sdk.model.TaskSchedule;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;

public class CarePlanViewModel {
    private String Id;
    private String SponsorCarePlanId;
    private String Name;
    private List<CategoryViewModel> Categories;
    private String SupervisorApprovalSignatureUri;
    private LocalDateTime SupervisorApprovalSignatureTs;
    private Boolean HasUnapprovedChanges;
    private List<TaskScheduleViewModel> Schedules;

    public CarePlan generateCarePlan() {
        CarePlan carePlan = new CarePlan();

        // A null or empty schedule list leaves the plan's schedules unset rather than set to an
        // empty list.
        if (Schedules != null && Schedules.size() > 0) {
            List<TaskSchedule> taskSchedules = new ArrayList<>();

            for (TaskScheduleViewModel tsvm : Schedules) {
                taskSchedules.add(tsvm.createTaskSchedule());
            }

            carePlan.setSchedules(taskSchedules);
        }

        carePlan.setCarePlanId(Id);
        carePlan.setName(Name);

        // Categories are converted only when the list is non-empty and its first element is
        // non-null; for example, a one-element list holding null leaves the categories unset.
        if (Categories != null && Categories.size() > 0 && Categories.get(0) != null) {
            List<Category> categoryList = new ArrayList<>();

            for (CategoryViewModel cvm : Categories){
                categoryList.add(cvm.createCategory());
            }

            carePlan.setCategories(categoryList);
        }

        carePlan.setSponsorCarePlanId(SponsorCarePlanId);
        carePlan.setSupervisorApprovalSignatureUri(SupervisorApprovalSignatureUri);
        carePlan.setSupervisorApprovalSignatureTs(SupervisorApprovalSignatureTs);
        carePlan.setHasUnapprovedChanges(HasUnapprovedChanges);

        return carePlan;
    }
}
