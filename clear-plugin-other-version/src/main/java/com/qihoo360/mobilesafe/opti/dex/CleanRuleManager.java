/*
 * Holds the cleaning rule lists in one lazily created shared instance. init(context) runs once: it
 * creates the collections, then loadConfig reads the o_c_cus.dat stream, decodes each line with
 * the key from ConfigUtil.getKey and sorts it into plain, cleanable, ignored or sized dirs, and
 * finally the built-in cleanRules table fills defaultSizes. The getters hand out the live
 * collections, which stay null until init has run, so getSize and getDefaultSize need init first.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CleanRuleManager {
    private static final String TAG = CleanRuleManager.class.getSimpleName();
    private static CleanRuleManager instance = null;

    /**
     * Each row pairs a path pattern with a number string that init parses with Long.parseLong into
     * defaultSizes under that pattern, so every second column must be a valid long or init throws.
     */
    public static final String[][] cleanRules = {
            { "Tencent/MicroMsg/*/attachment", "67584" },
            { "Tencent/MicroMsg/*/emoji", "22240" },
            { "Tencent/MicroMsg/*/brandicon", "15485" },
            { "Tencent/MicroMsg/*/sns", "66007" },
            { "Tencent/MicroMsg/*/package", "32768" },
            { "Tencent/MicroMsg/*/image2", "19484" },
            { "Tencent/MicroMsg/*/favorite", "27853" },
            { "Tencent/MicroMsg/*/voice2", "7259" },
            { "Tencent/MicroMsg/*/avatar", "33911" },
            { "Tencent/MicroMsg/*/openapi", "17687" },
    };


    public static CleanRuleManager getInstance() {
        if (instance == null) {
            instance = new CleanRuleManager();
        }
        return instance;
    }

    private List<String> dirs = null;
    private List<String> cleanableDirs = null;
    private List<String> ignoredDirs = null;
    private Map<String, Long> sizeMap = null;
    private Map<String, Long> defaultSizes = null;

    public List<String> getDirs() {
        return dirs;
    }

    public List<String> getCleanableDirs() {
        return cleanableDirs;
    }

    public List<String> getIgnoredDirs() {
        return ignoredDirs;
    }

    /**
     * Only dirs loaded with a positive size are in sizeMap; any other dir gives null.
     */
    public Long getSize(String dir) {
        return sizeMap.get(dir);
    }

    public Long getDefaultSize(String dir) {
        return defaultSizes.get(dir);
    }

    protected Context context;

    private void loadConfig() {
        InputStream is = FileUtils2.openStream(context, "o_c_cus.dat");
        if (is ==null){
        	return;
        }
        InputStreamReader reader = new InputStreamReader(is);
        BufferedReader br = null;
        try {
            br = new BufferedReader(reader, 1024);
            String line;
            String key = ConfigUtil.getKey(context);
            // Reading stops at end of stream or at the first empty line, since both make isEmpty
            // true.
            while (!TextUtils.isEmpty(line = br.readLine())) {
                String dir = ConfigUtil.decode(line, key);
                // The split uses the last '=', so a=b=4096 gives dir a=b with size 4096. A size of
                // 0 makes the dir cleanable and -1 makes it ignored. A line without '=' goes to
                // dirs, and sizes below -1 are dropped.
                int index = dir.lastIndexOf("=");
                if (index == -1) {
                    dirs.add(dir);
                } else {
                    long size = Long.parseLong(dir.substring(index + 1));
                    dir = dir.substring(0, index);
                    if (size == 0) {
                        cleanableDirs.add(dir);
                    } else if (size == -1) {
                        ignoredDirs.add(dir);
                    } else if (size > 0) {
                        sizeMap.put(dir, size);
                        cleanableDirs.add(dir);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            try {
            	br.close();
            } catch (Exception e) {
            }
        }
    }

    public void init(Context context) {
        // A second call returns at once, even with another context, because dirs is already set.
        if (dirs != null) {
            return;
        }
        this.context = context;
        dirs = new ArrayList<String>();
        cleanableDirs = new ArrayList<String>();
        sizeMap = new HashMap<String, Long>();
        ignoredDirs = new ArrayList<String>();
        System.currentTimeMillis();
        loadConfig();
        defaultSizes = new HashMap<String, Long>();
        for (String[] rule : cleanRules) {
            String dir = rule[0];
            Long size = Long.parseLong(rule[1]);
            defaultSizes.put(dir, size);
        }
    }


}
