/*
 * Stand-in for the CLI framework's ActionHelp, which no package registry serves. Written from
 * its callers in this program: the help text of one action.
 */
package org.swift.common.cli.objects;

public class ActionHelp {

  protected String name;
  protected String description;
  protected String required;
  protected String optional;
  protected String notes;

  public ActionHelp(String name, String description, String required, String optional) {
    this(name, description, required, optional, "");
  }

  public ActionHelp(String name, String description, String required, String optional, String notes) {
    this.name = name;
    this.description = description;
    this.required = required;
    this.optional = optional;
    this.notes = notes;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder(name).append("\n  ").append(description).append('\n');
    if (!required.isEmpty()) {
      builder.append("  Required parameters: ").append(required).append('\n');
    }
    if (!optional.isEmpty()) {
      builder.append("  Optional parameters: ").append(optional).append('\n');
    }
    if (!notes.isEmpty()) {
      builder.append("  ").append(notes).append('\n');
    }
    return builder.toString();
  }
}
