/*
 * Holds a person reference made of a key, a username and a display name read from a JSON object,
 * and renders it as pretty lines or as three CSV fields. Unlike the id-based entities it carries
 * no id. The prefixed header and output forms, and the blank-field filler, let RemoteAccount embed
 * a person as its lead and contact while keeping a fixed column count.
 */
package com.galdalin.tempo.cli.objects;

import org.json.simple.JSONObject;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.PrettyUtils;

public class RemotePerson {

  protected String key;
  protected String name;
  protected String displayName;

  public RemotePerson(JSONObject json) {
    this.key = JsonUtils.getString(json, "key");
    // The name comes from the "username" member, not from "name".
    this.name = JsonUtils.getString(json, "username");
    this.displayName = JsonUtils.getString(json, "displayName");
  }

  public static void appendCsvHeader(StringBuilder buffer) {
    buffer.append("\"Key\",\"Name\",\"Display Name\"");
  }

  /**
   * With prefix "Contact" this gives "Contact Key","Contact Name","Contact Display Name", in the
   * same order as appendCsv.
   */
  public static void appendCsvHeader(StringBuilder buffer, String prefix) {
    buffer.append("\"" + prefix + " Key\",\"" + prefix + " Name\",\"" + prefix + " Display Name\"");
  }

  /**
   * Uses the same three-field filler as IdNameKeyEntity, so an absent person still takes three
   * columns.
   */
  public static void appendEmptyFields(StringBuilder buffer) {
    CliUtils.appendEmptyFields(buffer, 3);
  }

  /**
   * The display name has no trailing comma, so callers add the separator before the next column.
   */
  public void appendCsv(StringBuilder buffer) {
    CliUtils.appendDoubleQuoteStringWithComma(buffer, this.getKey()); //key
    CliUtils.appendDoubleQuoteStringWithComma(buffer, this.getName()); //name
    CliUtils.appendDoubleQuoteString(buffer, this.getDisplayName()); //display name
  }

  public void appendFormattedOutput(StringBuilder buffer) {
    PrettyUtils.appendLine(buffer, "Key", this.getKey());
    PrettyUtils.appendLine(buffer, "Name", this.getName());
    PrettyUtils.appendLine(buffer, "Display name", this.getDisplayName());
  }

  /**
   * Labels read like "Lead display name", prefix first.
   */
  public void appendFormattedOutput(StringBuilder buffer, String prefix) {
    PrettyUtils.appendLine(buffer, prefix + " key", this.getKey());
    PrettyUtils.appendLine(buffer, prefix + " name", this.getName());
    PrettyUtils.appendLine(buffer, prefix + " display name", this.getDisplayName());
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }
}
