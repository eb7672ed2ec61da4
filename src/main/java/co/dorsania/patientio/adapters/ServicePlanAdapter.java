/*
 * Turns a patient profile into a flat, sectioned list for a RecyclerView and binds each entry to a
 * row view. setPatientProfile walks every definition and its instances. buildRowSet sorts each
 * instance's content into per-category buckets and records the order in which categories first
 * appear. getRowDataFromCategories then flattens the buckets into mRowSet as a header followed by
 * that section's rows. getItemViewType takes the row type from the class of each mRowSet entry,
 * and that type drives both the layout chosen in onCreateViewHolder and the cast made in
 * onBindViewHolder.
 */
package co.dorsania.patientio.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.dorsania.patientio.R;
import co.dorsania.patientio.activity.ServicePlanInfoActivity;
import co.dorsania.patientio.adapters.viewholders.DividerViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowHeaderViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowTextTwoLineViewHolder;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.sdk.model.PatientProfile;
import co.dorsania.patientio.sdk.model.PatientProfileDefinition;
import co.dorsania.patientio.sdk.model.PatientProfileDefinitionInstance;
import co.dorsania.patientio.sdk.model.PatientProfileTagElement;
import co.dorsania.patientio.sdk.model.PatientProfileTextElement;

import java.util.ArrayList;
import java.util.HashMap;

public class ServicePlanAdapter extends BrandableAdapter {
    /**
     * Row type codes returned by getItemViewType; the same numbers select the layout in
     * onCreateViewHolder and the branch in onBindViewHolder, so they must stay distinct.
     */
    private static final int ROW_TYPE_TAG = 0;
    private static final int ROW_TYPE_HEADER = 1;
    private static final int ROW_TYPE_DIV = 2;
    private static final int ROW_TYPE_TEXT = 3;
    private static final int ROW_TYPE_DEFINITION_INSTANCE = 4;
    private PatientProfile mPatientProfile;
    /**
     * Holds DataHeader, DataDivider, PatientProfileTagElement, PatientProfileTextElement and
     * PatientProfileDefinitionInstance objects. It is replaced as a whole by setPatientProfile
     * rather than edited in place.
     */
    private ArrayList<Object> mRowSet = new ArrayList<>();
    private Context mContext;
    /**
     * Passed on to ServicePlanInfoActivity when a definition-instance row is tapped.
     */
    private String mPatientId;

    public ServicePlanAdapter(Context context, String patientId) {
        super(context, patientId);

        mContext = context;
        mPatientId = patientId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;

        // Do any setup of rows
        View v;
        // Tag, text and definition-instance rows share the two-line layout. Tag and text views are
        // disabled, while definition-instance views stay enabled for their click listener.
        switch (viewType) {
            case ROW_TYPE_TAG:
                v = LayoutInflater.from(mContext).inflate(R.layout.row_composite_two_line, viewGroup, false);
                v.setEnabled(false);
                holder = new RowTextTwoLineViewHolder(v);
                break;
            case ROW_TYPE_TEXT:
                v = LayoutInflater.from(mContext).inflate(R.layout.row_composite_two_line, viewGroup, false);
                v.setEnabled(false);
                holder = new RowTextTwoLineViewHolder(v);
                break;
            case ROW_TYPE_HEADER:
                v = LayoutInflater.from(mContext).inflate(R.layout.list_view_row_section_header, viewGroup, false);
                holder = new RowHeaderViewHolder(v);
                break;
            case ROW_TYPE_DIV:
                v = LayoutInflater.from(mContext).inflate(R.layout.list_view_row_divider, viewGroup, false);
                holder =  new DividerViewHolder(v);
                break;
            case ROW_TYPE_DEFINITION_INSTANCE:
                v = LayoutInflater.from(mContext).inflate(R.layout.row_composite_two_line, viewGroup, false);
                holder = new RowTextTwoLineViewHolder(v);
                break;
            // getItemViewType returns -1 for unrecognised row objects, and that case gets a null
            // holder.
            default:
                holder = null;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from mRowSet, so the cast below matches the holder that
        // onCreateViewHolder made for this position.
        int rowType = getItemViewType(position);

        // Do any setup of rows
        switch (rowType) {
            case ROW_TYPE_TAG: {
                PatientProfileTagElement tag = ((PatientProfileTagElement)mRowSet.get(position));
                RowTextTwoLineViewHolder vh = (RowTextTwoLineViewHolder)holder;
                vh.mTextOne.setText(tag.getName());
                vh.mTextOne.setTypeface(null, Typeface.BOLD);
                // Joins the tags with commas, so tags "a" and "b" give "a, b". An empty tag list
                // leaves the builder empty, and the no-value string is shown instead.
                StringBuilder value = new StringBuilder();
                for(String t : tag.getTags()) {
                    if(value.length() > 0) {
                        value.append(", ");
                    }
                    value.append(t);
                }
                vh.mTextTwo.setText(value.length()>0?value.toString():mContext.getString(R.string.S_Service_Profile_Field_No_Value));
            }
            break;
            case ROW_TYPE_TEXT: {
                PatientProfileTextElement text = ((PatientProfileTextElement)mRowSet.get(position));
                RowTextTwoLineViewHolder vh = (RowTextTwoLineViewHolder)holder;
                vh.mTextOne.setText(text.getName());
                vh.mTextOne.setTypeface(null, Typeface.BOLD);
                vh.mTextTwo.setText(text.getText());
                // Leaves text rows with no click handler.
                vh.itemView.setOnClickListener(null);
            }
            break;
            case ROW_TYPE_HEADER:
                DataHeader data = ((DataHeader)mRowSet.get(position));
                RowHeaderViewHolder vh =  (RowHeaderViewHolder)holder;
                vh.mTextView.setText(data.getHeaderText());
                break;
            case ROW_TYPE_DIV:
                DataDivider divider = ((DataDivider)mRowSet.get(position));
                DividerViewHolder divh = (DividerViewHolder)holder;
                divh.insetDivider(mContext, divider.isInset());
                break;
            case ROW_TYPE_DEFINITION_INSTANCE: {
                PatientProfileDefinitionInstance defInst = ((PatientProfileDefinitionInstance)mRowSet.get(position));
                RowTextTwoLineViewHolder defInstVh = (RowTextTwoLineViewHolder)holder;
                defInstVh.mTextOne.setText(defInst.getTitle());
                defInstVh.mTextOne.setTypeface(null, Typeface.BOLD);
                defInstVh.mTextTwo.setText(defInst.getSubtitle());
                // The lambda captures defInst for this binding, and rebinding replaces the
                // listener. Each tap therefore opens the info screen for the instance currently
                // shown in the row.
                defInstVh.itemView.setOnClickListener(v -> {
                    Intent intent = ServicePlanInfoActivity.generateIntent(mContext, mPatientId, defInst);
                    mContext.startActivity(intent);
                });
                break;
            }
        }
    }


    @Override
    public int getItemViewType(int position) {

        // The row type comes from the runtime class of the entry, tested in this order; anything
        // else falls through to -1.
        Object rowData = mRowSet.get(position);

        if(rowData instanceof DataHeader) {
            return ROW_TYPE_HEADER;
        } else if (rowData instanceof DataDivider) {
            return ROW_TYPE_DIV;
        } else if (rowData instanceof PatientProfileTagElement) {
            return ROW_TYPE_TAG;
        } else if (rowData instanceof PatientProfileTextElement) {
            return ROW_TYPE_TEXT;
        } else if(rowData instanceof PatientProfileDefinitionInstance) {
            return ROW_TYPE_DEFINITION_INSTANCE;
        }

        return -1;
    }

    @Override
    public int getItemCount() {
        return mRowSet.size();
    }

    @Override
    public void onBranding(Branding branding) {

        // Do Branding
        notifyDataSetChanged();
    }

    /**
     * Buckets and category order are built in locals and flattened into a new list, which is then
     * swapped into mRowSet in one assignment before the full refresh. The profile must be
     * non-null, since getProfileDefinitions is called on it directly.
     */
    public void setPatientProfile(PatientProfile patientProfile){
        mPatientProfile = patientProfile;
        HashMap<String, ArrayList<Object>> mSectionRows = new HashMap<>();
        ArrayList<Object> rowSet = new ArrayList<>();
        ArrayList<String> categoriesInOrder = new ArrayList<>();

        // Instances are processed in definition order, then instance order, which fixes the order
        // in which categories enter categoriesInOrder.
        for(PatientProfileDefinition profileDefinition : mPatientProfile.getProfileDefinitions()) {
            for(PatientProfileDefinitionInstance profileDefinitionInstance : profileDefinition.getInstances()) {
                buildRowSet(profileDefinitionInstance, mSectionRows, categoriesInOrder);
            }
        }

        getRowDataFromCategories(mSectionRows, categoriesInOrder, rowSet);
        mRowSet = rowSet;
        notifyDataSetChanged();

    }

    public PatientProfile getPatientProfile() {
        return mPatientProfile;
    }

    /**
     * Adds one instance's rows to the shared buckets and order list; state accumulates across
     * calls. A row whose category is null or empty goes into the default category, named by the
     * no-category string resource.
     */
    private void buildRowSet(PatientProfileDefinitionInstance profileDefinitionInstance,
                             HashMap<String, ArrayList<Object>> mSectionRows, ArrayList<String> categoriesInOrder) {
        String defaultCategory = mContext.getString(R.string.S_Service_Profile_Category_None);

        if(profileDefinitionInstance != null ) {
            // An instance that allows multiple instances becomes one summary row under the
            // instance's own category, but only when it has code collections. Its tag and text
            // elements are not expanded here.
            if(profileDefinitionInstance.getAllowMultipleInstances()){
                if(profileDefinitionInstance.getCodeCollections() != null) {
                    String category;
                    if (!TextUtils.isEmpty(profileDefinitionInstance.getCategory())) {
                        category = profileDefinitionInstance.getCategory();
                    } else {
                        category = defaultCategory;
                    }
                    // Named categories enter the order list the first time they are seen; the
                    // default category is kept out here and appended at the end of the call.
                    if (!category.equals(defaultCategory)) {
                        if (!categoriesInOrder.contains(category)) {
                            categoriesInOrder.add(category);
                        }
                    }
                    if (!mSectionRows.containsKey(category)) {
                        mSectionRows.put(category, new ArrayList<Object>());
                    }
                    // A divider goes before every row but the first in a bucket, so a bucket of
                    // three rows becomes row, divider, row, divider, row.
                    if(mSectionRows.get(category).size() > 0) {
                        mSectionRows.get(category).add(new DataDivider(false));
                    }
                    mSectionRows.get(category).add(profileDefinitionInstance);
                }
            } else {
                // Otherwise the instance is expanded inline: each tag element, then each text
                // element, becomes its own row. Within one bucket, an instance's tags therefore
                // come before its text elements.
                if (profileDefinitionInstance.getTagElements() != null) {
                    for (PatientProfileTagElement data : profileDefinitionInstance.getTagElements()) {
                        String category;
                        if (!TextUtils.isEmpty(data.getCategory())) {
                            category = data.getCategory();
                        } else {
                            category = defaultCategory;
                        }
                        if (!category.equals(defaultCategory)) {
                            if (!categoriesInOrder.contains(category)) {
                                categoriesInOrder.add(category);
                            }
                        }
                        if (!mSectionRows.containsKey(category)) {
                            mSectionRows.put(category, new ArrayList<Object>());
                        }
                        if (mSectionRows.get(category).size() > 0) {
                            mSectionRows.get(category).add(new DataDivider(false));
                        }

                        mSectionRows.get(category).add(data);
                    }
                }

                if (profileDefinitionInstance.getTextElements() != null) {
                    for (PatientProfileTextElement data : profileDefinitionInstance.getTextElements()) {
                        String category;
                        if (!TextUtils.isEmpty(data.getCategory())) {
                            category = data.getCategory();
                        } else {
                            category = defaultCategory;
                        }
                        if (!category.equals(defaultCategory)) {
                            if (!categoriesInOrder.contains(category)) {
                                categoriesInOrder.add(category);
                            }
                        }
                        if (!mSectionRows.containsKey(category)) {
                            mSectionRows.put(category, new ArrayList<Object>());
                        }
                        if (mSectionRows.get(category).size() > 0) {
                            mSectionRows.get(category).add(new DataDivider(false));
                        }

                        mSectionRows.get(category).add(data);
                    }
                }
            }
        }

        // This check runs on every call, even for a null instance. The default category is
        // appended after the named categories present at the end of the first call that filled its
        // bucket, and later named categories follow it. For example, "Diet" tag plus uncategorised
        // text, then a "Care" tag, orders Diet, default, Care.
        if(mSectionRows.containsKey(defaultCategory)){
            if (!categoriesInOrder.contains(defaultCategory)) {
                categoriesInOrder.add(defaultCategory);
            }
        }

    }

    /**
     * Emits a header and then its bucket for each category, in list order. Every listed category
     * has a bucket, because a category is listed only when a row is filed under it.
     */
    private void getRowDataFromCategories(HashMap<String, ArrayList<Object>> mSectionRows,
                                          ArrayList<String> categoriesInOrder, ArrayList<Object> rowSet) {
        for (String key : categoriesInOrder) {
            rowSet.add(new DataHeader(key));
            rowSet.addAll(mSectionRows.get(key));
        }
    }

    /**
     * Marker entry for a section header row, holding the category text shown.
     */
    private class DataHeader {
        private String mHeaderText;

        private DataHeader(String headerText) {
            mHeaderText = headerText;
        }

        public String getHeaderText() {
            return mHeaderText;
        }
    }

    /**
     * Marker entry for a divider row; the flag is passed to DividerViewHolder.insetDivider, and
     * buildRowSet always sets it false.
     */
    private class DataDivider {
        private boolean mInset;

        private DataDivider(boolean inset) {
            mInset = inset;
        }

        public boolean isInset() {
            return mInset;
        }
    }
}
