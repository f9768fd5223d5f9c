/*
 * Stand-in for the CLI framework's DefaultRemoteHelper, which no package registry serves. Written
 * from its callers in this program: REST requests over HTTP with basic authentication to --server.
 */
package org.swift.common.cli.helpers;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.swift.common.cli.CliClient.RemoteResourceNotFoundException;
import org.swift.common.cli.CliClient.RemoteRestException;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.DefaultRemoteClient;
import org.swift.common.cli.JsonUtils;

public class DefaultRemoteHelper {

  public enum RequestType { GET, POST, PUT, DELETE }

  public enum RequestContentType {
    JSON("application/json");

    final String mimeType;

    RequestContentType(String mimeType) {
      this.mimeType = mimeType;
    }
  }

  static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build();

  protected DefaultRemoteClient client;
  protected String service;
  protected String response = "";

  public DefaultRemoteHelper(DefaultRemoteClient client) {
    this(client, client.getDefaultServiceExtension());
  }

  public DefaultRemoteHelper(DefaultRemoteClient client, String service) {
    this.client = client;
    this.service = service;
  }

  protected String getApiString() {
    return "2";
  }

  public String getStandardRequest(String path) {
    return getStandardRequest(path, getApiString());
  }

  public String getStandardRequest(String path, String api) {
    return service + "/" + api + path;
  }

  /**
   * Sends the request to the server and keeps the response text. A 404 answer throws
   * RemoteResourceNotFoundException and any other failure RemoteRestException, with the server's
   * error message.
   */
  public void restRequest(RequestType type, RequestContentType contentType, String request, String parameters, String data)
      throws RemoteRestException {
    String server = StringUtils.removeEnd(client.getString("server"), "/");
    String credentials = client.getUser() + ":" + client.getString("password");
    HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(server + request + (StringUtils.isBlank(parameters) ? "" : "?" + parameters)))
        .header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)))
        .header("Accept", contentType.mimeType)
        .method(type.name(), (data == null) ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(data));
    if (data != null) {
      builder.header("Content-Type", contentType.mimeType);
    }
    HttpResponse<String> answer;
    try {
      answer = HTTP.send(builder.build(), HttpResponse.BodyHandlers.ofString());
    } catch (IOException | IllegalArgumentException exception) {
      throw new RemoteRestException("Unable to reach " + CliUtils.quoteString(server) + ": " + exception);
    } catch (InterruptedException exception) {
      Thread.currentThread().interrupt();
      throw new RemoteRestException("Request interrupted.");
    }
    response = answer.body();
    if (answer.statusCode() == 404) {
      throw new RemoteResourceNotFoundException(getErrorMessage(answer.statusCode()));
    } else if (answer.statusCode() >= 400) {
      throw new RemoteRestException(getErrorMessage(answer.statusCode()));
    }
  }

  protected String getErrorMessage(int status) {
    Object json = parse();
    JSONArray messages = (json instanceof JSONObject) ? JsonUtils.getJsonArray((JSONObject) json, "errorMessages") : null;
    if (messages == null || messages.isEmpty()) {
      return "Server answered " + status + ": " + response;
    }
    return CliUtils.listToSeparatedString(messages, " ");
  }

  public String getResponse() {
    return response;
  }

  public JSONObject getResponseJson() throws RemoteRestException {
    Object json = parse();
    if (!(json instanceof JSONObject)) {
      throw new RemoteRestException("Expected a JSON object from the server but received: " + response);
    }
    return (JSONObject) json;
  }

  public JSONArray getResponseJsonArray() throws RemoteRestException {
    Object json = parse();
    if (!(json instanceof JSONArray)) {
      throw new RemoteRestException("Expected a JSON array from the server but received: " + response);
    }
    return (JSONArray) json;
  }

  protected Object parse() {
    try {
      return new JSONParser().parse(response);
    } catch (ParseException exception) {
      return null;
    }
  }
}
