/*
 * Models a role with an id, a name and a default flag, and renders it as pretty lines or one CSV
 * row. findDefault chooses one role from a list, preferring an explicitly flagged role and
 * otherwise the lowest id.
 */
package com.galdalin.tempo.cli.objects;

import java.util.List;

import org.json.simple.JSONObject;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.PrettyUtils;
import org.swift.common.entities.IdAndNameEntity;

public class RemoteRole extends IdAndNameEntity {

  /**
   * Primitive, so a role always carries a definite true or false.
   */
  protected boolean isDefault;

  public RemoteRole(JSONObject json) {
    super(json);
    isDefault = JsonUtils.getBoolean(json, "default");

  }
  public static void appendCsvHeader(StringBuilder buffer) {
    buffer.append("\"Id\",\"Name\",\"Is Default\"");
  }

  @Override
  public void appendCsv(StringBuilder buffer) {
    CliUtils.appendDoubleQuoteStringWithComma(buffer, this.getId());
    CliUtils.appendDoubleQuoteStringWithComma(buffer, this.getName());
    CliUtils.appendDoubleQuoteString(buffer, this.isDefault());
  }

  @Override
  public void appendFormattedOutput(StringBuilder buffer) {
    PrettyUtils.appendLine(buffer, "Id", this.getId());
    PrettyUtils.appendLine(buffer, "Name", this.getName());
    PrettyUtils.appendLine(buffer, "Is default", this.isDefault());
  }

  // First role marked as default, otherwise the one with the lowest id
  public static RemoteRole findDefault(List<RemoteRole> list) {
    RemoteRole possRole = null;
    // Example with no default flag and ids 5, 2, 9: possRole becomes 5, then 2, stays 2 and is
    // returned. A flagged role returns as soon as it is reached, even if a lower id came before
    // it. An empty list returns null.
    for (RemoteRole role : list) {
      if (role.isDefault()) {
        return role;
      } else if (possRole == null || possRole.getId() > role.getId()) {
        possRole = role;
      }
    }
    return possRole;
  }

  public boolean isDefault() {
    return isDefault;
  }

  public void setIsDefault(boolean isDefault) {
    this.isDefault = isDefault;
  }
}
