/*
 * Parses the text of an ARM /proc/cpuinfo into a key-value map and answers architecture, family
 * and feature queries from it. The constructor runs parse at once, so the map is filled before any
 * getter is called. Each line is split at colons and its key matched against KEYS, ignoring case
 * and whitespace. Only the first value for each key is kept, while repeated Processor lines are
 * counted instead, and that count is stored under CPU count once the text ends. getFamily and
 * getFeatures then read the stored Processor and Features values.
 */
package com.qihoo.explorer.cpu;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;

public final class ArmCpuParser implements CpuInfoParser {
    public static final String KEY_PROCESSOR = "Processor";
    public static final String KEY_BOGOMIPS = "BogoMIPS";
    public static final String KEY_FEATURES = "Features";
    public static final String KEY_CPU_IMPLEMENTER = "CPU implementer";
    public static final String KEY_CPU_ARCHITECTURE = "CPU architecture";
    public static final String KEY_CPU_VARIANT = "CPU variant";
    public static final String KEY_CPU_PART = "CPU part";
    public static final String KEY_CPU_REVISION = "CPU revision";
    public static final String KEY_CPU_COUNT = "CPU count";

    public static final String KEY_HARDWARE = "Hardware";
    public static final String KEY_REVISION = "Revision";
    public static final String KEY_SERIAL = "Serial";

    /**
     * Only keys listed here are stored; a cpuinfo key not in this array normalizes to an empty
     * string and its line is dropped. Entries must stay distinct once whitespace is removed and
     * case is ignored, or normalizeKey would return whichever one matches last.
     */
    public static final String[] KEYS = {KEY_PROCESSOR, KEY_BOGOMIPS,
            KEY_FEATURES, KEY_CPU_IMPLEMENTER, KEY_CPU_ARCHITECTURE,
            KEY_CPU_VARIANT, KEY_CPU_PART, KEY_CPU_REVISION, KEY_CPU_COUNT,
            KEY_HARDWARE, KEY_REVISION, KEY_SERIAL};

    /** Mapping keys to values. */
    private HashMap<String, String> values = new HashMap<String, String>();
    /**
     * Counts Processor lines that arrive after the first stored one, and is written to the map as
     * CPU count at the end of parse. It is never reset, so a second parse call on the same object
     * adds to it.
     */
    private int processorCount = 0;

    /**
     * Runs the same split, normalize and store steps that parse performs inline for each line.
     */
    private void parseLine(String line) {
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
                key = normalizeKey(key);
                if (!key.isEmpty() && !values.containsKey(key)) {
                    values.put(key, value);
                } else if (values.containsKey(key) && (key.equals(KEY_PROCESSOR))) {
                    processorCount += 1;
                }
            }
        }

    }

    /** Returns the matching entry of KEYS, or an empty string if none matches. */
    private static String normalizeKey(String key) {
        String result = new String();
        // Whitespace is removed from both sides before comparing, so "cpu  implementer" and
        // "CPUimplementer" both match "CPU implementer".
        key = key.replaceAll("\\s", "");
        for (int i = 0; i < KEYS.length; i++) {
            if (key.compareToIgnoreCase(KEYS[i].replaceAll("\\s", "")) == 0) {
                result = KEYS[i];
            }
        }
        return result;
    }

    @Override
    public String getArchitecture() {
        return "ARM";
    }

    @Override
    public void parse(String cpuInfoString) {
        BufferedReader reader = new BufferedReader(new StringReader(
                cpuInfoString));
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                if (!(line.isEmpty() | line.trim().isEmpty())) {
                    if (!(line.isEmpty() | line.trim().isEmpty())) {
                        // Only the text between the first and second colon becomes the value, so
                        // "Serial : 00:1a" stores "00".
                        String[] parts = line.split(":");
                        String key = new String();
                        String value = new String();

                        switch (parts.length) {
                        case 0:
                            break;
                        // A line such as "Features:" splits into one part because trailing empty
                        // strings are dropped, so its key is stored with an empty value.
                        case 1:
                            key = parts[0];
                            break;
                        default:
                            key = parts[0].trim();
                            value = parts[1].trim();
                        }

                        if (parts.length > 0) {
                            key = normalizeKey(key);
                            // The first value seen for a key wins; later lines with the same key
                            // leave it untouched, except that a repeated Processor key increments
                            // processorCount.
                            if (!key.isEmpty() && !values.containsKey(key)) {
                                values.put(key, value);
                            } else if (values.containsKey(key)
                                    && (key.equals(KEY_PROCESSOR))) {
                                processorCount += 1;
                            }
                        }
                    }

                }
            }
        } catch (IOException e) {
            // A read failure stops the loop but still lets CPU count be written below.
            e.printStackTrace();
        }

        // This put overwrites any CPU count value read from the text, since it runs after the
        // loop.
        values.put(KEY_CPU_COUNT, Integer.toString(processorCount));
    }

    /**
     * Gives -1 if there is no Processor entry or if no digit follows "ARMv". For example, "ARMv7
     * Processor rev 2 (v7l)" gives 7.
     */
    @Override
    public int getFamily() {
        String value = values.get(KEY_PROCESSOR);
        // An unknown processor line (no "ARMv<n>", e.g. "processor : 0" on ARM64) gives -1.
        int sIndex = value == null ? -1 : value.indexOf("ARMv");
        if (sIndex < 0) {
            return -1;
        }
        String str = "";
        // Collects the digits right after "ARMv" and stops at the first non-digit, so
        // "ARMv6-compatible" yields "6".
        for (int i = sIndex + "ARMv".length(); i < value.length(); i++) {
            String c = value.charAt(i) + "";
            if (c.matches("\\d")) {
                str += c;
            } else {
                break;
            }
        }
        return str.isEmpty() ? -1 : Integer.parseInt(str);
    }

    @Override
    public String getFeatures() {
        String value = values.get(KEY_FEATURES);
        // Uses a substring match, so any Features value containing "neon" counts; a missing
        // Features line gives an empty string rather than null.
        return value != null && value.contains("neon") ? "neon" : "";
    }

    @Override
    public String toString() {
        // Entries come out in HashMap order, not in the order the lines appeared in cpuinfo.
        Iterator<String> it = values.keySet().iterator();
        StringBuilder builder = new StringBuilder();
        while (it.hasNext()) {
            String key = it.next();
            builder.append(key).append(" : ")
                    .append(values.get(key).toString()).append("\n");
        }
        return builder.toString();
    }

    /**
     * Parsing happens here, so an instance is ready as soon as it is constructed.
     */
    public ArmCpuParser(String cpuInfo) {
        parse(cpuInfo);
    }
}
