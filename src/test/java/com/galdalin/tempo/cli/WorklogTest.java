/*
 * Tests the worklog helper against a fresh server per test. It covers adding worklogs to issues
 * and listing them per issue with limit and regex. Raw REST reads confirm that durations reach the
 * server as seconds and dates as full timestamps.
 */
package com.galdalin.tempo.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.swift.common.cli.CliClient.RemoteRestException;

/**
 * Worklogs, behind the license check.
 */
public class WorklogTest extends StandInTest {

  String addWorklog(String... args) throws Exception {
    TempoClient c = client(args);
    // Issue, time spent and comment are required, while date, estimate, billing time and account
    // may be null.
    return c.getWorklogHelper().addWorklog(c.getRequiredString("issue"), c.getString("date"), c.getRequiredString("timeSpent"), c.getString("estimate"), c.getString("billingTimeSpent"), c.getRequiredString("comment"), c.getString("account"));
  }

  String getWorklogList(String... args) throws Exception {
    TempoClient c = client(args);
    return c.getWorklogHelper().getWorklogList(c.getRequiredString("issue"), c.getInteger("limit"), c.getRegexPattern());
  }

  String stored(String issue) throws Exception {
    // Reads the server's raw JSON for an issue's worklogs through renderRequest, bypassing the
    // helper's formatting.
    return client("--request", "/rest/tempo-timesheets/3/worklogs?issueKey=" + issue).renderRequest();
  }

  @Test
  public void worklogsAreAddedAndListedByIssue() throws Exception {
    assertEquals("Worklog entry added with id 100.", addWorklog("--issue", "DEMO-1", "--timeSpent", "3h 30m", "--comment", "Design", "--date", "2026-03-02 09:15"));
    addWorklog("--issue", "DEMO-2", "--timeSpent", "1h", "--comment", "Guide");
    addWorklog("--issue", "DEMO-1", "--timeSpent", "45m", "--comment", "Review");

    String list = getWorklogList("--issue", "DEMO-1");
    assertTrue(list, list.startsWith("2 worklogs in list\n"));
    // 3h 30m is 3 × 3600 + 30 × 60 = 12600 seconds, the date is shown with seconds, and the author
    // is admin from the login.
    assertTrue(list, list.contains("\"DEMO-1\",\"100\",\"2026-03-02 09:15:00\",\"3h 30m\",\"12600\",\"admin\",\"\","));
    assertTrue(list, list.contains(",\"Review\","));
    assertColumnsMatch(list, 2);
    assertColumnsMatch(getWorklogList("--issue", "DEMO-2"), 1);
    assertColumnsMatch(getWorklogList("--issue", "DEMO-1", "--limit", "1"), 1);
    // The regex is matched against the worklog, so "Rev.*" keeps only the Review entry.
    assertTrue(getWorklogList("--issue", "DEMO-1", "--regex", "Rev.*").startsWith("1 worklogs in list\n"));
  }

  @Test
  public void durationsAndDatesReachTheServerConverted() throws Exception {
    addWorklog("--issue", "DEMO-1", "--timeSpent", "3h 30m", "--billingTimeSpent", "2h", "--estimate", "1d", "--comment", "c",
        "--date", "02/03/2026 09:15", "--dateFormat", "dd/MM/yyyy HH:mm");
    addWorklog("--issue", "DEMO-2", "--timeSpent", "10m", "--comment", "now");
    String stored = stored("DEMO-1");
    assertTrue(stored, stored.contains("\"timeSpentSeconds\":12600"));
    assertTrue(stored, stored.contains("\"billedSeconds\":7200"));
    // 2h is 7200 seconds, and 1d is 28800 seconds, an eight-hour day.
    assertTrue(stored, stored.contains("\"remainingEstimateSeconds\":28800"));
    // The expected start is formatted in the JVM's own time zone, so the check holds in any zone.
    String started = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-03-02 09:15"));
    assertTrue(stored, stored.contains("\"dateStarted\":\"" + started + "\""));
    // With no --date the worklog starts today, so only the date part is compared.
    assertTrue(stored("DEMO-2"), stored("DEMO-2").contains("\"dateStarted\":\"" + new SimpleDateFormat("yyyy-MM-dd'T'").format(new Date())));
  }

  @Test
  public void unknownIssuesFail() throws Exception {
    try {
      // On add, the server rejects the unknown issue itself, raising RemoteRestException.
      addWorklog("--issue", "DEMO-9", "--timeSpent", "1h", "--comment", "c");
      fail();
    } catch (RemoteRestException exception) {
      assertEquals("Issue 'DEMO-9' does not exist.", exception.getMessage());
    }
    // Listing a missing issue fails with a client error and a different message.
    assertFails("Issue 'DEMO-9' not found.", () -> getWorklogList("--issue", "DEMO-9"));
  }
}
