/*
 * Builds an HTML page that embeds a Vimeo player iframe for the numeric video id taken from a
 * Vimeo URL.
 */
package co.dorsania.patientio.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VimeoUtils {

    /**
     * %% escapes literal percent signs for String.format, leaving %s as the only placeholder. The
     * 56.25% bottom padding is 9/16, which keeps the absolutely positioned iframe at a 16:9 ratio.
     */
    public static String generateIFrameUrlForVimeoVideo(String value) {
        String iframe = "<body style=\"margin:0;\"><div style=\"position:relative;padding-bottom:56.25%%;height:0;overflow:hidden;\"><iframe width=\"100%%\" height=\"auto\" src=\"https://player.vimeo.com/video/%s\" style=\"position:absolute;top:0;left:0;width:100%%;height:100%%;\" frameborder=\"0\"></iframe></div></body>";

        String vimeoVideoId = extractVimeoVideoId(value);
        String iframeWithVideoId = String.format(iframe, vimeoVideoId);

        return iframeWithVideoId;
    }

    private static String extractVimeoVideoId(String taskValue) {
        String vId = null;

        Pattern p = Pattern.compile("^.*(vimeo\\.com\\/)(?:|.*\\/)([0-9]+)");
        Matcher m = p.matcher(taskValue);
        if (m.matches()) {
            vId = m.group(2);
        }
        return vId;
    }
}
