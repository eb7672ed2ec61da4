/*
 * Shows one conversation between a present messaging party and an other party, lets the user send
 * text with an optional photo or video attachment, and keeps the list and menu in step with Rx
 * streams from the inbox store. onResume calls subscribeToDataStreams, which subscribes to the
 * party list, tags, message managers, paging, inserts, updates, read dates, sponsor and errors,
 * then picks the first loading, data, empty or error state; onPause and onActionRefresh drop all
 * of those subscriptions. Attachments go from the attach button through a permission check and a
 * PhotoDialogFragment, whose callbacks start an activity with one of four request codes.
 * onActivityResult stores that code in mSelectedRequestCode and resolves a file path, and
 * loadThumbnail checks type and size, previews the file and sets mAttachmentUri. actionSendMessage
 * later reads mAttachmentUri, and getMimeType reads the stored code.
 */
package co.dorsania.patientio.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import co.dorsania.patientio.R;
import co.dorsania.patientio.activity.InboxActivity;
import co.dorsania.patientio.adapters.InboxMessagesAdapter;
import co.dorsania.patientio.branding.ui.BrandingEditText;
import co.dorsania.patientio.io.IOUtils;
import co.dorsania.patientio.io.PathUtils;
import co.dorsania.patientio.provider.MessageManager;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.MessagingParty;
import co.dorsania.patientio.sdk.model.Sponsor;
import co.dorsania.patientio.sdk.server.model.VideoCallBindingModel;
import co.dorsania.patientio.sdk.utils.ThrowableUtils;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.util.ActionUtils;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.util.ListenerUtils;
import co.dorsania.patientio.util.RoundedRectTransform;
import co.dorsania.patientio.util.StringUtils;
import co.dorsania.patientio.util.SubscriptionUtils;

import com.google.common.base.Optional;
import com.squareup.picasso.Picasso;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import timber.log.Timber;

/**
 * Implements PhotoDialogListener so the dialog shown by showPhotoDialog reports the user's choice
 * back through onTakePhoto, onChoosePhoto, onTakeVideo, onChooseVideo and onDeletePhoto.
 */
public class InboxMessageFragment extends RecyclerViewStatesFragment implements PhotoDialogFragment.PhotoDialogListener {

    /**
     * Key under which the party fetch is registered with Core.locker(); if a fetch is still held
     * under it, subscribeToDataStreams resumes that one instead of starting another.
     */
    private static final String KEY_FETCH_MESSAGING_PARTIES = "KEY_FETCH_MESSAGING_PARTIES";

    /**
     * Bundle key for mMessagingParties, written in onSaveInstanceState and read in onCreateView so
     * a recreated fragment can skip the party fetch.
     */
    private static final String STATE_MESSAGING_PARTIES = "STATE_MESSAGING_PARTIES";
    private static final String FRAGMENT_TAG_PHOTO_DIALOG = "FRAGMENT_TAG_PHOTO_DIALOG";

    /**
     * The four request codes are passed to startActivityForResult and then kept in
     * mSelectedRequestCode, where 1 and 2 mean a JPEG image and 3 and 4 an MP4 video; 0 matches
     * none of them and so means no media type.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 1;
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 2;
    private static final int REQUEST_CODE_TAKE_VIDEO = 3;
    private static final int REQUEST_CODE_CHOOSE_VIDEO = 4;
    /**
     * Request code for the combined storage and camera permission request made in
     * actionAttachMedia.
     */
    private static final int PERMISSIONS_REQUEST_STORAGE_AND_CAMERA = 0;
    /**
     * Limit in bytes, compared with File.length(): after compression for photos, on the raw file
     * for videos; a larger file is rejected with a toast.
     */
    private static final int MAX_FILE_SIZE = 10000000;

    private BrandingEditText mMessageEditText;
    private View mSendButton;
    private View mAttachButton;
    private View mRemoveAttachmentButton;
    private ViewGroup mAttachmentContainer;
    private ImageView mAttachmentImageView;

    /**
     * Plain file path of the pending attachment, or null when there is none; while it is set, a
     * send is allowed even with empty text.
     */
    private String mAttachmentUri;
    /**
     * Absolute path of the file created in onTakePhoto as the camera's output target;
     * onActivityResult reads the captured photo from here, since the capture is written to the
     * file passed as EXTRA_OUTPUT.
     */
    private String mPendingPhotoPath;
    private InboxMessagesAdapter mMessagesAdapter;

    /**
     * Request code of the last successful media pick; 0 until then and set back to 0 when an
     * attachment is rejected for size.
     */
    private int mSelectedRequestCode;

    /**
     * Parties the present party may message; null until fetched or restored, and set back to null
     * when the fetch fails so the next subscribe fetches again.
     */
    @Nullable
    private ArrayList<MessagingParty> mMessagingParties;

    /**
     * Subscription to the merged error stream built in subscribeToDataStreams.
     */
    @Nullable
    private Subscription mSubsError;

    @Nullable
    private Subscription mSubPagingError;

    @Nullable
    private Subscription mSubReload;

    @Nullable
    private Subscription mSubMessagingParties;

    @Nullable
    private Subscription mSubMessageInserts;

    @Nullable
    private Subscription mSubMessageUpdates;

    @Nullable
    private Subscription mSubPageToken;

    @Nullable
    private Subscription mSubTags;

    @Nullable
    private Subscription mSubRecipientLastReadDateTime;

    @Nullable
    private Subscription mSubManagers;

    @Nullable
    private Subscription mSubSponsor;

    @Nullable
    private Subscription mSubCreateVideoCall;

    /**
     * Latest sponsor value; onPrepareOptionsMenu reads its settings to decide whether the video
     * call item is shown.
     */
    @Nullable
    private Sponsor mSponsor;

    /**
     * Both parties go into the arguments bundle, so they survive recreation;
     * getPresentMessagingParty and getOtherMessagingParty read them back on every call.
     */
    @NonNull
    public static InboxMessageFragment newInstance(MessagingParty presentMessagingParty, @Nullable MessagingParty messagingParty) {
        InboxMessageFragment fragment = new InboxMessageFragment();

        Bundle args = new Bundle();
        args = ArgUtils.addPresentMessagingParty(args, presentMessagingParty);
        args = ArgUtils.addMessagingParty(args, messagingParty);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu would not be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // The base class inflates getLayoutResId and sets up mRecyclerView, so the views below are
        // looked up only after this call.
        View view = super.onCreateView(inflater, container, savedInstance);
        mAttachmentContainer = (ViewGroup) view.findViewById(R.id.attachment_container);
        mAttachmentImageView = (ImageView) view.findViewById(R.id.attachment_imageview);
        mAttachButton = view.findViewById(R.id.attach_media_button);
        mRemoveAttachmentButton = view.findViewById(R.id.remove_media_button);
        mMessageEditText = (BrandingEditText) view.findViewById(R.id.new_message_edittext);
        mSendButton = view.findViewById(R.id.new_message_send_button);
        // With reverseLayout true, adapter position 0 is drawn at the bottom, next to the input
        // field; the insert stream relies on this when it scrolls to position 0.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true));

        mSendButton.setOnClickListener(v -> actionSendMessage());
        mAttachButton.setOnClickListener(v -> actionAttachMedia());
        mRemoveAttachmentButton.setOnClickListener(v -> onDeletePhoto());

        // The keyboard's send action does the same as the send button; returning false for other
        // actions leaves them to the default handling.
        mMessageEditText.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                actionSendMessage();
                handled = true;
            }
            return handled;
        });

        // A restored list makes subscribeToDataStreams use Observable.just on it rather than
        // fetching again.
        if (savedInstance != null && savedInstance.containsKey(STATE_MESSAGING_PARTIES)) {
            mMessagingParties = savedInstance.getParcelableArrayList(STATE_MESSAGING_PARTIES);
        }

        // Loading is shown until subscribeToDataStreams chooses the real state in onResume.
        showLoading(getString(R.string.S_Loading_Template, getString(R.string.S_Messages)));
        return view;
    }

    @Override
    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter() {
        // The adapter is kept in mMessagesAdapter because the streams push messages, loader state
        // and read dates into it; it needs the logged-in user id, and Optional.get() throws if
        // none is set.
        mMessagesAdapter = new InboxMessagesAdapter(getActivity(), getPresentMessagingParty(), getOtherMessagingParty(), Core.data().getLoggedInUserIdValue().get());
        return mMessagesAdapter;
    }

    @Override
    public boolean allowPullToRefresh() {
        // Pull to refresh is off; refresh is started from the reload menu item, which calls
        // actionRefresh.
        return false;
    }

    @Override
    public void onActionRefresh() {

        // Every stream is dropped before the refresh so that subscribeToDataStreams can create
        // fresh subscriptions without stacking duplicates. mSubSponsor is dropped here too, as
        // in onPause.
        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mSubReload, mSubPageToken, mSubTags, mSubRecipientLastReadDateTime, mSubManagers, mSubMessageUpdates, mSubsError, mSubPagingError, mSubMessageInserts, mSubMessagingParties, mSubCreateVideoCall, mSubSponsor));

        // Both success and failure of the refresh lead to a new subscribeToDataStreams call; while
        // this subscription is active, onPrepareOptionsMenu hides the reload item.
        mSubReload = Core.inbox().conversations(getPresentMessagingParty()).messages(getOtherMessagingParty()).getRouter().proxyRefresh()
                .subscribe(conversation -> {
                    subscribeToDataStreams();
                }, throwable -> {
                    // Resubscribe to get out of the error state.
                    subscribeToDataStreams();
                });

        // Rebuilds the menu so the reload item is hidden while the refresh runs.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_recyclerview_states_inbox_message;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing first lets the streams fill the list before the conversation is marked
        // active and read.
        subscribeToDataStreams();

        if (getResources().getBoolean(R.bool.disableRichMediaContent)) {
            mAttachButton.setVisibility(View.GONE);
        }

        // Mark conversation as active.
        Core.inbox().conversations(getPresentMessagingParty()).messages(getOtherMessagingParty()).setActive(true);

        // Opening the conversation clears its unread state for the other party.
        Core.inbox().conversations(getPresentMessagingParty()).updateConversationUnreadState(getOtherMessagingParty(), false);

        // Open the keyboard after a short delay.
        if (getActivity() != null && mMessageEditText != null) {
            // The runnable is posted on the edit text and checks the activity and view again,
            // because the fragment may have been detached by the time the delay ends.
            mMessageEditText.postDelayed(() -> {
                // check state needs to be valid
                if (getActivity() != null && getActivity().getResources() != null && mMessageEditText != null) {
                    mMessageEditText.requestFocus();

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if ( imm != null ) {
                        imm.showSoftInput(mMessageEditText, 0);
                    }
                }
            }, getActivity().getResources().getInteger(R.integer.openKeyboardDelay));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Like onActionRefresh, this also stops the sponsor stream, so every stream started in
        // onResume is stopped here.
        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mSubReload, mSubPageToken, mSubTags, mSubRecipientLastReadDateTime, mSubManagers, mSubMessageUpdates, mSubsError, mSubPagingError, mSubMessageInserts, mSubMessagingParties, mSubCreateVideoCall, mSubSponsor));

        // Unread state is cleared while the conversation is still marked active, and only then is
        // it marked inactive.
        Core.inbox().conversations(getPresentMessagingParty()).updateConversationUnreadState(getOtherMessagingParty(), false);
        Core.inbox().conversations(getPresentMessagingParty()).messages(getOtherMessagingParty()).setActive(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is saved only once fetched; with no entry in the bundle, the next subscribe
        // fetches it again.
        if (mMessagingParties != null) {
            outState.putParcelableArrayList(STATE_MESSAGING_PARTIES, mMessagingParties);
        }
    }

    @Override
    protected EmptyViewManager createEmptyViewManager() {
        DefaultEmptyView view;
        // A patient sees a grey disclaimer text as the empty view; any other party type, or a null
        // party, gets the no-messages text with an image.
        if (getPresentMessagingParty() != null && getPresentMessagingParty().getPartyType() == MessagingParty.PartyType.PATIENT) {
            view = new DefaultEmptyView(getString(R.string.S_Messages_Disclaimer));
            view.setEmptyTextColor(getResources().getColor(R.color.medium_grey));
            view.setEmptyTextPixelSize(getResources().getDimensionPixelSize(R.dimen.messages_disclaimer_text_size));
        } else {
            view = new DefaultEmptyView(getString(R.string.S_No_Messages), R.drawable.no_data_inbox);
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_messages_fragment, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem reloadItem = menu.findItem(R.id.menu_reload_btn);

        // Reload is offered only outside the error state and when no refresh is running, that is
        // mSubReload is null or has finished.
        if ( !isError() && (mSubReload == null || mSubReload.isUnsubscribed()) ) {

            if ( null != reloadItem.getIcon() ) {
                reloadItem.getIcon().mutate().setColorFilter( getResources().getColor( R.color.menu_icon ), PorterDuff.Mode.SRC_ATOP );
            }

            reloadItem.setEnabled( true );
            reloadItem.setVisible( true );

        } else {

            reloadItem.setEnabled( false );
            reloadItem.setVisible( false );
        }

        MenuItem videoCallItem = menu.findItem( R.id.menu_video_call_btn );

        // Re-enabled on each prepare because a tap disables it in onOptionsItemSelected.
        videoCallItem.setEnabled( true );
        if ( null != videoCallItem.getIcon() ) {
            videoCallItem.getIcon().mutate().setColorFilter( getResources().getColor( R.color.menu_icon ), PorterDuff.Mode.SRC_ATOP );
        }
        // Visible only when a sponsor has loaded, its settings enable video calling and the
        // present party is a USER; for example a PATIENT never sees it.
        videoCallItem.setVisible( null != mSponsor && mSponsor.getSponsorSettings().getVideoCallingEnabled() && null != getPresentMessagingParty() && getPresentMessagingParty().getPartyType() == MessagingParty.PartyType.USER);

        // Read on each prepare; the tags stream in subscribeToDataStreams invalidates the menu
        // whenever tags change, which brings this method back.
        Set<String> tags = Core.inbox().conversations(getPresentMessagingParty()).messages(getOtherMessagingParty()).getTags();

        MenuItem archiveItem = menu.findItem(R.id.menu_move_to_archive);
        MenuItem inboxItem = menu.findItem(R.id.menu_move_to_inbox);
        // The archive and inbox items are offered only to ORGANIZATION parties while no update of
        // this conversation is running; an "Inbox" tag offers archive, and any other tag set,
        // including null, offers move to inbox.
        if (getPresentMessagingParty().getPartyType() == MessagingParty.PartyType.ORGANIZATION &&
                !Core.inbox().conversations(getPresentMessagingParty()).isConvoUpdating(getOtherMessagingParty())) {
            if (tags != null && tags.contains("Inbox")) {
                archiveItem.setEnabled(true);
                archiveItem.setVisible(true);
                archiveItem.getIcon().mutate().setColorFilter(getResources().getColor(R.color.menu_icon), PorterDuff.Mode.SRC_ATOP);

                inboxItem.setEnabled(false);
                inboxItem.setVisible(false);
            } else {
                archiveItem.setEnabled(false);
                archiveItem.setVisible(false);

                inboxItem.setEnabled(true);
                inboxItem.setVisible(true);
            }
        } else {
            archiveItem.setEnabled(false);
            archiveItem.setVisible(false);

            inboxItem.setEnabled(false);
            inboxItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.menu_move_to_archive) {
            // Archive and move to inbox differ only in the second argument, true for archive and
            // false for inbox; the menu is rebuilt at once so the toggle follows the change.
            Core.inbox().conversations(getPresentMessagingParty()).updateConversation(getOtherMessagingParty(), true, false, Optional.absent());
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }
        } else if (item.getItemId() == R.id.menu_move_to_inbox) {
            Core.inbox().conversations(getPresentMessagingParty()).updateConversation(getOtherMessagingParty(), false, false, Optional.absent());
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }
        } else if ( item.getItemId() == R.id.menu_reload_btn ) {
            actionRefresh();
        } else if ( item.getItemId() == R.id.menu_video_call_btn ) {
            // Disabled so repeated taps do not start a second call before the menu is prepared
            // again.
            item.setEnabled( false );
            // The binding model carries only the other party's id.
            createVideoCall( new VideoCallBindingModel( getOtherMessagingParty().getId() ) );
        } else {
            result = super.onOptionsItemSelected( item );
        }

        return result;
    }

    /**
     * Text is trimmed, so whitespace alone counts as empty: "   " with no attachment sends
     * nothing, while "   " with an attachment sends an empty text plus the file.
     */
    private void actionSendMessage() {
        String msg = mMessageEditText.getText().toString().trim();

        if (!TextUtils.isEmpty(msg) || mAttachmentUri != null) {
            Core.inbox().conversations(getPresentMessagingParty()).messages(getOtherMessagingParty()).send(msg, getMimeType(), mAttachmentUri);
            // Input is cleared and the attachment dropped only after a send has been handed to the
            // store.
            mMessageEditText.setText("");
            onDeletePhoto();
        }
    }

    /**
     * Maps the stored request code to the attachment type: 1 or 2 give image/jpeg, 3 or 4 give
     * video/mp4, and 0 or any other code gives null.
     */
    private String getMimeType() {
        String mimeType;
        if (mSelectedRequestCode == REQUEST_CODE_TAKE_PHOTO || mSelectedRequestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            mimeType = "image/jpeg";
        } else if (mSelectedRequestCode == REQUEST_CODE_TAKE_VIDEO || mSelectedRequestCode == REQUEST_CODE_CHOOSE_VIDEO) {
            mimeType = "video/mp4";
        } else {
            mimeType = null;
        }
        return mimeType;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void actionAttachMedia() {
        // Below API 23 permissions are granted at install, so the check runs only on API 23 and
        // up.
        boolean isMarshmallow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

        if (getActivity() == null || getActivity().getPackageManager() == null || getChildFragmentManager() == null ||
                isMarshmallow &&
                        getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {

            // Storage and camera are requested together; onRequestPermissionsResult opens the
            // dialog only if both are granted.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_STORAGE_AND_CAMERA);
        } else {
            showPhotoDialog();
        }
    }

    private void showPhotoDialog() {
        // The dialog is shown after 200 ms through a new Handler on the calling thread's looper.
        new Handler().postDelayed(() -> {
            PhotoDialogFragment photoDialogFragment = new PhotoDialogFragment();
            // On API 23 and up each option is offered only if its permission is granted, so with
            // storage granted and camera denied only choose-picture is shown; below 23 both are
            // offered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    photoDialogFragment.setShowChoosePicture();
                }
                if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    photoDialogFragment.setShowTakePicture();
                }
            } else {
                photoDialogFragment.setShowChoosePicture();
                photoDialogFragment.setShowTakePicture();
            }
            photoDialogFragment.show(getChildFragmentManager(), FRAGMENT_TAG_PHOTO_DIALOG);
        }, 200);
    }

    @Override
    public void onTakePhoto(Intent intent) {
        // Proceeds only if some activity can handle the capture intent; if the image file cannot
        // be created the error is logged and no camera is started.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {

            File photoFile = null;
            try {
                photoFile = IOUtils.createImageFile(getActivity());
                mPendingPhotoPath = photoFile.getAbsolutePath();
            } catch (IOException exc) {
                Timber.e("Exception when creating temporary image file.");
            }

            if (photoFile != null) {
                // A FileProvider content URI is passed as EXTRA_OUTPUT so the camera writes the
                // full image into the file whose path was kept in mPendingPhotoPath.
                Uri photoURI = FileProvider.getUriForFile(getActivity(), "co.dorsania.patientio.fileprovider", photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
            }
        }
    }

    /**
     * Inserts the bitmap into the MediaStore image collection and returns the URI parsed from the
     * string insertImage returns; loadThumbnail uses it so Picasso can load a video frame by URI.
     */
    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    @Override
    public void onChoosePhoto(Intent intent) {
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_PHOTO);
    }

    @Override
    public void onTakeVideo(Intent intent) {
        startActivityForResult(intent, REQUEST_CODE_TAKE_VIDEO);
    }

    @Override
    public void onChooseVideo(Intent intent) {
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_VIDEO);
    }

    /**
     * Clears the preview, hides its container and drops the path; also called after a send and
     * when an attachment is too large.
     */
    @Override
    public void onDeletePhoto() {
        mAttachmentImageView.setImageResource(android.R.color.transparent);
        mAttachmentContainer.setVisibility(View.GONE);

        mAttachmentUri = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results and a detached fragment leave the current attachment
        // untouched; the code is stored before the path is resolved because loadThumbnail branches
        // on it.
        if (resultCode == Activity.RESULT_OK && getActivity() != null) {
            String path = null;
            mSelectedRequestCode = requestCode;
            if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
                path = mPendingPhotoPath;
            } else if (requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
                // Chosen photos and both video cases arrive as a content URI in the result intent,
                // which PathUtils turns into a file path.
                path = PathUtils.getPath(getActivity(), data.getData());
            } else if (requestCode == REQUEST_CODE_TAKE_VIDEO) {
                path = PathUtils.getPath(getActivity(), data.getData());
            } else if (requestCode == REQUEST_CODE_CHOOSE_VIDEO) {
                path = PathUtils.getPath(getActivity(), data.getData());
            }
            loadThumbnail(path);
        }
    }

    public void loadThumbnail(String path) {

        // Allowed MIME subtypes; the path is lowercased and mapped to a MIME type whose subtype is
        // looked up here, so if StringUtils yields image/jpeg for "IMG.JPG", the subtype "jpeg" is
        // accepted.
        final List<String> validFileTypes = Arrays.asList("jpg", "jpeg", "gif", "png", "pdf", "mp4");

        if (validFileTypes.contains(MediaType.parse(StringUtils.getMimeType(path.toLowerCase())).subtype())) {

            // Photos are rotated and then compressed; if rotation fails the original is
            // compressed, and if that fails too the original file is used as is. path is replaced
            // only when rotation and compression both succeed.
            if (mSelectedRequestCode == REQUEST_CODE_TAKE_PHOTO || mSelectedRequestCode == REQUEST_CODE_CHOOSE_PHOTO) {
                File attachedFile;

                try {
                    // Rotate file if necessary, then compress
                    attachedFile = new Compressor(getActivity()).compressToFile(IOUtils.rotateFile(getActivity(), path));
                    path = attachedFile.getPath();
                } catch (IOException e) {
                    // Something went wrong with auto-rotate.  Just compress and continue
                    e.printStackTrace();
                    try {
                        attachedFile = new Compressor(getActivity()).compressToFile(new File(path));
                    } catch (IOException compressionFailure) {
                        attachedFile = new File(path);
                    }
                }

                // The size check uses attachedFile: a result of 12,000,000 bytes is rejected,
                // while 9,500,000 bytes is previewed.
                if (attachedFile.length() > MAX_FILE_SIZE) {
                    Toast.makeText(getActivity(), R.string.S_Attachment_Size_Error, Toast.LENGTH_LONG).show();
                    // Resetting the code makes getMimeType return null, and the attachment is
                    // cleared.
                    mSelectedRequestCode = 0;
                    onDeletePhoto();
                } else {
                    Picasso.with(getActivity()).load("file://" + path)
                            .transform(new RoundedRectTransform()).fit()
                            .centerCrop()
                            .placeholder(R.drawable.ico_placeholder)
                            .into(mAttachmentImageView);

                    mAttachmentUri = path;
                    mAttachmentContainer.setVisibility(View.VISIBLE);
                }
            } else if (mSelectedRequestCode == REQUEST_CODE_TAKE_VIDEO || mSelectedRequestCode == REQUEST_CODE_CHOOSE_VIDEO) {

                // Videos are not compressed, so the raw file length is checked against the limit.
                File file = new File(path);
                if (file.length() > MAX_FILE_SIZE) {
                    Toast.makeText(getActivity(), R.string.S_Attachment_Size_Error, Toast.LENGTH_LONG).show();
                    mSelectedRequestCode = 0;
                    onDeletePhoto();
                } else {
                    // A full-screen frame is extracted from the video and stored through
                    // getImageUri, so each video preview adds one image to the MediaStore.
                    Picasso.with(getActivity()).load(getImageUri(getActivity().getApplicationContext(), ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND)))
                            .transform(new RoundedRectTransform()).fit()
                            .centerCrop()
                            .placeholder(R.drawable.ico_placeholder)
                            .into(mAttachmentImageView);

                    mAttachmentUri = path;
                    mAttachmentContainer.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // An unsupported type only shows a toast; any earlier attachment stays in place.
            Toast.makeText(getActivity(), R.string.S_Invalid_Attachment_Type, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant order matches the request order, storage then camera, and both must be
        // granted; if either is denied, only the toast is shown.
        if (requestCode == PERMISSIONS_REQUEST_STORAGE_AND_CAMERA && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            showPhotoDialog();
        } else {
            Toast.makeText(getActivity(), R.string.S_Storage_Or_Camera_Disabled, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Needs a logged-in primary sponsor, as Optional.get() throws otherwise; on success the call
     * opens with the returned token and room id, and a failure goes through genErrorAction like
     * the other errors.
     */
    private void createVideoCall(@NonNull VideoCallBindingModel bindingModel) {
        mSubCreateVideoCall = Core.session().createVideoCall( Core.settings().getLoggedInPrimarySponsor().get(), bindingModel )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( videoCall -> {
                    ActionUtils.actionVideoCall( getActivity(), videoCall.getToken(), videoCall.getRoomId(), getOtherMessagingParty() );
                }, genErrorAction() );
    }

    /**
     * Each call overwrites every subscription field, which is why onPause and onActionRefresh
     * unsubscribe all of them before it runs again.
     */
    private void subscribeToDataStreams() {
        ArrayList<Observable<Throwable>> errorObservables = new ArrayList<>();

        Observable<List<MessagingParty>> partiesObservable;

        // Three sources: the saved list, a fetch still held by the locker, or a new fetch chosen
        // by the present party's type.
        if ( mMessagingParties == null ) {
            if ( Core.locker().hasKey( KEY_FETCH_MESSAGING_PARTIES) ) {

                partiesObservable = Core.locker().resume(KEY_FETCH_MESSAGING_PARTIES);

            } else {

                // orNull lets the sponsor id be null; PATIENT fetches do not use it, and USER and
                // ORGANIZATION fetches pass it on.
                String loggedInUserSponsorId = Core.settings().getLoggedInPrimarySponsor().orNull();
                Observable<List<MessagingParty>> baseObservable = null;

                switch (getPresentMessagingParty().getPartyType()) {
                    case PATIENT:
                        baseObservable = Core.session().getPatientMessagingParties(getPresentMessagingParty().getId());
                        break;
                    case USER:
                        baseObservable = Core.session().getUserMessagingParties(loggedInUserSponsorId, getPresentMessagingParty().getId());
                        break;
                    case ORGANIZATION:
                        baseObservable = Core.session().getOrganizationMessagingParties(loggedInUserSponsorId, getPresentMessagingParty().getId());
                        break;
                }

                // Registering the fetch under the key lets a later subscribe resume it instead of
                // fetching again.
                partiesObservable = Core.locker().observe(KEY_FETCH_MESSAGING_PARTIES, baseObservable);
            }

        } else {
            partiesObservable = Observable.just( mMessagingParties );
        }

        // Bridges a party fetch failure into the merged error stream: one emission, then
        // completion.
        final PublishSubject<Throwable> partyFetchError = PublishSubject.create();

        mSubMessagingParties = partiesObservable.observeOn( AndroidSchedulers.mainThread() )
                .subscribe(messagingParties -> {

                    if ( messagingParties != null ){
                        // Copied into an ArrayList so it can be saved as a parcelable list in
                        // onSaveInstanceState.
                        mMessagingParties = new ArrayList<>( messagingParties );

                        // Check to see if other party is on this list and give message to user if they can't message
                        if (!canMessageOtherParty()) {
                            mMessageEditText.setHint(getString(R.string.S_Direct_messaging_not_enabled_VALUE, getOtherMessagingParty().getFirstName()));
                            mMessageEditText.setEnabled(false);
                            mSendButton.setEnabled(false);
                            mSendButton.setClickable(false);
                        }
                    }

                    // Chooses data or empty from what the adapter already holds, not from the
                    // party list.
                    if ( mMessagesAdapter.getItemCount() <= 0 ){
                        showEmpty();
                    } else {
                        showData();
                    }
                }, throwable -> {

                    // Dropping the list makes the next subscribe fetch it again instead of reusing
                    // stale data.
                    mMessagingParties = null;
                    partyFetchError.onNext( throwable );
                    partyFetchError.onCompleted();
                }, () -> {

                    // On completion, a null or empty party list forces the empty state.
                    if ( mMessagingParties == null || mMessagingParties.size() == 0 ){
                        showEmpty();
                    }
                });

        errorObservables.add( partyFetchError.asObservable() );

        // Any tag change rebuilds the menu so the archive and inbox items follow the new tags.
        mSubTags = Core.inbox().conversations(getPresentMessagingParty()).messages(getOtherMessagingParty()).getTagsStream().observeOn(AndroidSchedulers.mainThread())
                .subscribe(strings -> {
                    if (getActivity() != null) {
                        getActivity().supportInvalidateOptionsMenu();
                    }

                }, throwable -> Timber.e(throwable, "tagsStream fail"));

        // distinctUntilChanged skips repeats of an equal manager list, so the title is not set
        // again without a change.
        mSubManagers = Core.inbox().conversations(getPresentMessagingParty()).getMessageManagerStream()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(messageManagers -> {

                    // Any missing party or empty id stops here, before the lookup.
                    if (messageManagers == null || getOtherMessagingParty() == null || TextUtils.isEmpty(getOtherMessagingParty().getId()) || getPresentMessagingParty() == null || TextUtils.isEmpty(getPresentMessagingParty().getId())) {
                        return;
                    }

                    String presentId = getPresentMessagingParty().getId();
                    String otherId = getOtherMessagingParty().getId();

                    MessagingParty present = null;
                    MessagingParty other = null;
                    // Each party is searched in every manager until both are found, and a later
                    // manager that also knows a party overwrites the earlier match; if the present
                    // party is in manager A and the other only in B, the loop stops after B.
                    for (MessageManager msgManager : messageManagers) {
                        if (msgManager.getMessagingPartyForId(presentId) != null) {
                            present = msgManager.getMessagingPartyForId(presentId);
                        }
                        if (msgManager.getMessagingPartyForId(otherId) != null) {
                            other = msgManager.getMessagingPartyForId(otherId);
                        }

                        if (present != null && other != null) {
                            break;
                        }
                    }

                    // Only update the title once both parties are known
                    if (present == null || other == null) {
                        return;
                    }

                    // For a non-patient present party the title shows the other party's name with
                    // a "from" subtitle naming the present party; a patient sees only the other
                    // party's name.
                    InboxActivity inboxActivity = ListenerUtils.findParentListener(InboxActivity.class, this, false);
                    if (inboxActivity != null) {
                        if (present.getPartyType() != MessagingParty.PartyType.PATIENT) {
                            inboxActivity.showActionBarTitle(other.getDisplayName(), getString(R.string.S_From_Label_VALUE, present.getDisplayName()));
                        } else {
                            inboxActivity.showActionBarTitle(other.getDisplayName(), null);
                        }
                    }

                }, throwable -> Timber.e(throwable, "getMessageManagerStream fail"));

        // Repeated values are skipped and changes must settle for 200 ms before the adapter's page
        // loader is turned on or off.
        mSubPageToken = Core.inbox().conversations(getPresentMessagingParty()).messages(getOtherMessagingParty()).hasMoreMessagesStream()
                .distinctUntilChanged()
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mMessagesAdapter::setLoaderEnabled, throwable -> Timber.e(throwable, "hasMoreMessagesStream fail"));

        // Read dates are buffered under backpressure so none are dropped, and handed to the
        // adapter on the main thread.
        mSubRecipientLastReadDateTime = Core.inbox().conversations(getPresentMessagingParty()).messages(getOtherMessagingParty()).getRecipientLastReadDateTimeStream()
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mMessagesAdapter::updateRecipientLastReadDateTime, throwable -> Timber.e(throwable, "recipientLastReadDateTimeStream fail"));

        mSubMessageInserts = Core.inbox().conversations(getPresentMessagingParty()).messages(getOtherMessagingParty()).getMessageInsertStream()
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> {

                    Timber.d("Message insert");

                    // upsertMessage returns the row position, and a negative value leads to the
                    // empty state; position 0 is the bottom row, so a message landing there is
                    // scrolled into view smoothly.
                    int pos = mMessagesAdapter.upsertMessage(message);
                    if ( pos >= 0 ) {
                        if ( !isData() ) {
                            showData();
                        }

                        // If inserted value was placed at the top, scroll to top.
                        if ( pos == 0 ) {
                            mRecyclerView.smoothScrollToPosition( pos );
                        }
                    } else {
                        showEmpty();
                    }
                }, throwable -> Timber.e(throwable, "getMessageInsertStream fail"));

        mSubMessageUpdates = Core.inbox().conversations(getPresentMessagingParty()).messages(getOtherMessagingParty()).getMessageUpdateStream()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> {

                    Timber.d("Message update");

                    int pos = mMessagesAdapter.upsertMessage(message);
                    if ( pos >= 0 ) {
                        if ( !isData() ) {
                            showData();
                        }

                        // Updates jump without animation to the row that changed, wherever it is.
                        mRecyclerView.scrollToPosition( pos );
                    } else {
                        showEmpty();
                    }
                }, throwable -> Timber.e(throwable, "getMessageUpdateStream fail"));

        // Paging errors go to the adapter instead of the screen's error state; with no observeOn,
        // they arrive on whatever thread the stream emits on.
        mSubPagingError = Core.inbox().conversations(getPresentMessagingParty()).messages(getOtherMessagingParty()).getPagingErrorStream()
                .subscribe(throwableOptional -> {

                    Timber.d("Paging error");
                    mMessagesAdapter.setPagingError( throwableOptional );
                }, throwable -> Timber.e(throwable, "Failure in mSubPagingError"));

        // Router errors arrive as Optionals; absent values are dropped and present ones are
        // unwrapped into the merged error stream.
        errorObservables.add( Core.inbox().conversations(getPresentMessagingParty()).messages(getOtherMessagingParty()).getRouterErrorStream()
                .flatMap( throwableOptional -> {
                    return throwableOptional.isPresent() ? Observable.just( throwableOptional.get() ) : Observable.empty();
                }));

        mSubSponsor = Core.data().getSponsor(Core.settings().getLoggedInPrimarySponsor().get())
                .valueStream()
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe(sponsor -> {

                    // Each non-null sponsor is stored and the menu is rebuilt so the video call
                    // item follows its settings.
                    if (sponsor != null){
                        mSponsor = sponsor;
                        getActivity().invalidateOptionsMenu();
                    }

                }, throwable -> {
                    Timber.e( throwable, "Sponsor fail" );
                });

        // Both emitted errors and a terminating error go through genErrorAction, so they are shown
        // the same way.
        mSubsError = Observable.merge( errorObservables )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( genErrorAction(), genErrorAction() );

        // Initial state in order of priority: messages already held are shown, then a running load
        // shows loading, then a stored router error shows the error, and otherwise the empty view.
        if ( Core.inbox().conversations(getPresentMessagingParty()).messages(getOtherMessagingParty()).getMessages().size() > 0 ) {
            mMessagesAdapter.setMessages( Core.inbox().conversations(getPresentMessagingParty()).messages(getOtherMessagingParty()).getMessages() );
            showData();
        } else if ( Core.inbox().conversations(getPresentMessagingParty()).messages(getOtherMessagingParty()).isLoading() ) {
            showLoading(getString(R.string.S_Loading_Template, getString(R.string.S_Messages)));
        } else if ( Core.inbox().conversations(getPresentMessagingParty()).messages(getOtherMessagingParty()).getRouterError().isPresent() ) {
            genErrorAction().call( Core.inbox().conversations(getPresentMessagingParty()).messages(getOtherMessagingParty()).getRouterError().orNull() );
        } else {
            showEmpty();
        }
    }

    /**
     * A 404 is treated as having no data: the empty view is shown if the adapter holds nothing,
     * and otherwise the screen is left as it is. Any other error shows the error state with the
     * message ServerUtils derives from the throwable.
     */
    private Action1<Throwable> genErrorAction() {
        return throwable -> {
            if (ThrowableUtils.throwableIsHttpCode (throwable, 404) ) {
                if (mMessagesAdapter.getItemCount() <= 0) {
                    showEmpty();
                }
            } else {
                showError(getString(R.string.S_Error_Bang), ServerUtils.serviceErrorForThrowable(throwable).getLocalizedMessage());
            }
        };
    }

    /**
     * Read from the arguments on each call; null if the argument is absent.
     */
    private MessagingParty getOtherMessagingParty() {
        return ArgUtils.getMessagingParty(getArguments()).orNull();
    }

    private MessagingParty getPresentMessagingParty(){
        return ArgUtils.getPresentMessagingParty(getArguments()).orNull();
    }

    /**
     * Linear scan comparing ids with the other party; an empty list gives false. Called only after
     * mMessagingParties has just been assigned, so the list is not null there.
     */
    private Boolean canMessageOtherParty() {
        Boolean canSend = false;
        for (MessagingParty messagingParty : mMessagingParties) {
            if (messagingParty.getId().equals(getOtherMessagingParty().getId())) {
                canSend = true;
                break;
            }
        }
        return canSend;
    }

}
