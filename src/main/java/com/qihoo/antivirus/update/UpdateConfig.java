/*
 * Parses UTF-8 INI-style text character by character into top-level Properties and per-section
 * Properties. load drives a small state machine over ParseState, collecting characters in a buffer
 * and storing a pair whenever a line ends. setProperty and setSectionProperty do the storing, and
 * dump prints both stores back as key=value lines. '#' and ';' start comments, '=' or ':' separate
 * key from value, and a backslash makes the next character literal.
 */
package com.qihoo.antivirus.update;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public final class UpdateConfig {
  /**
   * Where the parser stands: plain text, inside a comment, after a backslash, or after an escaped
   * CR that waits for its LF.
   */
  private enum ParseState {
    NORMAL, COMMENT, ESCAPE, ESC_CRNL
  }

  /**
   * Holds pairs read before any section header.
   */
  private Properties properties = new Properties();

  /**
   * Each header puts a fresh Properties here, so repeating a header discards the keys read under
   * its earlier occurrence.
   */
  private Map<String, Properties> sections = new HashMap();

  private Iterator<String> keys() {
    return new EnumerationIterator(this.properties.propertyNames());
  }

  /**
   * Reads in 4096-character chunks while keeping state, key and buffer across reads, so a line can
   * span two chunks.
   */
  private void load(InputStream is) throws IOException {
    BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
    char[] buf = new char[4096];
    int len = br.read(buf, 0, buf.length);
    ParseState state = ParseState.NORMAL;
    boolean section = false;
    String curSection = null;
    String curKey = null;
    StringBuilder temp = new StringBuilder();

    while (len >= 0) {
      for (int i = 0; i < len; i++) {
        char c = buf[i];

        // The line break that ends a comment falls through to the switch and still closes the
        // line, so "key=value # note" stores "value".
        if (state == ParseState.COMMENT) {
          if ((c != '\r') && (c != '\n')) continue;
          state = ParseState.NORMAL;
        }

        // An escaped character is kept literally. An escaped LF stays in the value and continues
        // it on the next line. An escaped CR waits in ESC_CRNL so that its LF is kept too instead
        // of ending the line.
        if (state == ParseState.ESCAPE) {
          temp.append(c);
          if (c == '\r') {
            state = ParseState.ESC_CRNL;
          }
          else {
            state = ParseState.NORMAL; continue;
          }
        }
        else switch (c) {
        case '#':
        case ';':
          state = ParseState.COMMENT;
          break;
        case '\\':
          state = ParseState.ESCAPE;
          break;
        case '\n':
        case '\r':
          if ((state == ParseState.ESC_CRNL) && (c == '\n')) {
            temp.append(c);
            state = ParseState.NORMAL;
            break;
          }
          // Only a line that had a separator stores anything. An empty buffer stores nothing, so
          // "key=" with nothing after it sets no value, while "key= " stores an empty string after
          // trimming.
          if (temp.length() > 0) {
            String line = temp.toString().trim();

            temp = new StringBuilder();
            if (curKey != null) {
              if (curSection == null) {
                setProperty(curKey, line);
              } else {
                setSectionProperty(curSection, curKey, line);
              }
            }
          }

          curKey = null;
          break;
        // Closes a header only after '['; without one the bracket is plain text. Anything after
        // the ']' on that line has no key and is dropped at line end.
        case ']':
          if (section) {
            curSection = temp.toString().trim();
            temp = new StringBuilder();
            this.sections.put(curSection, new Properties());
            section = false;
          } else {
            temp.append(c);
          }
          break;
        case '=':
        case ':':
          if (curKey == null) {
            curKey = temp.toString().trim();
            temp = new StringBuilder();
          } else {
            temp.append(c);
          }
          break;
        // Discards any text gathered earlier on the line.
        case '[':
          temp = new StringBuilder();
          section = true;
          break;
        default:
          temp.append(c);
        }
      }len = br.read(buf, 0, buf.length);
    }

    // Stores the last pair when the input does not end with a line break.
    if (temp.length() > 0) {
      String line = temp.toString().trim();

      temp = new StringBuilder();
      if (curKey != null) {
        if (curSection == null) {
          setProperty(curKey, line);
        } else {
          setSectionProperty(curSection, curKey, line);
        }
      }
    }
  }

  /**
   * Prints the top-level pairs first, then a blank line and [name] for each section, followed by
   * its pairs; the order follows the underlying hash tables.
   */
  private void dump(PrintStream ps)
  {
    Iterator it = new EnumerationIterator(this.properties.propertyNames());
    String curKey;
    while (it.hasNext()) {
      curKey = (String)it.next();

      ps.printf("%s=%s\n", new Object[] { curKey, getProperty(curKey) });
    }
    for (String cursec : this.sections.keySet()) {
      ps.printf("\n[%s]\n", new Object[] { cursec });

      Iterator itt = this.sections.get(cursec) == null ? null : new EnumerationIterator(this.sections.get(cursec).propertyNames());

      while (itt.hasNext()) {
        String t = (String)itt.next();
        ps.printf("%s=%s\n", new Object[] { t, this.sections.get(cursec) == null ? null : this.sections.get(cursec).getProperty(t) });
      }
    }
  }

  /**
   * Creates the section on first use.
   */
  private void setSectionProperty(String sectionName, String key, String value) {
    Properties prop = this.sections.get(sectionName);
    if (prop == null) {
      prop = new Properties();
      this.sections.put(sectionName, prop);
    }
    prop.setProperty(key, value);
  }

  /**
   * Returns null when the section or the key is missing.
   */
  private String getSectionProperty(String sectionName, String key) {
    Properties prop = this.sections.get(sectionName);
    return prop == null ? null : prop.getProperty(key);
  }

  private Iterator<String> sectionNames()
  {
    return this.sections.keySet().iterator();
  }

  /**
   * Returns null rather than an empty iterator for an unknown section.
   */
  private Iterator<String> sectionKeys(String sectionName)
  {
    Properties prop = this.sections.get(sectionName);
    return prop == null ? null : new EnumerationIterator(prop.propertyNames());
  }

  public final String getProperty(String key) {
    return this.properties.getProperty(key);
  }

  public final void setProperty(String key, String value) {
    this.properties.setProperty(key, value);
  }
}
