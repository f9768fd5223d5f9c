/*
 * Stand-in for the CLI framework's IdAndNameEntity, which no package registry serves. Written from
 * its callers in this program: an id, name and description, with output and list look-ups.
 */
package org.swift.common.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONObject;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.PrettyUtils;

public class IdAndNameEntity extends IdEntity implements Comparable<IdAndNameEntity> {

  protected String name;
  protected String description;

  public IdAndNameEntity() {
  }

  public IdAndNameEntity(JSONObject json) {
    this(JsonUtils.getLongOrNull(json, "id"), JsonUtils.getString(json, "name"), JsonUtils.getString(json, "description"));
  }

  public IdAndNameEntity(Long id, String name, String description) {
    super(id);
    this.name = name;
    this.description = description;
  }

  public int compareTo(IdAndNameEntity other) {
    return StringUtils.defaultString(name).compareTo(StringUtils.defaultString(other.name));
  }

  public void appendCsv(StringBuilder buffer) {
    CliUtils.appendDoubleQuoteStringWithComma(buffer, getId());
    CliUtils.appendDoubleQuoteStringWithComma(buffer, getName());
    CliUtils.appendDoubleQuoteString(buffer, getDescription());
  }

  public void appendFormattedOutput(StringBuilder buffer) {
    appendFormattedOutput(buffer, 0);
  }

  public void appendFormattedOutput(StringBuilder buffer, int indent) {
    PrettyUtils.appendLine(buffer, "Id", getId(), indent);
    PrettyUtils.appendLine(buffer, "Name", getName(), indent);
    PrettyUtils.appendLine(buffer, "Description", getDescription(), indent);
  }

  /**
   * The names of the list joined by commas; a null list gives "".
   */
  public String getNameList(List<? extends IdAndNameEntity> list) {
    List<String> names = new ArrayList<>();
    if (list != null) {
      list.forEach(entity -> names.add(entity.getName()));
    }
    return CliUtils.listToSeparatedString(names, ",");
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public static <T extends IdAndNameEntity> T findById(String id, List<T> list) {
    return first(list, entity -> entity.getIdString().equals(id));
  }

  public static <T extends IdAndNameEntity> T findByNameOrId(String nameOrId, List<T> list) {
    return findByNameOrId(nameOrId, list, false);
  }

  /**
   * A name match wins over an id match.
   */
  public static <T extends IdAndNameEntity> T findByNameOrId(String nameOrId, List<T> list, boolean ignoreCase) {
    T found = first(list, entity -> matches(entity.getName(), nameOrId, ignoreCase));
    return (found != null) ? found : findById(nameOrId, list);
  }

  public static <T extends IdAndNameEntity> T findByDescription(String description, List<T> list, boolean ignoreCase) {
    return first(list, entity -> matches(entity.getDescription(), description, ignoreCase));
  }

  public static <T extends IdAndNameEntity> T find(String name, List<T> list) {
    return first(list, entity -> matches(entity.getName(), name, false));
  }

  static boolean matches(String value, String wanted, boolean ignoreCase) {
    return ignoreCase ? StringUtils.equalsIgnoreCase(value, wanted) : StringUtils.equals(value, wanted);
  }

  static <T> T first(List<T> list, Predicate<T> test) {
    for (T entity : list) {
      if (test.test(entity)) {
        return entity;
      }
    }
    return null;
  }
}
