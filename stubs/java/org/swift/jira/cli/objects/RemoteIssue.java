/*
 * Stand-in for the Jira CLI's RemoteIssue, which no package registry serves. Written from its
 * callers in this program: a Jira issue as the server gives it.
 */
package org.swift.jira.cli.objects;

import org.json.simple.JSONObject;
import org.swift.common.cli.JsonUtils;

public class RemoteIssue {

  protected String key;

  public RemoteIssue(JSONObject json) {
    key = JsonUtils.getString(json, "key");
  }

  public String getKey() {
    return key;
  }
}
