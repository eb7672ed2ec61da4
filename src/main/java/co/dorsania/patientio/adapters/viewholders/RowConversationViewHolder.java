/*
 * Holds a conversation row made of two stacked layers, each wrapped in its own nested holder. The
 * front content uses a two-line circle-icon row and the content behind it uses a one-line
 * circle-icon row.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class RowConversationViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.row_behind_content)
    ViewGroup mBehindContent;

    @Bind(R.id.row_content_include)
    public ViewGroup mContent;

    public RowCircleIconTwoLineViewHolder mRowContent;
    public RowCircleIconOneLineViewHolder mBehindRowContent;

    public RowConversationViewHolder(View itemView) {
        super(itemView);
        // This must run before the nested holders are built. They take mContent and
        // mBehindContent, which stay null until binding, and the RecyclerView.ViewHolder
        // constructor rejects a null item view.
        ButterKnife.bind(this, itemView);
        mRowContent = new RowCircleIconTwoLineViewHolder(mContent);
        mBehindRowContent = new RowCircleIconOneLineViewHolder(mBehindContent);
    }
}
