/*
 * Stand-in for the CLI framework's IdEntity, which no package registry serves. Written from its
 * callers in this program: an object with a numeric id.
 */
package org.swift.common.entities;

public class IdEntity {

  protected Long id;

  public IdEntity() {
  }

  public IdEntity(Long id) {
    this.id = id;
  }

  public Long getId() {
    return id;
  }

  public String getIdString() {
    return (id == null) ? "" : id.toString();
  }
}
