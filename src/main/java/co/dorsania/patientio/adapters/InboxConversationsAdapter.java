package co.dorsania.patientio.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.dorsania.patientio.R;
import co.dorsania.patientio.activity.InboxActivity;
import co.dorsania.patientio.adapters.viewholders.DividerViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowCircleIconTwoLineViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowConversationViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowHeaderViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowLoadingMoreDataErrorViewHolder;
import co.dorsania.patientio.provider.MessageManager;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.sdk.model.Message;
import co.dorsania.patientio.sdk.model.MessagingParty;
import co.dorsania.patientio.sdk.model.PendingSharedCareInvitation;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.server.ServiceError;
import co.dorsania.patientio.util.DateUtils;
import co.dorsania.patientio.util.SwipeDismissTouchListener;
import co.dorsania.patientio.widget.CircleImageViewLoader;

import com.cocosw.bottomsheet.BottomSheet;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.ocpsoft.prettytime.PrettyTime;

import rx.Subscription;

/**
 * Adapter for the inbox list. Each entry of mRows is a plain object whose runtime class decides
 * its row type: Boolean is a divider, String is a section header, PendingSharedCareInvitation is a
 * shared care card, PageLoader is the loader or error row, FabSpacer is a spacer, and anything
 * else is bound as a MessageManager conversation.
 */
@SuppressWarnings("ConstantConditions")
public class InboxConversationsAdapter extends BrandableAdapter{

    private Activity mContext;
    private MessagingParty mPresentMessagingParty;

    private static final int ROW_TYPE_CONVERSATION = 0;
    private static final int ROW_TYPE_DIVIDER = 1;
    private static final int ROW_HEADER = 2;
    private static final int ROW_ACTIONBAR_SPACER = 3;
    private static final int ROW_SHARED_CARE = 4;
    private static final int ROW_TYPE_MORE_MESSAGES_LOADER = 5;
    private static final int ROW_TYPE_MORE_MESSAGES_ERROR = 6;
    private static final int ROW_TYPE_FAB_SPACER = 7;

    private List<Object> mRows = new ArrayList<>();
    private List<MessageManager> mMsgManagers = new ArrayList<MessageManager>();
    private List<PendingSharedCareInvitation> mSharedCare = new ArrayList<PendingSharedCareInvitation>();
    private String mFilterTag = "Inbox";
    private boolean mLoaderEnabled = false;
    private boolean mGroupMessagesByDate = false;
    private Subscription mRowsSub;
    private boolean mShowFabSpacer = false;
    private Optional<Throwable> mPagingError = Optional.absent();

    public InboxConversationsAdapter(Activity context, MessagingParty presentMessagingParty,
                                     String userId){
        super(context, userId);
        mContext = context;
        mPresentMessagingParty = presentMessagingParty;

        rebuildRows();
    }

    public void setPendingSharedCareInvitations(List<PendingSharedCareInvitation> pendingSharedCareInvitations){
        // A copy is stored, so later changes to the caller's list have no effect until the next
        // setter call. Null is treated as empty.
        mSharedCare = pendingSharedCareInvitations == null ? new ArrayList<PendingSharedCareInvitation>():
                new ArrayList<PendingSharedCareInvitation>(pendingSharedCareInvitations);
        rebuildRows();
    }

    /**
     * Rebinds only the first row whose invitation code matches. If no row matches, nothing
     * happens. A null code in a row would throw here.
     */
    public void notifyPendingSharedCareInvitationStateChanged(String invitationCode){
        for (int i = 0; i < mRows.size(); i++){
            Object item = mRows.get(i);
            if (!(item instanceof PendingSharedCareInvitation)) continue;
            PendingSharedCareInvitation invitation = (PendingSharedCareInvitation)item;
            if (invitation.getInvitationCode().equals(invitationCode)){
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void setMessageManagers(List<MessageManager> msgManagers){
        // A copy is stored, as with invitations. Null becomes an empty list.
        mMsgManagers = msgManagers == null ? new ArrayList<MessageManager>():
                new ArrayList<MessageManager>(msgManagers);

        rebuildRows();
    }

    public void setFilterTag(String tag){
        // Rebuilds only when the tag actually changes. A null current tag always triggers a
        // rebuild.
        if (mFilterTag == null || !mFilterTag.equals(tag)){
            mFilterTag = tag;
            rebuildRows();
        }
    }

    public void setShowFabSpacer(boolean showFabSpacer){
        if (mShowFabSpacer != showFabSpacer){
            mShowFabSpacer = showFabSpacer;
            rebuildRows();
        }
    }

    /**
     * Unlike the other setters, this always rebuilds, even when given the same value.
     */
    public void setPagingError(Optional<Throwable> pagingError){
        mPagingError = pagingError;
        rebuildRows();
    }

    public void setLoaderEnabled(boolean enabled){
        if (mLoaderEnabled != enabled){
            mLoaderEnabled = enabled;
            rebuildRows();
        }
    }

    /**
     * Rebuilds the full row list from the current fields. Fields are copied into locals first, so
     * the lists being walked are snapshots. Row order is: shared care header and invitations, then
     * conversation headers, dividers and conversations, then the optional loader and FAB spacer.
     */
    private void rebuildRows(){

        final String filterTag;
        final List<MessageManager> mms;

        List<Object> rows = new ArrayList<Object>();
        final List<Object> sharedCareRows = new ArrayList<Object>();
        final List<Object> msgManagerRows = new ArrayList<Object>();
        boolean showFabSpacer = mShowFabSpacer;
        boolean showLoader = mLoaderEnabled;
        Optional<Throwable> pagingError = mPagingError;
        filterTag = mFilterTag;
        mms = mMsgManagers == null ? new ArrayList<MessageManager>():
                new ArrayList<MessageManager>(mMsgManagers);
        final List<MessageManager> msgManagers = new ArrayList<MessageManager>();
        final List<PendingSharedCareInvitation> pendingSharedCareInvitations =
                mSharedCare == null ? new ArrayList<PendingSharedCareInvitation>():
                new ArrayList<PendingSharedCareInvitation>(mSharedCare);

        // Filter the conversations by tag
        for (MessageManager messageManager : mms) {

            // Conversations with no newest message are dropped here. Later code calls
            // getNewestMessage().get() during binding and relies on this filter.
            if (!messageManager.getNewestMessage().isPresent()) continue;

            //With no filter, keep only conversations without tags
            if (TextUtils.isEmpty(filterTag) && (messageManager.getTags() == null || messageManager.getTags().size() <= 0)) {
                msgManagers.add(messageManager);
            }
            //If we have a filter, must have filter
            else if (messageManager.getTags() != null && messageManager.getTags().contains(filterTag)) {
                msgManagers.add(messageManager);
            }
        }

        if (pendingSharedCareInvitations.size() > 0){

            for (int i = 0; i < pendingSharedCareInvitations.size(); i++){

                // Dividers go only between invitations, never before the first one. The header is
                // inserted at index 0 after the loop so it doesn't disturb that check. For
                // example, two invitations give: header, inv, false, inv.
                if (i > 0){
                    sharedCareRows.add(Boolean.valueOf(false));
                }

                sharedCareRows.add(pendingSharedCareInvitations.get(i));
            }

            String sharedWithMeHeading = mContext.getString(R.string.S_Shared_With_Me);
            sharedCareRows.add(0, sharedWithMeHeading);
        }

        if (msgManagers.size() > 0){

            // Sorts newest first by the sent time of the newest message. A null manager or one
            // with no newest message is given year 1, which sorts it to the end.
            Collections.sort(msgManagers, (lhs, rhs) -> {
               LocalDateTime lhsDateTime = lhs != null && lhs.getNewestMessage().isPresent()
                       && lhs.getNewestMessage().get().getSentTime() != null
                       ? lhs.getNewestMessage().get().getSentTime() : LocalDateTime.now().withDate(1, 1, 1);

               LocalDateTime rhsDateTime = rhs != null && rhs.getNewestMessage().isPresent()
                       && rhs.getNewestMessage().get().getSentTime() != null
                       ? rhs.getNewestMessage().get().getSentTime() : LocalDateTime.now().withDate(1, 1, 1);

               return rhsDateTime.compareTo(lhsDateTime);
            });

            // If we are not grouping by date
            if (!mGroupMessagesByDate) {
                for (MessageManager msgManager : msgManagers) {
                    // Same divider rule as for invitations: a divider goes before every
                    // conversation except the first. The header is added at index 0 afterwards.
                    if (msgManagerRows.size() > 0) {
                        msgManagerRows.add(Boolean.valueOf(false));
                    }

                    msgManagerRows.add(msgManager);
                }

                if (msgManagerRows.size() > 0) {
                    // Inserting Messages header
                    msgManagerRows.add(0, mContext.getString(R.string.S_Messages));
                }
            }

            else {

                // Get all the dates
                ArrayList<LocalDate> MsgManagerDates = new ArrayList<LocalDate>();
                for (MessageManager msgManager : msgManagers) {
                    if (msgManager.getNewestMessage().isPresent() && msgManager.getNewestMessage().get().getSentTime() != null) {
                        MsgManagerDates.add(msgManager.getNewestMessage().get().getSentTime().toLocalDate());
                    }
                }

                // Maps a header label to the dates it covers. Only managers with a non-null sent
                // time contribute dates.
                HashMap<String, List<LocalDate>> headerToDates = DateUtils.groupDates(mContext, MsgManagerDates);

                // Now matching headers to each message and inserting the dividers
                String mLastHeader = null;
                for (MessageManager msgManager : msgManagers) {

                    String msgManagerHeader = null;
                    // Finds the first header whose date list contains this conversation's date. If
                    // none matches, msgManagerHeader stays null and a null row is added, which is
                    // a String-typed null but not an instanceof String.
                    for (String headerKey : headerToDates.keySet()) {

                        // Search for the date
                        for (LocalDate date : headerToDates.get(headerKey)) {
                            if (msgManager.getNewestMessage().isPresent() && date.equals(msgManager.getNewestMessage().get().getSentTime().toLocalDate())) {
                                msgManagerHeader = headerKey;
                                break;
                            }
                        }
                        if (msgManagerHeader != null) break;
                    }

                    boolean addDiv = true;
                    // A header row is emitted whenever the header changes from the previous
                    // conversation. A divider is added only between consecutive conversations
                    // under the same header.
                    if (mLastHeader == null || !mLastHeader.equals(msgManagerHeader)) {
                        msgManagerRows.add(msgManagerHeader);
                        mLastHeader = msgManagerHeader;
                        addDiv = false;
                    }

                    if (addDiv) {
                        msgManagerRows.add(Boolean.valueOf(false));
                    }
                    msgManagerRows.add(msgManager);
                }

            }


        }

        rows.addAll(sharedCareRows);
        rows.addAll(msgManagerRows);

        if (rows.size() > 0){
            // The loader and FAB spacer rows are appended only when there is at least one other
            // row. An empty inbox therefore shows neither, and no page fetch is triggered from
            // binding.
            if (showLoader) rows.add(new PageLoader(pagingError));
            if (showFabSpacer) rows.add(new FabSpacer());
        }
        // The whole list is swapped and fully invalidated, so no per-item change animations run on
        // rebuild.
        mRows = rows;
        notifyDataSetChanged();
    }

    @Override
    public void onBranding(Branding branding){

    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(parent.getContext(), R.style.AppTheme));
        View v;

        if (viewType == ROW_TYPE_CONVERSATION){
            v = inflater.inflate(R.layout.row_conversation, parent, false);
            vh = new RowConversationViewHolder(v);
        }
        else if (viewType == ROW_TYPE_DIVIDER){
            v = inflater.inflate(R.layout.card_row_divider, parent, false);
            vh = new DividerViewHolder(v);
        }
        else if (viewType == ROW_HEADER){
            v = inflater.inflate(R.layout.list_view_row_section_header, parent, false);
            vh = new RowHeaderViewHolder(v);
        }
        else if (viewType == ROW_ACTIONBAR_SPACER){
            v = inflater.inflate(R.layout.include_actionbar_spacer, parent, false);
            vh = new RecyclerView.ViewHolder(v){};
        }
        else if (viewType == ROW_SHARED_CARE){
            v = inflater.inflate(R.layout.row_card_composite_circle_avatar_two_line, parent, false);
            vh = new RowCircleIconTwoLineViewHolder(v);
        }
        else if (viewType == ROW_TYPE_MORE_MESSAGES_LOADER){
            v = inflater.inflate(R.layout.row_loading_more_items, parent, false);
            vh = new RecyclerView.ViewHolder(v){};
        }
        else if (viewType == ROW_TYPE_MORE_MESSAGES_ERROR){
            v = inflater.inflate(R.layout.row_loading_more_items_error, parent, false);
            vh = new RowLoadingMoreDataErrorViewHolder(v){};
        }
        else if (viewType == ROW_TYPE_FAB_SPACER){
            v = inflater.inflate(R.layout.row_fab_spacer, parent, false);
            vh = new RecyclerView.ViewHolder(v){};
        }

        // An unrecognised viewType leaves vh as null.
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        int viewType = getItemViewType(position);

        if (viewType == ROW_ACTIONBAR_SPACER ||
                viewType == ROW_TYPE_FAB_SPACER){
            //Spacers need no binding
        }
        else if (viewType == ROW_TYPE_DIVIDER){
            Boolean data = (Boolean)mRows.get(position);
            //Set divider
            DividerViewHolder vh = (DividerViewHolder)holder;
            // All dividers built in rebuildRows carry false.
            vh.insetDivider(mContext, data);
            vh = (DividerViewHolder)holder;
            ViewCompat.setElevation(vh.mDividerView, mContext.getResources().getDimensionPixelSize(R.dimen.card_elevation));
        }
        else if (viewType == ROW_HEADER){
            String label = (String)mRows.get(position);
            RowHeaderViewHolder vh = (RowHeaderViewHolder)holder;
            vh.mTextView.setText(label);
        }
        else if (viewType == ROW_SHARED_CARE){
            final PendingSharedCareInvitation invitation = (PendingSharedCareInvitation)mRows.get(position);
            RowCircleIconTwoLineViewHolder vh = (RowCircleIconTwoLineViewHolder)holder;
            setIconImage(vh.mIcon, invitation);
            vh.mTextVh.mTextOne.setTypeface(null, Typeface.BOLD);
            vh.mTextVh.mTextTwo.setTypeface(null, Typeface.BOLD);
            vh.mTextVh.mTextOne.setText(invitation.getDisplayTitle());
            vh.mTextVh.mTextTwo.setText(mContext.getText(R.string.S_Would_Like_To_Share));
            // Pending shared care is only actionable in patient mode
            if (mPresentMessagingParty.getPartyType() == MessagingParty.PartyType.PATIENT){
                // The listener is cleared first, so a row that is showing the loading state can't
                // be tapped again. It is reattached only in the non-loading branch below.
                vh.itemView.setOnClickListener(null);
                // If we are responding to a pending shared care, show loading
                if (Core.inbox().pendingSharedCare(mPresentMessagingParty.getId())
                        .isLoading(invitation.getInvitationCode())){
                    if (vh.mIcon.isSymbolShowing()){
                        vh.mIcon.startHideSymbolAnimation(250);
                    }
                    if (!vh.mIcon.isLoadingAnimationRunning()){
                        vh.mIcon.setEnterLoadingType(CircleImageViewLoader.StartLoadingAnimType.ROTATE);
                        vh.mIcon.setLoadingBackgroundWidth(mContext.getResources()
                                .getDimensionPixelSize(R.dimen.row_loading_circle_width));
                        vh.mIcon.setLoadingForgroundWidth(mContext.getResources()
                                .getDimensionPixelSize(R.dimen.row_loading_circle_width));
                        vh.mIcon.setLoadingColor(getBrandingColor());
                        vh.mIcon.setLoadingBackgroundColor(getDefaultColor());
                        vh.mIcon.startLoadingAnimation();
                    }
                }
                else {
                    if (Core.inbox().pendingSharedCare(mPresentMessagingParty.getId())
                            .hasError(invitation.getInvitationCode())){
                        Optional<Throwable> error = Core.inbox().pendingSharedCare(mPresentMessagingParty.getId())
                                .getInvitationCodeError(invitation.getInvitationCode());
                        //Cancel the hide loading
                        if (vh.mIcon.isSymbolHiding() && vh.mIcon.isSymbolAnimationRunning()){
                            vh.mIcon.cancelSymbolAnimation();
                        }
                        if (!vh.mIcon.isSymbolShowing()){
                            vh.mIcon.setSymbolStrokeWidth(
                                    mContext.getResources().getDimensionPixelSize(R.dimen.row_loading_icon_width));
                            vh.mIcon.startSymbolAnimation(CircleImageViewLoader.SymbolType.EXCLAIMATION,
                                    250, -1, Color.RED);
                        }
                        if (vh.mIcon.isLoadingAnimationRunning()){
                            vh.mIcon.cancelLoadingAnimation();
                        }
                        // Without a throwable, a generic error string is shown in place of the
                        // subtitle.
                        if (error.isPresent()) {
                            ServiceError serviceError = ServerUtils.serviceErrorForThrowable(error.get());
                            vh.mTextVh.mTextTwo.setText(serviceError.getLocalizedMessage());
                        }
                        else {
                            vh.mTextVh.mTextTwo.setText(mContext.getString(R.string.S_Error_Bang));
                        }
                    }
                    else {
                        //Hide the symbol and stop loading
                        if (vh.mIcon.isSymbolShowing()){
                            vh.mIcon.hideSymbol();
                        }
                        if (vh.mIcon.isLoadingAnimationRunning()) {
                            vh.mIcon.cancelLoadingAnimation();
                        }
                    }

                    vh.itemView.setOnClickListener((v) -> {
                        BottomSheet.Builder builder = new BottomSheet.Builder(mContext)
                                .title(mContext.getString(R.string.S_Accept_shared_care_invitation_title,
                                        invitation.getDisplayTitle()));
                        // The sheet ids 0 and 1 must stay in line with the listener below: 0
                        // accepts and 1 declines.
                        builder.sheet(0, R.string.S_Accept);
                        builder.sheet(1, R.string.S_Decline);
                        builder.listener((dialogInterface, i) -> {
                            if (i == 0){
                                Core.inbox().pendingSharedCare(mPresentMessagingParty.getId())
                                        .respond(true, invitation.getInvitationCode());
                            }
                            else if (i == 1){
                                Core.inbox().pendingSharedCare(mPresentMessagingParty.getId())
                                        .respond(false, invitation.getInvitationCode());
                            }
                        });
                        builder.show();
                    });
                }

            }
            ViewCompat.setElevation(vh.itemView, mContext.getResources().getDimensionPixelSize(R.dimen.card_elevation));
        }
        else if (viewType == ROW_TYPE_MORE_MESSAGES_LOADER){
            // Binding the loader row is what requests the next page. A fetch is asked for each
            // time this row is bound, so the row must only be in mRows while more pages are wanted
            // (see setLoaderEnabled).
            Core.inbox().conversations(mPresentMessagingParty).fetchNextPage();
        }
        else if (viewType == ROW_TYPE_MORE_MESSAGES_ERROR){
            final RowLoadingMoreDataErrorViewHolder vh = (RowLoadingMoreDataErrorViewHolder)holder;

            // A null or absent error keeps whatever subtitle the layout already has.
            if (mPagingError != null && mPagingError.isPresent()){
                vh.mErrorSubTextTv.setText(ServerUtils.serviceErrorForThrowable(mPagingError.get()).getLocalizedMessage());
            }
            vh.mReloadBtn.setOnClickListener((v) -> {
                // Clear our error
                setPagingError(Optional.absent());
                Core.inbox().conversations(mPresentMessagingParty).fetchNextPage();
            });
        }
        else if (viewType == ROW_TYPE_CONVERSATION){

            final MessageManager msgManager = (MessageManager) mRows.get(position);
            final RowConversationViewHolder vh = (RowConversationViewHolder) holder;

            setIconImage(vh.mRowContent.mIcon, msgManager.getOtherMessagingParty());

            vh.mRowContent.mTextVh.mTextOne.setText(msgManager.getOtherMessagingParty().getDisplayName());
            vh.mRowContent.mTextVh.mTextTwo.setEllipsize(TextUtils.TruncateAt.END);
            vh.mRowContent.mTextVh.mTextTwo.setMaxLines(5);
            // get() is safe only because rebuildRows drops managers without a newest message.
            vh.mRowContent.mTextVh.mTextTwo.setText(msgManager.getNewestMessage().get().getMessage());
            //Show no preview if we have an attachment
            if (msgManager.getNewestMessage().get().getAttachments() != null &&
                    msgManager.getNewestMessage().get().getAttachments().size() > 0) {
                vh.mRowContent.mTextVh.mTextTwo.setText(R.string.S_No_Preview);
            }

            //Bold the text if not read, non-bold if so
            if (msgManager.getUnread()) {
                vh.mRowContent.mTextVh.mTextOne.setTypeface(null, Typeface.BOLD);
                vh.mRowContent.mTextVh.mTextTwo.setTypeface(null, Typeface.BOLD);
            } else {
                vh.mRowContent.mTextVh.mTextOne.setTypeface(null, Typeface.NORMAL);
                vh.mRowContent.mTextVh.mTextTwo.setTypeface(null, Typeface.NORMAL);
            }

            //Show a red exclamation mark if the newest message failed
            if (msgManager.getNewestMessage().isPresent() && msgManager.getNewestMessage().get().getStatus() == Message.Status.ERROR) {
                //Cancel the hide loading
                if (vh.mRowContent.mIcon.isSymbolHiding() && vh.mRowContent.mIcon.isSymbolAnimationRunning()){
                    vh.mRowContent.mIcon.cancelSymbolAnimation();
                }
                if (!vh.mRowContent.mIcon.isSymbolShowing()){
                    vh.mRowContent.mIcon.setSymbolStrokeWidth(
                            mContext.getResources().getDimensionPixelSize(R.dimen.row_loading_icon_width));
                    vh.mRowContent.mIcon.startSymbolAnimation(CircleImageViewLoader.SymbolType.EXCLAIMATION,
                            250, -1, Color.RED);
                }

            } else {
                //Hide the error symbol
                if (vh.mRowContent.mIcon.isSymbolShowing()){
                    vh.mRowContent.mIcon.hideSymbol();
                }
            }
            //Set the last comment date
            if (vh.mRowContent.mTextVh.mStamp != null) {
                if (msgManager.getNewestMessage().isPresent() && msgManager.getNewestMessage().get().getSentTime() != null) {
                    vh.mRowContent.mTextVh.mStamp.setText(new PrettyTime()
                            .format(msgManager.getNewestMessage().get().getSentTime().toDate()));
                } else {
                    vh.mRowContent.mTextVh.mStamp.setText("");
                }
            }
            //Don't allow archiving if we're not in org mode
            if (mPresentMessagingParty.getPartyType() == MessagingParty.PartyType.ORGANIZATION) {

                if (Core.inbox().conversations(mPresentMessagingParty)
                        .isConvoArchiving(msgManager.getOtherMessagingParty())) {
                    if (!vh.mBehindRowContent.mIcon.isLoadingAnimationRunning()) {
                        vh.mBehindRowContent.mIcon.setEnterLoadingType(CircleImageViewLoader.StartLoadingAnimType.ROTATE);
                        vh.mBehindRowContent.mIcon.setLoadingBackgroundWidth(
                                mContext.getResources().getDimensionPixelSize(R.dimen.row_loading_circle_width));
                        vh.mBehindRowContent.mIcon.setLoadingForgroundWidth(
                                mContext.getResources().getDimensionPixelSize(R.dimen.row_loading_circle_width));
                        vh.mBehindRowContent.mIcon.setLoadingColor(Color.WHITE);
                        vh.mBehindRowContent.mIcon.setLoadingBackgroundColor(Color.RED);
                        vh.mBehindRowContent.mIcon.startLoadingAnimation();
                    }

                    vh.mBehindRowContent.mTextVh.mTextOne.setText(R.string.S_Archiving_Message_DOT);
                    // While archiving, the front content is hidden to reveal the behind row with
                    // its spinner. Its touch listener is removed so it can't be swiped again.
                    vh.mContent.setVisibility(View.GONE);
                    vh.mContent.setOnTouchListener(null);
                } else {
                    vh.mBehindRowContent.mTextVh.mTextOne.setText(R.string.S_Archive);
                    vh.mBehindRowContent.mIcon.cancelAllAnimations();
                    vh.mContent.setVisibility(View.VISIBLE);
                    final SwipeDismissTouchListener touchListener =
                            new SwipeDismissTouchListener(
                                    vh.mContent,
                                    msgManager.getOtherMessagingParty(),
                                    new SwipeDismissTouchListener.DismissCallbacks() {
                                        @Override
                                        public boolean canDismiss(Object token) {
                                            // Only conversations tagged "Inbox" can be swiped
                                            // away.
                                            return msgManager.getTags() != null && msgManager.getTags().contains("Inbox");
                                        }

                                        @Override
                                        public void onDismiss(View view, Object token) {
                                            view.setVisibility(View.GONE);
                                            Core.inbox().conversations(mPresentMessagingParty)
                                                    .updateConversation((MessagingParty) token, true, false, Optional.absent());
                                            // The position is captured at bind time. It refers to
                                            // the row as it was when this holder was bound.
                                            notifyItemChanged(position);
                                        }
                                    });

                    vh.mContent.setOnTouchListener(touchListener);
                }
            }

            ViewCompat.setElevation(vh.itemView, mContext.getResources().getDimensionPixelSize(R.dimen.card_elevation));

            //Intent to the messages
            vh.mContent.setOnClickListener((v) -> {

                Intent intent = InboxActivity.generateMessagesIntent(
                        mContext, mPresentMessagingParty, msgManager.getOtherMessagingParty());
                mContext.startActivity(intent);
            });
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object data = mRows.get(position);
        // The order of the instanceof checks matters, because everything that matches none of them
        // falls through to ROW_TYPE_CONVERSATION. A PageLoader becomes the error row only when its
        // error is non-null and present, and the loader row otherwise. Adding a new row class
        // therefore needs its own check here, or it will be cast to MessageManager in
        // onBindViewHolder.
        return (data instanceof Boolean) ? ROW_TYPE_DIVIDER :
                (data instanceof String) ? ROW_HEADER :
                        (data instanceof ActionbarSpacer ? ROW_ACTIONBAR_SPACER :
                                data instanceof PendingSharedCareInvitation ? ROW_SHARED_CARE :
                                        data instanceof FabSpacer ? ROW_TYPE_FAB_SPACER :
                                                data instanceof PageLoader ? (((PageLoader)data).getError() != null &&
                                                        ((PageLoader)data).getError().isPresent() ?
                                                        ROW_TYPE_MORE_MESSAGES_ERROR : ROW_TYPE_MORE_MESSAGES_LOADER) : ROW_TYPE_CONVERSATION);
    }

    private void setIconImage(CircleImageViewLoader iv, MessagingParty party){
        String imageUrl = null;
        int placeholderResource = R.drawable.default_profile_photo;
        boolean useIcon = false;

        if (party != null && party.getPhoto() != null &&
                !TextUtils.isEmpty(party.getPhoto().getBestThumbnailURL())) {
            imageUrl = party.getPhoto().getBestThumbnailURL();
        }
            //If we're an organization, show the house
        else if ((party != null ? party.getPartyType() : null) == MessagingParty.PartyType.ORGANIZATION) {
            placeholderResource = R.drawable.ico_house;
            useIcon = true;
        }
        setIconImage(iv, imageUrl, placeholderResource, useIcon);
    }

    private void setIconImage(CircleImageViewLoader iv, PendingSharedCareInvitation invitation){
        String imageUrl = null;
        int placeholderResource = R.drawable.ico_invite;
        boolean useIcon = false;

        if (invitation != null && invitation.getPhoto() != null &&
                !TextUtils.isEmpty(invitation.getPhoto().getBestThumbnailURL())) {
            imageUrl = invitation.getPhoto().getBestThumbnailURL();
        }
        else {
            // An invitation without a thumbnail URL shows the invite icon.
            useIcon = true;
        }
        setIconImage(iv, imageUrl, placeholderResource, useIcon);
    }

    private void setIconImage(CircleImageViewLoader iv, String url,
                                     int placeholderResource, boolean useIcon){
        iv.setImageForRowHelper(url, placeholderResource, useIcon, getBrandingColor());
    }

    /**
     * Holds the paging error as it was when the rows were built. getItemViewType reads this copy,
     * not mPagingError, while binding reads mPagingError.
     */
    private static class PageLoader {
        Optional<Throwable> mError;

        private PageLoader(Optional<Throwable> error){
            mError = error;
        }

        public Optional<Throwable> getError(){
            return mError;
        }
    }

    private static class FabSpacer {}

    private static class ActionbarSpacer {}
}
