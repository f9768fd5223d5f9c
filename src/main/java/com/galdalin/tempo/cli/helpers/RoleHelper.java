package com.galdalin.tempo.cli.helpers;

import com.galdalin.tempo.cli.TempoClient;
import com.galdalin.tempo.cli.objects.RemoteRole;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.swift.common.cli.CliClient;
import org.swift.common.cli.helpers.DefaultRemoteHelper;

/**
 * Contains helper methods for interacting with Tempo roles (e.g. role-list)
 *
 */
public class RoleHelper extends Helper {
    /**
     * Version of the team REST API used for role requests.
     */
    static final String ROLE_API = "2";

    public RoleHelper(TempoClient client) {
        super(client);
    }

    /**
     * Gets role list from Tempo
     *
     * @param limit     Integer with the maximum number of roles allowed
     * @param inPattern Pattern filter to be applied to role names
     * @return message with data about the roleList returned
     * @throws CliClient.ClientException Thrown when a client error occurs
     * @throws CliClient.RemoteRestException Thrown when a remote error occurs
     */
    public String getRoleList(int limit, Pattern inPattern) throws CliClient.ClientException, CliClient.RemoteRestException {
        List<RemoteRole> roleList = getRoleListInternal(limit, inPattern);

        final StringBuilder builder = new StringBuilder();
        if (!client.isExistingFileWithAppend()) {
            RemoteRole.appendCsvHeader(builder);
            builder.append("\n");
        }
        for (RemoteRole role : roleList) {
            role.appendCsv(builder);
            builder.append("\n");
        }

        final String completionMessage = roleList.size() + " roles in list";
        return client.standardFinishNew(completionMessage, roleList.size() > 0, builder);
    }

    /**
     * Gets a list of remoteRole objects
     *
     * @param limit     Integer with the maximum number of roles allowed
     * @param inPattern Pattern filter to be applied to role names
     * @return List of RemoteRole objects
     * @throws CliClient.ClientException Thrown when a client error occurs
     * @throws CliClient.RemoteRestException Thrown when a remote error occurs
     */
    public List<RemoteRole> getRoleListInternal(int limit, Pattern inPattern)
            throws CliClient.ClientException, CliClient.RemoteRestException {

        // The same list serves both role-list output and role lookup when adding members.
        String request = client.getTeamRemoteHelper().getStandardRequest("/role", ROLE_API);

        client.getTeamRemoteHelper().restRequest(DefaultRemoteHelper.RequestType.GET,
                DefaultRemoteHelper.RequestContentType.JSON, request, "", null);

        List<RemoteRole> roleList = new ArrayList<RemoteRole>();
        JSONArray jsonArray = client.getTeamRemoteHelper().getResponseJsonArray();
        // Loop through the jsonArray to create a List of RemoteRole objects
        for (Object object : jsonArray) {
            if (object instanceof JSONObject) {
                RemoteRole remoteRole = new RemoteRole((JSONObject) object);
                // See if we should add or not. If no pattern, match on all roles
                if ((inPattern == null) || inPattern.matcher(remoteRole.getName()).matches()) {
                    roleList.add(remoteRole);
                }
            }

            // Break if we reach the limit specified (or the number we actually have)
            if (roleList.size() >= limit) {
                break;
            }
        }

        // Sort the list
        Collections.sort(roleList);
        return roleList;
    }
}
