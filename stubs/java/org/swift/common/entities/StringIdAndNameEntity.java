/*
 * Stand-in for the CLI framework's StringIdAndNameEntity, which no package registry serves.
 * Written from its callers in this program: like IdAndNameEntity, with a text id.
 */
package org.swift.common.entities;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONObject;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.PrettyUtils;

public class StringIdAndNameEntity implements Comparable<StringIdAndNameEntity> {

  protected String id;
  protected String name;
  protected String description;

  public StringIdAndNameEntity(JSONObject json) {
    id = JsonUtils.getString(json, "id");
    name = JsonUtils.getString(json, "name");
    description = JsonUtils.getString(json, "description");
  }

  public int compareTo(StringIdAndNameEntity other) {
    return StringUtils.defaultString(name).compareTo(StringUtils.defaultString(other.name));
  }

  public void appendCsv(StringBuilder buffer) {
    CliUtils.appendDoubleQuoteStringWithComma(buffer, getId());
    CliUtils.appendDoubleQuoteStringWithComma(buffer, getName());
    CliUtils.appendDoubleQuoteString(buffer, getDescription());
  }

  public void appendFormattedOutput(StringBuilder buffer) {
    PrettyUtils.appendLine(buffer, "Id", getId());
    PrettyUtils.appendLine(buffer, "Name", getName());
    PrettyUtils.appendLine(buffer, "Description", getDescription());
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  /**
   * A name match wins over an id match.
   */
  public static <T extends StringIdAndNameEntity> T findByNameOrId(String nameOrId, List<T> list, boolean ignoreCase) {
    T found = IdAndNameEntity.first(list, entity -> IdAndNameEntity.matches(entity.getName(), nameOrId, ignoreCase));
    return (found != null) ? found : IdAndNameEntity.first(list, entity -> IdAndNameEntity.matches(entity.getId(), nameOrId, ignoreCase));
  }
}
