package co.dorsania.patientio.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YouTubeUtils {

    public static String generateIFrameUrlForYoutubeVideo(String value) {
        // "%%" is a literal percent sign in the format string; the padding keeps a 16:9 player.
        String iframe = "<body style=\"margin:0;\"><div style=\"position:relative;padding-bottom:56.25%%;height:0;overflow:hidden;\"><iframe width=\"100%%\" height=\"auto\" src=\"https://www.youtube.com/embed/%s\" style=\"position:absolute;top:0;left:0;width:100%%;height:100%%;\" frameborder=\"0\" allowfullscreen></iframe></div></body>";
        // A link with no id makes the format write the text "null" into the embed address.
        return String.format(iframe, extractYoutubeVideoId(value));
    }

    /** The video id of a youtube.com watch or embed link or a youtu.be link; null when none. */
    private static String extractYoutubeVideoId(String taskValue) {
        // The id must be exactly 11 letters, digits, "_" or "-". The pattern is compiled again on
        // every call.
        Pattern p = Pattern.compile("^.*(?:youtu\\.be/|v/|embed/|watch\\?(?:.*&)?v=)([\\w-]{11}).*$");
        Matcher m = p.matcher(taskValue);
        return m.matches() ? m.group(1) : null;
    }
}
