/*
 * Holds a row's divider view and switches it between full width and indented, setting its height
 * from a dimension resource.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import co.dorsania.patientio.R;

public class DividerViewHolder extends RecyclerView.ViewHolder {

    public View mDividerView;

    public DividerViewHolder(View itemView) {

        super(itemView);

        mDividerView = itemView.findViewById(R.id.divider);

    }

    /**
     * Left margin becomes keyline_two when inset is true and 0 otherwise, top and bottom are
     * forced to 0, and only the existing right margin is kept. When the view has no params yet,
     * fresh MATCH_PARENT params are used.
     */
    public void insetDivider(Context context, boolean inset){

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mDividerView.getLayoutParams();

        if(params == null)
            params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

        params.height = context.getResources().getDimensionPixelSize(R.dimen.divider_height);

        params.setMargins(inset ? context.getResources().getDimensionPixelSize(R.dimen.keyline_two) : 0, 0,
                params.rightMargin, 0);

        mDividerView.setLayoutParams(params);
    }

}
