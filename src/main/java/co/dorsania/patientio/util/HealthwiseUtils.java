package co.dorsania.patientio.util;

public class HealthwiseUtils {

    /** A player frame for the Healthwise video at the given address. */
    public static String generateIFrameUrlForHealthwiseVideo(String value) {
        // "%%" is a literal percent sign in the format string; the padding keeps a 16:9 player.
        String iframe = "<body style=\"margin:0;\"><div style=\"position:relative;padding-bottom:56.25%%;height:0;overflow:hidden;\"><iframe width=\"100%%\" height=\"auto\" src=\"%s\" style=\"position:absolute;top:0;left:0;width:100%%;height:100%%;\" frameborder=\"0\" allowfullscreen></iframe></div></body>";
        // A percent sign in the address is copied as it stands, since only the format string is
        // parsed for format signs.
        return String.format(iframe, value);
    }
}
