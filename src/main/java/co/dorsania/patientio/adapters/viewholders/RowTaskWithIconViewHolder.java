/*
 * Task row holder with its own container, icon and two text lines, separate from the task base
 * holder. The second line shows an optional note through setNote.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class RowTaskWithIconViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.row_container)
    public ViewGroup mRowC;

    @Bind(R.id.task_icon)
    public ImageView mIcon;

    @Bind(R.id.text1)
    public TextView mTextOne;

    @Bind(R.id.text2)
    TextView mTextTwo;

    public RowTaskWithIconViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * @param note Displays text when there is one, else hides the view
     */
    public void setNote(String note) {
        // Whitespace counts as empty: "  " trims to length 0 and hides the line, while "Take with
        // food" shows it.
        if (note!=null && note.trim().length()>0) {
            mTextTwo.setVisibility(View.VISIBLE);
            mTextTwo.setText(note);
        }
        else {
            // Both branches set visibility, so a recycled holder never keeps the visibility left
            // by its previous row.
            mTextTwo.setVisibility(View.GONE);
        }
    }
}
