package co.dorsania.patientio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.VideoCallEndReason;
import co.dorsania.patientio.sdk.server.model.VideoCallEndBindingModel;

import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * The ignore action of an incoming call: the call's notification goes, and the server is told
 * the call was rejected.
 */
public class IgnoreCallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String roomId = intent.getStringExtra("roomId");
        if (roomId == null) {
            return;
        }
        // The call notification's id is the room id's hash.
        NotificationManagerCompat.from(context).cancel(roomId.hashCode());
        String sponsorId = Core.settings().getLoggedInPrimarySponsor().orNull();
        Core.session().endVideoCall(sponsorId, roomId, new VideoCallEndBindingModel(VideoCallEndReason.REJECTED_BY_RECIPIENT))
                .subscribeOn(Schedulers.io())
                .subscribe(response -> Timber.d("Call %s rejected", roomId),
                        throwable -> Timber.e(throwable, "Failure rejecting call " + roomId));
    }
}
