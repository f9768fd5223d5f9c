/*
 * Stand-in for the CLI framework's NameEntity, which no package registry serves. Written from its
 * callers in this program: a name and a description.
 */
package org.swift.common.entities;

public class NameEntity {

  protected String name;
  protected String description;

  public NameEntity(String name, String description) {
    this.name = name;
    this.description = description;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }
}
