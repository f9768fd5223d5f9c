package com.galdalin.tempo.cli.helpers;

import com.galdalin.tempo.cli.TempoClient;
import com.galdalin.tempo.cli.objects.RemoteWorklog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONObject;
import org.swift.common.cli.CliClient.ClientException;
import org.swift.common.cli.CliClient.RemoteRestException;
import org.swift.common.cli.TimeDurationUtils;
import org.swift.common.cli.helpers.DefaultRemoteHelper.RequestContentType;
import org.swift.common.cli.helpers.DefaultRemoteHelper.RequestType;
import org.swift.jira.cli.objects.RemoteIssue;

/**
 * Helper class for worklog information
 * 
 * <p>
 * 
 * General Atlassian helper class to perform specific worklog actions.
 */
public class WorklogHelper extends Helper {

	/**
	 * Constructor
	 * 
	 * @param client Instance of CLI main client class to allow access to configurations and services.
	 */
	public WorklogHelper(TempoClient client) {
		super(client);
	}
	
	/**
	 * Add an worklog entry.
	 * @param issue Issue.
	 * @param starting Starting date.
	 * @param timeSpent Time spent.
	 * @param remainEstimate Remaining estimate.
	 * @param billingTimeSpent Billing time spent.
	 * @param comment Comment.
	 * @param account Account.
	 * @return Success message.
	 */
	public String addWorklog(String issue, String starting, String timeSpent, String remainEstimate, String billingTimeSpent, String comment, String account)
	throws ClientException, RemoteRestException {
		RemoteWorklog remoteWorklog = addWorklogInternal(
			issue,
			starting,
			TimeDurationUtils.getSeconds(timeSpent),
			TimeDurationUtils.getSeconds(remainEstimate),
			TimeDurationUtils.getSeconds(billingTimeSpent),
			comment,
			account);
		return "Worklog entry added with id " + remoteWorklog.getIdString() + ".";
	}

	/**
	 * Add an worklog entry.
	 * @param issue Issue.
	 * @param starting Starting date.
	 * @param timeSpent Time spent.
	 * @param remainEstimate Remaining estimate.
	 * @param billingTimeSpent Billing time spent.
	 * @param comment Comment.
	 * @param account Account.
	 * @return Remote worklog reference.
	 */
	@SuppressWarnings("unchecked")
	public RemoteWorklog addWorklogInternal(String issue, String starting, long timeSpent, long remainEstimate, long billingTimeSpent, String comment, String account)
	throws RemoteRestException, ClientException {
		String request = client.getRemoteHelper().getStandardRequest("/worklogs");
		JSONObject json = new JSONObject();
		JSONObject issueJson = new JSONObject();
		json.put("issue", issueJson);
		issueJson.put("key", issue);
		// This value is overwritten only at the top level below; the nested issue object keeps the
		// caller's remaining estimate.
		issueJson.put("remainingEstimateSeconds", remainEstimate);
		JSONObject authorJson = new JSONObject();
		json.put("author", authorJson);
		authorJson.put("name", client.getUser());
		// The same comment text is sent both as comment and as description.
		json.put("comment", comment);
		json.put("description", comment);
		// A blank start uses the current time, formatted by the client's date format and then
		// converted like any given date.
		if (StringUtils.isBlank(starting)) {
			starting = client.getDateFormatHelper().getCalendarAsString(Calendar.getInstance());
		}
		// Dates are sent in the form yyyy-MM-dd'T'HH:mm:ss.SSSZ, e.g.
		// 2000-01-31T09:30:00.000+0000.
		json.put("dateStarted", client.getDateFormatHelper().convertDateString(starting, "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
		json.put("billedSeconds", billingTimeSpent);
		json.put("timeSpentSeconds", timeSpent);
		// The top-level remaining estimate is always 0, separate from the one in the issue object.
		json.put("remainingEstimateSeconds", 0);
		
		client.getRemoteHelper().restRequest(
			RequestType.POST,
			RequestContentType.JSON,
			request,
			"",
			json.toString());
		return new RemoteWorklog(issue, client.getRemoteHelper().getResponseJson());
	}

	/**
	 * Retrieve list of worklog with optional limit and filter.
	 * 
	 * <p>
	 * 
	 * Filter should be regular expression.
	 * 
	 * @param issue Issue key.
	 * @param limit Number of worklogs to retrieve.
	 * @param filter Optional filter (regular expression) used to filter worklog retrieval.
	 * @return CSV
	 * @throws Exception on error.
	 */
	public String getWorklogList(String issue, int limit, Pattern filter)
	throws ClientException, NumberFormatException, RemoteRestException {

		// Get issue description
		RemoteIssue remoteIssue = client.getJiraClient().getIssueHelper().getIssueSimple(issue);

		// Process list of remote worklogs contained in response.
		List<RemoteWorklog> list = getWorklogListInternal(remoteIssue, limit, filter);
		
		// Return data as CSV
		StringBuilder builder = new StringBuilder();
		if (!client.isExistingFileWithAppend()) {
			RemoteWorklog.appendCsvHeader(builder);
			builder.append("\n");
		}
		for (RemoteWorklog entry : list) {
			entry.appendCsv(builder, client.getDateFormatHelper());
			builder.append("\n");
		}
		String message = list.size() + " worklogs in list";
		return client.standardFinishNew(message, (list.size() > 0), builder);
				
	}

	/**
	 * Retrieve list of worklogs with optional limit and filter.
	 * 
	 * <p>
	 * 
	 * Filter should be regular expression.
	 * 
	 * @param remoteIssue Remote issue.
	 * @param limit Number of worklogs to retrieve.
	 * @param filter Optional filter (regular expression) used to filter worklog retrieval.
	 * @return Remote worklog list.
	 * @throws Exception on error.
	 */
	@SuppressWarnings("unchecked")
	public List<RemoteWorklog> getWorklogListInternal(RemoteIssue remoteIssue, int limit, Pattern filter)
	throws ClientException, RemoteRestException {
		
		// Get the issue's worklog list
		String request = client.getRemoteHelper().getStandardRequest("/worklogs");
		client.getRemoteHelper().restRequest(
			RequestType.GET,
			RequestContentType.JSON,
			request,
			"issueKey=" + remoteIssue.getKey(),
			null);
		List<RemoteWorklog> list = new ArrayList<RemoteWorklog>();
		for (Object object : client.getRemoteHelper().getResponseJsonArray()) {
			if (object instanceof JSONObject) {
				// The request names the issue, so every entry returned is that issue's.
				RemoteWorklog entry = new RemoteWorklog(remoteIssue.getKey(), (JSONObject) object);
				// The filter must match the whole comment; an entry whose comment is null may fail
				// in the matcher.
				if (filter == null || filter.matcher(entry.getComment()).matches()) {
					list.add(entry);
				}
			}
			// Checked after each element, so no more than limit entries are kept; the list is
			// returned in server order, unsorted.
			if (list.size() >= limit) {
				break;
			}
		}
		return list;
	}
	
}
