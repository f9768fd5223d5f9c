/*
 * Parses one team member from a JSON object in which the outer level carries the id, membership
 * and group list, and a nested "member" object carries the name, display name, type and JIRA
 * activity flag. The owning team is passed in by the caller and printed at the front of every
 * output. A CSV row's member columns are followed by the membership's columns, or by blank fields
 * when there is no membership. Two enums map text to member kinds, returning null rather than
 * failing on unknown or null input.
 */
package com.galdalin.tempo.cli.objects;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.DateFormatHelper;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.PrettyUtils;
import org.swift.common.entities.IdAndNameEntity;

public class RemoteMember extends IdAndNameEntity {

  /**
   * Null when the member's type text is missing or is not a MEMBER_TYPE name.
   */
  protected MEMBER_TYPE type;
  /**
   * Null unless the JSON has a groupForUser array, in which case only string entries are kept.
   */
  protected List<String> groupList;
  protected RemoteMembership membership;
  protected Boolean activeInJira;
  /**
   * Owning team, set by the caller. Both output methods dereference it, so it must be non-null
   * before rendering.
   */
  protected RemoteTeam team;

  public enum TYPE {
    USER,
    GROUP;

    public static String getListOfValues() {
      return "USER, GROUP";
    }

    /**
     * Matching ignores case through toUpperCase, so "group" gives GROUP.
     */
    public static TYPE toType(String key) {
      if (key != null) {
        try {
          // valueOf throws for unknown names, and catching it turns text like "team" into null
          // instead of an error.
          return TYPE.valueOf(key.toUpperCase());
        } catch (Exception ex) {
          return null;
        }
      } else {
        return null;
      }
    }
  };

  /**
   * Member kinds read from member.type, using the same null-on-unknown parsing as TYPE.
   */
  public static enum MEMBER_TYPE {
    USER,
    GROUP_USER;

    public static String getListOfValues() {
      return "USER, GROUP_USER";
    }

    public static MEMBER_TYPE toType(String key) {
      if (key != null) {
        try {
          return MEMBER_TYPE.valueOf(key.toUpperCase());
        } catch (Exception ex) {
          return null;
        }
      } else {
        return null;
      }
    }
  };

  public RemoteMember(RemoteTeam team, Long id, String name, String displayname) {
    super(id, name, displayname);
    this.team = team;
  }

  /**
   * Takes the id from the outer object but reads the name, display name, type and activeInJira
   * from the nested "member" object.
   */
  public RemoteMember(RemoteTeam team, JSONObject json) {
    this.team = team;
    id = JsonUtils.getLongOrNull(json, "id");
    JSONObject memberJson = JsonUtils.getJson(json, "member");
    name = JsonUtils.getString(memberJson, "name");
    // The display name is stored in the inherited description field and read back through
    // getDescription in output.
    description = JsonUtils.getString(memberJson, "displayname");
    type = MEMBER_TYPE.toType(JsonUtils.getString(memberJson, "type"));
    activeInJira = JsonUtils.getBooleanOrNull(memberJson, "activeInJira");
    JSONObject membershipJson = JsonUtils.getJson(json, "membership");
    if (membershipJson != null) {
      membership = new RemoteMembership(membershipJson);
    }
    // Entries that are not strings are skipped.
    JSONArray array = JsonUtils.getJsonArray(json, "groupForUser");
    if (array != null) {
      groupList = new ArrayList<>();
      for (Object object : array) {
        if (object instanceof String) {
          groupList.add((String) object);
        }
      }
    }
  }

  /**
   * The header's member columns end with a comma, matching the trailing comma after Active In JIRA
   * in each row, and RemoteMembership's columns follow directly.
   */
  public static void appendCsvHeader(StringBuilder buffer) {
    buffer.append("\"Team\",\"Team Name\",\"Id\",\"Name\",\"Display Name\",\"Type\",\"Groups\",\"Active In JIRA\",");
    RemoteMembership.appendCsvHeader(buffer);
  }

  /**
   * Writes eight member fields in header order, each followed by a comma, then the membership
   * block, or RemoteMembership's blank fields when membership is null.
   */
  public void appendCsv(StringBuilder buffer, DateFormatHelper dateFormatHelper) {
    CliUtils.appendDoubleQuoteStringWithComma(buffer, this.team.getIdString());
    CliUtils.appendDoubleQuoteStringWithComma(buffer, this.team.getName());
    CliUtils.appendDoubleQuoteStringWithComma(buffer, getIdString());
    CliUtils.appendDoubleQuoteStringWithComma(buffer, getName());
    CliUtils.appendDoubleQuoteStringWithComma(buffer, getDescription());
    CliUtils.appendDoubleQuoteStringWithComma(buffer, getType());
    CliUtils.appendDoubleQuoteStringWithComma(buffer, getGroupListAsString());
    CliUtils.appendDoubleQuoteStringWithComma(buffer, isActiveInJira());
    if (membership != null) {
      membership.appendCsv(buffer, dateFormatHelper);
    } else {
      RemoteMembership.appendEmptyFields(buffer);
    }

  }

  /**
   * Membership lines are left out entirely when membership is null.
   */
  public void appendFormattedOutput(StringBuilder buffer, DateFormatHelper dateFormatHelper) {
    PrettyUtils.appendLine(buffer, "Team id", this.team.getIdString());
    PrettyUtils.appendLine(buffer, "Team name", this.team.getName());
    PrettyUtils.appendLine(buffer, "Member id", getIdString());
    PrettyUtils.appendLine(buffer, "Member name", getName());
    PrettyUtils.appendLine(buffer, "Display name", getDescription());
    PrettyUtils.appendLine(buffer, "Type", getType());
    PrettyUtils.appendLine(buffer, "Groups", getGroupListAsString());
    PrettyUtils.appendLine(buffer, "Active in JIRA", isActiveInJira());
    if (membership != null) {
      membership.appendFormattedOutput(buffer, dateFormatHelper);
    }
  }

  public RemoteTeam getTeam() {
    return team;
  }

  public void setTeam(RemoteTeam team) {
    this.team = team;
  }

  public MEMBER_TYPE getType() {
    return type;
  }

  public void setType(MEMBER_TYPE type) {
    this.type = type;
  }

  public List<String> getGroupList() {
    return groupList;
  }

  /**
   * Joins groups with commas, e.g. [dev, ops] becomes dev,ops, which sits inside one quoted CSV
   * field.
   */
  public String getGroupListAsString() {
    return CliUtils.listToSeparatedString(getGroupList(), ",");
  }

  public void setGroupList(List<String> groupList) {
    this.groupList = groupList;
  }

  public RemoteMembership getMembership() {
    return membership;
  }

  public void setMembership(RemoteMembership membership) {
    this.membership = membership;
  }

  public Boolean isActiveInJira() {
    return activeInJira;
  }

  public void setActiveInJira(Boolean activeInJira) {
    this.activeInJira = activeInJira;
  }

}
