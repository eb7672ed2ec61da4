/*
 * Holds a row whose only bound view is a MaterialEditText with the platform edit id. ButterKnife
 * looks it up once in the constructor, and adapters then reach it through the public field.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.rengwuxian.materialedittext.MaterialEditText;

public class RowEditTextViewHolder extends RecyclerView.ViewHolder {

    @Bind(android.R.id.edit)
    public MaterialEditText mMaterialEditText;

    public RowEditTextViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
