/*
 * Stand-in for the CLI framework's TimeDurationUtils, which no package registry serves. Written
 * from its callers in this program: durations such as "3h 30m" in seconds.
 */
package org.swift.common.cli;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class TimeDurationUtils {

  static final Pattern PART = Pattern.compile("(\\d+)\\s*([wdhms]?)\\s*");

  /**
   * Units w, d, h, m and s, with Jira's working time: a day is 8 hours and a week 5 days; a number
   * without a unit is minutes. Blank gives 0.
   */
  public static long getSeconds(String duration) throws CliClient.ClientException {
    if (StringUtils.isBlank(duration)) {
      return 0;
    }
    String text = duration.trim().toLowerCase();
    if (!text.matches("(" + PART.pattern() + ")+")) {
      throw new CliClient.ClientException("Invalid time duration: " + CliUtils.quoteString(duration) + ". Example: 3h 30m.");
    }
    long seconds = 0;
    Matcher matcher = PART.matcher(text);
    while (matcher.find()) {
      long value = Long.parseLong(matcher.group(1));
      switch (matcher.group(2)) {
      case "w": seconds += value * 5 * 8 * 3600; break;
      case "d": seconds += value * 8 * 3600; break;
      case "h": seconds += value * 3600; break;
      case "s": seconds += value; break;
      default: seconds += value * 60;
      }
    }
    return seconds;
  }
}
