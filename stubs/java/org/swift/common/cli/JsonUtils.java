/*
 * Stand-in for the CLI framework's JsonUtils, which no package registry serves. Written from its
 * callers in this program: typed reads from json-simple objects.
 */
package org.swift.common.cli;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class JsonUtils {

  /**
   * The value as text, or "" when the object or the key is absent.
   */
  public static String getString(JSONObject json, String key) {
    String value = getStringOrNull(json, key);
    return (value == null) ? "" : value;
  }

  public static String getStringOrNull(JSONObject json, String key) {
    Object value = (json == null) ? null : json.get(key);
    return (value == null) ? null : value.toString();
  }

  public static Long getLong(JSONObject json, String key) {
    Long value = getLongOrNull(json, key);
    return (value == null) ? 0L : value;
  }

  public static Long getLongOrNull(JSONObject json, String key) {
    Object value = (json == null) ? null : json.get(key);
    if (value instanceof Number) {
      return ((Number) value).longValue();
    }
    return (value == null) ? null : CliUtils.getLong(value.toString(), null);
  }

  public static int getInteger(JSONObject json, String key) {
    return getLong(json, key).intValue();
  }

  public static boolean getBoolean(JSONObject json, String key) {
    return Boolean.TRUE.equals(getBooleanOrNull(json, key));
  }

  public static Boolean getBooleanOrNull(JSONObject json, String key) {
    String value = getStringOrNull(json, key);
    return (value == null) ? null : Boolean.valueOf(value);
  }

  public static JSONObject getJson(JSONObject json, String key) {
    Object value = (json == null) ? null : json.get(key);
    return (value instanceof JSONObject) ? (JSONObject) value : null;
  }

  /**
   * Parses text that must hold a JSON object.
   */
  public static JSONObject getJson(String text) throws CliClient.ClientException {
    JSONObject json = getJsonOrNull(text);
    if (json == null) {
      throw new CliClient.ClientException("Expected a JSON object but found: " + text);
    }
    return json;
  }

  public static JSONObject getJsonOrNull(String text) {
    try {
      Object value = new JSONParser().parse(text);
      return (value instanceof JSONObject) ? (JSONObject) value : null;
    } catch (ParseException | RuntimeException exception) {
      return null;
    }
  }

  public static JSONArray getJsonArray(JSONObject json, String key) {
    Object value = (json == null) ? null : json.get(key);
    return (value instanceof JSONArray) ? (JSONArray) value : null;
  }

  @SuppressWarnings("unchecked")
  public static JSONObject getElementJson(String key, Object value) {
    JSONObject json = new JSONObject();
    json.put(key, value);
    return json;
  }
}
