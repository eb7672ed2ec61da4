/*
 * Builds the four-slot spinner color scheme from the PRIMARY, SECONDARY and WARNING branding
 * colors, after the base background step has run.
 */
package co.dorsania.patientio.branding;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;

import co.dorsania.patientio.R;
import co.dorsania.patientio.sdk.model.Branding;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A {@link ViewBrander} which applies the branding colors to the progress indicator of a SwipeRefreshLayout.
 */
public class SwipeRefreshLayoutViewBrander extends ViewBrander<SwipeRefreshLayout> {

    public SwipeRefreshLayoutViewBrander(String brandingPoolKey) {
        super(brandingPoolKey);
    }

    @Override
    protected void applyBranding(Context context, Branding branding, SwipeRefreshLayout view) {
        super.applyBranding(context, branding, view);

        // The set drops repeated colors. If all three are equal, the app accent color is added so
        // the spinner can still alternate, unless the accent is that same color too.
        Set<Integer> colorSet = new HashSet<>();
        colorSet.add(branding.getColor("PRIMARY"));
        colorSet.add(branding.getColor("SECONDARY"));
        colorSet.add(branding.getColor("WARNING"));
        if (colorSet.size() <= 1) {
            colorSet.add(ContextCompat.getColor(context, R.color.accent));
        }

        // cycle through the unique colors to fill all four slots
        int[] colors = new int[4];
        // With three distinct colors a, b, c, the slots become a, b, c, a. With two colors they
        // become a, b, a, b, following the set's iteration order.
        Iterator<Integer> iter = colorSet.iterator();
        for (int i = 0; i < colors.length; i++) {
            if (!iter.hasNext()) {
                iter = colorSet.iterator();
            }
            colors[i] = iter.next();
        }

        view.setColorSchemeColors(colors[0], colors[1], colors[2], colors[3]);
    }
}
