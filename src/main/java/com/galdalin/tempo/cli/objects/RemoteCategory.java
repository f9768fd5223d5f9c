/*
 * Names the id/name/key entity used as an account's category, adding nothing to it.
 */
package com.galdalin.tempo.cli.objects;

import org.json.simple.JSONObject;

public class RemoteCategory extends IdNameKeyEntity {

  public RemoteCategory(JSONObject json) {
    super(json);
  }
}
