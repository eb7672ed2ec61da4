/*
 * Lays out the detail of one profile definition instance as a sectioned RecyclerView list.
 * setPatientProfileDefinitionInstance stores the instance, and buildRowSet sorts its codes, tag
 * elements and text elements into per-category buckets. buildRowSet then flattens the buckets into
 * mRowSet as a header followed by its rows, with the uncategorised section last. getItemViewType
 * derives each row's type from the class of its entry, and onCreateViewHolder and onBindViewHolder
 * use that type to choose the layout and the cast. No row in this adapter is given a click
 * listener.
 */
package co.dorsania.patientio.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.dorsania.patientio.R;
import co.dorsania.patientio.adapters.viewholders.DividerViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowHeaderViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowTextTwoLineViewHolder;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.sdk.model.PatientProfileCode;
import co.dorsania.patientio.sdk.model.PatientProfileCodeCollection;
import co.dorsania.patientio.sdk.model.PatientProfileDefinitionInstance;
import co.dorsania.patientio.sdk.model.PatientProfileTagElement;
import co.dorsania.patientio.sdk.model.PatientProfileTextElement;

import java.util.ArrayList;
import java.util.HashMap;

public class ServicePlanInfoAdapter extends BrandableAdapter {
    /**
     * View type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder; each
     * must stay distinct.
     */
    private static final int ROW_TYPE_TAG = 0;
    private static final int ROW_TYPE_HEADER = 1;
    private static final int ROW_TYPE_DIV = 2;
    private static final int ROW_TYPE_TEXT = 3;
    private static final int ROW_TYPE_CODE = 4;
    private PatientProfileDefinitionInstance mPatientProfileDefinitionInstance;
    /**
     * Mixed list of DataHeader, DataDivider, PatientProfileCode, PatientProfileTagElement and
     * PatientProfileTextElement entries, rebuilt whole by buildRowSet.
     */
    private ArrayList<Object> mRowSet = new ArrayList<>();
    private Context mContext;

    public ServicePlanInfoAdapter(Context context, String patientId) {
        super(context, patientId);

        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;

        // Do any setup of rows
        View v;
        // Tag, text and code rows use the same two-line layout, all inflated disabled. Headers and
        // dividers get their own layouts, and an unknown type gets a null holder.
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
            case ROW_TYPE_CODE:
                v = LayoutInflater.from(mContext).inflate(R.layout.row_composite_two_line, viewGroup, false);
                v.setEnabled(false);
                holder = new RowTextTwoLineViewHolder(v);
                break;
            default:
                holder = null;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Recomputing the type from mRowSet ties the cast below to the holder created for this
        // position.
        int rowType = getItemViewType(position);

        // Do any setup of rows
        switch (rowType) {
            case ROW_TYPE_TAG: {
                PatientProfileTagElement tag = ((PatientProfileTagElement)mRowSet.get(position));
                RowTextTwoLineViewHolder vh = (RowTextTwoLineViewHolder)holder;
                vh.mTextOne.setText(tag.getName());
                vh.mTextOne.setTypeface(null, Typeface.BOLD);
                // Joins the tags with commas, so "a" and "b" become "a, b". With no tags, the
                // no-value string is shown.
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
            case ROW_TYPE_CODE: {
                PatientProfileCode code = ((PatientProfileCode)mRowSet.get(position));
                RowTextTwoLineViewHolder codeVh = (RowTextTwoLineViewHolder)holder;
                // The first line reads scheme, colon, code: a scheme "S" with code "42" shows "S:
                // 42". The description goes on the second line.
                codeVh.mTextOne.setText(String.format("%s: %s", code.getCodingScheme(), code.getCode()));
                codeVh.mTextOne.setTypeface(null, Typeface.BOLD);
                codeVh.mTextTwo.setText(code.getDescription());
                codeVh.itemView.setOnClickListener(null);
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Entries are classified by runtime class in this order; unrecognised objects give -1,
        // which leads to a null holder.
        Object rowData = mRowSet.get(position);

        if(rowData instanceof DataHeader) {
            return ROW_TYPE_HEADER;
        } else if (rowData instanceof DataDivider) {
            return ROW_TYPE_DIV;
        } else if (rowData instanceof PatientProfileTagElement) {
            return ROW_TYPE_TAG;
        } else if (rowData instanceof PatientProfileTextElement) {
            return ROW_TYPE_TEXT;
        } else if (rowData instanceof PatientProfileCode) {
            return ROW_TYPE_CODE;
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
     * Stores the instance and rebuilds all rows at once. Passing null leaves no buckets, so the
     * list becomes empty.
     */
    public void setPatientProfileDefinitionInstance(PatientProfileDefinitionInstance patientProfileDefinitionInstance){
        mPatientProfileDefinitionInstance = patientProfileDefinitionInstance;
        buildRowSet(patientProfileDefinitionInstance);
    }

    public PatientProfileDefinitionInstance getPatientProfileDefinitionInstance() {
        return mPatientProfileDefinitionInstance;
    }

    /**
     * Buckets are keyed by category text, and a null or empty category uses the no-category string
     * resource. Codes are filed first, then tag elements, then text elements. That sequence
     * decides which category is listed first and the row order within a shared category.
     */
    private void buildRowSet(PatientProfileDefinitionInstance profileDefinitionInstance){
        String defaultCategory = mContext.getString(R.string.S_Service_Profile_Category_None);

        HashMap<String, ArrayList<Object>>  mSectionRows = new HashMap<>();
        ArrayList<Object> rowSet = new ArrayList<>();
        ArrayList<String> categoriesInOrder = new ArrayList<>();

        if(profileDefinitionInstance != null ) {

            if(profileDefinitionInstance.getCodeCollections() != null) {
                // The collection supplies the category, and each of its codes becomes a row. A
                // collection with an empty code list adds no header, because its category is
                // recorded only inside the inner loop.
                for (PatientProfileCodeCollection data : profileDefinitionInstance.getCodeCollections()) {
                    String category;
                    if (!TextUtils.isEmpty(data.getCategory())) {
                        category = data.getCategory();
                    } else {
                        category = defaultCategory;
                    }
                    for (PatientProfileCode code : data.getCodes()) {
                        if (!category.equals(defaultCategory)) {
                            if (!categoriesInOrder.contains(category)) {
                                categoriesInOrder.add(category);
                            }
                        }
                        if (!mSectionRows.containsKey(category)) {
                            mSectionRows.put(category, new ArrayList<>());
                        }
                        // Every row after the first in a bucket is preceded by a non-inset
                        // divider, so two codes in one collection give code, divider, code.
                        if (mSectionRows.get(category).size() > 0) {
                            mSectionRows.get(category).add(new DataDivider(false));
                        }

                        mSectionRows.get(category).add(code);
                    }
                }
            }

            if(profileDefinitionInstance.getTagElements() != null) {
                for (PatientProfileTagElement data : profileDefinitionInstance.getTagElements()) {
                    String category;
                    if(!TextUtils.isEmpty(data.getCategory())){
                        category = data.getCategory();
                    } else {
                        category = defaultCategory;
                    }
                    // Named categories are listed on first appearance; the default one is held
                    // back for the end.
                    if(!category.equals(defaultCategory)) {
                        if (!categoriesInOrder.contains(category)) {
                            categoriesInOrder.add(category);
                        }
                    }
                    if(!mSectionRows.containsKey(category)){
                        mSectionRows.put(category, new ArrayList<>());
                    }
                    if(mSectionRows.get(category).size() > 0) {
                        mSectionRows.get(category).add(new DataDivider(false));
                    }

                    mSectionRows.get(category).add(data);
                }
            }

            if(profileDefinitionInstance.getTextElements() != null) {
                for (PatientProfileTextElement data : profileDefinitionInstance.getTextElements()) {
                    String category;
                    if(!TextUtils.isEmpty(data.getCategory())){
                        category = data.getCategory();
                    } else {
                        category = defaultCategory;
                    }
                    if(!category.equals(defaultCategory)) {
                        if (!categoriesInOrder.contains(category)) {
                            categoriesInOrder.add(category);
                        }
                    }
                    if(!mSectionRows.containsKey(category)){
                        mSectionRows.put(category, new ArrayList<>());
                    }
                    if(mSectionRows.get(category).size() > 0) {
                        mSectionRows.get(category).add(new DataDivider(false));
                    }

                    mSectionRows.get(category).add(data);
                }
            }
        }

        // The loops never add the default category to the order list, so this single append always
        // puts it last, and only when some row was filed under it.
        if(mSectionRows.containsKey(defaultCategory)){
            categoriesInOrder.add(defaultCategory);
        }

        // Each listed category has a bucket, since it was listed only as a row was added. For
        // example, a "Labs" collection with one code plus an uncategorised text element gives:
        // Labs header, code, default header, text.
        for (String key : categoriesInOrder) {
            rowSet.add(new DataHeader(key));
            rowSet.addAll(mSectionRows.get(key));
        }

        // The new list replaces mRowSet in one step before the full refresh.
        mRowSet = rowSet;
        notifyDataSetChanged();

    }

    /**
     * Section header entry carrying the category text shown in the header row.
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
     * Divider entry; its inset flag goes to DividerViewHolder.insetDivider, and buildRowSet always
     * sets it false.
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
