/*
 * Stand-in for the Jira CLI's RemoteUser, which no package registry serves. Written from its
 * callers in this program: a Jira user as the server gives it.
 */
package org.swift.jira.cli.objects;

import org.json.simple.JSONObject;
import org.swift.common.cli.JsonUtils;

public class RemoteUser {

  protected JSONObject json;

  public RemoteUser(JSONObject json) {
    this.json = json;
  }

  public String getUserId() {
    return JsonUtils.getString(json, "name");
  }

  public JSONObject getJson() {
    return json;
  }
}
