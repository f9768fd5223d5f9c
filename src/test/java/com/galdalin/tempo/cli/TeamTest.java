/*
 * Tests the team, member, role, program and permission helpers against a fresh server per test.
 * Teams are created, listed with limit, regex and column choices, written to files, and removed by
 * name or id. Members are added and removed as users or as whole groups, with role, availability
 * and dates. Permissions are granted and revoked by key or display name. A last check builds a
 * RemoteMember directly and verifies that its CSV row matches its header when the member has no
 * membership data.
 */
package com.galdalin.tempo.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;
import org.swift.common.cli.DateFormatHelper;

import com.galdalin.tempo.cli.objects.RemoteMember;
import com.galdalin.tempo.cli.objects.RemoteTeam;

/**
 * Teams, members, roles, programs and permissions, behind the license check.
 */
public class TeamTest extends StandInTest {

  String addTeam(String... args) throws Exception {
    TempoClient c = client(args);
    // The team name may come from either --team or --name, and the tests use both.
    return c.getTeamHelper().addTeam(c.getRequiredString("team", "name"), c.getString("description"), c.getString("lead"), c.getString("mission"), c.getString("program"));
  }

  String addMembers(String... args) throws Exception {
    TempoClient c = client(args);
    // The dates stay strings here, and the helper reads them with the user's --dateFormat when one
    // is given.
    return c.getMemberHelper().addMembers(c.getRequiredString("team"), c.getRequiredString("members"), c.getString("type"), c.getString("role"), c.getInteger("availability"), c.getString("fromDate"), c.getString("toDate"), c.getJsapResult().userSpecified("continue"));
  }

  String removeMembers(String... args) throws Exception {
    TempoClient c = client(args);
    return c.getMemberHelper().removeMembers(c.getRequiredString("team"), c.getRequiredString("members"), c.getJsapResult().userSpecified("continue"));
  }

  String getMember(String team, String name) throws Exception {
    TempoClient c = client("--team", team, "--name", name);
    return c.getMemberHelper().getMember(c.getRequiredString("team"), c.getRequiredString("name"));
  }

  String removeTeam(String... args) throws Exception {
    TempoClient c = client(args);
    return c.getTeamHelper().removeTeam(c.getRequiredString("team", "name"), c.getJsapResult().userSpecified("continue"));
  }

  String setPermission(boolean grant, String... args) throws Exception {
    TempoClient c = client(args);
    // grant is true to grant and false to revoke, and groups and users are optional comma lists.
    return c.getPermissionHelper().setPermission(c.getRequiredString("team"), c.getRequiredString("permission"), c.getString("groups"), c.getString("users"), grant);
  }

  String getTeamList(String... args) throws Exception {
    TempoClient c = client(args);
    return c.getTeamHelper().getTeamList(c.getInteger("limit"), c.getRegexPattern());
  }

  @Test
  public void rolesAndPrograms() throws Exception {
    TempoClient c = client("--action", "getRoleList");
    String roles = c.getRoleHelper().getRoleList(c.getInteger("limit"), c.getRegexPattern());
    // Two roles exist, and Member is the default one that members receive when no --role is given.
    assertEquals("2 roles in list\n\"Id\",\"Name\",\"Is Default\"\n\"1\",\"Member\",\"true\"\n\"2\",\"Team Lead\",\"false\"", roles);
    c = client("--action", "getProgramList");
    // A program with no teams still lists, with an empty Teams field.
    assertEquals("1 programs in list\n\"Id\",\"Name\",\"Teams\"\n\"1\",\"Platform\",\"\"", c.getProgramHelper().getProgramList(c.getInteger("limit"), c.getRegexPattern()));
  }

  @Test
  public void teamsAreAddedListedFoundAndRemoved() throws Exception {
    assertTrue(addTeam("--name", "Alpha", "--description", "First", "--lead", "jsmith", "--program", "Platform").startsWith("Team 'Alpha' added with id "));
    // A lead name that is not a known user is still stored and listed as given.
    addTeam("--team", "Beta", "--lead", "nobody");
    String list = getTeamList();
    assertTrue(list, list.startsWith("2 teams in list\n\"Id\",\"Name\",\"Description\",\"Lead\",\"Mission\",\"Program\"\n"));
    // The Program column holds the program's id 1 rather than its name, and the mission is empty.
    assertTrue(list, list.contains(",\"Alpha\",\"First\",\"jsmith\",\"\",\"1\""));
    assertTrue(list, list.contains(",\"Beta\",\"\",\"nobody\","));
    assertColumnsMatch(list, 2);

    TempoClient c = client("--team", "Alpha");
    assertTrue(c.getTeamHelper().getTeam(c.getRequiredString("team", "name")).contains("Lead: jsmith"));
    // getTeam accepts an id as well as a name, and the id string is looked up first through
    // getTeamInternal.
    String betaId = c.getTeamHelper().getTeamInternal("Beta").getIdString();
    assertTrue(c.getTeamHelper().getTeam(betaId).contains("Name: Beta"));

    // Removing by id still reports the team by name.
    assertEquals("Team 'Beta' removed.", removeTeam("--team", betaId));
    assertEquals("1 teams in list", getTeamList().split("\n")[0]);
  }

  @Test
  public void listsHonourLimitAndRegex() throws Exception {
    addTeam("--name", "dev");
    addTeam("--name", "devops");
    addTeam("--name", "sales");
    // The regex must match the whole name: "dev.*" finds dev and devops, while "dev" finds only
    // dev.
    assertColumnsMatch(getTeamList("--regex", "dev.*"), 2);
    assertColumnsMatch(getTeamList("--regex", "dev"), 1);
    // Limit 1 keeps only the first row.
    assertColumnsMatch(getTeamList("--limit", "1"), 1);
  }

  @Test
  public void listsAreWrittenToAFileWithTheChosenColumns() throws Exception {
    addTeam("--name", "Alpha", "--lead", "jsmith");
    String file = java.nio.file.Files.createTempFile("teams", ".csv").toString();
    // Columns may be named or numbered, and 4 is the fourth header column, Lead, counted from 1.
    assertEquals("1 teams in list written to file: " + file, getTeamList("--file", file, "--columns", "Name,4"));
    getTeamList("--file", file, "--columns", "2,4", "--append");
    // An appended file gets no header line, so a column given by name cannot be resolved and the
    // call fails.
    assertFails("Appended data has no header: give column numbers.", () -> getTeamList("--file", file, "--columns", "Name", "--append"));
    // The header is written once, and both runs added an Alpha row.
    assertEquals("\"Name\",\"Lead\"\n\"Alpha\",\"jsmith\"\n\"Alpha\",\"jsmith\"\n", java.nio.file.Files.readString(java.nio.file.Path.of(file)));
  }

  @Test
  public void removingAMissingTeam() throws Exception {
    assertFails("Team 'Ghost' not found.", () -> removeTeam("--team", "Ghost"));
    assertEquals("Team 'Ghost' not found. Ignore.", removeTeam("--team", "Ghost", "--continue"));
    // Ids are checked too: 999 matches no team and, with --continue, is ignored like a missing
    // name.
    assertEquals("Team '999' not found. Ignore.", removeTeam("--team", "999", "--continue"));
  }

  @Test
  public void membersAreAddedListedShownAndRemoved() throws Exception {
    addTeam("--name", "Alpha");
    assertEquals("2 members added to team 'Alpha'.", addMembers("--team", "Alpha", "--members", "jsmith,mjones", "--role", "Team Lead",
        "--availability", "50", "--fromDate", "2026-01-05", "--toDate", "2026-06-30 17:30"));
    // Each added member is also reported on its own line in the printed output.
    assertTrue(output(), output().contains("'jsmith' added to team 'Alpha'."));

    TempoClient c = client("--team", "Alpha");
    String list = c.getMemberHelper().getMemberList(c.getRequiredString("team"), c.getInteger("limit"), c.getRegexPattern());
    // A member added directly has type USER and an empty groups field.
    assertTrue(list, list.contains("\"jsmith\",\"John Smith\",\"USER\",\"\",\"true\",\"Team Lead\",\"50\",\"2026-01-05\",\"2026-06-30\","));
    assertColumnsMatch(list, 2);

    String member = getMember("Alpha", "mjones");
    assertTrue(member, member.contains("Display name: Mary Jones\n"));
    assertTrue(member, member.contains("Role: Team Lead\nAvailability: 50\nDate from: 2026-01-05\nDate to: 2026-06-30\n"));

    assertEquals("1 members removed from team 'Alpha'.", removeMembers("--team", "Alpha", "--members", "jsmith"));
    // After removal the member is no longer found in the team.
    assertFails("Member 'jsmith' was not found.", () -> getMember("Alpha", "jsmith"));
  }

  @Test
  public void membersTakeTheDefaultRoleAndTheUsersDateFormat() throws Exception {
    addTeam("--name", "Alpha");
    // The date is read as day.month.year, so 05.01.2026 becomes 5 January.
    addMembers("--team", "Alpha", "--members", "jsmith", "--fromDate", "05.01.2026", "--dateFormat", "dd.MM.yyyy");
    String member = getMember("Alpha", "jsmith");
    // With no role, availability or toDate given, the member takes the default role Member,
    // availability 100, and an empty toDate.
    assertTrue(member, member.contains("Role: Member\nAvailability: 100\nDate from: 2026-01-05\nDate to: \n"));
  }

  @Test
  public void unknownMembers() throws Exception {
    addTeam("--name", "Alpha");
    // The unknown user does not block jsmith, and the call still fails because one entry was not
    // added.
    assertFails("1 members not added. 1 members added", () -> addMembers("--team", "Alpha", "--members", "ghost,jsmith"));
    assertTrue(output(), output().contains("User 'ghost' does not exist."));
    // With --continue the unknown user is skipped and only the added member is counted.
    assertEquals("1 members added to team 'Alpha'.", addMembers("--team", "Alpha", "--members", "ghost,mjones", "--continue"));
    assertFails("Role 'Boss' was not found.", () -> addMembers("--team", "Alpha", "--members", "jsmith", "--role", "Boss"));

    // A name that is not a member counts as not removed, and the call fails unless --continue is
    // given.
    assertFails("1 members not removed. 0 members removed", () -> removeMembers("--team", "Alpha", "--members", "ghost"));
    assertEquals("1 members removed from team 'Alpha'. 1 entries were not members.", removeMembers("--team", "Alpha", "--members", "ghost,mjones", "--continue"));
  }

  @Test
  public void groupMembersAreTheUsersOfTheGroup() throws Exception {
    addTeam("--name", "Alpha");
    // The type is accepted as GROUP here and as group below, and the whole group counts as one
    // added member.
    assertEquals("1 members added to team 'Alpha'.", addMembers("--team", "Alpha", "--members", "jira-developers", "--type", "GROUP", "--availability", "50"));
    addMembers("--team", "Alpha", "--members", "jira-users", "--type", "group");
    TempoClient c = client("--team", "Alpha");
    String list = c.getMemberHelper().getMemberList(c.getRequiredString("team"), c.getInteger("limit"), c.getRegexPattern());
    // Users in both groups list both group names, and jsmith keeps the 50 from the first addition
    // although the second gave none.
    assertTrue(list, list.contains("\"jsmith\",\"John Smith\",\"GROUP_USER\",\"jira-developers,jira-users\",\"true\",\"Member\",\"50\","));
    assertTrue(list, list.contains("\"mjones\",\"Mary Jones\",\"GROUP_USER\",\"jira-developers,jira-users\","));
    // admin is only in jira-users, so it has the default availability of 100.
    assertTrue(list, list.contains("\"admin\",\"Administrator\",\"GROUP_USER\",\"jira-users\",\"true\",\"Member\",\"100\","));
    assertColumnsMatch(list, 3);
    // An unknown group is refused like an unknown user.
    assertFails("1 members not added.", () -> addMembers("--team", "Alpha", "--members", "ghosts", "--type", "GROUP"));
    assertTrue(output(), output().contains("Group 'ghosts' does not exist."));
  }

  @Test
  public void memberRowsMatchTheHeaderWithoutAMembership() {
    // The JSON carries only an id and a member name, with no role, availability, dates or team id.
    RemoteMember member = new RemoteMember(new RemoteTeam(7L, "Alpha", ""), (JSONObject) JSONValue.parse("{\"id\":1,\"member\":{\"name\":\"jsmith\"}}"));
    // The first line is a dummy message because assertColumnsMatch skips the first line.
    StringBuilder csv = new StringBuilder("message\n");
    RemoteMember.appendCsvHeader(csv);
    member.appendCsv(csv.append('\n'), new DateFormatHelper(null));
    // The single row must still have as many fields as the header, including the five membership
    // columns.
    assertColumnsMatch(csv.toString(), 1);
  }

  @Test
  public void permissionsAreGrantedListedAndRevoked() throws Exception {
    addTeam("--name", "Alpha");
    // The lower-case "browse team" still resolves to the permission Browse Team.
    assertEquals("Permission 'Browse Team' for team 'Alpha' granted.",
        setPermission(true, "--team", "Alpha", "--permission", "browse team", "--users", "jsmith", "--groups", "jira-users"));
    // Naming the same permission by its key, for a user who already holds it, changes nothing.
    assertEquals("There were no permission changes needed based on the parameters specified.",
        setPermission(true, "--team", "Alpha", "--permission", "tempo.teams.browse.team", "--users", "jsmith"));

    TempoClient c = client("--team", "Alpha");
    String list = c.getPermissionHelper().getPermissionList(c.getRequiredString("team"), c.getInteger("limit"), c.getRegexPattern());
    assertTrue(list, list.contains("\"tempo.teams.browse.team\",\"Browse Team\",\"View the team and its members\",\"1\",\"jira-users\",\"jsmith\""));
    assertColumnsMatch(list, 2);

    // Revoking only jsmith leaves the jira-users group in place.
    assertEquals("Permission 'Browse Team' for team 'Alpha' revoked.", setPermission(false, "--team", "Alpha", "--permission", "Browse Team", "--users", "jsmith"));
    list = c.getPermissionHelper().getPermissionList(c.getRequiredString("team"), c.getInteger("limit"), c.getRegexPattern());
    assertFalse(list, list.contains("jsmith"));
    // An unknown permission fails before any change is made.
    assertFails("Permission Delete Team was not found.", () -> setPermission(true, "--team", "Alpha", "--permission", "Delete Team", "--users", "jsmith"));
  }
}
