/*
 * Exercises the client's batch runs, which execute many command lines taken from a file, a list, a
 * CSV file, an SQL query, or the team and member lists. The tests check the summary message, the
 * captured output, and how --continue, --simulate, --findReplace and --clearFileBeforeAppend
 * change a run.
 */
package com.galdalin.tempo.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The run actions, behind the license check. Nested lines pass the same license check, which the
 * stand-in refuses, so they run getClientInfo and getServerInfo, or are only shown.
 */
public class RunTest extends StandInTest {

  /**
   * JUnit creates a new folder for each test and deletes it afterwards, so the line files never
   * outlive the test.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Writes the text to a new file in the folder and returns its path, ready to pass as --file.
   */
  String file(String text) throws Exception {
    File file = folder.newFile();
    Files.writeString(file.toPath(), text);
    return file.getPath();
  }

  String run(String... args) throws Exception {
    TempoClient c = client(args);
    // The three flags are passed as booleans in the order continue, quiet, simulate.
    return c.run(c.getJsapResult().userSpecified("continue"), c.getJsapResult().userSpecified("quiet"), c.getJsapResult().userSpecified("simulate"));
  }

  @Test
  public void runSkipsCommentLinesAndAppliesFindReplace() throws Exception {
    // The comment line and the blank line are skipped, and "FORMAT:2" replaces FORMAT with 2, so
    // exactly two actions run.
    String lines = file("# the client\n\n--action getClientInfo\n--action getServerInfo --outputFormat FORMAT\n");
    assertEquals("Run completed successfully. 2 actions were successful.", run("--file", lines, "--findReplace", "FORMAT:2"));
    assertTrue(output(), output().contains("tempo client, version"));
    assertTrue(output(), output().contains("Deployment type: Server"));
    assertFalse(output(), output().contains("the client"));
  }

  @Test
  public void aFailingLineStopsTheRunUnlessContinue() throws Exception {
    String lines = file("--action getTeamList\n--action getClientInfo\n");
    // The first line fails the license check and, without --continue, the run stops, so
    // getClientInfo never prints.
    assertFails("Run completed with errors. 0 actions were successful, 1 failed.", () -> run("--file", lines));
    assertFalse(output(), output().contains("tempo client, version"));
    // With --continue the second line still runs, yet the run as a whole fails, with 1 success and
    // 1 failure.
    assertFails("1 actions were successful, 1 failed.", () -> run("--file", lines, "--continue"));
    assertTrue(output(), output().contains("License is not valid"));
    assertTrue(output(), output().contains("tempo client, version"));
  }

  @Test
  public void clearFileBeforeAppendEmptiesTheFileOncePerRun() throws Exception {
    String info = folder.newFile().getPath();
    // Both lines append to the same file, the second one in format 2.
    String lines = file("--action getServerInfo --append --file " + info + "\n--action getServerInfo --append --outputFormat 2 --file " + info + "\n");
    run("--file", lines, "--clearFileBeforeAppend");
    // The first run filled the file. This run clears it once at the start and not before each
    // line, so only this run's text remains.
    assertEquals("Run completed successfully. 2 actions were successful.", run("--file", lines, "--clearFileBeforeAppend"));
    String text = Files.readString(new File(info).toPath());
    // Format 2 lacks the "JIRA version: " line, so exactly one match means one run's output. Had
    // the first run's text survived, the count would be 2.
    assertEquals(text, 1, text.split("JIRA version: ").length - 1);
    assertTrue(text, text.startsWith("JIRA version: 8.20.10") && text.endsWith("Deployment type: Server\n"));
  }

  @Test
  public void simulateRunsNothing() throws Exception {
    // Simulate prints each line behind "Simulate: " and counts it as successful without running
    // it, so the licensed getTeamList cannot fail.
    assertEquals("Run completed successfully. 1 actions were successful.", run("--common", "--action getTeamList", "--simulate"));
    assertEquals("Simulate: --action getTeamList\n", output());
  }

  @Test
  public void runFromListRunsEachEntry() throws Exception {
    // The common line runs once per list entry with @entry@ replaced, giving output formats 1 and
    // 2.
    TempoClient c = client("--list", "1,2", "--common", "--action getServerInfo --outputFormat @entry@");
    assertEquals("Run completed successfully. 2 actions were successful.", c.runFromList(false, false, false));
    assertTrue(output(), output().contains("JIRA version: 8.20.10"));
    assertTrue(output(), output().contains("Deployment type: Server"));
  }

  @Test
  public void runFromCsvRunsEachRow() throws Exception {
    // The CSV header names become parameters, and the second row's empty outputFormat still lets
    // getClientInfo run.
    TempoClient c = client("--file", file("action,outputFormat\ngetServerInfo,2\n\"getClientInfo\",\n"));
    assertEquals("Run completed successfully. 2 actions were successful.", c.runFromCsv(false, false, false));
    assertTrue(output(), output().contains("Deployment type: Server"));
    assertTrue(output(), output().contains("tempo client, version"));
  }

  @Test
  public void runFromSqlRunsEachRow() throws Exception {
    // The column aliases are quoted because H2 upper-cases unquoted identifiers, and the parameter
    // names must stay lower case.
    TempoClient c = client("--url", "jdbc:h2:mem:run", "--driver", "org.h2.Driver",
        "--sql", "select 'getServerInfo' as \"action\", 2 as \"outputFormat\" union all select 'getClientInfo', null");
    assertEquals("Run completed successfully. 2 actions were successful.", c.runFromSql(c.getDatabaseParameters(), false, false, false));
    assertTrue(output(), output().contains("Deployment type: Server"));
    assertTrue(output(), output().contains("tempo client, version"));
  }

  @Test
  public void runFromTeamAndMemberListsReplaceTheirVariables() throws Exception {
    // The team and member are created directly through the helpers, and output.reset drops their
    // messages so only the simulate lines are compared.
    TempoClient c = client("--name", "Alpha");
    c.getTeamHelper().addTeam("Alpha", null, null, null, null);
    c.getMemberHelper().addMembers("Alpha", "jsmith", null, null, 100, null, null, false);
    output.reset();
    // @team@ and @teamId@ are filled in for each team, and the only team has id 100.
    c = client("--common", "--action getTeam --team @team@ --id @teamId@", "--simulate");
    assertEquals("Run completed successfully. 1 actions were successful.", c.getTeamHelper().runFromTeamList(c.getInteger("limit"), c.getRegexPattern()));
    // The member run takes its line from --file rather than --common, and fills @member@ and
    // @memberId@.
    c = client("--team", "Alpha", "--file", file("--action getMember --name @member@ --id @memberId@\n"), "--simulate");
    c.getMemberHelper().runFromMemberList(c.getRequiredString("team"), c.getInteger("limit"), c.getRegexPattern());
    // One simulate line each: the team run sees id 100, and the member run sees member id 101.
    assertEquals("Simulate: --action getTeam --team Alpha --id 100\nSimulate: --action getMember --name jsmith --id 101\n", output());
  }
}
