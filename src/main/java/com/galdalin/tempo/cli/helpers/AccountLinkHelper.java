/*
 * Links accounts to projects through the account REST helper. It posts new project-scoped links,
 * deletes links by link id, by project key or all at once, finds links in the account's own link
 * list, and lists links as CSV. The add and remove commands first resolve the account and project,
 * then check the account's link list. doReplace and doContinue then decide whether an existing or
 * missing link throws, is skipped with an " Ignore." message, or is acted on. Each response is
 * read back from the shared remote helper straight after its request, and a new link's id is put
 * in the client's replace map under "accountLinkId".
 */
package com.galdalin.tempo.cli.helpers;

import com.galdalin.tempo.cli.TempoClient;
import com.galdalin.tempo.cli.objects.RemoteAccount;
import com.galdalin.tempo.cli.objects.RemoteAccountLink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.swift.common.cli.CliClient;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.helpers.DefaultRemoteHelper;
import org.swift.jira.cli.objects.RemoteProject;

@SuppressWarnings("unchecked")
public class AccountLinkHelper extends Helper {

    /**
     * Version passed to getStandardRequest only for the list request; the add and remove requests
     * build their endpoints with the overload that takes no version.
     */
    static final String API = "1";

    public AccountLinkHelper(TempoClient parClient) {
        super(parClient);
    }

    /**
     * With doReplace false, a link between the same account and project blocks the add: it throws
     * unless doContinue, and with doContinue the message ends in " Ignore." and nothing is posted.
     * With doReplace true the check is skipped and a link is posted. For example, an existing link
     * 12 with doContinue gives "Account link already exists with id 12. ... Ignore."
     */
    public String addAccountLink(String accountKey, String projectKey, boolean isDefault, boolean doReplace,
            boolean doContinue) throws CliClient.ClientException, CliClient.RemoteRestException {
        String outMsg;

        // A missing account stops the add, with or without doReplace.
        RemoteAccount account = client.getAccountHelper().getAccountInternal(null, accountKey, true, true);
        // The project is resolved here so its numeric id can be matched against the account's
        // links and sent as the link scope.
        RemoteProject project = client.getJiraClient().getProjectHelper().getRemoteProject(projectKey);

        // does it exist?
        outMsg = null;
        if (!doReplace) {
            // Passing false makes a missing link return null instead of throwing, and null lets
            // the add go ahead.
            RemoteAccountLink link = this.getAccountLinkInternal(account, project, false);
            if (link != null) {
                outMsg = "Account link already exists with id " + link.getIdString() + ". " + link.getDescriptiveMessage();
                if (!doContinue) {
                    throw new CliClient.ClientException(outMsg);
                } 
                outMsg += " Ignore.";
            }
        }

        // outMsg is still null only when doReplace was set or no existing link was found, and only
        // those cases post a new link.
        if (null == outMsg) {
            RemoteAccountLink link = this.addAccountLinkInternal(account, project.getId(), isDefault);
            outMsg = "Account link added with id " + link.getId() + " and name " + CliUtils.quoteString(link.getName()) + ".";
        }

        return (outMsg);
    }

    /**
     * Posts a manual link whose scope is the project's numeric id, not its key, and builds the
     * returned link from the response body. The new link's id is stored in the client's replace
     * map as accountLinkId.
     */
    public RemoteAccountLink addAccountLinkInternal(RemoteAccount accountInput, Long projectId, boolean isDefault)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        String api = "/link";
        String endpoint = client.getAccountRemoteHelper().getStandardRequest(api);

        JSONObject jInput = new JSONObject();
        jInput.put("accountId", accountInput.getId());
        jInput.put("scopeType", "PROJECT");
        jInput.put("linkType", "MANUAL");
        jInput.put("scope", projectId);
        jInput.put("defaultAccount", isDefault);

        client.getAccountRemoteHelper().restRequest(DefaultRemoteHelper.RequestType.POST,
                DefaultRemoteHelper.RequestContentType.JSON, endpoint, "", jInput.toString());

        // The response is read back from the remote helper rather than returned by restRequest, so
        // this read must come after the request and before any other call through that helper.
        RemoteAccountLink accountLink = new RemoteAccountLink(client.getAccountRemoteHelper().getResponseJson());

        client.getReplaceMap().put("accountLinkId", accountLink.getIdString());

        return (accountLink);
    }

    public String removeAccountLink(String key, Long id, String project, boolean doContinue)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        String outMsg;

        RemoteAccount account = client.getAccountHelper().getAccountInternal(null, key, true, true);

        if (id != null) {
            RemoteAccountLink link = this.getAccountLinkInternal(account, id, !doContinue);
            if (null == link) {
                outMsg = this.getAccountLinkNotFoundMessage(account.getKey(), id) + " Ignore.";
            } else {
                outMsg = this.removeAccountLinkInternal(link, doContinue); 
            }
        } else {
            outMsg = this.removeAccountLinkInternal(account, project, doContinue);
        }

        return (outMsg);
    }

    public String removeAccountLinkInternal(RemoteAccount account, String projectKey, boolean doContinue)
        throws CliClient.ClientException, CliClient.RemoteRestException {
        String outMsg;

        if ("@all".equalsIgnoreCase(projectKey)) {
            // special parameter '-project @all' removes ALL account links
            for (RemoteAccountLink link : account.getLinkList()) {
                // A failed delete is not caught, so it ends the loop with the earlier links
                // already deleted; each success message is printed unless the quiet option was
                // given.
                String msg = this.removeAccountLinkInternal(link, doContinue);
                if (!client.getJsapResult().userSpecified("quiet"))
                    client.getOut().println(msg);
            }
            outMsg = account.getLinkList().size() + " project links removed.";
        } else {
            RemoteProject project = client.getJiraClient().getProjectHelper().getRemoteProject(projectKey);
            RemoteAccountLink link = RemoteAccountLink.findByScopeId(project.getId(), account.getLinkList());
            if (null == link) {
                outMsg = this.getAccountLinkNotFoundMessage(account.getKey(), project.getKey());
                if (!doContinue)
                    throw new CliClient.ClientException(outMsg);
                outMsg += " Ignore.";
            } else {
                outMsg = this.removeAccountLinkInternal(link, doContinue); 
            }
        }
        return (outMsg);
    }

    /**
     * Deletes by link id with no body; the returned message is built from the link object passed
     * in, not from the response.
     */
    public String removeAccountLinkInternal(RemoteAccountLink link, boolean doContinue) throws CliClient.ClientException, CliClient.RemoteRestException {
        String api = "/link/" + link.getIdString();
        String endpoint = client.getAccountRemoteHelper().getStandardRequest(api);

        client.getAccountRemoteHelper().restRequest(DefaultRemoteHelper.RequestType.DELETE,
                DefaultRemoteHelper.RequestContentType.JSON, endpoint, "", null);

        return "Account link " + CliUtils.quoteString(link.getIdString()) + " removed. " + link.getDescriptiveMessage();
    }
    /**
     * Resolves the project key to a project and delegates to the project lookup; with doException
     * a missing link throws, otherwise null comes back.
     */
    public RemoteAccountLink getAccountLinkInternal(RemoteAccount account, String projectKey, boolean doException)
            throws CliClient.ClientException, CliClient.RemoteRestException {

        RemoteAccountLink link;

        RemoteProject project = client.getJiraClient().getProjectHelper().getRemoteProject(projectKey);

        link = this.getAccountLinkInternal(account, project, doException);
        if (doException && link == null) {
            throw new CliClient.ClientException(this.getAccountLinkNotFoundMessageForProject(account.getKey(), project.getKey()));
        }

        return (link);
    }

    /**
     * Searches the account's link list for the link scoped to this project's id, so no request is
     * made for the link itself.
     */
    public RemoteAccountLink getAccountLinkInternal(RemoteAccount account, RemoteProject project, boolean doException)
            throws CliClient.ClientException, CliClient.RemoteRestException {

        RemoteAccountLink link = account.findAccountLinkByScopeId(project.getId());

        if (doException && link == null) {
            throw new CliClient.ClientException(this.getAccountLinkNotFoundMessageForProject(account.getKey(), project.getKey()));
        }

        return(link);
    }

    /**
     * Same as the project lookup, but matching the link id within the account's link list.
     */
    public RemoteAccountLink getAccountLinkInternal(RemoteAccount account, Long id, boolean doException)
            throws CliClient.ClientException, CliClient.RemoteRestException {

        RemoteAccountLink link = account.findAccountLinkById(id);
        if (doException && link == null) {
            throw new CliClient.ClientException(this.getAccountLinkNotFoundMessage(account.getKey(), id));
        }

        return (link);
    }

    protected String getAccountLinkNotFoundMessage(String accountKey, Long id) {
        return ("Account link for account " + CliUtils.quoteString(accountKey) + " with link id " + id + " not found.");
    }
    protected String getAccountLinkNotFoundMessage(String accountKey, String linkKey) {
        return ("Account link for account " + CliUtils.quoteString(accountKey) + " with link key " + CliUtils.quoteString(linkKey) + " not found.");
    }
    protected String getAccountLinkNotFoundMessageForProject(String accountKey, String projectKey) {
        return ("Account link for account " + CliUtils.quoteString(accountKey) + " with project " + projectKey + " not found.");
    }
    
    /**
     * The CSV header is skipped when output is appended to an existing file, and whether any rows
     * were found is the success flag passed to standardFinishNew.
     */
    public String getAccountLinkList(int maxRows, Pattern filter) throws CliClient.ClientException, CliClient.RemoteRestException {
        List<RemoteAccountLink> list = this.getAccountLinkListInternal(maxRows, filter);

        StringBuilder out = new StringBuilder();
        if (!client.isExistingFileWithAppend()) {
            RemoteAccountLink.appendCsvHeader(out);
            out.append("\n");
        }
        for (RemoteAccountLink link : list) {
            link.appendCsv(out);
            out.append("\n");
        }

        String msg = list.size() + " accounts in list";
        return (client.standardFinishNew(msg, list.size() > 0, out));
    }

    /**
     * Each object in the response array becomes a link, kept only if the filter matches its whole
     * name. The row limit is checked after each element and before sorting, so the result is the
     * first maxRows matches in response order, sorted afterwards: with maxRows 2 and matches C, A,
     * B it returns A, C. With maxRows of zero or less, the loop stops after the first element and
     * keeps it only if it matches.
     */
    public List<RemoteAccountLink> getAccountLinkListInternal(int maxRows, Pattern filter)
            throws CliClient.ClientException, CliClient.RemoteRestException {

        String api = "/account";
        String endpoint = client.getAccountRemoteHelper().getStandardRequest(api, API);

        client.getAccountRemoteHelper().restRequest(DefaultRemoteHelper.RequestType.GET,
                DefaultRemoteHelper.RequestContentType.JSON, endpoint, "", null);

        List<RemoteAccountLink> listResource = new ArrayList<>();
        JSONArray jResponse = client.getAccountRemoteHelper().getResponseJsonArray();
        for (Object o : jResponse) {
            if (o instanceof JSONObject) {
                RemoteAccountLink AccountResource = new RemoteAccountLink((JSONObject) o);
                if (filter == null || filter.matcher(AccountResource.getName()).matches()) {
                    listResource.add(AccountResource);
                }
            }

            if (listResource.size() >= maxRows)
                break;
        }

        Collections.sort(listResource);
        return (listResource);
    }
}
