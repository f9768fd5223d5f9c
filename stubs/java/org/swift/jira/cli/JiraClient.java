/*
 * Stand-in for the Jira CLI's client, which no package registry serves. Written from its callers in
 * this program: server information, the license check, and user, issue and application setting
 * look-ups through the server's Jira REST resources. It takes its options from the client that
 * uses it and offers no actions of its own.
 */
package org.swift.jira.cli;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONObject;
import org.swift.common.cli.CliClient;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.DefaultRemoteClient;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.PrettyUtils;
import org.swift.common.cli.helpers.DefaultRemoteHelper.RequestContentType;
import org.swift.common.cli.helpers.DefaultRemoteHelper.RequestType;
import org.swift.common.cli.objects.ActionHelp;
import org.swift.jira.cli.objects.ApplicationInfo;
import org.swift.jira.cli.objects.RemoteIssue;
import org.swift.jira.cli.objects.RemoteUser;

public class JiraClient extends DefaultRemoteClient {

  static final String PICKER_FORMAT_PROPERTY = "jira.date.time.picker.java.format";

  protected DefaultRemoteClient licenseClient;
  protected JSONObject serverInfo;

  public void setLicenseClient(DefaultRemoteClient licenseClient) {
    this.licenseClient = licenseClient;
  }

  @Override
  public String getDefaultServiceExtension() {
    return "/rest/api";
  }

  /**
   * Asks the server for the license client's license; throws when it is not valid. Verbose adds
   * the server's words to the answer.
   */
  public String validateLicense(boolean verbose) throws ClientException, RemoteRestException {
    JSONObject license = get(licenseClient.getLicenseRestRequest(), "");
    String message = JsonUtils.getString(license, "message");
    if (!JsonUtils.getBoolean(license, "valid")) {
      throw new ClientException("License is not valid for the " + licenseClient.getClientName() + " client: " + message);
    }
    return "License is valid." + (verbose ? " " + message : "");
  }

  public boolean isCloud() throws ClientException, RemoteRestException {
    return "Cloud".equalsIgnoreCase(JsonUtils.getString(getServerInfoJson(), "deploymentType"));
  }

  /**
   * Output format 1 gives one line, 2 the details; with --file the text is written there.
   */
  public String getServerInfo() throws ClientException, RemoteRestException {
    String text = getServerInfoText();
    return getFileParameter().isEmpty() ? text : standardFinishNew("Server information", new StringBuilder(text).append('\n'));
  }

  protected String getServerInfoText() throws ClientException, RemoteRestException {
    JSONObject info = getServerInfoJson();
    if (getInteger("outputFormat") == 2) {
      StringBuilder builder = new StringBuilder("Server information\n");
      PrettyUtils.appendLine(builder, "Title", JsonUtils.getString(info, "serverTitle"));
      PrettyUtils.appendLine(builder, "Version", JsonUtils.getString(info, "version"));
      PrettyUtils.appendLine(builder, "Build number", JsonUtils.getString(info, "buildNumber"));
      PrettyUtils.appendLine(builder, "Base URL", JsonUtils.getString(info, "baseUrl"));
      PrettyUtils.appendLine(builder, "Deployment type", JsonUtils.getString(info, "deploymentType"));
      return builder.toString().trim();
    }
    return "JIRA version: " + JsonUtils.getString(info, "version") + ", build: " + JsonUtils.getString(info, "buildNumber")
        + ", title: " + CliUtils.quoteString(JsonUtils.getString(info, "serverTitle")) + ", url: " + JsonUtils.getString(info, "baseUrl");
  }

  protected JSONObject getServerInfoJson() throws ClientException, RemoteRestException {
    if (serverInfo == null) {
      serverInfo = get(getRemoteHelper().getStandardRequest("/serverInfo"), "");
    }
    return serverInfo;
  }

  protected JSONObject get(String request, String parameters) throws RemoteRestException {
    getRemoteHelper().restRequest(RequestType.GET, RequestContentType.JSON, request, parameters, null);
    return getRemoteHelper().getResponseJson();
  }

  public UserHelper getUserHelper() {
    return new UserHelper();
  }

  public SystemHelper getSystemHelper() {
    return new SystemHelper();
  }

  public IssueHelper getIssueHelper() {
    return new IssueHelper();
  }

  public class UserHelper {
    /**
     * The user, or null for a blank name when blankIsNull; a user that is not found is null or,
     * with throwException, an error.
     */
    public RemoteUser getUserInternal(String user, boolean blankIsNull, boolean throwException) throws ClientException, RemoteRestException {
      if (blankIsNull && StringUtils.isBlank(user)) {
        return null;
      }
      try {
        return new RemoteUser(get(getRemoteHelper().getStandardRequest("/user"),
            "username=" + URLEncoder.encode(StringUtils.defaultString(user), StandardCharsets.UTF_8)));
      } catch (RemoteResourceNotFoundException exception) {
        if (throwException) {
          throw new ClientException("User " + CliUtils.quoteString(user) + " not found.");
        }
        return null;
      }
    }
  }

  public class SystemHelper {
    public ApplicationInfo getApplicationInfo() throws ClientException, RemoteRestException {
      JSONObject property = get(getRemoteHelper().getStandardRequest("/application-properties"), "key=" + PICKER_FORMAT_PROPERTY);
      return new ApplicationInfo(JsonUtils.getString(property, "value"));
    }
  }

  public class IssueHelper {
    public RemoteIssue getIssueSimple(String key) throws ClientException, RemoteRestException {
      try {
        return new RemoteIssue(get(getRemoteHelper().getStandardRequest("/issue/" + key), ""));
      } catch (RemoteResourceNotFoundException exception) {
        throw new ClientException("Issue " + CliUtils.quoteString(key) + " not found.");
      }
    }
  }

  public String handleRequest(String action) throws ClientException {
    throw new InvalidActionClientException("The Jira client here serves other clients only.");
  }

  public boolean isValidAction(String action) {
    return false;
  }

  protected void addActionHelp(List<ActionHelp> actions) {
  }

  public CliClient getNewClient() {
    return new JiraClient();
  }

  public String getClientName() {
    return "jira";
  }
}
