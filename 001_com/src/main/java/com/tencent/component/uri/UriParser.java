package com.tencent.component.uri;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Splits the scheme off a uri string, e.g. "http" of "http://host/a.png"; a plain path has none.
 */
public class UriParser {

    public static class ParsedUri {
        /** Lower case, or null for a plain path. */
        public String scheme;
    }

    public static ParsedUri parse(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        ParsedUri parsed = new ParsedUri();
        int colon = uri.indexOf("://");
        if (colon > 0) {
            parsed.scheme = uri.substring(0, colon).toLowerCase(Locale.US);
        }
        return parsed;
    }

    public static boolean isNetworkScheme(String scheme) {
        return "http".equals(scheme) || "https".equals(scheme);
    }
}
