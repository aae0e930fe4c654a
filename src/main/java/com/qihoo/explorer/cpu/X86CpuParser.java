/*
 * Parses the text of /proc/cpuinfo into a map from the names in KEYS to their values, for machines
 * whose text contains "GenuineIntel". The constructor creates the map and runs parse, which reads
 * the non-blank lines in order, splits each at its colons and names the key by its position first
 * and by a search of KEYS second. Only the first value per key is stored. Lines past the first 28
 * non-blank ones are never read. The getters and toString read the finished map.
 */
package com.qihoo.explorer.cpu;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;

/**
 * CpuInfo builds one of these when the file text contains "GenuineIntel" and keeps it cached, so
 * parse runs once per process.
 */
public final class X86CpuParser implements CpuInfoParser {
    /**
     * Keys are compared case-insensitively with all whitespace removed, so an input key "CPU  MHz"
     * still maps to KEY_CPU_MHZ.
     */
    public static final String KEY_PROCESSOR = "processor";
    public static final String KEY_VENDOR_ID = "vendor_id";
    public static final String KEY_CPU_FAMILY = "cpu family";
    public static final String KEY_MODEL = "model";
    public static final String KEY_MODEL_NAME = "model name";
    public static final String KEY_STEPPING = "stepping";
    public static final String KEY_MICROCODE = "microcode";
    public static final String KEY_CPU_MHZ = "cpu MHz";
    public static final String KEY_CACHE_SIZE = "cache size";
    public static final String KEY_PHYSICAL_ID = "physical id";
    public static final String KEY_SIBLINGS = "siblings";
    public static final String KEY_CORE_ID = "core id";
    public static final String KEY_CPU_CORES = "cpu cores";
    public static final String KEY_APICID = "apicid";
    public static final String KEY_INITIAL_APICID = "initial apicid";
    public static final String KEY_FDIV_BUG = "fdiv_bug";
    public static final String KEY_F00F_BUG = "f00f_bug";
    public static final String KEY_COMA_BUG = "coma_bug";
    public static final String KEY_FPU = "fpu";
    public static final String KEY_FPU_EXCEPTION = "fpu_exception";
    public static final String KEY_CPUID_LEVEL = "cpuid level";
    public static final String KEY_WP = "wp";
    public static final String KEY_FLAGS = "flags";
    public static final String KEY_BOGOMIPS = "bogomips";
    public static final String KEY_CLFLUSH_SIZE = "clflush size";
    public static final String KEY_CACHE_ALIGNMENT = "cache_alignment";
    public static final String KEY_ADDRESS_SIZES = "address sizes";
    public static final String KEY_POWER_MANAGEMENT = "power management";

    /**
     * The order matters: parse first compares the n-th non-blank line with KEYS[n]. Only
     * KEYS.length (28) non-blank lines are read.
     */
    public static final String[] KEYS = {KEY_PROCESSOR, KEY_VENDOR_ID,
            KEY_CPU_FAMILY, KEY_MODEL, KEY_MODEL_NAME, KEY_STEPPING,
            KEY_MICROCODE, KEY_CPU_MHZ, KEY_CACHE_SIZE, KEY_PHYSICAL_ID,
            KEY_SIBLINGS, KEY_CORE_ID, KEY_CPU_CORES, KEY_APICID,
            KEY_INITIAL_APICID, KEY_FDIV_BUG, KEY_F00F_BUG, KEY_COMA_BUG,
            KEY_FPU, KEY_FPU_EXCEPTION, KEY_CPUID_LEVEL, KEY_WP, KEY_FLAGS,
            KEY_BOGOMIPS, KEY_CLFLUSH_SIZE, KEY_CACHE_ALIGNMENT,
            KEY_ADDRESS_SIZES, KEY_POWER_MANAGEMENT};

    /** Mapping keys to values. */
    private HashMap<String, String> values;

    /** Returns KEYS[idx] if the key matches it, otherwise an empty string. */
    private static String matchKeyAt(int idx, String key) {
        String result = new String();
        // An index of 28 or more gives an empty result, though parse stops before passing one.
        if (idx >= 0 && idx <= KEYS.length - 1) {
            // For example, at index 3 the key "model name" becomes "modelname", which does not
            // equal "model". The caller then falls back to normalizeKey, which finds KEYS[4].
            if (key.replaceAll("\\s", "").compareToIgnoreCase(
                    KEYS[idx].replaceAll("\\s", "")) == 0) {
                result = KEYS[idx];
            }
        }
        return result;
    }

    /**
     * Treats one line the same way as the loop body in parse, with line_count as the line's
     * position among the non-blank lines.
     */
    private void parseLine(String line, int line_count) {
        if (!(line.isEmpty() | line.trim().isEmpty())) {
            // String.split drops trailing empty pieces, so "power management:" gives one part and
            // an empty value. A line made only of colons gives no parts and is skipped.
            String[] parts = line.split(":");
            String key = new String();
            String value = new String();

            switch (parts.length) {
            case 0:
                break;
            case 1:
                key = parts[0];
                break;
            default:
                key = parts[0].trim();
                value = parts[1].trim();
            }

            if (parts.length > 0) {
                String candidate = matchKeyAt(line_count, key);
                if (!candidate.isEmpty()) {
                    key = candidate;
                } else {
                    // A key outside KEYS comes back empty here and its line is dropped.
                    key = normalizeKey(key);
                }
                if (!key.isEmpty() && !values.containsKey(key)) {
                    values.put(key, value);
                }
            }
        }

    }

    /** Returns the matching entry of KEYS, or an empty string if none matches. */
    private static String normalizeKey(String key) {
        String result = new String();
        key = key.replaceAll("\\s", "");
        // The loop does not stop at a match, so a later equal entry would override an earlier one.
        for (int i = 0; i < KEYS.length; i++) {
            if (key.compareToIgnoreCase(KEYS[i].replaceAll("\\s", "")) == 0) {
                result = KEYS[i];
            }
        }
        return result;
    }

    @Override
    public String getArchitecture() {
        // Fixed text, whatever the parsed content says.
        return "x86";
    }

    @Override
    public void parse(String cpuInfoString) {
        BufferedReader reader = new BufferedReader(new StringReader(
                cpuInfoString));
        String line;
        try {
            // Counts non-blank lines; parsing stops after KEYS.length of them.
            int line_count = 0;
            while ((line = reader.readLine()) != null) {
                if (!(line.isEmpty() | line.trim().isEmpty())) {
                    // At this point 28 non-blank lines have already been handled, so the 29th and
                    // later ones end parsing.
                    if (line_count > KEYS.length - 1) {
                        break;
                    }
                    if (!(line.isEmpty() | line.trim().isEmpty())) {
                        String[] parts = line.split(":");
                        String key = new String();
                        String value = new String();

                        switch (parts.length) {
                        case 0:
                            break;
                        case 1:
                            key = parts[0];
                            break;
                        default:
                            key = parts[0].trim();
                            value = parts[1].trim();
                        }

                        if (parts.length > 0) {
                            // A match at the same position is tried first; if there is none, all
                            // of KEYS is searched.
                            String candidate = matchKeyAt(line_count, key);
                            if (!candidate.isEmpty()) {
                                key = candidate;
                            } else {
                                key = normalizeKey(key);
                            }
                            // The first value seen for a key wins, so values come from the
                            // earliest block that was read.
                            if (!key.isEmpty() && !values.containsKey(key)) {
                                values.put(key, value);
                            }
                        }
                    }
                    // The count rises for every non-blank line, including lines whose key was
                    // dropped. Positions therefore stay aligned with the input, not with the
                    // stored entries.
                    line_count++;
                }
            }
        } catch (IOException e) {
            // On an exception the map keeps the entries read so far.
            e.printStackTrace();
        }

    }

    /**
     * Parses "cpu family", e.g. "6" gives 6. Throws if the line was missing or not a number.
     */
    @Override
    public int getFamily() {
        String value = values.get(KEY_CPU_FAMILY);
        return Integer.parseInt(value);
    }

    /**
     * Returns the raw flags text, or null if no flags line fell within the lines that were read.
     */
    @Override
    public String getFeatures() {
        return values.get(KEY_FLAGS);
    }

    @Override
    public String toString() {
        // HashMap iteration order is used, so entries do not come out in input order.
        Iterator<String> it = values.keySet().iterator();
        StringBuilder builder = new StringBuilder();
        while (it.hasNext()) {
            String key = it.next();
            // No stored value is null, because parse only puts trimmed or empty strings.
            builder.append(key).append(" : ")
                    .append(values.get(key).toString()).append("\n");
        }
        return builder.toString();
    }

    public X86CpuParser(String cpuInfo) {
        // This must be set before parse runs, because parse writes into it.
        values = new HashMap<String, String>();
        parse(cpuInfo);
    }
}
