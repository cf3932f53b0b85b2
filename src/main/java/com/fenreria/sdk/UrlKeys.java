package com.fenreria.sdk;

/**
 * Keys under which offline configs are stored.
 */
public class UrlKeys {

    /**
     * The url less its #fragment, so every anchor of one page shares one config.
     */
    public static String toKey(String url) {
        // Only the first '#' counts, e.g. a#b#c gives a. A query string stays in the key.
        int hash = url.indexOf('#');
        return hash < 0 ? url : url.substring(0, hash);
    }
}
