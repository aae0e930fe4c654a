/*
 * Reads /proc/cpuinfo, picks a parser for the text, and answers architecture, family and feature
 * queries through static methods. The first query builds the parser: it uses the x86 parser when
 * the text contains GenuineIntel and the ARM parser otherwise. That parser is cached in a static
 * field that later queries reuse. readCpuSpec parses the file directly without the cached parser,
 * while buildCpuSpec copies the cached parser's three answers into a CpuSpec.
 */
package com.qihoo.explorer.cpu;

import com.qihoo.explorer.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class CpuInfo {
    /**
     * Stays null until the first getParser call; once set, it is never replaced.
     */
    private static CpuInfoParser parser;

    public static String getArchitecture() {
        return getParser().getArchitecture();
    }

    public static int getFamily() {
        return getParser().getFamily();
    }

    public static String getFeatures() {
        return getParser().getFeatures();
    }

    private static CpuInfoParser getParser() {
        if (parser == null) {
            String fileContent = readCpuInfo();
            String intelIdentifier = "GenuineIntel";
            // If the file is missing or unreadable, the empty text falls to the ARM branch, whose
            // getters then return -1 and an empty feature string.
            parser = fileContent
                    .contains(intelIdentifier) ? new X86CpuParser(fileContent)
                    : new ArmCpuParser(fileContent);
        }
        return parser;
    }

    private static String readCpuInfo() {
        File cpuInfoFile = null;
        BufferedReader bufferedReader = null;
        StringBuffer sb = new StringBuffer();
        String line = null;
        if ((new File("/proc/cpuinfo")).exists()) {
            try {
                cpuInfoFile = new File("/proc/cpuinfo");
                bufferedReader = new BufferedReader(
                        new FileReader(cpuInfoFile));

                while ((line = bufferedReader.readLine()) != null) {
                    // Each line is re-terminated with a newline so the parsers can split the text
                    // back into the same lines.
                    sb.append(line).append("\n");
                }
            } catch (IOException e) {
                // On a read error the lines read so far are still returned.
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(bufferedReader);
            }
        }
        return sb.toString();
    }

    private static CpuSpec readCpuSpec() {
        CpuSpec spec = new CpuSpec();
        try {
            InputStream in = new FileInputStream("/proc/cpuinfo");
            InputStreamReader inr = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(inr);

            try {
                String line;
                while ((line = br.readLine()) != null) {
                    String[] items = line.split(":");
                    String key;
                    // Only lines that split into exactly two parts are used, so a value containing
                    // a colon, or a key with nothing after its colon, is skipped.
                    if (items.length == 2) {
                        key = items[0].trim();
                        String value = items[1].trim();

                        // This key match is case-sensitive, while Features and cpu family are
                        // matched ignoring case; a later Processor or cpu family line overwrites
                        // family.
                        if (key.compareTo("Processor") == 0) {
                            int sIndex = value.indexOf("ARMv");
                            String str = "";
                            for (int i = sIndex + "ARMv".length(); i < value
                                    .length(); i++) {
                                String c = value.charAt(i) + "";
                                if (c.matches("\\d")) {
                                    str += c;
                                } else {
                                    break;
                                }
                            }
                            spec.architecture = "ARM";
                            spec.family = Integer.parseInt(str);
                        } else if (key.compareToIgnoreCase("Features") == 0) {
                            if (value.contains("neon")) {
                                spec.features = "neon";
                            }
                        } else if (key.compareToIgnoreCase("cpu family") == 0) {
                            spec.family = Integer.parseInt(value);
                        }
                    }
                }
            } finally {
                // These close calls run even when reading throws.
                br.close();
                inr.close();
                in.close();
            }
        } catch (Exception e) {
            // Any exception, including a failed Integer.parseInt on a Processor or cpu family
            // value with no digits, is printed, and the fields filled so far are returned.
            e.printStackTrace();
        }
        return spec;
    }

    private static CpuSpec buildCpuSpec() {
        // Starts from CpuSpec's defaults and overwrites all three fields from the cached parser,
        // building that parser first if needed.
        CpuSpec spec = new CpuSpec();
        spec.family = getParser().getFamily();
        spec.features = getParser().getFeatures();
        spec.architecture = getParser().getArchitecture();
        return spec;
    }
}
