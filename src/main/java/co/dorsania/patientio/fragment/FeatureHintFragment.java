package co.dorsania.patientio.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.widget.CircleImageViewLoader;

/**
 * Generic fragment allowing to hint at a specific feature of the application.
 * {@link #mRootC <root_container>}
 * <ul>
 * <li>{@link #mTitleBarC <title_bar_container>}
 * <ul>
 * <li>{@link #mTitleBarTitleTv WIDGET <title_bar_title>}</li>
 * <li>{@link #mTitleBarCloseBtn WIDGET <title_bar_close>}</li>
 * </ul></li>
 * <li>{@link #mFeatureHintContentC <feature_hint_info_container>}
 * <ul>
 * <li>{@link #mFeatureHintImage <feature_hint_image> WIDGET}</li>
 * <li>{@link #mFeatureHintTitle <feature_hint_title> WIDGET}</li>
 * <li>{@link #mFeatureHintBlurb <feature_hint_blurb> WIDGET}</li>
 * <li>{@link #mActionBtn <action_button> WIDGET}</li>
 * <li>{@link #mActionWorkingTv <action_working_text> WIDGET}</li>
 * </ul>
 * </ul>
 * </ul>
 */
public abstract class FeatureHintFragment extends DialogFragment {
  // Layout: main
  // - ROOT
  @Bind(R.id.root_container) ViewGroup mRootC;
  // - - TITLE BAR
  @Bind(R.id.title_bar_container) ViewGroup mTitleBarC;
  /**
   * Bound in the base class only to attach the close listener; subclasses get no process hook for
   * it.
   */
  @Bind(R.id.title_bar_close) ImageView mTitleBarCloseBtn;
  @Bind(R.id.title_bar_title) TextView mTitleBarTitleTv;
  // - - FEATURE HINT with action button
  @Bind(R.id.feature_hint_info_container) ViewGroup mFeatureHintContentC;
  /**
   * All fields are package-visible because the generated binder assigns them directly; making them
   * private would break binding.
   */
  @Bind(R.id.feature_hint_image) CircleImageViewLoader mFeatureHintImage;
  @Bind(R.id.feature_hint_title) TextView mFeatureHintTitle;
  @Bind(R.id.feature_hint_blurb) TextView mFeatureHintBlurb;
  @Bind(R.id.action_button) Button mActionBtn;
  @Bind(R.id.action_working_text) TextView mActionWorkingTv;

  /**
   * {@inheritDoc}
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout
    View view = inflater.inflate(R.layout.fragment_feature_hint, container, false);

    /*
     * BIND
     */
    ButterKnife.bind(this, view);

    // Branding is optional: without a stored branding, or one lacking a "PRIMARY" color, the
    // layout's own colors stay. The check runs before processViews(), so a subclass can still
    // override these colors in processBackground() or processActionBtn().
    if (Core.settings().getLastSeenBranding().isPresent() && Core.settings().getLastSeenBranding().get().hasColor("PRIMARY")) {
      Branding branding = Core.settings().getLastSeenBranding().get();
      // The same color is used for the background and the button text, which keeps the button
      // label in the branding color over the root background.
      mRootC.setBackgroundColor(branding.getColor("PRIMARY"));
      mActionBtn.setTextColor(branding.getColor("PRIMARY"));
    }

    /*
     * INIT Custom processing
     */
    mTitleBarCloseBtn.setOnClickListener(clickedView -> {
      // Subclass hook
      onCloseBtnClicked();

      // Dismiss
      dismiss();
    });
    // Default
    processViews();

    // Fields stay bound after the view is destroyed, since nothing here calls unbind.
    return view;
  }

  /**
   * {@inheritDoc}
   */
  @SuppressWarnings("ConstantConditions")
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Get the original dialog created by super
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // Remove title so we can use our own
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    // Return the new dialog
    return dialog;
  }

  /**
   * Supply and set up the different views on the fragment. By default, calls are made to various process<i>ViewName</i> methods, one for each view in the fragment.
   */
  protected void processViews() {
    /*
     * ROOT
     */
    // - Base
    processBackground(mRootC);
    /*
     * TITLE BAR
     */
    // - Background
    processTitleBarContainer(mTitleBarC);
    // - Title
    processTitleBarTitle(mTitleBarTitleTv);

    /*
     * FEATURE HINT
     */
    processFeatureHintImage(mFeatureHintImage);
    // Hooks run in layout order, top to bottom, and all after binding, so every view passed in is
    // non-null.
    processFeatureHintTitle(mFeatureHintTitle);
    processFeatureHintBlurb(mFeatureHintBlurb);
    // Only this hook is expected to attach a click action; the base class wires no listener to the
    // action button.
    processActionBtn(mActionBtn);
    processActionWorkingText(mActionWorkingTv);
  }

  /**
   * Hook called from click on {@link #mTitleBarCloseBtn}
   */
  protected void onCloseBtnClicked() {
  }

  /**
   * Process the root container.
   *
   * @param container {@link #mRootC}
   */
  protected abstract void processBackground(ViewGroup container);

  /**
   * Process the title bar container.
   *
   * @param container {@link #mTitleBarC}
   */
  protected abstract void processTitleBarContainer(ViewGroup container);

  /**
   * Process the title bar text.
   *
   * @param tv {@link #mTitleBarTitleTv}
   */
  protected abstract void processTitleBarTitle(TextView tv);

  /**
   * Process the feature hint image.
   *
   * @param imageView {@link #mFeatureHintImage}
   */
  protected abstract void processFeatureHintImage(CircleImageViewLoader imageView);

  /**
   * Process the feature hint title.
   *
   * @param tv {@link #mFeatureHintTitle}
   */
  protected abstract void processFeatureHintTitle(TextView tv);

  /**
   * Process the feature hint blurb.
   *
   * @param tv {@link #mFeatureHintBlurb}
   */
  protected abstract void processFeatureHintBlurb(TextView tv);

  /**
   * Process the action button. This should set the button label and assign an action to do upon click.
   *
   * @param b {@link #mActionBtn}
   */
  protected abstract void processActionBtn(Button b);

  /**
   * Process the action button top text.
   *
   * @param tv {@link #mActionWorkingTv}
   */
  protected abstract void processActionWorkingText(TextView tv);

}
