/*
 * Models a team whose id, name and "summary" pass through the three-value constructor, with the
 * summary stored as the description. Lead, mission and program are then read as plain strings.
 * Output extends the inherited id/name/description forms with those three values, in the same
 * order in the CSV header, CSV row and pretty lines. RemoteProgram builds these from its teams
 * array, and RemoteMember and RemotePermission each hold one as their owning team.
 */
package com.galdalin.tempo.cli.objects;

import org.json.simple.JSONObject;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.PrettyUtils;
import org.swift.common.entities.IdAndNameEntity;

public class RemoteTeam extends IdAndNameEntity implements Comparable<IdAndNameEntity> {

  protected String lead;
  protected String mission;
  protected String program;

  public RemoteTeam(Long id, String name, String description) {
    super(id, name, description);
  }

  public RemoteTeam(JSONObject json) {
    // Delegating to the three-argument constructor makes JSON-built and hand-built teams set id,
    // name and description the same way.
    this(JsonUtils.getLongOrNull(json, "id"), JsonUtils.getString(json, "name"), JsonUtils.getString(json, "summary"));
    this.lead = JsonUtils.getString(json, "lead");
    this.mission = JsonUtils.getString(json, "mission");
    // Program is read with getStringOrNull, while lead and mission use getString.
    this.program = JsonUtils.getStringOrNull(json, "program");
  }

  public static void appendCsvHeader(StringBuilder buffer) {
    buffer.append("\"Id\",\"Name\",\"Description\",\"Lead\",\"Mission\",\"Program\"");
  }

  @Override
  public void appendCsv(StringBuilder buffer) {
    super.appendCsv(buffer);
    // A separator goes before Lead, the first column added on top of the inherited fields.
    buffer.append(',');
    CliUtils.appendDoubleQuoteStringWithComma(buffer, this.getLead());
    CliUtils.appendDoubleQuoteStringWithComma(buffer, this.getMission());
    CliUtils.appendDoubleQuoteString(buffer, this.getProgram());
  }

  @Override
  public void appendFormattedOutput(StringBuilder buffer) {
    super.appendFormattedOutput(buffer);
    PrettyUtils.appendLine(buffer, "Lead", this.getLead());
    PrettyUtils.appendLine(buffer, "Mission", this.getMission());
    PrettyUtils.appendLine(buffer, "Program", this.getProgram());
  }

  public String getLead() {
    return lead;
  }

  public void setLead(String lead) {
    this.lead = lead;
  }

  public String getMission() {
    return mission;
  }

  public void setMission(String mission) {
    this.mission = mission;
  }

  public String getProgram() {
    return program;
  }

  public void setProgram(String program) {
    this.program = program;
  }
}
