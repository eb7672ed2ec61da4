/*
 * Inflates a profile header layout into itself at construction and binds its image, name and email
 * views through ButterKnife. The layout comes from getLayoutResId, which subclasses override.
 */
package co.dorsania.patientio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class UserProfileHeaderView extends LinearLayout {
  @Bind(R.id.user_profile_image_view)
  ImageView mImageView;
  @Bind(R.id.user_profile_name_text)
  TextView  mNameTextView;
  @Bind(R.id.user_profile_email_text)
  TextView mEmailAddressTextView;

  public UserProfileHeaderView(Context context) {
    super(context);
    init(context, null);
  }

  public UserProfileHeaderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  /**
   * This is called from the constructor, so an override runs before subclass fields are
   * initialised and can only return a constant.
   */
  int getLayoutResId() {
    return R.layout.widget_user_profile_header_view;
  }

  private void init(Context context, AttributeSet attrs) {
    LayoutInflater inflater = LayoutInflater.from(context);
    // Passing this as root attaches the layout's views as children, which lets the bind below find
    // them by id.
    inflater.inflate(getLayoutResId(), this);

    ButterKnife.bind(this, this);
  }
}
