/*
 * Stand-in for the CLI framework's CsvUtilities, which no package registry serves. Written from its
 * callers in this program: splitting comma separated values.
 */
package org.swift.common.cli;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CsvUtilities {

  /**
   * Splits "a, b,'c,d'" into a, b and c,d: single quotes keep commas inside a value.
   */
  public static List<String> csvDataAsListWithSingleQuote(String data) {
    List<String> list = new ArrayList<>();
    if (StringUtils.isNotBlank(data)) {
      for (String value : parseLine(data, '\'')) {
        list.add(value.trim());
      }
    }
    return list;
  }

  /**
   * The fields of one CSV line; a field may be wrapped in the quote character, which is doubled
   * inside it.
   */
  public static List<String> parseLine(String line, char quote) {
    List<String> fields = new ArrayList<>();
    StringBuilder field = new StringBuilder();
    boolean quoted = false;
    for (int i = 0; i < line.length(); i++) {
      char c = line.charAt(i);
      if (c == quote && quoted && i + 1 < line.length() && line.charAt(i + 1) == quote) {
        field.append(c);
        i++;
      } else if (c == quote) {
        quoted = !quoted;
      } else if (c == ',' && !quoted) {
        fields.add(field.toString());
        field.setLength(0);
      } else {
        field.append(c);
      }
    }
    fields.add(field.toString());
    return fields;
  }
}
