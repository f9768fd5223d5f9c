/*
 * Stand-in for the CLI framework's PrettyUtils, which no package registry serves. Written from its
 * callers in this program: one "label: value" line of formatted output.
 */
package org.swift.common.cli;

public class PrettyUtils {

  public static void appendLine(StringBuilder buffer, String label, Object value) {
    appendLine(buffer, label, value, 0);
  }

  public static void appendLine(StringBuilder buffer, String label, Object value, int indent) {
    buffer.append("  ".repeat(indent)).append(label).append(": ").append(value == null ? "" : value).append('\n');
  }

  public static void appendLineNotNull(StringBuilder buffer, String label, Object value, int indent) {
    if (value != null) {
      appendLine(buffer, label, value, indent);
    }
  }
}
