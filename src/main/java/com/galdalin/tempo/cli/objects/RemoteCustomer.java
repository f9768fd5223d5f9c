/*
 * Holds an account's customer as an id/name/key entity. It renders the fields in Id, Key, Name
 * order in headers, pretty lines and CSV alike, overriding the Id, Name, Key order it inherits.
 * Keeping these three orders in step is what lets its CSV fields line up under its header inside
 * an account row.
 */
package com.galdalin.tempo.cli.objects;

import org.json.simple.JSONObject;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.PrettyUtils;

public class RemoteCustomer extends IdNameKeyEntity {

  public RemoteCustomer(JSONObject json) {
    super(json);
  }

  public static void appendCsvHeader(StringBuilder buffer) {
    buffer.append("\"Id\",\"Key\",\"Name\"");
  }

  public static void appendCsvHeader(StringBuilder buffer, String prefix) {
    // With prefix "Customer" this gives "Customer Id","Customer Key","Customer Name", matching
    // appendCsv.
    buffer.append("\"" + prefix + " Id\",\"" + prefix + " Key\",\"" + prefix + " Name\"");
  }

  @Override
  public void appendFormattedOutput(StringBuilder buffer) {
    PrettyUtils.appendLine(buffer, "Id", getIdString());
    PrettyUtils.appendLine(buffer, "Key", this.getKey());
    PrettyUtils.appendLine(buffer, "Name", this.getName());
  }

  @Override
  public void appendFormattedOutput(StringBuilder buffer, String prefix) {
    // Labels read like "Customer key", prefix first.
    PrettyUtils.appendLine(buffer, prefix + " id", this.getId());
    PrettyUtils.appendLine(buffer, prefix + " key", this.getKey());
    PrettyUtils.appendLine(buffer, prefix + " name", this.getName());
  }

  /**
   * The last field has no trailing comma, so callers add the separator before the next column.
   */
  public void appendCsv(StringBuilder buffer) {
    CliUtils.appendDoubleQuoteStringWithComma(buffer, this.getId());
    CliUtils.appendDoubleQuoteStringWithComma(buffer, this.getKey());
    CliUtils.appendDoubleQuoteString(buffer, this.getName());
  }

}
