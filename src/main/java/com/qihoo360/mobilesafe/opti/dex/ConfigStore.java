package com.qihoo360.mobilesafe.opti.dex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * INI-style config: "[section]" lines open a section, "key=value" lines fill it. Blank lines and
 * lines starting with '#' or ';' are skipped; keys and values are trimmed. Entries before the
 * first section go to section "".
 */
public class ConfigStore {

    private final Map<String, Map<String, String>> sections = new HashMap<String, Map<String, String>>();

    /**
     * Replaces what was loaded before. The stream is read as UTF-8 to its end and not closed.
     */
    public synchronized void load(InputStream in) throws IOException {
        sections.clear();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), 1024);
        Map<String, String> current = null;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                current = section(line.substring(1, line.length() - 1).trim());
                continue;
            }
            int eq = line.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            if (current == null) {
                current = section("");
            }
            current.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
    }

    private Map<String, String> section(String name) {
        Map<String, String> map = sections.get(name);
        if (map == null) {
            map = new HashMap<String, String>();
            sections.put(name, map);
        }
        return map;
    }

    /**
     * @return the value, or null when the section or the key is missing
     */
    public synchronized String getValue(String section, String key) {
        Map<String, String> map = sections.get(section);
        return (map == null) ? null : map.get(key);
    }
}
