/*
 * Stand-in for the CLI framework's client of a remote server, which no package registry serves.
 * Written from its callers in this program: server, user and password options, the REST helper,
 * the license request and renderRequest.
 */
package org.swift.common.cli;

import org.swift.common.cli.helpers.DefaultRemoteHelper;
import org.swift.common.cli.objects.ActionHelp;

public abstract class DefaultRemoteClient extends CliClient {

  protected DefaultRemoteHelper defaultRemoteHelper;

  @Override
  protected void addParameters() {
    super.addParameters();
    addOption("server", "Server URL, for example http://localhost:8080.");
    addOption("user", "User name for the server.");
    addOption("password", "Password of the user.");
    addOption("request", "Path of a REST request, for renderRequest.");
  }

  public void verifyRequiredServer() throws ClientException {
    getRequiredString("server");
  }

  public void verifyRequiredPassword() throws ClientException {
    getRequiredString("password");
  }

  public String getUser() {
    return getString("user");
  }

  public DefaultRemoteHelper getRemoteHelper() {
    if (defaultRemoteHelper == null) {
      defaultRemoteHelper = getNewRemoteHelper();
    }
    return defaultRemoteHelper;
  }

  protected DefaultRemoteHelper getNewRemoteHelper() {
    return new DefaultRemoteHelper(this);
  }

  public String getDefaultServiceExtension() {
    return "";
  }

  public String getLicenseAddonKey() {
    return getClientName();
  }

  /**
   * The server's license resource for this client's add-on.
   */
  public String getLicenseRestRequest() {
    return "/rest/license/1/" + getLicenseAddonKey();
  }

  /**
   * The server's answer to the --request path, after replacement variables.
   */
  public String renderRequest() throws ClientException, RemoteRestException {
    String request = findReplace(getRequiredString("request"));
    getRemoteHelper().restRequest(DefaultRemoteHelper.RequestType.GET, DefaultRemoteHelper.RequestContentType.JSON, request, "", null);
    return getRemoteHelper().getResponse();
  }

  protected ActionHelp actionHelpForRenderRequest() {
    return new ActionHelp("renderRequest", "Get the server's answer to a REST request.", "request", "");
  }
}
