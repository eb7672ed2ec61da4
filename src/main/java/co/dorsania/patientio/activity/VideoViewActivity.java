/*
 * Shows a call screen built in code, with the other party's display name and one button that ends
 * the call. The room id and party come from the launching intent. When that intent has no token
 * but does have a room id, onCreate accepts the call on the server on an io thread, and the result
 * is logged on the main thread. That subscription is kept in a field so onDestroy can drop it.
 * endCall reports a successful finish for the room and then closes the screen. Both server calls
 * take the logged-in primary sponsor as the sponsor id.
 */
package co.dorsania.patientio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.dorsania.patientio.R;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.MessagingParty;
import co.dorsania.patientio.sdk.model.VideoCallEndReason;
import co.dorsania.patientio.sdk.server.model.VideoCallEndBindingModel;
import co.dorsania.patientio.util.ArgUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * A video call with the other party in a room. Without a token, the call is an incoming one and
 * is accepted first. Ending tells the server the call finished. This build has no video client, so
 * the screen shows who the call is with and the button that ends it.
 */
public class VideoViewActivity extends BaseActivity {

    /**
     * Set only when onCreate accepts an incoming call, so it stays null for outgoing calls or a
     * missing room id.
     */
    private Subscription mCallSub;
    private String mRoomId;

    /**
     * The token is added only when non-null, and its absence is what onCreate reads as an incoming
     * call to accept; the room id and party are added as given.
     */
    public static Intent generateIntent(Context context, String twilioToken, String roomId, MessagingParty otherParty) {
        Intent intent = new Intent(context, VideoViewActivity.class);
        if (twilioToken != null) {
            ArgUtils.addTwilioToken(intent, twilioToken);
        }
        ArgUtils.addTwilioRoomId(intent, roomId);
        ArgUtils.addMessagingParty(intent, otherParty);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.S_Call);
        // May be null, and then the call is neither accepted nor ended on the server.
        mRoomId = ArgUtils.getTwilioRoomId(getIntent()).orNull();
        MessagingParty otherParty = ArgUtils.getMessagingParty(getIntent()).orNull();

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        TextView partyName = new TextView(this);
        partyName.setGravity(Gravity.CENTER);
        // With no party in the intent, the name line is left blank.
        partyName.setText(otherParty != null ? otherParty.getDisplayName() : "");
        content.addView(partyName);
        Button endButton = new Button(this);
        endButton.setText(R.string.S_Done);
        endButton.setOnClickListener(v -> endCall());
        content.addView(endButton);
        setContentView(content);

        // Both parts must hold: with a token there is nothing to accept, and without a room id
        // there is nothing to accept.
        if (!ArgUtils.getTwilioToken(getIntent()).isPresent() && mRoomId != null) {
            // the call is taken, so its ringing notification goes, as on ignoring it
            NotificationManagerCompat.from(this).cancel(mRoomId.hashCode());
            mCallSub = Core.session().acceptVideoCall(getSponsorId(), mRoomId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(call -> Timber.d("Joined call %s", mRoomId),
                            throwable -> Timber.e(throwable, "Failure accepting call " + mRoomId));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCallSub != null) {
            mCallSub.unsubscribe();
        }
    }

    private void endCall() {
        if (mRoomId != null) {
            // The end request is not stored in mCallSub, so onDestroy never cancels it; it keeps
            // running after finish(), and its result is logged on the io thread.
            Core.session().endVideoCall(getSponsorId(), mRoomId, new VideoCallEndBindingModel(VideoCallEndReason.FINISHED_SUCCESSFULLY))
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> Timber.d("Call %s ended", mRoomId),
                            throwable -> Timber.e(throwable, "Failure ending call " + mRoomId));
        }
        // Runs right away, without waiting for the server's reply, and also runs when there is no
        // room id.
        finish();
    }

    private String getSponsorId() {
        // Gives null when no primary sponsor is stored, and that null is what both server calls
        // receive.
        return Core.settings().getLoggedInPrimarySponsor().orNull();
    }
}
