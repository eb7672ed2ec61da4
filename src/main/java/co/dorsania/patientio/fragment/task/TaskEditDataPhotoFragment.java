/*
 * Lets the user attach, replace or remove a photo as a task's data, and returns it as a base64
 * string. The task's existing data starts as either inline base64 (a PNG data URL) or an image URL
 * with the session access token appended. Camera, gallery and delete actions from
 * PhotoDialogFragment go through onActivityResult or onDeletePhoto, which set mPhotoStatus and the
 * photo file. updateViewState then picks what to show from that shared state. getData encodes the
 * shown bitmap lazily, and onSaveInstanceState keeps the status, the files and the strings across
 * recreation.
 */
package co.dorsania.patientio.fragment.task;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.ErrorDialogFragment;
import co.dorsania.patientio.fragment.PhotoDialogFragment;
import co.dorsania.patientio.io.IOUtils;
import co.dorsania.patientio.io.PathUtils;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.util.EncodingUtils;
import co.dorsania.patientio.widget.CircleImageViewLoader;
import co.dorsania.patientio.widget.PhotoButton;

import java.io.File;
import java.io.IOException;

public class TaskEditDataPhotoFragment extends TaskEditDataFragment implements
        PhotoDialogFragment.PhotoDialogListener {

    /**
     * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
     */
    private static final  int REQUEST_CODE_TAKE_PHOTO           = 1;
    private static final  int REQUEST_CODE_CHOOSE_PHOTO         = 2;
    /**
     * Sent with the storage-and-camera permission request and checked in
     * onRequestPermissionsResult.
     */
    private static final  int PERMISSIONS_REQUEST_STORAGE_AND_CAMERA = 0;

    private static final String FRAGMENT_TAG_USER_INFO_ERROR = "FRAGMENT_TAG_USER_INFO_ERROR";
    private static final String FRAGMENT_TAG_PHOTO_DIALOG    = "FRAGMENT_TAG_PHOTO_DIALOG";

    private static final String STATE_DATA                 = "STATE_DATA";
    private static final String STATE_TASK_DATA_URL        = "STATE_TASK_DATA_URL";
    private static final String STATE_TASK_DATA_BASE64     = "STATE_TASK_DATA_BASE64";
    private static final String STATE_TAG_PHOTO_STATUS     = "STATE_TAG_PHOTO_STATUS";
    private static final String STATE_TAG_PHOTO_FILE       = "STATE_TAG_PHOTO_FILE";
    private static final String STATE_TAG_PHOTO_FILE_TMP   = "STATE_TAG_PHOTO_FILE_TMP";

    private TextView mTitleTextView;
    private TextView mSubTitleTextView;
    private PhotoButton mPhotoButton;
    private View mLoadingView;
    private CircleImageViewLoader mAddPhotoImageView;

    private Task mTask;

    private File mSelectedPhotoFile;
    /**
     * Camera output target between onTakePhoto and onActivityResult; it is cleared once the result
     * is handled.
     */
    private File mTmpSelectedPhotoFile;
    public enum PhotoStatus {
        DEFAULT, ADDED, DELETED
    }
    /**
     * DEFAULT shows the task's original data; ADDED and DELETED override it in updateViewState
     * whatever the URL or base64 fields hold.
     */
    private PhotoStatus mPhotoStatus = PhotoStatus.DEFAULT;

    private String mTaskDataUrl;
    /**
     * Cached encoding of the shown photo that getData fills; it is reset whenever the photo
     * changes so a stale image is not returned.
     */
    private String mLastDataBase64;
    private String mTaskDataBase64;

    @Override
    public void onCreateTaskSpecificView(final Task task, LayoutInflater inflater, ViewGroup container,
                                         Bundle savedInstance) {
        View view = inflater.inflate(R.layout.fragment_task_details_photo, container, true);

        mTitleTextView = (TextView) view.findViewById(R.id.task_title_tv);
        mSubTitleTextView = (TextView) view.findViewById(R.id.task_subtitle_tv);
        mPhotoButton = (PhotoButton) view.findViewById(R.id.photo_button);
        mLoadingView = view.findViewById(R.id.loading_view);
        mAddPhotoImageView = (CircleImageViewLoader) view.findViewById(R.id.add_photo_image_view);

        mTask = task;
        mTitleTextView.setText(task.getName());
        if (TextUtils.isEmpty(task.getTaskNoteOrDescription())) {
            mSubTitleTextView.setVisibility(View.GONE);
        } else {
            mSubTitleTextView.setText(task.getTaskNoteOrDescription());
        }

        // Stays empty without a session token, so the URL is then used as stored.
        String accessTokenString = "";
        if (Core.settings().getSessionToken().isPresent()
                && !TextUtils.isEmpty(Core.settings().getSessionToken().get().getAccessToken())) {
            accessTokenString =
                    "&access_token=" + Core.settings().getSessionToken().get().getAccessToken();
        }
        // On recreation the task data is not read again, so a photo picked or deleted before
        // rotation survives; keys that were not saved leave their fields at defaults.
        if (savedInstance != null) {
            if (savedInstance.containsKey(STATE_DATA)) {
                mLastDataBase64 = savedInstance.getString(STATE_DATA);
            }
            if (savedInstance.containsKey(STATE_TASK_DATA_URL)) {
                mTaskDataUrl = savedInstance.getString(STATE_TASK_DATA_URL);
            }
            if (savedInstance.containsKey(STATE_TASK_DATA_BASE64)) {
                mTaskDataBase64 = savedInstance.getString(STATE_TASK_DATA_BASE64);
            }
            if (savedInstance.containsKey(STATE_TAG_PHOTO_STATUS)) {
                mPhotoStatus = (PhotoStatus)savedInstance.getSerializable(STATE_TAG_PHOTO_STATUS);
            }
            if (savedInstance.containsKey(STATE_TAG_PHOTO_FILE)) {
                mSelectedPhotoFile = (File)savedInstance.getSerializable(STATE_TAG_PHOTO_FILE);
            }
            if (savedInstance.containsKey(STATE_TAG_PHOTO_FILE_TMP)) {
                mTmpSelectedPhotoFile = (File)savedInstance.getSerializable(STATE_TAG_PHOTO_FILE_TMP);
            }
        } else if (mTask != null && !TextUtils.isEmpty(mTask.getData())) {
            // Case-insensitive prefix test: data beginning "DATA:IMAGE/PNG;BASE64," counts as
            // inline base64. Any other data is a URL, e.g. "img?id=5" with token "t" becomes
            // "img?id=5&access_token=t".
            if (mTask.getData().toLowerCase().startsWith("data:image/png;base64,".toLowerCase())) {
                mTaskDataBase64 = mTask.getData();
                mTaskDataUrl = null;
            } else {
                mTaskDataUrl = mTask.getData() + accessTokenString;
                mTaskDataBase64 = null;
            }
        }

        updateViewState();

        mAddPhotoImageView.setOnClickListener(view1 -> photoButtonPressed(view1));
        mPhotoButton.setOnClickListener(view2 -> photoButtonPressed(view2));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // getData may encode the shown photo here, so the encoded image is saved and comes back as
        // mLastDataBase64.
        String data = getData();
        if (!TextUtils.isEmpty(data)) {
            outState.putString(STATE_DATA, data);
        }

        if (!TextUtils.isEmpty(mTaskDataUrl)) {
            outState.putString(STATE_TASK_DATA_URL, mTaskDataUrl);
        }

        if (!TextUtils.isEmpty(mTaskDataBase64)) {
            outState.putString(STATE_TASK_DATA_BASE64, mTaskDataBase64);
        }

        outState.putSerializable(STATE_TAG_PHOTO_STATUS, mPhotoStatus);
        outState.putSerializable(STATE_TAG_PHOTO_FILE, mSelectedPhotoFile);
        outState.putSerializable(STATE_TAG_PHOTO_FILE_TMP, mTmpSelectedPhotoFile);
    }

    private void updateViewState() {
        // The loading view stays visible only in the ADDED-without-file case, because every other
        // branch hides it.
        mLoadingView.setVisibility(View.VISIBLE);
        // Priority order: DELETED, then ADDED, then original URL, then original base64, then the
        // empty "add photo" state.
        if (mPhotoStatus == PhotoStatus.DELETED) {
            mLoadingView.setVisibility(View.GONE);
            mAddPhotoImageView.setVisibility(View.VISIBLE);
            mPhotoButton.setVisibility(View.GONE);
            mPhotoButton.clearData();
        } else if (mPhotoStatus == PhotoStatus.ADDED) {
            if (mSelectedPhotoFile != null) {
                mPhotoButton.clearData();
                // The URI authority is the app package name plus ".fileprovider".
                mPhotoButton.setPhotoURI(
                        FileProvider.getUriForFile(
                                getActivity(),
                                getActivity().getApplicationContext().getPackageName()
                                + ".fileprovider", mSelectedPhotoFile));
                mLoadingView.setVisibility(View.GONE);
                mAddPhotoImageView.setVisibility(View.GONE);
                mPhotoButton.setVisibility(View.VISIBLE);
            }
        } else if (!TextUtils.isEmpty(mTaskDataUrl)) {
            mLoadingView.setVisibility(View.GONE);
            mAddPhotoImageView.setVisibility(View.GONE);
            mPhotoButton.setVisibility(View.VISIBLE);
            mPhotoButton.setPhotoURL(mTaskDataUrl);
        } else if (!TextUtils.isEmpty(mTaskDataBase64)) {
            mPhotoButton.clearData();
            Bitmap imageBmap = EncodingUtils.decodeBase64(mTaskDataBase64);
            mPhotoButton.setPhotoData(imageBmap);
            mLoadingView.setVisibility(View.GONE);
            mAddPhotoImageView.setVisibility(View.GONE);
            mPhotoButton.setVisibility(View.VISIBLE);
        } else {
            mLoadingView.setVisibility(View.GONE);
            mAddPhotoImageView.setVisibility(View.VISIBLE);
            mPhotoButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean hasValidData() {
        // Valid when a photo is on screen or either base64 string is set; generateData depends on
        // this check before reading the drawable.
        return mPhotoButton.getVisibility() == View.VISIBLE
                || !TextUtils.isEmpty(mLastDataBase64)
                || !TextUtils.isEmpty(mTaskDataBase64);
    }

    @Override
    public String getData() {
        // Prefer the task's original base64 data; otherwise encode the shown photo once and cache it
        if (!TextUtils.isEmpty(mTaskDataBase64)) {
            return mTaskDataBase64;
        } else {
            if (TextUtils.isEmpty(mLastDataBase64)) {
                mLastDataBase64 = generateData();
            }
            return mLastDataBase64;
        }
    }

    private String generateData() {
        String encodedValue = null;
        if (hasValidData()) {
            ImageView photoImageView = mPhotoButton.getPhotoImageView();
            // The photo view's drawable must be a BitmapDrawable here. It is copied as mutable
            // ARGB_8888 before encoding.
            Bitmap photoBmap = ((BitmapDrawable)photoImageView.getDrawable()).getBitmap();
            encodedValue = EncodingUtils
                    .base64Encode(
                        photoBmap.copy(Bitmap.Config.ARGB_8888, true));
        }
        return encodedValue;
    }

    @TargetApi(Build.VERSION_CODES.M)
    final void photoButtonPressed(View view) {
        boolean isMarshmallow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        // On API 23+, a denied storage-read permission leads to a request for both storage and
        // camera; a missing activity, package manager or child fragment manager takes the same
        // path. Otherwise the dialog opens directly.
        if (getActivity() == null
                || getActivity().getPackageManager() == null
                || getChildFragmentManager() == null
                || (isMarshmallow && !(getActivity().checkSelfPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED))) {
            requestPermissions(
                    new String[] {
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA},
                    PERMISSIONS_REQUEST_STORAGE_AND_CAMERA);
        } else {
            showPhotoDialog();
        }
    }

    private void showPhotoDialog() {
        // The dialog is shown after a 200 ms delay on a new Handler, which needs a thread with a
        // Looper. A fragment detached by then shows nothing, and one whose state is saved by then
        // still adds the dialog.
        new Handler().postDelayed(() -> {
                if (getActivity() == null) {
                    return;
                }
                PhotoDialogFragment photoDialogFragment = new PhotoDialogFragment();

                // Delete is offered only for a photo added in this session, not for the task's
                // original image.
                if (mPhotoStatus == PhotoStatus.ADDED) {
                    photoDialogFragment.setShowDelete();
                }
                // On API 23+ each option needs its own granted permission, so a user who granted
                // only one sees only that option; below 23 both are offered.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getActivity().checkSelfPermission(
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                        photoDialogFragment.setShowChoosePicture();
                    }
                    if (getActivity().checkSelfPermission(
                            Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                        photoDialogFragment.setShowTakePicture();
                    }
                } else {
                    photoDialogFragment.setShowChoosePicture();
                    photoDialogFragment.setShowTakePicture();
                }

                getChildFragmentManager().beginTransaction().add(photoDialogFragment, FRAGMENT_TAG_PHOTO_DIALOG).commitAllowingStateLoss();
            },
            200);
    }

    @Override
    public void onTakePhoto(Intent intent) {
        try {
            // The camera writes its full-size image to this new file through the FileProvider URI
            // passed as EXTRA_OUTPUT. A failure to create it shows the error dialog and launches
            // nothing.
            mTmpSelectedPhotoFile = IOUtils.createImageFile(getActivity());
            Uri photoURI = FileProvider.getUriForFile(getActivity(),
                    "co.dorsania.patientio.fileprovider",
                    mTmpSelectedPhotoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
        } catch (IOException e) {
            if (getChildFragmentManager() != null) {
                ErrorDialogFragment f = ErrorDialogFragment.newInstance(e.getLocalizedMessage());
                f.show(getChildFragmentManager(), FRAGMENT_TAG_USER_INFO_ERROR);
            }
        }
    }

    @Override
    public void onTakeVideo(Intent intent) {

    }

    @Override
    public void onChoosePhoto(Intent intent) {
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_PHOTO);
    }

    @Override
    public void onChooseVideo(Intent intent) {

    }

    @Override
    public void onDeletePhoto() {
        // The original URL and base64 are kept, but the DELETED check in updateViewState hides
        // them.
        mPhotoStatus = PhotoStatus.DELETED;
        mSelectedPhotoFile = null;
        mLastDataBase64 = null;
        updateViewState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result changes nothing, including the pending temp file.
        if (resultCode == Activity.RESULT_OK && getActivity() != null) {
            if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
                mPhotoStatus = PhotoStatus.ADDED;
                try {
                    // rotateFile returns the file to use; if it throws, the unrotated capture is
                    // used as is.
                    mSelectedPhotoFile =
                            IOUtils.rotateFile(getActivity(), mTmpSelectedPhotoFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    mSelectedPhotoFile = mTmpSelectedPhotoFile;
                }
                mTmpSelectedPhotoFile = null;
            } else if (requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
                // If the path cannot be resolved the status and the shown photo stay unchanged.
                String path = PathUtils.getPath(getActivity(), data.getData());
                if (!TextUtils.isEmpty(path)) {
                    mPhotoStatus = PhotoStatus.ADDED;
                    try {
                        mSelectedPhotoFile = IOUtils.rotateFile(getActivity(), path);
                    } catch (IOException e) {
                        e.printStackTrace();
                        mSelectedPhotoFile = new File(path);
                    }
                }
            }

            // A new photo drops the original URL, original base64 and cached encoding so the new
            // file is what gets shown and encoded.
            if (mPhotoStatus == PhotoStatus.ADDED) {
                mTaskDataUrl = null;
                mTaskDataBase64 = null;
                mLastDataBase64 = null;
            }
            updateViewState();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Both storage and camera must be granted. Any other outcome, including a different
        // request code, shows the "disabled" toast.
        if (requestCode == PERMISSIONS_REQUEST_STORAGE_AND_CAMERA
                && grantResults.length > 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            showPhotoDialog();
        } else {
            Toast.makeText(getActivity(), R.string.S_Storage_Or_Camera_Disabled,
                    Toast.LENGTH_LONG).show();
        }
    }
}
