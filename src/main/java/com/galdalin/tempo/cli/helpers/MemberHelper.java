package com.galdalin.tempo.cli.helpers;

import com.galdalin.tempo.cli.TempoClient;
import com.galdalin.tempo.cli.objects.RemoteMember;
import com.galdalin.tempo.cli.objects.RemoteRole;
import com.galdalin.tempo.cli.objects.RemoteTeam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.swift.common.cli.CliClient;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.CsvUtilities;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.helpers.DefaultRemoteHelper;
import org.swift.common.cli.objects.TrackingCounts;
import org.swift.jira.cli.objects.ApplicationInfo;

/**
 * Contains helper methods for interacting with Tempo members (e.g. add-member)
 *
 */
public class MemberHelper extends Helper {
    /**
     * Version of the team REST API used for every member request in this class; the other helpers
     * keep their own constants, so changing it here affects member calls only.
     */
    static final String MEMBER_API = "2";

    public MemberHelper(TempoClient client) {
        super(client);
    }

    /**
     * Adds members to a team using the provided input parameters
     *
     * @param team          String containing the team's name or id
     * @param membersParam  String containing a list of members to be added (compressed csv format)
     * @param inType        String with type of member (user, group, etc). Defaults to user if blank
     * @param inRole        String containing role name (or id) or blank for default
     * @param availability  Integer containing member availability %
     * @param fromDateInput String containing acceptable "from" date as string (native date format)
     * @param toDateInput   String containing acceptable "to" date as string (native date format)
     * @param doContinue    Flag to allow failing members to be ignored (report still shows error)
     * @return              String containing success message
     * @throws CliClient.ClientException If the 'type' is invalid or one or more members were not added
     * @throws CliClient.RemoteRestException Thrown when a remote error occurs
     */
    public String addMembers(String team, String membersParam, String inType, String inRole, int availability,
            String fromDateInput, String toDateInput, boolean doContinue)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        // A blank type falls back to USER; any other text must map through toType, which yields
        // null for unknown values, and that is rejected just below.
        final RemoteMember.TYPE type =
                (StringUtils.isBlank(inType)) ? RemoteMember.TYPE.USER : RemoteMember.TYPE.toType(inType);
        if (type == null) {
            throw new CliClient.ClientException(
                    "Invalid type specified. Valid types are " + RemoteMember.TYPE.getListOfValues());
        }

        // The full role list is fetched so a role can be matched by name or id, or so the default
        // role can be picked when none is given.
        List<RemoteRole> roleList = client.getRoleHelper().getRoleListInternal(Integer.MAX_VALUE, null);
        RemoteRole remoteRole = (StringUtils.isBlank(inRole)) ? RemoteRole.findDefault(roleList) :
                RemoteRole.findByNameOrId(inRole, roleList);
        if (remoteRole == null) {
            throw new CliClient.ClientException("Role " + CliUtils.quoteString(inRole) + " was not found.");
        }

        // The team is resolved before any member is added, so an unknown team fails the whole
        // command before any POST is sent.
        RemoteTeam remoteTeam = client.getTeamHelper().getTeamInternal(team);
        List<String> members = CsvUtilities.csvDataAsListWithSingleQuote(membersParam);
        TrackingCounts counts = addMembers(remoteTeam, members, type, remoteRole, availability, fromDateInput,
                toDateInput, doContinue);
        // The message puts the failure count first only when there were failures. For example, 2
        // bad and 3 good gives "2 members not added. 3 members added to team ...".
        String completionMessage = (counts.getBadCount() == 0) ? "" : counts.getBadCount() + " members not added. ";
        completionMessage += counts.getGoodCount() + " members added to team " + CliUtils.quoteString(
                remoteTeam.getName()) + ".";
        // Any bad count turns the whole command into an error even though the good members were
        // already added; those additions are not rolled back.
        if (counts.getBadCount() > 0) {
            throw new CliClient.ClientException(completionMessage);
        }

        return completionMessage;
    }

    /**
     * Adds a list of members to a given team.
     *
     * @param team          RemoteTeam object to add the member to
     * @param membersList   List containing member names
     * @param inType        RemoteMember.TYPE filter containing member type
     * @param remoteRole    RemoteRole to assign to member
     * @param availability  Integer containing availability %
     * @param fromDateInput   String containing acceptable "from" date as string (native date format)
     * @param toDateInput   String containing acceptable "to" date as string (native date format)
     * @param doContinue    Flag to allow failing members to be ignored (report still shows error)
     * @return              TrackingCounts object
     * @throws CliClient.ClientException Thrown when a client error occurs
     * @throws CliClient.RemoteRestException Thrown when a remote error occurs
     */
    public TrackingCounts addMembers(RemoteTeam team, List<String> membersList, RemoteMember.TYPE inType,
            RemoteRole remoteRole, int availability, String fromDateInput, String toDateInput, boolean doContinue)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        // Each member is tried on its own, so one failure does not stop the rest of the list.
        TrackingCounts counts = new TrackingCounts();
        final boolean isQuiet = client.getJsapResult().userSpecified("quiet");
        for (String member : membersList) {
            try {
                String completionMessage =
                        addMember(team, member, inType, remoteRole, availability, fromDateInput, toDateInput);
                if (!isQuiet) {
                    client.getOut().println(completionMessage);
                }
                counts.addGood();
            } catch (CliClient.RemoteRestException | CliClient.ClientException e) {
                if (doContinue) {
                    counts.addOther();
                } else {
                    counts.addBad();
                }
                client.getOut().println(e.getMessage());
            }
        }

        return counts;
    }

    /**
     * Attempts to add a member with the provided input attributes
     *
     * @param team          RemoteTeam object to which the user will be added
     * @param memberName    String containing the member to be added to the team
     * @param inType        RemoteMember.TYPE represetning the STI of the member
     * @param remoteRole    RemoteRole object containing the role of the member
     * @param availability  Integer containing the member availability %
     * @param fromDateInput String containing acceptable "from" date as string (native date format)
     * @param toDateInput   String containing acceptable "to" date as string (native date format)
     * @return String with success message
     * @throws CliClient.ClientException Thrown when a client error occurs
     * @throws CliClient.RemoteRestException If the member fails to be added
     */
    public String addMember(RemoteTeam team, String memberName, RemoteMember.TYPE inType, RemoteRole remoteRole,
            int availability, String fromDateInput, String toDateInput)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        // The team id goes into the URL path; the same id is also sent as teamId in the body
        // below.
        String request = client.getTeamRemoteHelper().getStandardRequest("/team/" + team.getIdString() + "/member",
                MEMBER_API);

        final boolean hasFromDate = StringUtils.isNotBlank(fromDateInput);
        final boolean hasToDate = StringUtils.isNotBlank(toDateInput);
        // Application info is fetched only when a date is given, because only date conversion
        // needs the picker format. When neither date is set, appInfo stays null and is never read.
        ApplicationInfo appInfo = (!hasFromDate && !hasToDate) ? null :
                client.getJiraClient().getSystemHelper().getApplicationInfo();

        // Dates are converted from the user's input to the server's picker date-time format. A
        // missing date is sent as an empty string, not left out of the request.
        String convertedFromDate =  (hasFromDate) ? client.getDateFormatHelper().convertDateString(fromDateInput,
                appInfo.getPickerDateTimeFormat()) : "";
        String convertedToDate = (hasToDate) ? client.getDateFormatHelper().convertDateString(toDateInput,
                appInfo.getPickerDateTimeFormat()) : "";

        // Build the request json
        JSONObject json = new JSONObject();
        JSONObject memberJson = new JSONObject();
        json.put("member", memberJson);
        memberJson.put("name", memberName);
        memberJson.put("type", inType.toString());
        JSONObject membershipJson = new JSONObject();
        json.put("membership", membershipJson);
        membershipJson.put("availability", availability);
        membershipJson.put("dateFrom", convertedFromDate);
        membershipJson.put("dateTo", convertedToDate);
        // The role is sent as an object holding only its id. remoteRole must be non-null here, or
        // getId throws.
        membershipJson.put("role", JsonUtils.getElementJson("id", remoteRole.getId().longValue()));
        membershipJson.put("teamId", team.getId());

        client.getTeamRemoteHelper().restRequest(DefaultRemoteHelper.RequestType.POST,
                DefaultRemoteHelper.RequestContentType.JSON, request, "", json.toString());
        return CliUtils.quoteString(memberName) + " added to team " + CliUtils.quoteString(team.getName()) + ".";
    }

    /**
     * Removes a list of members from a given remoteTeam
     *
     * @param team          String containing team name or id
     * @param membersParam  String containing memberList as compressed-csv printArgData
     * @param doContinue    boolean containing flag to allow non-matching names to be ignored.
     * @return an informative completion message
     * @throws CliClient.ClientException containing error message if one or all of the members were not removed
     */
    public String removeMembers(String team, String membersParam, boolean doContinue)
            throws CliClient.ClientException, CliClient.RemoteRestException {

        // The team is resolved and the member list is fetched once, not once per name, so removing
        // many names costs one GET plus one DELETE per match.
        RemoteTeam remoteTeam = client.getTeamHelper().getTeamInternal(team);
        List<String> members = CsvUtilities.csvDataAsListWithSingleQuote(membersParam);
        TrackingCounts counts = removeMembers(remoteTeam, members, doContinue);

        String completionMessage = (counts.getBadCount() == 0) ? "" : counts.getBadCount() + " members not removed. ";
        completionMessage += counts.getGoodCount() + " members removed from team " + CliUtils.quoteString(
                remoteTeam.getName()) + ".";
        // Names that were not members are counted as "other" only when doContinue is set. They are
        // reported but do not make the command fail.
        if (counts.getOtherCount() > 0) {
            completionMessage += " " + counts.getOtherCount() + " entries were not members.";
        }
        // Only bad counts raise an error. This covers unmatched names without doContinue and any
        // failed DELETE.
        if (counts.getBadCount() > 0) {
            throw new CliClient.ClientException(completionMessage);
        }

        return completionMessage;
    }

    /**
     * Removes a list of members from a given remoteTeam
     *
     * @param team        RemoteTeam object from which the user will be removed
     * @param memberList  List containing the members to be removed
     * @param doContinue  boolean containing flag to acceptable non-existent memberList
     * @return TrackingCount object containing success/error counts
     * @throws CliClient.ClientException Thrown when a client error occurs
     * @throws CliClient.RemoteRestException Thrown when a remote error occurs
     */
    public TrackingCounts removeMembers(RemoteTeam team, List<String> memberList, boolean doContinue)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        TrackingCounts counts = new TrackingCounts();

        final boolean isQuiet = client.getJsapResult().userSpecified("quiet");

        // Get the list of members to match against.
        List<RemoteMember> members = getMemberListInternal(team, Integer.MAX_VALUE, null);

        for (String memberName : memberList) {
            // This lookup uses RemoteMember.find rather than findByNameOrId, so it may match
            // differently from the getMember overload that takes a boolean.
            RemoteMember member = getMember(team, memberName, members);
            if (member == null) {
                String errorMessage = CliUtils.quoteString(memberName) + " is not a member of the team.";
                if (!isQuiet) {
                    client.getOut().println(errorMessage);
                }
                if (!doContinue) {
                    counts.addBad();
                } else {
                    counts.addOther();
                }

                // Go to the next name
                continue;
            }

            try {
                String completionMessage = removeMember(team, member);
                if (!isQuiet) {
                    client.getOut().println(completionMessage);
                }
                counts.addGood();
            } catch (CliClient.RemoteRestException | CliClient.ClientException e) {
                counts.addBad();
                client.getOut().println(e.getMessage());
            }
        }

        return counts;
    }

    /**
     * Removes the provided remoteMember from the team
     *
     * @param team      RemoteTeam containing the team from which the member will be removed
     * @param member    RemoteMember object to be removed
     * @return String containing a completion message
     * @throws CliClient.ClientException Thrown when a client error occurs
     * @throws CliClient.RemoteRestException If there are errors when making the remote call
     */
    public String removeMember(RemoteTeam team, RemoteMember member)
            throws CliClient.ClientException, CliClient.RemoteRestException {

        // The URL is built from the numeric team id and member id, not from names.
        String request = client.getTeamRemoteHelper().getStandardRequest(
                "/team/" + team.getId() + "/member/" + member.getId(), MEMBER_API);
        client.getTeamRemoteHelper().restRequest(DefaultRemoteHelper.RequestType.DELETE,
                DefaultRemoteHelper.RequestContentType.JSON, request, "", null);
        return member.getName() + " removed from team " + CliUtils.quoteString(team.getName()) + ". Member id was "
                + member.getId() + ".";
    }

    /**
     * Fetches a remoteMember from Tempo
     *
     * @param team   String with name of team to which the member exists.
     * @param member String with name of member being fetched
     * @return message with additional data about the member
     * @throws CliClient.ClientException if one or more pieces of this information cannot be retrieved
     */
    public String getMember(String team, String member)
            throws CliClient.ClientException, CliClient.RemoteRestException {

        // Passing true makes a missing member raise an exception, so remoteMember is never null
        // when it is used below.
        RemoteMember remoteMember = getMember(team, member, true);
        StringBuilder builder = new StringBuilder();
        remoteMember.appendFormattedOutput(builder, client.getDateFormatHelper());
        return client.standardFinishNew("Member information", builder);
    }

    /**
     * Finds and returns a member of a team.
     *
     * @param team        String with name or id of team that contains member
     * @param member      String with name or id of member being fetched
     * @param throwError  boolean flag to throw exception if not found. False returns null
     * @return RemoteMember object or null
     * @throws CliClient.ClientException Thrown when a client error occurs
     * @throws CliClient.RemoteRestException Thrown when a remote error occurs
     */
    public RemoteMember getMember(String team, String member, boolean throwError)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        // A blank team gives a null RemoteTeam, which is passed on as it is; getMemberListInternal
        // then calls team.getId() on that null.
        final RemoteTeam remoteTeam = (StringUtils.isBlank(team)) ? null :
                client.getTeamHelper().getTeamInternal(team);
        return getMember(remoteTeam, member, throwError);
    }

    /**
     * Looks for provided memberName inside a provided team
     *
     * @param remoteTeam        RemoteTeam object in which the member lives
     * @param memberName        String containing the name of a member or its id
     * @param throwError        boolean flag to throw exception if not found. False returns null
     * @return RemoteMember     RemoteMember object or null from a team
     * @throws CliClient.ClientException Thrown when a client error occurs
     * @throws CliClient.RemoteRestException Thrown when a remote error occurs
     */
    public RemoteMember getMember(RemoteTeam remoteTeam, String memberName, boolean throwError)
            throws CliClient.ClientException, CliClient.RemoteRestException {

        // Every call fetches the whole member list again. For repeated lookups, fetch the list
        // once and use the list-taking overload instead.
        List<RemoteMember> memberList = getMemberListInternal(remoteTeam, Integer.MAX_VALUE, null);
        RemoteMember remoteMember = RemoteMember.findByNameOrId(memberName, memberList);
        if (throwError && remoteMember == null) {
            throw new CliClient.ClientException("Member " + CliUtils.quoteString(memberName) + " was not found.");
        }

        return remoteMember;
    }

    /**
     * Looks for provided memberName inside a provided list of members
     *
     * @param remoteTeam        RemoteTeam object in which the member lives
     * @param memberName        String containing the name of a member
     * @param memberList        List containing the list of members to search
     * @return RemoteMember     RemoteMember object or null from a team
     * @throws CliClient.ClientException Thrown when a client error occurs
     * @throws CliClient.RemoteRestException Thrown when a remote error occurs
     */
    public RemoteMember getMember(RemoteTeam remoteTeam, String memberName, List<RemoteMember> memberList)
            throws CliClient.ClientException, CliClient.RemoteRestException {

        // remoteTeam is not used here; only memberList is searched.
        return RemoteMember.find(memberName, memberList);
    }

    /**
     * Gets a list of team members
     *
     * @param team  String with name of team being fetched
     * @param limit Integer with the maximum number of members allowed
     * @param inPattern Pattern filter to be applied to member names
     * @return message with data about the member list returned
     * @throws CliClient.ClientException Thrown when a client error occurs
     * @throws CliClient.RemoteRestException Thrown when a remote error occurs
     */
    public String getMemberList(String team, int limit, Pattern inPattern)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        RemoteTeam remoteTeam = client.getTeamHelper().getTeamInternal(team);
        List<RemoteMember> memberList = getMemberListInternal(remoteTeam, limit, inPattern);

        final StringBuilder builder = new StringBuilder();
        // The CSV header is left out when appending to a file that already exists, so the header
        // is not repeated partway through that file.
        if (!client.isExistingFileWithAppend()) {
            RemoteMember.appendCsvHeader(builder);
            builder.append("\n");
        }
        for (RemoteMember member : memberList) {
            member.appendCsv(builder, client.getDateFormatHelper());
            builder.append("\n");
        }

        final String completionMessage = memberList.size() + " members in list";
        return client.standardFinishNew(completionMessage, memberList.size() > 0, builder);
    }

    /**
     * Given a team, return list of team's members
     *
     * @param team RemoteTeam object from which the list will be fetched
     * @param limit Integer maximum number of members to be returned
     * @param inPattern Pattern filter to be applied to member names
     * @return List containing team's members
     * @throws CliClient.ClientException Thrown when a client error occurs
     * @throws CliClient.RemoteRestException Thrown when a remote error occurs
     */
    public List<RemoteMember> getMemberListInternal(RemoteTeam team, int limit, Pattern inPattern)
            throws CliClient.ClientException, CliClient.RemoteRestException {

        // This sends a single GET with no paging parameters, so only what that one response
        // returns can be listed.
        String request = client.getTeamRemoteHelper().getStandardRequest("/team/" + team.getId() + "/member",
                MEMBER_API);

        client.getTeamRemoteHelper().restRequest(DefaultRemoteHelper.RequestType.GET,
                DefaultRemoteHelper.RequestContentType.JSON, request, "", null);

        List<RemoteMember> memberList = new ArrayList<RemoteMember>();
        JSONArray jsonArray = client.getTeamRemoteHelper().getResponseJsonArray();
        // Loop through the jsonArray to create a List of RemoteMember objects
        for (Object object : jsonArray) {
            if (object instanceof JSONObject) {
                RemoteMember remoteMember = new RemoteMember(team, (JSONObject) object);
                // See if we should add or not
                if ((inPattern == null) || inPattern.matcher(remoteMember.getName()).matches()) {
                    memberList.add(remoteMember);
                }
            }

            // Break if we reach the limit specified (or the number we actually have)
            if (memberList.size() >= limit) {
                break;
            }
        }

        // Sort the list by member name
        Collections.sort(memberList, new Comparator<RemoteMember>() {
            @Override
            public int compare(RemoteMember p1, RemoteMember p2) {
                return p1.getName().compareTo(p2.getName());
            }
        });

        return memberList;
    }

    /**
     * For each member, run each of the lines found in the input file setting 'member' and 'memberId'
     * properties names that can be used as replace vars.
     *
     * @param team  String with name or id of team that contains member
     * @param limit maximum number of members that can be returned
     * @param inPattern Pattern filter to be applied to member names
     * @return String containing completion message
     * @throws CliClient.ClientException Thrown when a client error occurs
     * @throws CliClient.RemoteRestException Thrown when a remote error occurs
     */
    public String runFromMemberList(String team, int limit, Pattern inPattern)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        TrackingCounts counts = new TrackingCounts();

        String lines = "";
        String fileName = client.getFileParameter();
        // Without an input file, lines stays empty, so fileLines is a single empty string.
        // isActionLine is then told there is no file input through its third argument.
        final boolean isUsingFileInput = (!fileName.equals(""));
        if (isUsingFileInput) {
            lines = client.getFileAsString(fileName, client.getString("encoding"));
        }
        final String[] fileLines = lines.split("\n");

        final boolean isQuietRun = client.getJsapResult().userSpecified("quiet");
        final boolean isSimulateRun = client.getJsapResult().userSpecified("simulate");
        final boolean continueOnError = client.getJsapResult().userSpecified("continue");

        // A blank team gives a null team, and getMemberListInternal then calls team.getId() on it.
        final RemoteTeam remoteTeam = (StringUtils.isBlank(team)) ? null :
                client.getTeamHelper().getTeamInternal(team);
        List<RemoteMember> memberList = getMemberListInternal(remoteTeam, limit, inPattern);
        for (RemoteMember member : memberList) {
            // After the first bad line, the remaining members are skipped unless continue was
            // specified. The check runs only once per member, so a failure does not stop the
            // remaining lines for the current member.
            if (counts.noBad() || (continueOnError)) {
                // Set the replacement values for this iteration
                client.getReplaceMap().put("member", member.getName());
                client.getReplaceMap().put("memberId", member.getIdString());

                // Run the next line from the file
                for (String line : fileLines) {

                    // Peel off any leading or trailing whitespace. If there are replace values, swap them
                    line = client.findReplace(line.trim());
                    if (client.isActionLine(line, isQuietRun, !isUsingFileInput)) {
                        // This is a real command. Append common command text and then run it.
                        line = client.updateLineWithCommon(line);

                        // Replace input again because the additional text might have a variable.
                        if (client.doSingleRunLine(client.findReplace(line), isQuietRun, isSimulateRun)) {
                            counts.addGood();
                        } else {
                            counts.addBad();
                        }
                    }
                }
            }
        }

        return client.getRunActionCompletionMessage(counts, isQuietRun);
    }
}
