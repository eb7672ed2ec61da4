/*
 * Connects the ten view fields of a FeatureHintFragment to views looked up by resource id, and
 * later clears them. bind finds each required view in the source, then casts it to the declared
 * type of its field. The quoted field name is passed so that a failed lookup or cast can name the
 * field. unbind resets every field to null, so bind must run before the fields are read.
 */
package co.dorsania.patientio.fragment;

import android.view.View;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class FeatureHintFragment$$ViewBinder<T extends FeatureHintFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for each lookup; every find is followed at once by the cast and
    // assignment for the same id.
    View view;
    // Every id here is required, so the inflated layout must contain all ten or binding fails.
    view = finder.findRequiredView(source, R.id.root_container, "field 'mRootC'");
    // castView gives the field's own type, such as ViewGroup for mRootC or CircleImageViewLoader
    // for mFeatureHintImage.
    target.mRootC = finder.castView(view, R.id.root_container, "field 'mRootC'");
    view = finder.findRequiredView(source, R.id.title_bar_container, "field 'mTitleBarC'");
    target.mTitleBarC = finder.castView(view, R.id.title_bar_container, "field 'mTitleBarC'");
    view = finder.findRequiredView(source, R.id.title_bar_close, "field 'mTitleBarCloseBtn'");
    target.mTitleBarCloseBtn = finder.castView(view, R.id.title_bar_close, "field 'mTitleBarCloseBtn'");
    view = finder.findRequiredView(source, R.id.title_bar_title, "field 'mTitleBarTitleTv'");
    target.mTitleBarTitleTv = finder.castView(view, R.id.title_bar_title, "field 'mTitleBarTitleTv'");
    view = finder.findRequiredView(source, R.id.feature_hint_info_container, "field 'mFeatureHintContentC'");
    target.mFeatureHintContentC = finder.castView(view, R.id.feature_hint_info_container, "field 'mFeatureHintContentC'");
    view = finder.findRequiredView(source, R.id.feature_hint_image, "field 'mFeatureHintImage'");
    target.mFeatureHintImage = finder.castView(view, R.id.feature_hint_image, "field 'mFeatureHintImage'");
    view = finder.findRequiredView(source, R.id.feature_hint_title, "field 'mFeatureHintTitle'");
    target.mFeatureHintTitle = finder.castView(view, R.id.feature_hint_title, "field 'mFeatureHintTitle'");
    view = finder.findRequiredView(source, R.id.feature_hint_blurb, "field 'mFeatureHintBlurb'");
    target.mFeatureHintBlurb = finder.castView(view, R.id.feature_hint_blurb, "field 'mFeatureHintBlurb'");
    view = finder.findRequiredView(source, R.id.action_button, "field 'mActionBtn'");
    target.mActionBtn = finder.castView(view, R.id.action_button, "field 'mActionBtn'");
    view = finder.findRequiredView(source, R.id.action_working_text, "field 'mActionWorkingTv'");
    target.mActionWorkingTv = finder.castView(view, R.id.action_working_text, "field 'mActionWorkingTv'");
  }

  @Override
  public void unbind(T target) {
    // Nulling each field drops the fragment's references to its views.
    target.mRootC = null;
    target.mTitleBarC = null;
    target.mTitleBarCloseBtn = null;
    target.mTitleBarTitleTv = null;
    target.mFeatureHintContentC = null;
    target.mFeatureHintImage = null;
    target.mFeatureHintTitle = null;
    target.mFeatureHintBlurb = null;
    target.mActionBtn = null;
    target.mActionWorkingTv = null;
  }
}
