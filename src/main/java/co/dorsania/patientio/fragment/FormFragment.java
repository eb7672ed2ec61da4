package co.dorsania.patientio.fragment;

import android.support.v4.app.Fragment;

/**
 * Base for form screens: subclasses supply validation and submission, and the optional listener
 * lets the host activity veto or observe submission.
 */
public abstract class FormFragment extends Fragment {
  /**
   * One fixed tag for all error dialogs of the form, so each shown dialog uses the same tag.
   */
  private static final String FRAGMENT_TAG_FORM_ERROR = "FRAGMENT_TAG_FORM_ERROR";

  /**
   * May be null; every use checks it, and a missing listener means "always submit" and "no
   * notification".
   */
  private FormFragmentListener mFormFragmentListener;

  public FormFragmentListener getFormListener() {
    return mFormFragmentListener;
  }

  public void setFormListener(FormFragmentListener formListener) {
    this.mFormFragmentListener = formListener;
  }

  /**
   * Convenience method sending the right arguments to the attached listener.
   */
  protected void onFormSubmit() {
    // submitForm() never calls this; subclasses call it themselves, usually from doSubmitForm()
    // once the work is done.
    if (mFormFragmentListener != null) {
      mFormFragmentListener.onFormSubmit(this);
    }
  }

  /**
   * Defaults to true so a form with no listener still submits.
   */
  private boolean shouldSubmitForm() {
    if (mFormFragmentListener != null) {
      return mFormFragmentListener.shouldSubmitForm(this);
    }
    return true;
  }

  /**
   * Call this method to submit the given form fragment. This will do data validation against the {@link #validateForm()} method and show the error message if one occurs. Otherwise, it will call the {@link #doSubmitForm()} method that is to be implemented.
   */
  public void submitForm() {
    // A null result means the input is valid; any non-null string, even an empty one, is treated
    // as an error message.
    String error = validateForm();
    // - Got error?
    if (error != null) {
      // getFragmentManager() is null when the fragment is not attached; the error is then dropped
      // silently, not shown.
      if (getFragmentManager() != null) {
        ErrorDialogFragment f = ErrorDialogFragment.newInstance(error);
        // The child manager ties the error dialog to this fragment rather than to the activity.
        f.show(getChildFragmentManager(), FRAGMENT_TAG_FORM_ERROR);
      }
    }
    // - No error?
    else {
      // - Front-end hook
      if (shouldSubmitForm()) {

        // - Proceed
        doSubmitForm();
      }
    }
  }

  /**
   * Do validation of the user input for the form. Needs to return a localized error message.
   *
   * @return null if no error encountered, a localized error message `String` if validation failed.
   */
  protected abstract String validateForm();

  /**
   * Called by {@link #submitForm()} if everything is alright.
   */
  protected abstract void doSubmitForm();

  /**
   * Interface for form-like fragments to talk to their containing activities.
   */
  public interface FormFragmentListener {
    /**
     * Called by the matching fragments before submitting their form. This is to allow implementing features such as showing progress dialogs and such.
     *
     * @param formFragment the form fragment that is about to submit its form
     * @return true if the form should be submitted, false otherwise
     */
    boolean shouldSubmitForm(FormFragment formFragment);

    /**
     * Called by {@link FormFragment#onFormSubmit()} when the fragment submits its form.
     *
     * @param formFragment the form fragment that is submitting its form
     */
    void onFormSubmit(FormFragment formFragment);
  }
}
