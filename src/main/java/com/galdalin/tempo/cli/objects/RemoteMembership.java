/*
 * Holds one team membership read from a JSON object and writes it out either as five quoted CSV
 * fields or as labelled lines. The constructor takes the role from the nested "role" object's
 * "name", reads availability and team id as longs, and keeps both dates as raw JSON strings. The
 * dates are formatted only at output time, through the DateFormatHelper the caller passes in. The
 * header, appendCsv and appendEmptyFields must keep the same five columns in the same order, or
 * rows stop lining up with the header.
 */
package com.galdalin.tempo.cli.objects;

import org.json.simple.JSONObject;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.DateFormatHelper;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.PrettyUtils;

/**
 * A member's membership of a team: role, availability, dates and team id, as posted when the
 * member is added.
 */
public class RemoteMembership {

  protected String role;
  protected Long availability;
  protected String dateFrom;
  protected String dateTo;
  protected Long teamId;

  public RemoteMembership(JSONObject json) {
    // The role is nested one level down, so only its name is kept and any other role fields are
    // dropped.
    role = JsonUtils.getString(JsonUtils.getJson(json, "role"), "name");
    availability = JsonUtils.getLongOrNull(json, "availability");
    dateFrom = JsonUtils.getString(json, "dateFrom");
    dateTo = JsonUtils.getString(json, "dateTo");
    teamId = JsonUtils.getLongOrNull(json, "teamId");
  }

  /**
   * Five columns, matching appendCsv and appendEmptyFields.
   */
  public static void appendCsvHeader(StringBuilder buffer) {
    buffer.append("\"Role\",\"Availability\",\"Date From\",\"Date To\",\"Team Id\"");
  }

  /**
   * A comma follows each of the first four fields but not the team id, so the row ends on its last
   * column and the caller adds any separator or newline.
   */
  public void appendCsv(StringBuilder buffer, DateFormatHelper dateFormatHelper) {
    CliUtils.appendDoubleQuoteStringWithComma(buffer, role);
    CliUtils.appendDoubleQuoteStringWithComma(buffer, availability);
    // Both dates are converted here rather than in the constructor, so one object can be printed
    // with whichever date format the caller's helper carries.
    CliUtils.appendDoubleQuoteStringWithComma(buffer, dateFormatHelper.getJsonDateAsString(dateFrom, false));
    CliUtils.appendDoubleQuoteStringWithComma(buffer, dateFormatHelper.getJsonDateAsString(dateTo, false));
    CliUtils.appendDoubleQuoteString(buffer, teamId);
  }

  /**
   * Five blank fields with no leading separator, as RemoteMember writes its own before them.
   */
  public static void appendEmptyFields(StringBuilder buffer) {
    // One quoted empty field plus the four from CliUtils.appendEmptyFields make up the five header
    // columns.
    CliUtils.appendDoubleQuoteString(buffer, "");
    CliUtils.appendEmptyFields(buffer, 4);
  }

  public void appendFormattedOutput(StringBuilder buffer, DateFormatHelper dateFormatHelper) {
    PrettyUtils.appendLine(buffer, "Role", role);
    PrettyUtils.appendLine(buffer, "Availability", availability);
    PrettyUtils.appendLine(buffer, "Date from", dateFormatHelper.getJsonDateAsString(dateFrom, false));
    PrettyUtils.appendLine(buffer, "Date to", dateFormatHelper.getJsonDateAsString(dateTo, false));
    PrettyUtils.appendLine(buffer, "Team id", teamId);
  }
}
