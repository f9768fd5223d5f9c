/*
 * Parses a permission entry with a string id, a weight, a set of group names and a set of user
 * names, and renders it as pretty lines or one CSV row. Group names come straight from a string
 * array, while user names are pulled from each user object's "name" member. Both sets are sorted,
 * so joined output is alphabetical and free of duplicates. The owning team is supplied by the
 * caller alongside the JSON.
 */
package com.galdalin.tempo.cli.objects;

import java.util.Set;
import java.util.TreeSet;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.PrettyUtils;
import org.swift.common.entities.StringIdAndNameEntity;

public class RemotePermission extends StringIdAndNameEntity {

  protected String weight;
  /**
   * A TreeSet keeps names sorted and drops duplicates. Each set is null when its JSON array is
   * absent.
   */
  protected TreeSet<String> groupSet;
  protected TreeSet<String> userSet;
  /**
   * Owning team passed in by the caller; none of the output methods here read it.
   */
  protected RemoteTeam team;

  public RemotePermission(RemoteTeam team, JSONObject json) {
    super(json);
    this.team = team;
    weight = JsonUtils.getString(json, "weight");
    JSONArray array = JsonUtils.getJsonArray(json, "groups");
    if (array != null) {
      groupSet = new TreeSet<>();
      for (Object object : array) {
        if (object instanceof String) {
          groupSet.add((String) object);
        }
      }
    }
    array = JsonUtils.getJsonArray(json, "users");
    if (array != null) {
      userSet = new TreeSet<>();
      for (Object object : array) {
        if (object instanceof JSONObject) {
          // Users arrive as objects, and only each one's name is kept; entries that are not
          // objects are skipped.
          userSet.add(JsonUtils.getString((JSONObject) object, "name"));
        }
      }
    }
  }

  public static void appendCsvHeader(StringBuilder buffer) {
    buffer.append("\"Id\",\"Name\",\"Description\",\"Weight\",\"Groups\",\"Users\"");
  }

  public void appendCsv(StringBuilder buffer) {
    super.appendCsv(buffer);
    // A separator goes before Weight, the first column added on top of the inherited fields.
    buffer.append(',');
    CliUtils.appendDoubleQuoteStringWithComma(buffer, this.getWeight());
    // Sets are joined with commas in sorted order, e.g. groups added as b then a print as a,b.
    CliUtils.appendDoubleQuoteStringWithComma(buffer, this.getGroupListAsString());
    CliUtils.appendDoubleQuoteString(buffer, this.getUserListAsString());
  }

  public void appendFormattedOutput(StringBuilder buffer) {
    super.appendFormattedOutput(buffer);
    PrettyUtils.appendLine(buffer, "Weight", this.getWeight());
    PrettyUtils.appendLine(buffer, "Groups", this.getGroupListAsString());
    PrettyUtils.appendLine(buffer, "Users", this.getUserListAsString());
  }

  public String getWeight() {
    return weight;
  }

  public void setWeight(String weight) {
    this.weight = weight;
  }

  /**
   * Returns the live set, or null when the JSON had no groups array.
   */
  public Set<String> getGroupSet() {
    return groupSet;
  }

  public String getGroupListAsString() {
    return CliUtils.listToSeparatedString(getGroupSet(), ",");
  }

  public Set<String> getUserSet() {
    return userSet;
  }

  public String getUserListAsString() {
    return CliUtils.listToSeparatedString(getUserSet(), ",");
  }

  public RemoteTeam getTeam() {
    return team;
  }

  public void setTeam(RemoteTeam team) {
    this.team = team;
  }
}
