/*
 * Feeds a RecyclerView with one conversation between the present and the other messaging party by
 * turning a list of messages into display rows. Messages stay sorted newest first in mMessages,
 * and mRowSet holds the rows derived from them: one row for a message's text, one row per
 * attachment, and date rows between days. setMessages and onBranding rebuild every row, while
 * upsertMessage edits rows one message at a time, and each edit calls the matching notify method.
 * When the loader is on, a footer row follows the rows. Binding that footer asks the inbox core
 * for the next page, and a paging error turns it into a retry row.
 */
package co.dorsania.patientio.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.Toast;

import co.dorsania.patientio.R;
import co.dorsania.patientio.activity.WebViewActivity;
import co.dorsania.patientio.adapters.viewholders.RowInboxMessageDayViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowInboxMessageViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowLoadingMoreDataErrorViewHolder;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.sdk.model.Message;
import co.dorsania.patientio.sdk.model.MessageAttachment;
import co.dorsania.patientio.sdk.model.MessagingParty;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.util.IntentUtils;
import co.dorsania.patientio.util.PIOWebUtils;
import co.dorsania.patientio.widget.CircleImageViewLoader;

import com.annimon.stream.Stream;
import com.google.common.base.Optional;
import com.google.common.collect.Ordering;
import com.leocardz.link.preview.library.LinkPreviewCallback;
import com.leocardz.link.preview.library.SourceContent;
import com.leocardz.link.preview.library.TextCrawler;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Builds rows only once getUser and getSponsor from BrandableAdapter are both known, and colors
 * spinners and avatars with its branding colors.
 */
public class InboxMessagesAdapter extends BrandableAdapter {

    /**
     * getItemViewType returns these values. onCreateViewHolder picks the left layout only for
     * value 0, so types 0 and 1 must stay the two message sides.
     */
    private static final int ROW_TYPE_MESSAGE_LEFT = 0;
    private static final int ROW_TYPE_MESSAGE_RIGHT = 1;
    private static final int ROW_TYPE_MSG_DATE = 2;
    private static final int ROW_TYPE_MORE_MESSAGES_LOADER = 3;
    private static final int ROW_TYPE_MORE_MESSAGES_ERROR = 4;

    private Context mContext;
    /**
     * Ordered by mMessageComparator, newest first. upsertMessage replaces this list with an edited
     * copy rather than changing it in place.
     */
    private List<Message> mMessages = new ArrayList<>();
    /**
     * Index 0 is the newest message row, and adapter positions equal indices here. Position
     * mRowSet.size() is the loader or error footer when that footer is enabled.
     */
    private List<Data> mRowSet = new ArrayList<>();
    /**
     * Maps a link message's sent time to the index of its row, so the link preview callback can
     * find the row after other rows were inserted above it.
     */
    private HashMap<LocalDateTime, Integer> mImageLoadingCache = new HashMap<>();
    /**
     * Filled by the background frame extraction in onBindViewHolder and cleared by setMessages.
     */
    private HashMap<String, String> mVideoThumbnailCache = new HashMap<>(); // messageId -> Uri
    private MessagingParty mPresentMessagingParty;
    private MessagingParty mOtherMessagingParty;
    private DateTimeFormatter mDateTimeFormatter = DateTimeFormat.mediumDate();
    private DateTimeFormatter mReadReceiptDateTimeFormatter = DateTimeFormat.shortTime();
    /**
     * The footer row appears only when this is set and there is at least one row.
     */
    private boolean mLoaderEnabled = false;
    /**
     * Null until setPagingError is first called. A present value makes the footer an error row
     * with a retry button.
     */
    private Optional<Throwable> mPagingError;
    /**
     * The newest own message sent before this time carries the read receipt.
     */
    private LocalDateTime mRecipientLastReadDateTime;

    private boolean getLoaderEnabled() {
        return mLoaderEnabled;
    }

    /**
     * Notifies the insert or removal of the footer at index mRowSet.size(). With no rows,
     * getItemCount is 0 either way, so nothing is notified.
     */
    public void setLoaderEnabled(boolean enabled) {
        if (enabled != mLoaderEnabled) {
            mLoaderEnabled = enabled;
            if (mRowSet.size() > 0) {
                if (enabled) {
                    notifyItemInserted(mRowSet.size());
                } else {
                    notifyItemRemoved(mRowSet.size());
                }
            }
        }
    }

    public InboxMessagesAdapter(Context context, MessagingParty presentMessagingParty, MessagingParty otherMessagingParty, String userId) {
        super(context, userId);
        mContext = context;
        mPresentMessagingParty = presentMessagingParty;
        mOtherMessagingParty = otherMessagingParty;
    }

    /**
     * Acts only when the new list is longer than the current one, so an equal or shorter list is
     * ignored. Clearing both caches lets the rebuild crawl link previews again and record fresh
     * row indices. Rows are built only when user and sponsor are known; onBranding also calls
     * buildRowSet.
     */
    public void setMessages(List<Message> messages) {
        Timber.d("setMessages - messages:" + messages + " was:" + mMessages);
        if (mMessages == null || mMessages.size() < messages.size()) {
            mMessages.clear();
            mImageLoadingCache.clear();
            mVideoThumbnailCache.clear();
            if (messages != null) {
                mMessages = Ordering.from(mMessageComparator).sortedCopy(messages);
            }

            if (getSponsor() != null && getUser() != null) {
                buildRowSet();
            }
        }
    }

    /**
     * Ignores null and an unchanged time. The time is stored before the settings check, but rows
     * change only when caregiver read receipts are on, or when the user has a patient-like role
     * and patients may view read receipts.
     */
    public void updateRecipientLastReadDateTime(LocalDateTime recipientLastReadDateTime) {
        if (recipientLastReadDateTime == null || (mRecipientLastReadDateTime != null && mRecipientLastReadDateTime.equals(recipientLastReadDateTime))) {
            return;
        }
        mRecipientLastReadDateTime = recipientLastReadDateTime;
        if (getUser() == null || getSponsor() == null || (!getUser().hasPatientLikeRole() || !getSponsor().getSponsorSettings().getPatientCanViewReadReceiptsEnabled()) && !getSponsor().getSponsorSettings().getCareGiverReadReceiptsEnabled()) {
            return;
        }
        // Rows run newest first, so the first own message sent before the read time is the newest
        // read one. It gets the receipt, then the next row that still shows one is cleared and the
        // method stops. Example: own rows at 10:05, 10:00 and 09:55, receipt on 09:55, read time
        // 10:02. The 10:05 row is skipped, 10:00 gets the receipt, and 09:55 loses it.
        boolean receiptUpdated = false;
        List<Data> rowSetCopy = new ArrayList<>(mRowSet);

        // The loop walks the original list while mRowSet is swapped for the copy. Both hold the
        // same row objects, so indexOf gives the same index in either.
        for (Data row : mRowSet) {
            if (receiptUpdated && row instanceof DataMessage && ((DataMessage) row).shouldDisplayReadReceipt()) {
                DataMessage updatedRow = (DataMessage) row;
                updatedRow.setShouldDisplayReadReceipt(false);
                rowSetCopy.set(mRowSet.indexOf(row), updatedRow);
                mRowSet = rowSetCopy;
                notifyItemChanged(mRowSet.indexOf(row));
                return;
            }
            if (!receiptUpdated && row instanceof DataMessage && (((DataMessage) row).getMessage().getSentTime().isBefore(mRecipientLastReadDateTime) && isMessageFromPresentMessagingParty(((DataMessage) row).getMessage()))) {
                DataMessage updatedRow = (DataMessage) row;
                updatedRow.setShouldDisplayReadReceipt(true);
                rowSetCopy.set(mRowSet.indexOf(row), updatedRow);
                mRowSet = rowSetCopy;
                notifyItemChanged(mRowSet.indexOf(row));
                receiptUpdated = true;
            }
        }
    }

    /**
     * Refreshing the footer lets getItemViewType switch it between the loader row and the error
     * row.
     */
    public void setPagingError(Optional<Throwable> pagingError) {
        mPagingError = pagingError;
        if (getLoaderEnabled() && mRowSet.size() > 0) {
            notifyItemChanged(mRowSet.size());
        }
    }

    /**
     * Returns the message's index in the sorted list. Example with sent times 10:05 and 10:00: a
     * 10:03 message gives binarySearch -2, so index 1, which is inside the list, and
     * prependRowsForMessage handles it. A 09:00 message gives -3, so index 2, which equals the
     * size, and its rows are appended at the end.
     */
    public int upsertMessage(Message message) {
        Timber.d("upsertMessage - message:" + message);
        int index;

        int mLastCount = mMessages.size();
        List<Message> messagesCopy = new ArrayList<>(mMessages);
        // A match can come from equal sending ids, equal message ids, or equal sent times, because
        // all three make the comparator return 0.
        index = Collections.binarySearch(messagesCopy, message, mMessageComparator);

        // does it already exist?
        if (index >= 0) {
            index =  Math.abs(index);
            messagesCopy.set(index, message);
            mMessages = messagesCopy;
            prependRowsForMessage(message);
        } else {
            // Turns binarySearch's negative result, -(insertion point) - 1, back into the
            // insertion point.
            index = Math.abs(index + 1);
            if (index < messagesCopy.size()) {
                // not just at end, so insert
                messagesCopy.add(index, message);
                mMessages = messagesCopy;
                prependRowsForMessage(message);
            } else {
                messagesCopy.add(message);
                mMessages = messagesCopy;
                appendRowsForMessage(message);
            }
        }

        // Going from no rows to some changes getItemCount from 0 and may bring in the footer too,
        // so the whole set is refreshed.
        if (mLastCount <= 0) {
            // was empty
            notifyDataSetChanged();
        }

        return index;
    }

    /**
     * Rebuilds all rows from mMessages, which also covers a setMessages call made before user and
     * sponsor were known.
     */
    @Override
    public void onBranding(Branding branding) {
        buildRowSet();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Inflating through a wrapper themed with AppTheme gives the rows that theme, whatever the
        // parent's context is.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(parent.getContext(), R.style.AppTheme));

        if (viewType == ROW_TYPE_MORE_MESSAGES_LOADER) {
            View v = inflater.inflate(R.layout.row_loading_more_items, parent, false);
            // The loader row needs no fields; binding it only triggers the next page fetch.
            holder = new RecyclerView.ViewHolder(v) { };
        } else if (viewType == ROW_TYPE_MORE_MESSAGES_ERROR) {
            View v = inflater.inflate(R.layout.row_loading_more_items_error, parent, false);
            holder = new RowLoadingMoreDataErrorViewHolder(v);
        } else if (viewType == ROW_TYPE_MSG_DATE) {
            View v = inflater.inflate(R.layout.row_message_day, parent, false);
            holder = new RowInboxMessageDayViewHolder(v);
        } else {
            // Only type 0 takes the left layout. Type 1, the present party's messages, takes the
            // right one.
            View v = inflater.inflate(viewType == 0 ? R.layout.row_message_left : R.layout.row_message_right, parent, false);
            holder = new RowInboxMessageViewHolder(v);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Positions past the last row belong to the footer, which getItemCount adds only when the
        // loader is enabled. A missing Optional counts as no error.
        if (position < mRowSet.size()) {
            if (!(mRowSet.get(position) instanceof DataMessage)) {
                viewType = ROW_TYPE_MSG_DATE;
            } else {
                Message msg = ((DataMessage) mRowSet.get(position)).getMessage();
                viewType = isMessageFromPresentMessagingParty(msg) ? ROW_TYPE_MESSAGE_RIGHT : ROW_TYPE_MESSAGE_LEFT;
            }
        } else {
            if (mPagingError != null && mPagingError.isPresent()) {
                viewType = ROW_TYPE_MORE_MESSAGES_ERROR;
            } else {
                viewType = ROW_TYPE_MORE_MESSAGES_LOADER;
            }
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are recycled, so each branch must set every view state it relies on. The resets
        // below undo what a rich media row may have changed.
        if (position < mRowSet.size()) {
            if(getItemViewType(position) == ROW_TYPE_MESSAGE_LEFT || getItemViewType(position) == ROW_TYPE_MESSAGE_RIGHT){
                DataMessage dataMessage = (DataMessage) mRowSet.get(position);
                final Message msg = dataMessage.getMessage();

                final RowInboxMessageViewHolder vh = (RowInboxMessageViewHolder) holder;

                //resets the type of viewholder when the attachment status is done.
                vh.mTextContainerView.setVisibility(View.VISIBLE);
                vh.mMediaContainerView.setVisibility(View.GONE);
                vh.mCardView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                // The sender's party comes from the inbox core for this conversation. It drives
                // the avatar and, on plain text rows, the display name.
                MessagingParty messageParty = Core.inbox().conversations(mPresentMessagingParty).messages(mOtherMessagingParty).getMessagingPartyForMessage(msg);
                setIconImage(vh.mIcon, messageParty);

                vh.mTextVh.mTextOne.setText(msg.getMessage());

                // Cleared so a recycled holder does not keep the resend action of a failed row.
                vh.itemView.setOnClickListener(null);

                // Failed messages: an image attachment shows its local file, anything else shows a
                // red exclamation on the avatar, and the whole row resends on tap.
                if (msg.getStatus() == Message.Status.ERROR) {
                    if (dataMessage.getAttachment() != null && dataMessage.getAttachment().getMimeType().contains("image")) {
                        vh.buildRichMessageViewHolder();
                        // Unsent attachments are loaded from a local path, so the file scheme is
                        // added before Picasso loads it.
                        setViewHolderMediaImage(vh, String.format("file:%s", dataMessage.getAttachment().getUri()));
                    } else {
                        vh.mTextVh.mTextOne.setLinksClickable(false);

                        // A symbol still animating away is cancelled so the exclamation can start.
                        // The exclamation starts only when it is not already shown, so rebinding
                        // does not restart it.
                        if(vh.mIcon.isSymbolHiding() && vh.mIcon.isSymbolAnimationRunning()){
                            vh.mIcon.cancelSymbolAnimation();
                        }

                        if(!vh.mIcon.isSymbolShowing()) {
                            vh.mIcon.setSymbolStrokeWidth(mContext.getResources().getDimensionPixelSize(R.dimen.row_loading_icon_width));
                            vh.mIcon.startSymbolAnimation(CircleImageViewLoader.SymbolType.EXCLAIMATION, 250, -1, Color.RED);
                        }

                        if (vh.mIcon.isLoadingAnimationRunning()){
                            vh.mIcon.cancelLoadingAnimation();
                        }
                    }

                    vh.itemView.setOnClickListener(view -> {
                        Core.inbox().conversations(mPresentMessagingParty).messages(mOtherMessagingParty).resend(msg);
                    });

                    vh.mTextVh.mTextTwo.setText(R.string.S_Error_Click_To_Resend);
                    vh.mTextVh.mTextTwo.setVisibility(View.VISIBLE);
                } else if (msg.getStatus() == Message.Status.PENDING) {
                    if (dataMessage.getAttachment() != null) {
                        vh.buildRichMessageViewHolder();

                        if(dataMessage.getAttachment().getMimeType().contains("image")) {
                            setViewHolderMediaImage(vh, String.format("file:%s", dataMessage.getAttachment().getUri()));
                        }
                    }else{
                        vh.mTextVh.mTextOne.setLinksClickable(false);

                        if(vh.mIcon.isSymbolShowing()){
                            vh.mIcon.startHideSymbolAnimation(250);
                        }

                        if(!vh.mIcon.isLoadingAnimationRunning()){
                            vh.mIcon.setEnterLoadingType(CircleImageViewLoader.StartLoadingAnimType.ROTATE);
                            vh.mIcon.setLoadingBackgroundWidth(mContext.getResources().getDimensionPixelSize(R.dimen.row_loading_circle_width));
                            vh.mIcon.setLoadingForgroundWidth(mContext.getResources().getDimensionPixelSize(R.dimen.row_loading_circle_width));
                            vh.mIcon.setLoadingColor(getBrandingColor());
                            vh.mIcon.setLoadingBackgroundColor(getDefaultColor());
                            vh.mIcon.startLoadingAnimation();
                        }

                        vh.mTextVh.mTextTwo.setText(mContext.getText(R.string.S_Sending_Message_DOT));
                    }
                } else if (dataMessage.getAttachment() != null) {
                    if (URLUtil.isValidUrl(dataMessage.getAttachment().getUri())) {
                        if (dataMessage.getAttachment().getMimeType().contains("pdf")) {
                            // The URI is HTML-encoded before it goes into the href, and
                            // LinkMovementMethod makes the link tappable.
                            vh.mTextVh.mTextOne.setText(Html.fromHtml("<a href=\"" + TextUtils.htmlEncode(dataMessage.getAttachment().getUri()) + "\">Download PDF</a>"));
                            vh.mTextVh.mTextOne.setMovementMethod(LinkMovementMethod.getInstance());
                            vh.mTextVh.mTextTwo.setVisibility(View.GONE);

                            vh.mSenderInfoTv.setVisibility(View.GONE);
                            vh.mReadReceiptTv.setVisibility(View.GONE);
                            // INVISIBLE rather than GONE keeps the avatar's space in the layout.
                            vh.mIcon.setVisibility(View.INVISIBLE);
                        } else if (dataMessage.getAttachment().getMimeType().contains("video")) {
                            vh.buildRichMessageViewHolder();

                            try {
                                // Thumbnails are cached by message id, so rebinding does not
                                // extract the frame again.
                                if(mVideoThumbnailCache.keySet().contains(dataMessage.getMessage().getMessageId())){
                                    setViewHolderMediaImage(vh, mVideoThumbnailCache.get(dataMessage.getMessage().getMessageId()));
                                } else {
                                    // The frame is extracted on the computation scheduler and
                                    // delivered on the main thread. It is then stored as an image
                                    // in MediaStore, and that path is cached.
                                    PIOWebUtils.retrieveVideoFrameFromVideo(dataMessage.getAttachment().getUri())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribeOn(Schedulers.computation())
                                            .subscribe(bitmap -> {
                                                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                                                String path = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bitmap, "", null);
                                                mVideoThumbnailCache.put(dataMessage.getMessage().getMessageId(), path);
                                                int boundPosition = vh.getAdapterPosition();
                                                // By the time the frame arrives, the holder may be
                                                // showing another row. The image is set only if the
                                                // holder is still bound to this same row object.
                                                if (boundPosition != RecyclerView.NO_POSITION && boundPosition < mRowSet.size() && mRowSet.get(boundPosition) == dataMessage) {
                                                    setViewHolderMediaImage(vh, path);
                                                }
                                            }, throwable -> Timber.d("Failure in retrieving video thumbnail: ", throwable));
                                }
                            } catch (Throwable throwable) {
                                // If starting the extraction throws, the media views are hidden so
                                // no progress bar is left spinning.
                                throwable.printStackTrace();
                                vh.mImageView.setVisibility(View.GONE);
                                vh.mProgressBar.setVisibility(View.GONE);
                            }

                            vh.mMediaContainerView.setOnClickListener(view -> {
                                // The video plays in a web view page built around the HTML-encoded
                                // URI. intentIsOk guards the start, and a toast is shown
                                // otherwise.
                                Intent intent = WebViewActivity.generateIntent(mContext, "<video width=\"100%\" controls> <source src=\"" + TextUtils.htmlEncode(dataMessage.getAttachment().getUri()) + "\" type=\"video/mp4\"></video>");

                                if (IntentUtils.intentIsOk(mContext, intent)) {
                                    mContext.startActivity(intent);
                                } else {
                                    IntentUtils.showInvalidIntentToast(mContext);
                                }
                            });
                        } else {
                            // Any other attachment type is treated as an image, and tapping it
                            // opens the image at full width in a web view.
                            vh.buildRichMessageViewHolder();
                            setViewHolderMediaImage(vh, dataMessage.getAttachment().getUri());
                            vh.mMediaContainerView.setOnClickListener(view -> {

                                // The doubled percent sign yields a literal percent in the width
                                // attribute.
                                String html = String.format("<html><body><img src=\"%s\" width=\"100%%\" height=\"auto\"></body></html>", TextUtils.htmlEncode(dataMessage.getAttachment().getUri()));
                                Intent intent = WebViewActivity.generateIntent(mContext, html);

                                if (IntentUtils.intentIsOk(mContext, intent)) {
                                    mContext.startActivity(intent);
                                } else {
                                    IntentUtils.showInvalidIntentToast(mContext);
                                }
                            });
                        }
                    }
                } else {
                    // A message whose whole text is one web URL shows as a link preview once the
                    // crawler has filled the rich media fields. Until then only the rich layout is
                    // built.
                    if (Patterns.WEB_URL.matcher(msg.getMessage()).matches()) {
                        if(dataMessage.getRichMediaImageURL() != null) {
                            vh.buildRichMessageViewHolder();
                            if(dataMessage.getRichMediaTitle() != null && dataMessage.getRichMediaTitle().length() > 0){
                                vh.mMediaInfoWrapper.setVisibility(View.VISIBLE);
                                vh.mMediaTitleTv.setVisibility(View.VISIBLE);
                                vh.mMediaTitleTv.setText(dataMessage.getRichMediaTitle());
                            }

                            if(dataMessage.getRichMediaURL() != null && dataMessage.getRichMediaURL().length() > 0){
                                vh.mMediaInfoWrapper.setVisibility(View.VISIBLE);
                                vh.mMediaURLTv.setVisibility(View.VISIBLE);
                                vh.mMediaURLTv.setText(dataMessage.getRichMediaURL());
                            }

                            setViewHolderMediaImage(vh, dataMessage.getRichMediaImageURL());

                            vh.mMediaContainerView.setOnClickListener(view -> {
                                try {
                                    // Any failure while opening the link shows a generic error
                                    // toast instead.
                                    IntentUtils.createWebIntent(mContext, msg.getMessage());
                                } catch (Exception e) {
                                    Toast.makeText(mContext, R.string.S_Error_Bang, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            vh.buildRichMessageViewHolder();
                        }
                    }else{
                        // Plain text: links become tappable and the avatar's spinner and symbol
                        // are cleared. The sender line, avatar and read receipt start hidden, and
                        // each is shown again only when its row flag is set.
                        vh.mTextVh.mTextOne.setFocusable(true);
                        vh.mTextVh.mTextOne.setLinksClickable(true);
                        Linkify.addLinks(vh.mTextVh.mTextOne, Linkify.ALL);

                        if(vh.mIcon.isSymbolShowing()){
                            vh.mIcon.hideSymbol();
                        }

                        if (vh.mIcon.isLoadingAnimationRunning()){
                            vh.mIcon.cancelLoadingAnimation();
                        }
                        vh.mTextVh.mTextTwo.setVisibility(View.GONE);
                        vh.mSenderInfoTv.setVisibility(View.GONE);
                        vh.mReadReceiptTv.setVisibility(View.GONE);
                        vh.mIcon.setVisibility(View.INVISIBLE);

                        // The flags come from row building, which clears them when a neighbouring
                        // row is a message from the same sender.
                        if (dataMessage.shouldDisplayName()) {
                            String senderInfo = messageParty.getDisplayName() + " " + "\u2022" + " " + msg.getSentTime().toString(mReadReceiptDateTimeFormatter);
                            vh.mSenderInfoTv.setText(senderInfo);
                            vh.mSenderInfoTv.setVisibility(View.VISIBLE);
                        }

                        if(dataMessage.shouldDisplayProfile()) {
                            vh.mIcon.setVisibility(View.VISIBLE);
                        }

                        if (dataMessage.shouldDisplayReadReceipt()) {
                            // mRecipientLastReadDateTime is assigned before any row can get the
                            // receipt flag, so it is non-null here.
                            vh.mReadReceiptTv.setText(String.format("Read %s", mRecipientLastReadDateTime.toString(mReadReceiptDateTimeFormatter)));
                            vh.mReadReceiptTv.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }else if(getItemViewType(position) == ROW_TYPE_MSG_DATE){
                // A date row carries the sent time of a message from the day it marks.
                LocalDateTime dateTime = mRowSet.get(position).getSentTime();

                RowInboxMessageDayViewHolder vh = (RowInboxMessageDayViewHolder) holder;
                vh.mTextVh.mTextOne.setText(dateTime.toString(mDateTimeFormatter));
            }
        } else if (getItemViewType(position) == ROW_TYPE_MORE_MESSAGES_LOADER) {
            // Binding the footer is what requests older messages, so each bind of the loader row
            // fetches another page.
            Core.inbox().conversations(mPresentMessagingParty).messages(mOtherMessagingParty).fetchNextPage();
        } else if (holder instanceof RowLoadingMoreDataErrorViewHolder && mPagingError != null && mPagingError.isPresent()) {
            RowLoadingMoreDataErrorViewHolder vh = (RowLoadingMoreDataErrorViewHolder) holder;
            vh.mErrorSubTextTv.setText(ServerUtils.serviceErrorForThrowable(mPagingError.get()).getLocalizedMessage());
            vh.mReloadBtn.setOnClickListener(view -> {
                // Clearing the error first turns the footer back into a loader row before the
                // retry.
                setPagingError(Optional.absent());
                Core.inbox().conversations(mPresentMessagingParty).messages(mOtherMessagingParty).fetchNextPage();
            });
        }
    }

    /**
     * Loads the image at 1600 by 900, center-cropped. Both outcomes hide the progress bar, and an
     * error hides the image as well.
     */
    private void setViewHolderMediaImage(RowInboxMessageViewHolder vh, String uri){
        Picasso.with(mContext).load(uri).resize(1600, 900).centerCrop().into(vh.mImageView, new Callback() {
            @Override
            public void onSuccess() {
                vh.mImageView.setVisibility(View.VISIBLE);
                vh.mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                vh.mImageView.setVisibility(View.GONE);
                vh.mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Uses the party's best thumbnail with the default photo as fallback, a house icon in icon
     * mode for organizations, and otherwise the default photo. A null party gets the default
     * photo.
     */
    private void setIconImage(CircleImageViewLoader iv, MessagingParty party) {
        if (party != null && party.getPhoto() != null && !TextUtils.isEmpty(party.getPhoto().getBestThumbnailURL())) {
            setIconImage(iv, party.getPhoto().getBestThumbnailURL(), R.drawable.default_profile_photo, false);
        } else if (party != null && party.getPartyType() == MessagingParty.PartyType.ORGANIZATION) {
            setIconImage(iv, null, R.drawable.ico_house, true);
        } else {
            setIconImage(iv, null, R.drawable.default_profile_photo, false);
        }
    }

    private void setIconImage(CircleImageViewLoader iv, String url, int resId, boolean iconMode){
        iv.setImageForRowHelper(url, resId, iconMode, getBrandingColor());
    }

    @Override
    public int getItemCount() {
        // No rows means no items at all, so the footer never shows on its own.
        int count = 0;
        if(mRowSet.size() > 0) {
            count += mRowSet.size() + (getLoaderEnabled() ? 1 : 0);
        }

        return count;
    }

    /**
     * The sent time orders rows and, for date rows, is the date shown.
     */
    private abstract class Data {
        LocalDateTime mSentTime;

        public LocalDateTime getSentTime() {
            return mSentTime;
        }
    }

    private class DataDate extends Data {

        private DataDate(LocalDateTime sentTime) {
            super();
            this.mSentTime = sentTime;
        }

    }

    /**
     * One display row of a message: its text when mAttachment is null, or one attachment. A row
     * whose whole text is a web URL starts a link preview crawl when it is built.
     */
    public class DataMessage extends Data {

        private Message mMessage;
        private MessageAttachment mAttachment;
        private boolean mShouldDisplayProfile;
        private boolean mShouldDisplayName;
        private boolean mShouldDisplayReadReceipt = false;

        private String mRichMediaTitle;
        private String mRichMediaURL;
        private String mRichMediaImageURL;
        private TextCrawler mTextCrawler;

        /**
         * When the crawl ends, this sets the preview fields on whichever row mImageLoadingCache
         * maps this message's sent time to, then refreshes that position.
         */
        private LinkPreviewCallback callback = new LinkPreviewCallback() {
            @Override
            public void onPre() {

            }
            @Override
            public void onPos(SourceContent sourceContent, boolean isNull) {
                // An empty final URL means the crawl found nothing, and the row stays in its empty
                // rich state.
                if(!sourceContent.getFinalUrl().equals("")){
                    int newIndex = mImageLoadingCache.get(mMessage.getSentTime());
                    ((DataMessage) mRowSet.get(newIndex)).setRichMediaTitle(sourceContent.getTitle());
                    ((DataMessage) mRowSet.get(newIndex)).setRichMediaURL(sourceContent.getCannonicalUrl());

                    if(sourceContent.getImages().size() > 0){
                        ((DataMessage) mRowSet.get(newIndex)).setRichMediaImageURL((String) sourceContent.getImages().get(0));
                        // fetch downloads the image into Picasso without a target.
                        Picasso.with(mContext).load((String) sourceContent.getImages().get(0)).resize(1600, 900).centerInside().fetch();
                    } else{
                        ((DataMessage) mRowSet.get(newIndex)).setRichMediaImageURL(mMessage.getMessage());
                    }
                    notifyItemChanged(mImageLoadingCache.get(mMessage.getSentTime()));
                }
            }
        };

        /**
         * position must be the index the row will occupy; callers compute it before adding the
         * row.
         */
        private DataMessage(Message message, MessageAttachment attachment, boolean shouldDisplayProfile, boolean shouldDisplayName, int position) {
            super();
            mMessage = message;
            mAttachment = attachment;
            mSentTime = message.getSentTime();
            mShouldDisplayProfile = shouldDisplayProfile;
            mShouldDisplayName = shouldDisplayName;

            if(Patterns.WEB_URL.matcher(mMessage.getMessage()).matches() && mAttachment == null) {
                mTextCrawler = new TextCrawler();
                // A crawl starts only for a sent time not yet in the cache, so a rebuild from
                // onBranding or a rewritten row does not crawl again. The index is recorded either
                // way.
                if (!mImageLoadingCache.keySet().contains(mMessage.getSentTime())) {
                    mTextCrawler.makePreview(callback, mMessage.getMessage());
                }
                mImageLoadingCache.put(mMessage.getSentTime(), position);
            }
        }

        private Message getMessage() {
            return mMessage;
        }

        private MessageAttachment getAttachment() {
            return mAttachment;
        }

        private void setShouldDisplayProfile(boolean shouldDisplayProfile) {
            mShouldDisplayProfile = shouldDisplayProfile;
        }

        private boolean shouldDisplayProfile() {
            return mShouldDisplayProfile;
        }

        private void setShouldDisplayName(boolean shouldDisplayName) {
            mShouldDisplayName = shouldDisplayName;
        }

        private boolean shouldDisplayName() {
            return mShouldDisplayName;
        }

        private void setShouldDisplayReadReceipt(boolean shouldDisplayReadReceipt) {
            mShouldDisplayReadReceipt = shouldDisplayReadReceipt;
        }

        private boolean shouldDisplayReadReceipt() {
            return mShouldDisplayReadReceipt;
        }

        public String getRichMediaTitle() {
            return mRichMediaTitle;
        }

        public void setRichMediaTitle(String richMediaTitle) {
            mRichMediaTitle = richMediaTitle;
        }

        public String getRichMediaURL() {
            return mRichMediaURL;
        }

        public void setRichMediaURL(String richMediaURL) {
            mRichMediaURL = richMediaURL;
        }

        public String getRichMediaImageURL() {
            return mRichMediaImageURL;
        }

        public void setRichMediaImageURL(String richMediaImageURL) {
            mRichMediaImageURL = richMediaImageURL;
        }
    }

    /**
     * Orders messages newest first. Two messages with present and equal sending ids compare as 0
     * whatever their times, for example 10:00 and 10:01. When either sending id is missing, equal
     * non-empty message ids compare as 0 instead. This lets binarySearch in upsertMessage find a
     * stored copy of the message.
     */
    private Comparator<Message> mMessageComparator = (lhs, rhs) -> {
        int retValue = rhs.getSentTime().compareTo(lhs.getSentTime());
        if (lhs.getSendingId().isPresent() && rhs.getSendingId().isPresent()) {
            if (lhs.getSendingId().get().equals(rhs.getSendingId().get())) {
                retValue = 0;
            }
        } else if (!TextUtils.isEmpty(lhs.getMessageId()) && !TextUtils.isEmpty(rhs.getMessageId())) {
            if (lhs.getMessageId().equals(rhs.getMessageId())) {
                retValue = 0;
            }
        }
        return retValue;
    };

    /**
     * Rows are appended from newest to oldest, and a date row is added only when the next older
     * message starts a new day, so one more date row closes the oldest day. Example: messages on
     * Tuesday 9:00 and Monday 18:00 give the rows Tuesday message, Tuesday date, Monday message,
     * Monday date.
     */
    private void buildRowSet() {
        mRowSet.clear();
        Stream.of(mMessages).forEach(message -> appendRowsForMessage(message));
        if (mMessages.size() > 0) {
            mRowSet.add(new DataDate(mMessages.get(mMessages.size() - 1).getSentTime()));
        }
        notifyDataSetChanged();
    }

    /**
     * Adds rows for a message older than every row so far. The avatar is hidden when the previous
     * row is a message from the same sender. The name shows only with the avatar and only for the
     * other party.
     */
    private void appendRowsForMessage(Message message) {
        boolean shouldDisplayProfile = true;

        if(mRowSet.size() != 0) {
            Object row = mRowSet.get(mRowSet.size() - 1);
            //if the last row has a same sender as this message, don't display the photo.
            if (row instanceof DataMessage) {
                DataMessage lastRow = (DataMessage) row;

                if (lastRow.getMessage().getSenderId().equals(message.getSenderId())) {
                    shouldDisplayProfile = false;
                }

                //if the dates aren't equal, insert a date row at the end of the list
                if (!lastRow.getMessage().getSentTime().toLocalDate().equals(message.getSentTime().toLocalDate())) {
                    // The date row takes the previous row's time, marking that day before the new
                    // day's rows.
                    mRowSet.add(new DataDate(lastRow.getMessage().getSentTime()));
                    notifyItemInserted(mRowSet.size() - 1);
                }
            }
        }

        // Blank text gets no text row, so an attachment-only message yields only its attachment
        // rows.
        if (message.getMessage().trim().length() > 0) {
            mRowSet.add(new DataMessage(message, null, shouldDisplayProfile, shouldDisplayProfile && !isMessageFromPresentMessagingParty(message), mRowSet.size()));
            notifyItemInserted(mRowSet.size() - 1);
        }

        if (message.getAttachments() != null) {
            for (MessageAttachment attachment : message.getAttachments()) {
                // Attachment rows never show the avatar or name on this path.
                mRowSet.add(new DataMessage(message, attachment, false, false, mRowSet.size()));
                notifyItemInserted(mRowSet.size() - 1);
            }
        }
    }

    /**
     * Handles a message that sorts somewhere other than last. If it replaces a failed row with the
     * same sent time, those rows are rewritten in place. If the first row has no id yet and the
     * message is from the present party, or has the same id, that pending copy is overwritten.
     * Otherwise new rows are inserted at the top.
     */
    private void prependRowsForMessage(Message message) {
        boolean hasMessage = false;

        if(mRowSet.size() != 0) {
            // First looks for a row already showing this message. A matching non-empty id means
            // nothing changes, and a failed row with the same sent time is overwritten in place.
            for (Object row : mRowSet) {
                if (row instanceof DataMessage) {
                    if(!((DataMessage) row).getMessage().getMessageId().equals("") && ((DataMessage) row).getMessage().getMessageId().equals(message.getMessageId())){
                        return;
                    } else if(((DataMessage) row).getMessage().getSentTime().equals(message.getSentTime()) && ((DataMessage) row).getMessage().getStatus() == Message.Status.ERROR){
                        DataMessage lastRow = null;
                        int rowIndex = mRowSet.indexOf(row);

                        // The next row is the older neighbour; the avatar shows unless that row is
                        // a message from the same sender.
                        if(mRowSet.size() > rowIndex + 1 && mRowSet.get(rowIndex + 1) instanceof DataMessage) {
                            lastRow = (DataMessage) mRowSet.get(rowIndex + 1);
                        }

                        hasMessage = false;

                        if (message.getMessage().trim().length() > 0) {
                            hasMessage = true;
                        }

                        boolean shouldDisplayProfile = lastRow == null || !lastRow.getMessage().getSenderId().equals(message.getSenderId());

                        if(hasMessage) {
                            mRowSet.set(rowIndex, new DataMessage(message, null, shouldDisplayProfile, !isMessageFromPresentMessagingParty(message), rowIndex));
                            notifyItemChanged(rowIndex);
                        }

                        if (message.getAttachments() != null) {
                            // Example: a failed message with text and two attachments at rows 4, 5
                            // and 6 gets its text at 4 and its attachments at 5 and 6. set
                            // replaces rows without changing the count, so no insert is notified.
                            int slot = hasMessage ? rowIndex + 1 : rowIndex;
                            for (MessageAttachment attachment : message.getAttachments()) {
                                mRowSet.set(slot, new DataMessage(message, attachment, !hasMessage, !hasMessage && !isMessageFromPresentMessagingParty(message), slot));
                                notifyItemChanged(slot);
                                slot++;
                            }
                        }

                        // Returning right after the set calls ends the for-each loop. set is not a
                        // structural change, so the iterator is not disturbed before that.
                        return;
                    }
                }
            }

            // Next, the top row decides between overwriting it and inserting above it.
            Object row = mRowSet.get(0);

            if(row instanceof DataMessage) {

                List<Data> rowSetCopy = new ArrayList<>(mRowSet);

                DataMessage firstRow = (DataMessage) row;

                // The top row is overwritten when it has no id yet and the message belongs to the
                // present party, or when the ids match.
                if ((firstRow.getMessage().getMessageId().equals("") && isMessageFromPresentMessagingParty(message)) || firstRow.getMessage().getMessageId().equals(message.getMessageId())) {
                    int i;
                    hasMessage = false;

                    if (message.getMessage().trim().length() > 0) {
                        hasMessage = true;
                    }

                    // Attachment rows are rewritten only when both copies have attachment lists.
                    // With text, the i-th attachment goes to row i + 1; without text, to row i.
                    if(firstRow.getMessage().getAttachments() != null && message.getAttachments() != null) {
                        for (MessageAttachment attachment : message.getAttachments()) {
                            if (hasMessage) {
                                i = message.getAttachments().indexOf(attachment) + 1;
                            } else {
                                i = message.getAttachments().indexOf(attachment);
                            }

                            mRowSet.set(i, new DataMessage(message, attachment, false, false, i));
                            notifyItemChanged(i);
                        }
                    }

                    if(hasMessage) {
                        mRowSet.set(0, new DataMessage(message, null, true, !isMessageFromPresentMessagingParty(message), 0));
                        notifyItemChanged(0);
                    }

                    return;
                } else if (firstRow.getMessage().getSenderId().equals(message.getSenderId())) {
                    firstRow.setShouldDisplayName(false);
                    firstRow.setShouldDisplayProfile(false);
                    rowSetCopy.set(mRowSet.indexOf(row), firstRow);
                    // From here mRowSet is the copy, which holds the same rows, including the
                    // edited first row.
                    mRowSet = rowSetCopy;
                    notifyItemChanged(0);
                }

                //if the dates aren't equal, increment all position values in the map and insert a date row at the start of the list
                if (!firstRow.getMessage().getSentTime().toLocalDate().equals(message.getSentTime().toLocalDate())) {
                    // Stored preview indices are shifted before the insert so they keep pointing
                    // at their rows. The date row takes the current top row's time.
                    updateImageCache();
                    mRowSet.add(0, new DataDate(firstRow.getMessage().getSentTime()));
                    notifyItemInserted(0);
                }
            }
        }

        hasMessage = false;

        if (message.getMessage().trim().length() > 0) {
            hasMessage = true;
        }

        // Each attachment is inserted at index 0 before the text, so the text ends on top. With
        // attachments a1 and a2, the top rows become text, a2, a1. Attachment rows show the avatar
        // and name only when there is no text.
        if(message.getAttachments() != null) {
            for (MessageAttachment attachment : message.getAttachments()) {
                updateImageCache();

                mRowSet.add(0, new DataMessage(message, attachment, !hasMessage, !hasMessage && !isMessageFromPresentMessagingParty(message), 0));
                notifyItemInserted(0);
            }
        }

        if(hasMessage){
            // Each insert at 0 shifts the stored preview indices first, and only then does the new
            // row record index 0 for itself.
            updateImageCache();
            mRowSet.add(0, new DataMessage(message, null, true, !isMessageFromPresentMessagingParty(message), 0));
            notifyItemInserted(0);
        }
    }

    /**
     * Replacing the values of existing keys is not a structural change, so writing to the map
     * while iterating its entries is allowed.
     */
    private void updateImageCache(){
        Stream.of(mImageLoadingCache.entrySet()).forEach(entry -> mImageLoadingCache.put(entry.getKey(), new Integer(entry.getValue() + 1)));
    }

    /**
     * Pending messages always count as the present party's. Otherwise a non-empty sender agent id
     * must equal the present party's id, and with no agent id the sender id must.
     */
    private boolean isMessageFromPresentMessagingParty(Message msg) {
        return msg.getStatus() == Message.Status.PENDING
                || ((msg.getSenderAgentId() == null || msg.getSenderAgentId().length() == 0) && msg.getSenderId().equals(mPresentMessagingParty.getId()))
                || (msg.getSenderAgentId() != null && msg.getSenderAgentId().equals(mPresentMessagingParty.getId()));
    }
}
