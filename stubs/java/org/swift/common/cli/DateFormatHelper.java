/*
 * Stand-in for the CLI framework's DateFormatHelper, which no package registry serves. Written from
 * its callers in this program: user dates are in --dateFormat (or a default), server dates in the
 * JSON form yyyy-MM-dd'T'HH:mm:ss.SSSZ.
 */
package org.swift.common.cli;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class DateFormatHelper {

  static final String[] DEFAULT_FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
  static final String[] JSON_FORMATS = { "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd" };

  protected String[] userFormats;

  public DateFormatHelper(String dateFormat) {
    userFormats = StringUtils.isBlank(dateFormat) ? DEFAULT_FORMATS : new String[] { dateFormat };
  }

  /**
   * A user date in the given format; a date that does not parse is passed on as it is.
   */
  public String convertDateString(String date, String format) {
    Date parsed = parse(date, userFormats);
    return (parsed == null) ? date : format(parsed, format);
  }

  public String convertDateStringWithException(String date, String format) throws CliClient.ClientException {
    Date parsed = parse(date, userFormats);
    if (parsed == null) {
      throw new CliClient.ClientException("Date " + CliUtils.quoteString(date) + " is not in the format "
          + CliUtils.quoteString(userFormats[0]) + ".");
    }
    return format(parsed, format);
  }

  public String getCalendarAsString(Calendar calendar) {
    return format(calendar.getTime(), userFormats[0]);
  }

  /**
   * A server date in the user's format, with or without the time; blank gives "", and a date that
   * does not parse is shown as it is.
   */
  public String getJsonDateAsString(String jsonDate, boolean withTime) {
    Date parsed = parse(jsonDate, JSON_FORMATS);
    if (parsed == null) {
      return StringUtils.defaultString(jsonDate);
    }
    return format(parsed, withTime ? userFormats[0] : userFormats[userFormats.length - 1]);
  }

  protected static Date parse(String date, String[] formats) {
    for (int i = 0; date != null && i < formats.length; i++) {
      SimpleDateFormat dateFormat = new SimpleDateFormat(formats[i], Locale.ENGLISH);
      dateFormat.setLenient(false);
      ParsePosition position = new ParsePosition(0);
      Date parsed = dateFormat.parse(date.trim(), position);
      if (parsed != null && position.getIndex() == date.trim().length()) {
        return parsed;
      }
    }
    return null;
  }

  protected static String format(Date date, String format) {
    return new SimpleDateFormat(format, Locale.ENGLISH).format(date);
  }
}
