/*
 * Models one worklog entry tied to an issue key, filled from a JSON object and written back out as
 * CSV, labelled text lines or a JSON object. Dates are kept as the raw strings read from the JSON
 * and are only formatted on output, through a DateFormatHelper the caller supplies. Worklogs sort
 * by their start date string, via compareTo or the shared comparator, which delegates to it.
 */
package com.galdalin.tempo.cli.objects;

import java.util.Comparator;

import org.json.simple.JSONObject;
import org.swift.common.cli.CliClient;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.DateFormatHelper;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.PrettyUtils;
import org.swift.common.entities.IdEntity;
import org.swift.jira.cli.objects.RemoteUser;

public class RemoteWorklog extends IdEntity implements Comparable<RemoteWorklog>
{
	/**
	 * The issue is not read from the JSON; the caller supplies it.
	 */
	protected String issue;
	protected String timeSpent;
	protected Long timeSpentInSeconds;
	protected String comment;
	/**
	 * Raw date strings as read from the JSON, or as converted by setStartDate with a helper; the
	 * formatted getters reformat them each time they are called.
	 */
	protected String startDate;
	protected String createDate;
	protected String updateDate;
	protected RemoteUser author;
	protected RemoteUser updateAuthor;
	
	public RemoteWorklog()
	{
		super();
	}

	public RemoteWorklog(String issue, JSONObject json)
		throws CliClient.ClientException, CliClient.RemoteRestException
	{
		// The id comes from the "id" key and goes to IdEntity, which getId and getIdString read
		// back.
		super(JsonUtils.getLong(json, "id"));
		this.issue = issue;
		timeSpent = JsonUtils.getString(json, "timeSpent");
		timeSpentInSeconds = JsonUtils.getLong(json, "timeSpentSeconds");
		startDate = JsonUtils.getString(json, "dateStarted");
		createDate = JsonUtils.getString(json, "created");
		updateDate = JsonUtils.getString(json, "updated");
		// The author field is fetched as a string and then parsed into a JSON object before
		// building the user.
		author = new RemoteUser(JsonUtils.getJson(JsonUtils.getString(json, "author")));
		// The update author is optional: when this parse yields null, updateAuthor stays null, and
		// the CSV, text and JSON output treat it as absent.
		JSONObject updateAuthorObj = JsonUtils.getJsonOrNull(JsonUtils.getString(json, "updateAuthor"));
		updateAuthor = updateAuthorObj == null ? null :
			new RemoteUser(JsonUtils.getJson(JsonUtils.getString(json, "updateAuthor")));
		comment = JsonUtils.getString(json, "comment");
	}
	
	public static void appendCsvHeader(StringBuilder csv)
	{
		// The header lists eleven columns, ending in Visibility.
		csv.append("\"Issue\",\"Id\",\"Start\",\"Time Spent\",\"Time Spent Seconds\",");
		csv.append("\"Author\",\"Update Author\",\"Created\",\"Updated\",\"Comment\",\"Visibility\"");
	}
	
	/**
	 * Values follow the appendCsvHeader order up to Comment; a missing author or update author
	 * becomes an empty string.
	 */
	public void appendCsv(StringBuilder csv, DateFormatHelper dateFormatHelper)
		throws CliClient.ClientException
	{
		CliUtils.appendDoubleQuoteStringWithComma(csv, getIssue());
		CliUtils.appendDoubleQuoteStringWithComma(csv, getId());
		CliUtils.appendDoubleQuoteStringWithComma(csv, getStartDate(dateFormatHelper));
		CliUtils.appendDoubleQuoteStringWithComma(csv, getTimeSpent());
		CliUtils.appendDoubleQuoteStringWithComma(csv, getTimeSpentInSeconds());
		// Only the user id of each author is written, not the whole user.
		CliUtils.appendDoubleQuoteStringWithComma(csv, getAuthor() == null ? "" : getAuthor().getUserId());
		CliUtils.appendDoubleQuoteStringWithComma(csv, getUpdateAuthor() == null ? "" : getUpdateAuthor().getUserId());
		CliUtils.appendDoubleQuoteStringWithComma(csv, getCreateDate(dateFormatHelper));
		CliUtils.appendDoubleQuoteStringWithComma(csv, getUpdateDate(dateFormatHelper));
		CliUtils.appendDoubleQuoteStringWithComma(csv, getComment());
	}
	
	public String getFormattedOutput(DateFormatHelper dateFormatHelper)
	{
		StringBuilder output = new StringBuilder();
		appendFormattedOutput(output, dateFormatHelper);
		return output.toString();
	}
	
	/**
	 * Fields come out in a different order from the CSV columns, with authors last.
	 */
	public void appendFormattedOutput(StringBuilder output, DateFormatHelper dateFormatHelper)
	{
		PrettyUtils.appendLine(output, "Issue", getIssue());
		PrettyUtils.appendLine(output, "Id", getId());
		PrettyUtils.appendLine(output, "Time spent", getTimeSpent());
		PrettyUtils.appendLine(output, "Time spent (seconds)", getTimeSpentInSeconds());
		PrettyUtils.appendLine(output, "Starte date", getStartDate(dateFormatHelper));
		PrettyUtils.appendLine(output, "Create date", getCreateDate(dateFormatHelper));
		PrettyUtils.appendLine(output, "Update date", getUpdateDate(dateFormatHelper));
		PrettyUtils.appendLine(output, "Comment", getComment());
		PrettyUtils.appendLine(output, "Author", getAuthor() == null ? "" : getAuthor().getUserId());
		PrettyUtils.appendLine(output, "Update author", getUpdateAuthor() == null ? "" : getUpdateAuthor().getUserId());
	}
	
	/**
	 * Only non-null fields are added, so a fresh worklog gives an empty object. The time spent is
	 * added only when includeTimeSpent is true, and even then it may be null. The seconds value
	 * and the create and update dates are never included.
	 */
	public JSONObject getJson(boolean includeTimeSpent)
		throws CliClient.RemoteRestException
	{
		JSONObject json = new JSONObject();
		// The id is written in its string form.
		if (getId() != null) json.put("id", getIdString());
		if (includeTimeSpent) json.put("timeSpent", getTimeSpent());
		// The start date goes under "started", while the constructor reads it from "dateStarted".
		if (getStartDate() != null) json.put("started", getStartDate());
		if (getAuthor() != null) json.put("author", author.getJson());
		if (getUpdateAuthor() != null) json.put("updateAuthor", updateAuthor.getJson());
		if (getComment() != null) json.put("comment", getComment());
		return json;
	}
	
	public String getIssue()
	{
		return issue;
	}

	public void setIssue(String issue)
	{
		this.issue = issue;
	}

	public String getTimeSpent()
	{
		return timeSpent;
	}

	public void setTimeSpent(String timeSpent)
	{
		this.timeSpent = timeSpent;
	}

	public Long getTimeSpentInSeconds()
	{
		return timeSpentInSeconds;
	}

	public void setTimeSpentInSeconds(Long timeSpentInSeconds)
	{
		this.timeSpentInSeconds = timeSpentInSeconds;
	}

	public String getStartDate()
	{
		return startDate;
	}
	
	/**
	 * Passes the stored raw string and the flag true to the helper; the other formatted date
	 * getters work the same way.
	 */
	public String getStartDate(DateFormatHelper dateFormatHelper)
	{
		return dateFormatHelper.getJsonDateAsString(getStartDate(), true);
	}
	
	public void setStartDate(String startDate)
	{
		this.startDate = startDate;
	}
	
	/**
	 * A null start date stays null. Any other value is converted to the pattern
	 * yyyy-MM-dd'T'HH:mm:ss.SSSZ, and the helper can throw ClientException.
	 */
	public void setStartDate(String startDate, DateFormatHelper dateFormatHelper)
		throws CliClient.ClientException
	{
		this.startDate = startDate == null ? null 
			: dateFormatHelper.convertDateStringWithException(startDate, "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	}

	public String getCreateDate()
	{
		return createDate;
	}
	
	public String getCreateDate(DateFormatHelper dateFormatHelper)
	{
		return dateFormatHelper.getJsonDateAsString(getCreateDate(), true);
	}
	
	public void setCreateDate(String createDate)
	{
		this.createDate = createDate;
	}
	
	public String getUpdateDate()
	{
		return updateDate;
	}
	
	public String getUpdateDate(DateFormatHelper dateFormatHelper)
	{
		return dateFormatHelper.getJsonDateAsString(getUpdateDate(), true);
	}
	
	public void setUpdateDate(String updateDate)
	{
		this.updateDate = updateDate;
	}
	
	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}
	
	public RemoteUser getAuthor()
	{
		return author;
	}

	public void setAuthor(RemoteUser author)
	{
		this.author = author;
	}

	public RemoteUser getUpdateAuthor()
	{
		return updateAuthor;
	}

	public void setUpdateAuthor(RemoteUser updateAuthor)
	{
		this.updateAuthor = updateAuthor;
	}

	/**
	 * Compares the start date strings character by character, not as parsed dates. This matches
	 * time order only when both strings share one fixed-width format and offset. A null start date
	 * on either side throws NullPointerException.
	 */
	public int compareTo(RemoteWorklog object)
	{
		return getStartDate().compareTo(object.getStartDate());
	}
	
	/**
	 * Shared and stateless; gives the same order as compareTo.
	 */
	public static Comparator<RemoteWorklog> comparator =
		new Comparator<RemoteWorklog>()
	{
		public int compare(RemoteWorklog object1, RemoteWorklog object2)
		{
			return object1.compareTo(object2);
		}
	};
}
