package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * Path rules by lowercased item path, consulted while the sub items of a database result are
 * built. The rule list ships with the encrypted rule data, which this checkout does not hold, so
 * no rules are present: findByPath answers null and callers take their no-match path.
 */
public class PathMatcher {
    private final Context context;

    /** The storage paths the rules are matched under. */
    public List<String> specPaths = null;

    private final HashMap<String, List<PathMatch>> matches = new HashMap<String, List<PathMatch>>();

    public PathMatcher(Context context) {
        this.context = context;
    }

    /**
     * Returns the rules stored under the lowercased path, or null when there are none.
     */
    public List<PathMatch> findByPath(String path) {
        return matches.get(path);
    }
}
