package com.galdalin.tempo.cli.helpers;

import com.galdalin.tempo.cli.TempoClient;
import com.galdalin.tempo.cli.objects.RemoteProgram;
import com.galdalin.tempo.cli.objects.RemoteTeam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONObject;
import org.swift.common.cli.CliClient.ClientException;
import org.swift.common.cli.CliClient.RemoteResourceNotFoundException;
import org.swift.common.cli.CliClient.RemoteRestException;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.helpers.DefaultRemoteHelper.RequestContentType;
import org.swift.common.cli.helpers.DefaultRemoteHelper.RequestType;
import org.swift.common.cli.objects.TrackingCounts;
import org.swift.jira.cli.objects.RemoteUser;

/**
 * Helper class for team information
 * 
 * <p>
 * 
 * General Atlassian helper class to perform specific team actions.
 * 
 */
public class TeamHelper extends Helper {

	/**
	 * Constructor
	 * 
	 * @param client Instance of CLI main client class to allow access to configurations and services.
	 */
	public TeamHelper(TempoClient client) {
		super(client);
	}
	
	/**
	 * Add a team
	 * 
	 * @param name Team name.
	 * @param description team description.
	 * @param lead Team lead.
	 * @param mission Team mission.
	 * @param program Program.
	 * @return Result message.
	 * @throws Exception on error.
	 */
	public String addTeam(
		String name,
		String description,
		String lead,
		String mission,
		String program)
	throws ClientException, RemoteRestException {
		// A blank program means no program; a non-blank one must resolve or the lookup fails
		// before anything is created.
		RemoteProgram remoteProgram = StringUtils.isBlank(program) ? null : client.getProgramHelper().getProgram(program, true);
		// When the lead resolves to a user, that user's id is sent; otherwise the lead text is
		// sent as given.
		RemoteUser remoteUser = client.getJiraClient().getUserHelper().getUserInternal(lead, true, false);
		if (remoteUser != null) {
			lead = remoteUser.getUserId();
		}
		RemoteTeam remoteTeam = addTeamInternal(name, description, lead, mission, remoteProgram);
		return "Team " + CliUtils.quoteString(name) + " added with id " + remoteTeam.getId() + ".";
	}

	/**
	 * Add a team.
	 * 
	 * @param name Team name.
	 * @param description Team description, sent as summary.
	 * @param lead Team lead.
	 * @param mission Team mission.
	 * @param program Program.
	 * @return Remote team reference.
	 * @throws Exception on error.
	 */
	public RemoteTeam addTeamInternal(
		String name,
		String description,
		String lead,
		String mission,
		RemoteProgram program)
	throws ClientException, RemoteRestException {

		String request = client.getTeamRemoteHelper().getStandardRequest("/team");
		JSONObject json = new JSONObject();
		json.put("name", name);
		json.put("summary", description);
		json.put("lead", lead);
		json.put("mission", mission);
		if (program != null) {
			json.put("program", program.getId());
		}
		client.getTeamRemoteHelper().restRequest(
			RequestType.POST,
			RequestContentType.JSON,
			request,
			"",
			json.toString());
		RemoteTeam remoteTeam = new RemoteTeam(client.getTeamRemoteHelper().getResponseJson());

		// Update commonly used variables
		client.getReplaceMap().put("team", remoteTeam.getName());
		client.getReplaceMap().put("teamId", remoteTeam.getIdString());
		return remoteTeam;
	}

	/**
	 * General delete method allowing team deletion.
	 * 
	 * @param nameOrId Name or team id.
	 * @throws Exception on error.
	 */
	public String removeTeam(String nameOrId, boolean doContinue)
	throws ClientException, RemoteRestException {
		// An id is any value that parses as a long; for an id with continue set, the lookup below
		// does not throw, so a missing team can still be deleted by id.
		boolean isId = (CliUtils.getLong(nameOrId, null) != null);
		// Throws here only when continue is off and the value is a name; otherwise a miss returns
		// null and is handled below.
		RemoteTeam remoteTeam = getTeamInternal(nameOrId, (!doContinue && !isId));
		if (remoteTeam == null) {
			if (!doContinue) {
				throw new ClientException(getTeamNotFoundMessage(nameOrId));
			}
			
			// Make sure we have a usable remote team reference.
			remoteTeam = new RemoteTeam(CliUtils.getLong(nameOrId, null), nameOrId, null);
		}
		
		// Remove the remote team.
		return removeTeamInternal(remoteTeam, doContinue);
	}
	
	/**
	 * General delete method allowing team deletion.
	 * 
	 * @param team Remote team reference.
	 * @throws Exception on error.
	 */
	public String removeTeamInternal(RemoteTeam team, boolean doContinue)
	throws ClientException, RemoteRestException {
		// The delete URL is keyed by id only; the name is used just for messages.
		String request = client.getTeamRemoteHelper().getStandardRequest("/team/" + team.getIdString());
		String message;
		try {
			client.getTeamRemoteHelper().restRequest(
				RequestType.DELETE,
				RequestContentType.JSON,
				request,
				"",
				null);
			message = "Team " + CliUtils.quoteString(team.getName()) + " removed.";
		} catch (RemoteResourceNotFoundException exception) {
			message = getTeamNotFoundMessage(team.getName());
			if (!doContinue) {
				throw new ClientException(message);
			}
			message += " Ignore.";
		}
		return message;
	}
	
	/**
	 * Get team information.
	 * 
	 * @param nameOrId Name or team id.
	 * @return Formatted string of team information.
	 * @throws Exception on error.
	 */
	public String getTeam(String nameOrId)
	throws ClientException, RemoteRestException {
		RemoteTeam remoteTeam = getTeamInternal(nameOrId);
		StringBuilder builder = new StringBuilder();
		remoteTeam.appendFormattedOutput(builder);
		return client.standardFinishNew("Team information", builder);
	}

	/**
	 * Get team information.
	 * 
	 * @param nameOrId Name or team id.
	 * @return Remote team reference.
	 * @throws Exception on error.
	 */
	public RemoteTeam getTeamInternal(String nameOrId)
	throws ClientException, RemoteRestException {
		return getTeamInternal(nameOrId, true);
	}

	/**
	 * Get team information.
	 * 
	 * @param nameOrId Name or team id.
	 * @param throwException Whether or not to throw an exception if team doesn't exist.
	 * @return Remote team reference.
	 * @throws Exception on error.
	 */
	public RemoteTeam getTeamInternal(String nameOrId, boolean throwException)
	throws ClientException, RemoteRestException {
		// Every lookup fetches the full team list without limit or filter and matches locally, so
		// each call costs one full list request.
		List<RemoteTeam> list = getTeamListInternal(Integer.MAX_VALUE, null);
		// Matching by name or id is left to findByNameOrId; a null result means no match.
		RemoteTeam remoteTeam = RemoteTeam.findByNameOrId(nameOrId, list);
		if (throwException && remoteTeam == null) {
			throw new ClientException(getTeamNotFoundMessage(nameOrId));
		}
		return remoteTeam;
	}
	
	/**
	 * Get team not found message.
	 * 
	 * @param nameOrId Name or team id.
	 * @return Team not found message for specified nameOrId.
	 */
	protected String getTeamNotFoundMessage(String nameOrId) {
		return "Team " + CliUtils.quoteString(nameOrId) + " not found.";
	}
	
	/**
	 * Retrieve list of teams with optional limit and filter.
	 * 
	 * <p>
	 * 
	 * Filter should be regular expression.
	 * 
	 * @param limit Number of teams to retrieve.
	 * @param filter Optional filter (regular expression) used to filter team retrieval.
	 * @return CSV
	 * @throws Exception on error.
	 */
	public String getTeamList(int limit, Pattern filter)
	throws ClientException, RemoteRestException {

		// Process list of remote teams contained in response.
		List<RemoteTeam> list = getTeamListInternal(limit, filter);
		
		// Return data as CSV
		StringBuilder builder = new StringBuilder();
		// The header is left out when appending to an existing file, so repeated runs do not
		// repeat it in the middle of the CSV.
		if (!client.isExistingFileWithAppend()) {
			RemoteTeam.appendCsvHeader(builder);
			builder.append("\n");
		}
		for (RemoteTeam entry : list) {
			entry.appendCsv(builder);
			builder.append("\n");
		}
		String message = list.size() + " teams in list";
		return client.standardFinishNew(message, (list.size() > 0), builder);
				
	}

	/**
	 * Retrieve list of teams with optional limit and filter.
	 * 
	 * <p>
	 * 
	 * Filter should be regular expression.
	 * 
	 * @param limit Number of teams to retrieve.
	 * @param filter Optional filter (regular expression) used to filter team retrieval.
	 * @return Remote team list.
	 * @throws Exception on error.
	 */
	@SuppressWarnings("unchecked")
	public List<RemoteTeam> getTeamListInternal(int limit, Pattern filter)
	throws ClientException, RemoteRestException {
		
		// Get team list
		String request = client.getTeamRemoteHelper().getStandardRequest("/team");
		client.getTeamRemoteHelper().restRequest(
			RequestType.GET,
			RequestContentType.JSON,
			request,
			"",
			null);
		List<RemoteTeam> list = new ArrayList<RemoteTeam>();
		for (Object object : client.getTeamRemoteHelper().getResponseJsonArray()) {
			if (object instanceof JSONObject) {
				RemoteTeam entry = new RemoteTeam((JSONObject) object);
				// The filter must match the whole name, not a part of it: "dev" does not match
				// "devops", but "dev.*" does.
				if (filter == null || filter.matcher(entry.getName()).matches()) {
					list.add(entry);
				}
			}
			// The limit check runs after each element, including non-object elements, so it never
			// returns more than limit entries; a limit of 0 or less still keeps the first match.
			if (list.size() >= limit) {
				break;
			}
		}
		// Sorting happens after the limit is applied, so the entries kept are the first ones in
		// server order, not the first ones in sorted order.
		Collections.sort(list);
		return list;
	}
	
	/**
	 * Run processor from list of teams that match filter.
	 * 
	 * @param limit List limit.
	 * @param filter Filter pattern (see team method).
	 * @return Standard completion message.
	 * @throws Exception on error.
	 */
	public String runFromTeamList(int limit, Pattern filter)
	throws ClientException, RemoteRestException {
		
		// Tracking variables.
		TrackingCounts tracking = new TrackingCounts();
		
		// Read the action lines from the file parameter, if any.
		String lines = "";
		String fileName = client.getFileParameter();
		// With no file parameter, lines stays empty and splits into a single empty line;
		// isActionLine is then told no file was used.
		boolean fileParameterUsed = !fileName.equals("");
		if (fileParameterUsed) {
			lines = client.getFileAsString(fileName, client.getString("encoding"));
		}
		String[] lineArray = lines.split("\n");

		// Some processing variables needed to determine whether or not to print out runtime messaging.
		boolean quiet = client.getJsapResult().userSpecified("quiet");
		boolean simulate = client.getJsapResult().userSpecified("simulate");
		boolean continueOnError = client.getJsapResult().userSpecified("continue");
		
		// Get list of team objects.
		List<RemoteTeam> list = getTeamListInternal(limit, filter);
		
		// Process the list of update lines against each remote team.
		String line;
		for (RemoteTeam entry : list) {
			// After the first failure, the remaining teams are skipped unless continue was given.
			if (!tracking.noBad() && !continueOnError) {
				continue;
			}

			// Update replaceMap from common replacement string.
			client.getReplaceMap().put("team", entry.getName());
			client.getReplaceMap().put("teamId", entry.getIdString());
			
			// Loop individual string from file input, which may come from multiple command lines.
			for (String commonLine : lineArray) {

				// Remove any leading/trailing spaces.
				commonLine = commonLine.trim();

				// Handle line substitution for common variable
				commonLine = client.findReplace(commonLine);

				// Check to see if the line contains executable
				if (client.isActionLine(commonLine, quiet, !fileParameterUsed)) {

					// Incorporate common variables into line.
					line = client.updateLineWithCommon(commonLine);

					// Run the processed line through the single run logic.
					line = client.findReplace(line);

					if (client.doSingleRunLine(line, quiet, simulate)) {
						tracking.addGood();
					} else {
						tracking.addBad();
					}
				}
			}
		}
		
		// Return a hopefully useful message.
		return client.getRunActionCompletionMessage(tracking, quiet);
	}

}
