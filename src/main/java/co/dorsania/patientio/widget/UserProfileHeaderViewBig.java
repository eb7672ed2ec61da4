/*
 * The same header view with a larger layout, chosen by overriding getLayoutResId, which the parent
 * constructor calls; that layout must provide the three ids the binder requires.
 */
package co.dorsania.patientio.widget;

import android.content.Context;
import android.util.AttributeSet;

import co.dorsania.patientio.R;

public class UserProfileHeaderViewBig extends UserProfileHeaderView {
  public UserProfileHeaderViewBig(Context context) {
    super(context);
  }

  public UserProfileHeaderViewBig(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.widget_user_profile_header_view_big;
  }
}
