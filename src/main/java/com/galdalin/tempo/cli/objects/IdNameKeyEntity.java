/*
 * Wraps a JSON record holding an id, a name and a key, and keeps the key in the inherited
 * description slot. It renders the record either as pretty lines or as one CSV row whose three
 * columns follow the header methods. The prefixed header and output forms let a containing record
 * embed these fields inside its own, wider output.
 */
package com.galdalin.tempo.cli.objects;

import org.json.simple.JSONObject;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.PrettyUtils;
import org.swift.common.entities.IdAndNameEntity;

public class IdNameKeyEntity extends IdAndNameEntity {

  public IdNameKeyEntity(JSONObject json) {
    super(json);
    // The key lives in the inherited description field, so getKey and setKey read and write that
    // same slot.
    setDescription(JsonUtils.getString(json, "key"));
  }

  public static void appendCsvHeader(StringBuilder buffer) {
    buffer.append("\"Id\",\"Name\",\"Key\"");
  }

  /**
   * With prefix "Lead" this writes "Lead Id","Lead Name","Lead Key" with no trailing comma, so the
   * caller adds any separators around it.
   */
  public static void appendCsvHeader(StringBuilder buffer, String prefix) {
    buffer.append("\"" + prefix + " Id\",\"" + prefix + " Name\",\"" + prefix + " Key\"");
  }

  public void appendFormattedOutput(StringBuilder buffer) {
    PrettyUtils.appendLine(buffer, "Id", getIdString());
    PrettyUtils.appendLine(buffer, "Name", getName());
    PrettyUtils.appendLine(buffer, "Key", getKey());
  }

  /**
   * Labels are the prefix plus a lower-case field name, e.g. "Category id".
   */
  public void appendFormattedOutput(StringBuilder buffer, String prefix) {
    PrettyUtils.appendLine(buffer, prefix + " id", getId());
    PrettyUtils.appendLine(buffer, prefix + " name", getName());
    PrettyUtils.appendLine(buffer, prefix + " key", getKey());
  }

  /**
   * Fields follow the Id, Name, Key header order, and the last one has no trailing comma, so a
   * caller adding more columns must append its own separator first.
   */
  public void appendCsv(StringBuilder buffer) {
    CliUtils.appendDoubleQuoteStringWithComma(buffer, getId());
    CliUtils.appendDoubleQuoteStringWithComma(buffer, getName());
    CliUtils.appendDoubleQuoteString(buffer, getKey());
  }

  /**
   * Three blank fields for an absent entity, each with its own leading separator.
   */
  public static void appendEmptyFields(StringBuilder buffer) {
    CliUtils.appendEmptyFields(buffer, 3);
  }

  /**
   * Returns the description slot that the constructor filled from "key".
   */
  public String getKey() {
    return description;
  }

  public void setKey(String key) {
    this.setDescription(key);
  }
}
