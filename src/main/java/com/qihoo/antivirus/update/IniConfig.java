/*
 * Parses INI text, read from a file or given as a string, into a map from section name to
 * Properties, and answers lookups by section and key. Each constructor runs one of the two
 * loaders, which fill that map line by line; the getters only read it afterwards. The loaders
 * differ only in how a key=value line is split. Pairs seen before the first valid header are
 * dropped, and a section appears only once it holds a pair.
 */
package com.qihoo.antivirus.update;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

public final class IniConfig {
  /**
   * Keyed by the header text without its brackets; each load rebuilds it from scratch, and
   * repeated headers merge into one entry.
   */
  private HashMap<String, Properties> sections;

  private IniConfig(File file) throws IOException {
    loadFile(file, Charset.forName("UTF-8"));
  }

  private IniConfig(File file, Charset charset) throws IOException {
    loadFile(file, charset);
  }

  private IniConfig(String filename) throws IOException {
    loadFile(new File(filename), Charset.forName("UTF-8"));
  }

  private IniConfig(String filename, Charset charset) throws IOException {
    loadFile(new File(filename), charset);
  }

  // The byte parameter only tells this constructor (ini text) apart from the file name one
  public IniConfig(String text, Charset charset, byte marker) throws IOException {
    loadText(text, charset);
  }

  /**
   * Returns null, not an empty iterator, when the section is unknown.
   */
  private Iterator sectionKeys(String sec) {
    Properties prop = sections.get(sec);
    return prop == null ? null : new KeyIterator(this, prop.propertyNames());
  }

  /**
   * Splits each pair with a StringTokenizer on '=', which skips empty tokens, so a line is kept
   * only when it yields exactly two pieces: "a==b" stores a=b, while "a=b=c" and "=b" are dropped.
   * Keys and values are not trimmed.
   */
  private void loadFile(File file, Charset charset) throws IOException {
    FileInputStream fileinputstream = new FileInputStream(file);
    InputStreamReader inputstreamreader = new InputStreamReader(fileinputstream, charset);
    BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
    sections = new HashMap();
    String line;
    String cursection = null;

    label0:
    while ((line = bufferedreader.readLine()) != null) {

        String s = line.trim();

        if (s.length() == 0 || s.startsWith("#") || s.startsWith(";")) {
            continue label0;
        }

        // The header test looks at the untrimmed line, so an indented "[sec]" is not a header. A
        // malformed header such as "[a]b" or "[a]]" clears the current section, which drops every
        // pair until the next good header.
        if (line.startsWith("[")) {
            if (!s.endsWith("]") || s.indexOf("]") != s.length() - 1) {
                cursection = null;
                continue;
            }

            cursection = s.substring(1, s.length() - 1);
            continue;
        }
        if (cursection != null) {
            StringTokenizer st = new StringTokenizer(line, "=");

            if (st.countTokens() == 2) {

                // The Properties entry is created on the first stored pair, and a later duplicate
                // key overwrites the earlier value.
                Properties properties = sections.get(cursection);
                if (properties == null) {
                    properties = new Properties();
                    sections.put(cursection, properties);
                }
                properties.setProperty(st.nextToken(), st.nextToken());
            }

        }
    }


    bufferedreader.close();
  }
  /**
   * Encodes the text with the charset and reads it back with the same charset, then applies the
   * same header and comment rules as loadFile.
   */
  private void loadText(String text, Charset charset) throws IOException {
    ByteArrayInputStream fileinputstream = new ByteArrayInputStream(text.getBytes(charset));
    InputStreamReader inputstreamreader = new InputStreamReader(fileinputstream, charset);
    BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
    sections = new HashMap();
    String line;
    String cursection = null;

    label0:
    while ((line = bufferedreader.readLine()) != null) {

      String      s          = line.trim();

      if (s.length() == 0 || s.startsWith("#") || s.startsWith(";")) {
        continue label0;
      }

      if (line.startsWith("[")) {
        if (!s.endsWith("]") || s.indexOf("]") != s.length() - 1) {
          cursection = null;
          continue;
        }

        cursection = s.substring(1, s.length() - 1);
        continue;
      }

      if (cursection != null) {


        // Splits at the first '=' only, so "a=b=c" stores key "a" with value "b=c", and "=b"
        // stores an empty key; a line with no '=' is skipped.
        int idx = line.indexOf('=');
        if (idx != -1) {

              String key = line.substring(0,idx), value = line.substring(idx+1);

              if (key != null && value != null) {
                  Properties properties = sections.get(cursection);
                  if (properties == null) {
                    properties = new Properties();
                    sections.put(cursection, properties);
                  }
                  properties.setProperty(key, value);
              }
        }
      }
    }


    bufferedreader.close();
  }

  private boolean hasKey(String sec, String key) {
    Properties prop = sections.get(sec);
    return prop == null ? false : prop.getProperty(key) != null;
  }

  /**
   * Returns null when either the section or the key is missing.
   */
  public final String getValue(String sec, String key) {
    Properties prop = sections.get(sec);
    return prop == null ? null : prop.getProperty(key);
  }

  /**
   * Iterates the key set of a HashMap, so section order is unspecified.
   */
  public final Iterator sectionNames() {
    return sections.keySet().iterator();
  }
}
