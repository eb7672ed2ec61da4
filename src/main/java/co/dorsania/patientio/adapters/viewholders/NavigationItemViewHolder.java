/*
 * Holds the icon and text views of a navigation row, looked up once by id so binding code does not
 * search the layout again.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.dorsania.patientio.R;

public class NavigationItemViewHolder extends RecyclerView.ViewHolder {

    public ImageView mIconView;

    public ImageView mIconViewRight;

    public TextView mTextView;

    public TextView mAlertTextView;

    public NavigationItemViewHolder(View itemView) {

        super(itemView);

        // findViewById returns null when the layout lacks an id, so a layout without icon2 or
        // text2 leaves those fields null for the adapter to handle.
        mIconView = (ImageView) itemView.findViewById(R.id.icon);

        mIconViewRight = (ImageView) itemView.findViewById(R.id.icon2);

        mTextView = (TextView) itemView.findViewById(R.id.text1);

        mAlertTextView = (TextView) itemView.findViewById(R.id.text2);

    }

}
