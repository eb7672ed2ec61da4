package co.dorsania.patientio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import co.dorsania.patientio.server.ServerUtils;

import java.util.HashMap;

import rx.Observable;

/**
 * Addresses of the service's web pages and frames of videos on the web.
 */
public class PIOWebUtils {

    /** The terms of service page of the server the app talks to. */
    public static String getTermsOfServiceUrl(Context context) {
        // path() replaces any path the endpoint already has, so the page sits at the server root;
        // scheme, host and query are kept.
        return Uri.parse(ServerUtils.getEndpointUrl(context)).buildUpon().path("legal/terms").build().toString();
    }

    /** The privacy policy page of the server the app talks to. */
    public static String getPrivacyPolicyUrl(Context context) {
        return Uri.parse(ServerUtils.getEndpointUrl(context)).buildUpon().path("legal/privacy").build().toString();
    }

    /** The first frame of the video at the URL; errors when it cannot be read. */
    public static Observable<Bitmap> retrieveVideoFrameFromVideo(final String videoPath) {
        // fromCallable does no work until subscription, so the caller's scheduler decides which
        // thread does the network read.
        return Observable.fromCallable(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // This overload takes a network URL, which is why an empty headers map is passed.
                retriever.setDataSource(videoPath, new HashMap<String, String>());
                Bitmap frame = retriever.getFrameAtTime();
                // A null frame becomes an error, so subscribers get onError instead of a null
                // item.
                if (frame == null) {
                    throw new IllegalStateException("No frame in " + videoPath);
                }
                return frame;
            } finally {
                retriever.release();
            }
        });
    }
}
