/*
 * Holds a program record plus the teams listed in its "teams" array, each parsed into a
 * RemoteTeam. It renders the program with all team names collapsed into a single Teams value.
 * teamList stays null when the array is missing, and entries that are not objects are skipped.
 */
package com.galdalin.tempo.cli.objects;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.PrettyUtils;
import org.swift.common.entities.IdAndNameEntity;

public class RemoteProgram extends IdAndNameEntity {

  protected List<RemoteTeam> teamList;

  public RemoteProgram(JSONObject json) {
    super(json);
    JSONArray array = JsonUtils.getJsonArray(json, "teams");
    if (array != null) {
      teamList = new ArrayList<>();
      for (Object object : array) {
        if (object instanceof JSONObject) {
          // Each team is built with the RemoteTeam JSON constructor, so its lead, mission and
          // program are parsed as well.
          teamList.add(new RemoteTeam((JSONObject) object));
        }
      }
    }
  }

  public static void appendCsvHeader(StringBuilder buffer) {
    buffer.append("\"Id\",\"Name\",\"Teams\"");
  }

  @Override
  public void appendCsv(StringBuilder buffer) {
    CliUtils.appendDoubleQuoteStringWithComma(buffer, this.getId());
    CliUtils.appendDoubleQuoteStringWithComma(buffer, this.getName());
    // The inherited getNameList turns the team list into the one value for the Teams column.
    CliUtils.appendDoubleQuoteString(buffer, this.getNameList(getTeamList()));
  }

  @Override
  public void appendFormattedOutput(StringBuilder buffer) {
    PrettyUtils.appendLine(buffer, "Id", this.getId());
    PrettyUtils.appendLine(buffer, "Name", this.getName());
    PrettyUtils.appendLine(buffer, "Teams", this.getNameList(getTeamList()));
  }

  public List<RemoteTeam> getTeamList() {
    return teamList;
  }

  public void setTeamList(List<RemoteTeam> teamList) {
    this.teamList = teamList;
  }
}
