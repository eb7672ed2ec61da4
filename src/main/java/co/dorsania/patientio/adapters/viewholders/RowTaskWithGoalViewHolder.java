/*
 * Task row holder that adds a WebView for video on top of the shared task views of its base
 * holder.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.view.View;
import android.webkit.WebView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class RowTaskWithGoalViewHolder extends RowTaskBaseViewHolder {
    @Bind(R.id.video_web_view)
    public WebView mVideoWebView;

    public RowTaskWithGoalViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
