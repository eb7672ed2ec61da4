// Stand-in for the link preview library's result, which no registry serves: what a page says of
// itself.
package com.leocardz.link.preview.library;

import java.util.ArrayList;
import java.util.List;

public class SourceContent {

    String mFinalUrl = "";
    String mCannonicalUrl = "";
    String mTitle = "";
    String mDescription = "";
    final List<String> mImages = new ArrayList<>();

    /** The address the page was read from after redirects; empty when nothing was read. */
    public String getFinalUrl() {
        return mFinalUrl;
    }

    /** The site's host, as the preview shows it. */
    public String getCannonicalUrl() {
        return mCannonicalUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public List<String> getImages() {
        return mImages;
    }
}
