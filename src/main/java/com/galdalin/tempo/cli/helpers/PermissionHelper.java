package com.galdalin.tempo.cli.helpers;

import com.galdalin.tempo.cli.TempoClient;
import com.galdalin.tempo.cli.objects.RemotePermission;
import com.galdalin.tempo.cli.objects.RemoteTeam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.swift.common.cli.CliClient;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.CsvUtilities;
import org.swift.common.cli.helpers.DefaultRemoteHelper;

/**
 * Contains helper methods for interacting with Tempo Permissions (e.g. manage-permission, permission-list)
 *
 */
public class PermissionHelper extends Helper {
    /**
     * Version of the team REST API used for permission requests.
     */
    static final String PERMISSION_API = "2";

    public PermissionHelper(TempoClient client) {
        super(client);
    }

    /**
     * Looks for provided permission inside a provided team
     *
     * @param inTeam      RemoteTeam object to which the permission is attached
     * @param permission  String containing the name or id of a permission
     * @param throwError  boolean containing flag to error if permission not found
     * @return RemotePermission  RemotePermission object or null
     * @throws CliClient.ClientException Thrown when a client error occurs
     * @throws CliClient.RemoteRestException Thrown when a remote error occurs
     */
    protected RemotePermission getPermission(RemoteTeam inTeam, String permission, boolean throwError)
            throws CliClient.ClientException, CliClient.RemoteRestException {

        // The search passes true as a third argument to findByNameOrId, which the member, program
        // and role lookups do not.
        final List<RemotePermission> permissions = getPermissionListInternal(inTeam, Integer.MAX_VALUE, null);
        final RemotePermission remotePermission =
                RemotePermission.findByNameOrId(permission, permissions, true);
        if (throwError && remotePermission == null) {
            // Unlike the other "not found" messages, the permission name here is not quoted.
            throw new CliClient.ClientException("Permission " + permission + " was not found.");
        }

        return remotePermission;
    }

    /**
     * Sets a team permission to the provided group and user names
     *
     * @param inTeam         String containing a name or ID of a RemoteTeam
     * @param permission     String containing a name or ID of a RemotePermission
     * @param groupsParam    String containing a (compressed) csv list of group names that should have the permission
     * @param usersParam     String containing a (compressed) csv list of usernames that should have the permission
     * @param doGrant        boolean containing flag to grant or revoke the permission
     * @return String        String containing informative message
     * @throws CliClient.ClientException Thrown when a client error occurs
     * @throws CliClient.RemoteRestException Thrown when a remote error occurs
     */
    public String setPermission(String inTeam, String permission, String groupsParam, String usersParam, boolean doGrant)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        // The team and permission are resolved first, and setPermission throws if the permission
        // does not exist, so a bad name fails before any change is made.
        final RemoteTeam remoteTeam = client.getTeamHelper().getTeamInternal(inTeam);
        RemotePermission remotePermission = getPermission(remoteTeam, permission, true);

        List<String> groupList = CsvUtilities.csvDataAsListWithSingleQuote(groupsParam);
        List<String> userList = CsvUtilities.csvDataAsListWithSingleQuote(usersParam);

        return setPermission(remoteTeam, remotePermission, groupList, userList, doGrant);
    }

    /**
     * Grants (or revokes) permission to the provided group and user names
     *
     * @param team           RemoteTeam object that may / should have the permission
     * @param remotePermission RemotePermission object that may / should have the permission
     * @param groupList      List of group names that may / should have the permission
     * @param userList       List of user names that may / should have the permission
     * @param doGrant        boolean containing flag to specify grant (true) or revoke (false)
     * @return String        String containing informative message
     * @throws CliClient.ClientException Thrown when a client error occurs
     * @throws CliClient.RemoteRestException Thrown when a remote error occurs
     */
    public String setPermission(RemoteTeam team, RemotePermission remotePermission, List<String> groupList,
            List<String> userList, boolean doGrant) throws CliClient.ClientException, CliClient.RemoteRestException {

        // Build the request
        String request = client.getTeamRemoteHelper().getStandardRequest(
                "/permission/team/" + team.getIdString() + "/" + remotePermission.getId(), PERMISSION_API);

        // Update the group and user sets
        boolean hasChange = false;
        // The fetched permission's group and user sets are changed in place. addAll and removeAll
        // return true only when a set actually changed, so granting existing names or revoking
        // absent ones leaves hasChange false.
        if (doGrant) {
            hasChange = remotePermission.getGroupSet().addAll(groupList);
            // The set operation comes before || so it always runs; with hasChange first, a
            // short-circuit would skip changing the user set.
            hasChange = remotePermission.getUserSet().addAll(userList) || hasChange;
        } else {
            // The list is copied into a HashSet so that removeAll can check membership quickly.
            hasChange = remotePermission.getGroupSet().removeAll(new HashSet<String>(groupList));
            hasChange = remotePermission.getUserSet().removeAll(new HashSet<String>(userList)) || hasChange;
        }

        // If there is a change to make, set the permission using the current grouplist and userlist
        final String completionMessage;
        // When nothing changed, no PUT is sent and the call still succeeds with an informational
        // message.
        if (!hasChange) {
            completionMessage = "There were no permission changes needed based on the parameters specified.";
        } else {
            // The PUT sends the complete resulting group and user lists, replacing what the server
            // holds, not just the names that were added or removed.
            JSONObject json = new JSONObject();
            json.put("id", remotePermission.getId());
            json.put("groups", new ArrayList<String>(remotePermission.getGroupSet()));
            json.put("users", new ArrayList<String>(remotePermission.getUserSet()));
            client.getTeamRemoteHelper().restRequest(DefaultRemoteHelper.RequestType.PUT,
                    DefaultRemoteHelper.RequestContentType.JSON, request, "", json.toString());

            completionMessage =
                    "Permission " + CliUtils.quoteString(remotePermission.getName()) + " for team " + CliUtils.quoteString(
                            team.getName()) + " " + (doGrant ? "granted." : "revoked.");
        }

        return completionMessage;
    }

    /**
     * Gets permission list from Tempo and sends the list to the output file with an optional matching filter.
     *
     * @param team  String with name of team being fetched
     * @param limit Integer with the maximum number of permissions allowed
     * @param inPattern Pattern filter to be applied to permission names
     * @return message with data about the permissionList returned
     * @throws CliClient.ClientException Thrown when a client error occurs
     * @throws CliClient.RemoteRestException Thrown when a remote error occurs
     */
    public String getPermissionList(String team, int limit, Pattern inPattern)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        RemoteTeam remoteTeam = client.getTeamHelper().getTeamInternal(team);
        List<RemotePermission> permissions = getPermissionListInternal(remoteTeam, limit, inPattern);

        final StringBuilder builder = new StringBuilder();
        // The CSV header is written only when not appending to an existing file.
        if (!client.isExistingFileWithAppend()) {
            RemotePermission.appendCsvHeader(builder);
            builder.append("\n");
        }
        for (RemotePermission permission : permissions) {
            permission.appendCsv(builder);
            builder.append("\n");
        }

        final String completionMessage = permissions.size() + " permissions in list";
        return client.standardFinishNew(completionMessage, permissions.size() > 0, builder);
    }

    /**
     * Gets a List containing the RemotePermission objects in a team.
     *
     * @param inTeam      RemoteTeam object from which the permission list will be retrieved
     * @param limit       Integer limit on the number of permissions to retrieve
     * @param inPattern   Pattern to filter permission names
     * @return List       List containing RemotePermission objects
     * @throws CliClient.ClientException Thrown when a client error occurs
     * @throws CliClient.RemoteRestException Thrown when a remote error occurs
     */
    public List<RemotePermission> getPermissionListInternal(RemoteTeam inTeam, int limit, Pattern inPattern)
            throws CliClient.ClientException, CliClient.RemoteRestException {

        String request = client.getTeamRemoteHelper().getStandardRequest(
                "/permission/team/" + inTeam.getIdString(), PERMISSION_API);

        client.getTeamRemoteHelper().restRequest(DefaultRemoteHelper.RequestType.GET,
                DefaultRemoteHelper.RequestContentType.JSON, request, "", null);

        List<RemotePermission> permissionList = new ArrayList<RemotePermission>();
        JSONArray jsonArray = client.getTeamRemoteHelper().getResponseJsonArray();

        // Loop through the jsonArray to create a List of RemotePermission objects
        for (Object object : jsonArray) {
            if (object instanceof JSONObject) {
                RemotePermission remotePermission = new RemotePermission(inTeam, (JSONObject) object);

                // See if we should add or not
                if ((inPattern == null) || inPattern.matcher(remotePermission.getName()).matches()) {
                    permissionList.add(remotePermission);
                }
            }

            // Break if we reach the limit specified (or the number we actually have)
            if (permissionList.size() >= limit) {
                break;
            }
        }

        // Sort the list
        Collections.sort(permissionList);

        return permissionList;
    }
}
