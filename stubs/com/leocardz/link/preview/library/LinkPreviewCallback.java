// Stand-in for the link preview library's callback, which no registry serves: onPre before the page
// is fetched, onPos with what was found, both on the main thread.
package com.leocardz.link.preview.library;

public interface LinkPreviewCallback {
    void onPre();

    void onPos(SourceContent sourceContent, boolean isNull);
}
