/*
 * Offers a list dialog of photo and video actions and reports the chosen one to a parent
 * PhotoDialogListener. Callers turn options on with the setShow methods before the dialog is
 * built. The flags are saved in onSaveInstanceState and restored in onCreateDialog. An
 * intent-based entry appears only when its flag is set and an installed activity can handle its
 * intent; the delete entry needs only its flag. Each entry's list position is recorded so the
 * click handler can map the tapped index back to an action.
 */
package co.dorsania.patientio.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;

import co.dorsania.patientio.R;
import co.dorsania.patientio.util.ListenerUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoDialogFragment extends DialogFragment {
    private static final String STATE_TAG_SHOW_TAKE_PICTURE = "STATE_TAG_SHOW_TAKE_PICTURE";
    private static final String STATE_TAG_SHOW_CHOOSE_PICTURE = "STATE_TAG_SHOW_CHOOSE_PICTURE";
    private static final String STATE_TAG_SHOW_DELETE = "STATE_TAG_SHOW_DELETE";
    private static final String STATE_TAG_SHOW_VIDEO = "STATE_TAG_SHOW_VIDEO";


    private PhotoDialogListener mListener;
    private boolean mShowTakePicture;
    private boolean mShowChoosePicture;
    private boolean mShowDelete;
    /**
     * Set to false explicitly, which is also the default for the other three flags.
     */
    private boolean mShowVideo = false;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is used in the click handler without a null check.
        mListener = ListenerUtils.findParentListener(PhotoDialogListener.class, this, true);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Stays null when there is no activity, so no dialog is built then.
        Dialog dialog = null;
        // The flags are plain fields, so a recreated fragment would start with all of them false
        // without this restore.
        if (savedInstanceState != null) {
            mShowTakePicture = savedInstanceState.getBoolean(STATE_TAG_SHOW_TAKE_PICTURE);
            mShowChoosePicture = savedInstanceState.getBoolean(STATE_TAG_SHOW_CHOOSE_PICTURE);
            mShowDelete = savedInstanceState.getBoolean(STATE_TAG_SHOW_DELETE);
            mShowVideo = savedInstanceState.getBoolean(STATE_TAG_SHOW_VIDEO);
        }

        if (getActivity() != null) {
            final List<String> actions = new ArrayList<String>();
            // A value of -1 marks an entry that is not shown; 'which' is never negative, so such
            // an index never matches a tap.
            int takePhotoIndex = -1;
            int takeVideoIndex = -1;
            int choosePhotoIndex = -1;
            int chooseVideoIndex = -1;
            int deletePhotoIndex = -1;

            final Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The entry needs three things: a package manager, an activity that can resolve image
            // capture, and the take-picture flag.
            if (getActivity().getPackageManager() != null && takePhotoIntent.resolveActivity(getActivity().getPackageManager()) != null && mShowTakePicture) {
                actions.add(getString(R.string.S_Take_Photo));
                // The index is the entry's position in the list so far. For example, with only
                // take photo and delete enabled and a camera app present, take photo gets 0 and
                // delete gets 1.
                takePhotoIndex = actions.size() - 1;
            }

            final Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // mShowVideo controls both video entries, this capture entry and the choose-video
            // entry below.
            if (getActivity().getPackageManager() != null && takeVideoIntent.resolveActivity(getActivity().getPackageManager()) != null && mShowVideo) {
                actions.add(getString(R.string.S_Take_Video));
                takeVideoIndex = actions.size() - 1;
            }

            final Intent choosePhotoIntent = new Intent(Intent.ACTION_PICK);
            choosePhotoIntent.setType("image/*");
            // EXTRA_LOCAL_ONLY asks the picker to offer only content that is already on the
            // device.
            choosePhotoIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            if (choosePhotoIntent.resolveActivity(getActivity().getPackageManager()) != null && mShowChoosePicture) {
                actions.add(getString(R.string.S_Choose_Existing_Photo));
                choosePhotoIndex = actions.size() - 1;
            }

            final Intent chooseVideoIntent = new Intent(Intent.ACTION_PICK);
            chooseVideoIntent.setType("video/*");
            chooseVideoIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            // Unlike the capture checks above, the two pick checks call getPackageManager()
            // without a null guard.
            if (chooseVideoIntent.resolveActivity(getActivity().getPackageManager()) != null && mShowVideo) {
                actions.add(getString(R.string.S_Choose_Existing_Video));
                chooseVideoIndex = actions.size() - 1;
            }

            if (mShowDelete) {
                actions.add(getString(R.string.S_Delete_Photo));
                deletePhotoIndex = actions.size() - 1;
            }

            // for use in lambda expressions
            final int finalTakePhotoIndex = takePhotoIndex;
            final int finalTakeVideoIndex = takeVideoIndex;
            final int finalChoosePhotoIndex = choosePhotoIndex;
            final int finalChooseVideoIndex = chooseVideoIndex;
            final int finalDeletePhotoIndex = deletePhotoIndex;

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The handler compares 'which' against each stored index. Indexes are unique among
            // shown entries, so the order of the checks does not change the outcome.
            builder.setItems(actions.toArray(new String[actions.size()]), (dialogInterface, which) -> {
                // The 'which' argument contains the index position
                // of the selected item
                if (which == finalTakePhotoIndex) {
                    // The intent is resolved again when tapped; if no activity handles it then,
                    // the tap has no effect and the listener is not called.
                    if (takePhotoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        mListener.onTakePhoto(takePhotoIntent);
                    }
                } else if (which == finalChoosePhotoIndex) {
                    if (choosePhotoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        mListener.onChoosePhoto(choosePhotoIntent);
                    }
                } else if (which == finalTakeVideoIndex) {
                    if (takeVideoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        mListener.onTakeVideo(takeVideoIntent);
                    }
                } else if (which == finalChooseVideoIndex) {
                    if (chooseVideoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        mListener.onChooseVideo(chooseVideoIntent);
                    }
                } else if (which == finalDeletePhotoIndex) {
                    // Delete passes no intent; the listener decides what removal means.
                    mListener.onDeletePhoto();
                }
            });

            dialog = builder.create();
        }

        // Can return null when the fragment has no activity.
        return dialog;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the flags for the restore at the top of onCreateDialog.
        outState.putBoolean(STATE_TAG_SHOW_TAKE_PICTURE, mShowTakePicture);
        outState.putBoolean(STATE_TAG_SHOW_CHOOSE_PICTURE, mShowChoosePicture);
        outState.putBoolean(STATE_TAG_SHOW_DELETE, mShowDelete);
        outState.putBoolean(STATE_TAG_SHOW_VIDEO, mShowVideo);
    }


    /**
     * tell the dialog to show take picture
     */
    public void setShowTakePicture() {
        // None of the setters clears a flag. A flag is false only on a new instance or when
        // restored as false.
        mShowTakePicture = true;
    }

    /**
     * tell the dialog to show choose picture
     */
    public void setShowChoosePicture() {
        mShowChoosePicture = true;
    }

    /**
     * tell the dialog to show delete
     */
    public void setShowDelete() {
        mShowDelete = true;
    }

    /**
     * tell the dialog to show video
     */
    public void setShowVideo() {
        mShowVideo = true;
    }

    /**
     * Listener to listen for events from Photo Dialog
     */
    public interface PhotoDialogListener {
        /**
         * A take photo item was selected
         *
         * @param cameraIntent intent to start the camera
         */
        void onTakePhoto(Intent cameraIntent);

        /**
         * A take video item was selected
         *
         * @param cameraIntent intent to start the camera
         */
        void onTakeVideo(Intent cameraIntent);

        /**
         * A choose photo item was selected
         */
        void onChoosePhoto(Intent intent);

        /**
         * A choose video item was selected
         */
        void onChooseVideo(Intent intent);

        /**
         * A delete photo item was selected
         */
        void onDeletePhoto();
    }
}
