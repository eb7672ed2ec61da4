// Stand-in for the link preview library's crawler, which no registry serves: it finds the first URL
// in a text, reads that page off the main thread and fills title, description and image from the
// page's meta tags, then calls back on the main thread.
package com.leocardz.link.preview.library;

import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextCrawler {

    private static final int MAX_PAGE_BYTES = 512 * 1024;
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    public void makePreview(final LinkPreviewCallback callback, final String text) {
        final Handler main = new Handler(Looper.getMainLooper());
        callback.onPre();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SourceContent content = new SourceContent();
                Matcher url = Patterns.WEB_URL.matcher(text == null ? "" : text);
                if (url.find()) {
                    read(withProtocol(url.group()), content);
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPos(content, content.mFinalUrl.isEmpty());
                    }
                });
            }
        }).start();
    }

    private static String withProtocol(String url) {
        return url.matches("(?i)^https?://.*") ? url : "http://" + url;
    }

    private static void read(String address, SourceContent content) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setInstanceFollowRedirects(true);
            String page;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while (out.size() < MAX_PAGE_BYTES && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                // Reading stops once at least 512 KB are held, and the bytes are always decoded as
                // UTF-8 whatever charset the page declares, unlike the library's HTML parsing,
                // which honours the declared charset.
                page = new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
            URL finalUrl = connection.getURL();
            content.mFinalUrl = finalUrl.toString();
            content.mCannonicalUrl = finalUrl.getHost();
            content.mTitle = firstOf(meta(page, "og:title"), group(TITLE, page));
            content.mDescription = firstOf(meta(page, "og:description"), meta(page, "description"));
            // Only an og:image tag gives an image, so a page without one leaves the list empty;
            // the library also collects images from the page's img tags.
            String image = meta(page, "og:image");
            if (!image.isEmpty()) {
                content.mImages.add(new URL(finalUrl, image).toString());
            }
        } catch (IOException ex) {
            content.mFinalUrl = "";
        }
    }

    private static String meta(String page, String name) {
        Pattern tag = Pattern.compile("<meta[^>]+(?:property|name)\\s*=\\s*[\"']" + Pattern.quote(name)
                + "[\"'][^>]*>", Pattern.CASE_INSENSITIVE);
        Matcher m = tag.matcher(page);
        if (!m.find()) {
            return "";
        }
        return group(Pattern.compile("content\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE), m.group());
    }

    private static String group(Pattern pattern, String text) {
        Matcher m = pattern.matcher(text);
        return m.find() ? m.group(1).trim() : "";
    }

    private static String firstOf(String first, String second) {
        return first.isEmpty() ? second : first;
    }
}
