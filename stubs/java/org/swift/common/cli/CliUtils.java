/*
 * Stand-in for the CLI framework's CliUtils, which no package registry serves. Written from its
 * callers in this program: quoting, CSV fields and small conversions.
 */
package org.swift.common.cli;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;

public class CliUtils {

  public static String quoteString(String value) {
    return "'" + value + "'";
  }

  public static Long getLong(String value, Long defaultValue) {
    try {
      return Long.valueOf(value.trim());
    } catch (RuntimeException exception) {
      return defaultValue;
    }
  }

  /**
   * One CSV field: the value in double quotes, inner double quotes doubled, null as empty.
   */
  public static void appendDoubleQuoteString(StringBuilder buffer, Object value) {
    String text = (value == null) ? "" : value.toString();
    buffer.append('"').append(text.replace("\"", "\"\"")).append('"');
  }

  public static void appendDoubleQuoteStringWithComma(StringBuilder buffer, Object value) {
    appendDoubleQuoteString(buffer, value);
    buffer.append(',');
  }

  /**
   * Empty CSV fields, each written with its own leading separator.
   */
  public static void appendEmptyFields(StringBuilder buffer, int count) {
    for (int i = 0; i < count; i++) {
      buffer.append(",\"\"");
    }
  }

  public static String listToSeparatedString(Collection<?> list, String separator) {
    return (list == null) ? "" : StringUtils.join(list, separator);
  }

  public static String getYesNo(boolean value) {
    return value ? "Yes" : "No";
  }
}
