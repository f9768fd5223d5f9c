/*
 * Drives the client's full command-line entry point, doWork, and checks exit codes and captured
 * output. Exit code 0 means success. Code 1 is returned for an unknown action, a missing --server
 * or a refused license, and code 2 for a failed login. The tests cover help text, client and
 * server info in two output formats, and writing server info to a file.
 */
package com.galdalin.tempo.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommandLineTest extends StandInTest {

  @Test
  public void helpListsEveryActionWithItsHelp() {
    assertEquals(0, doWork("--help"));
    for (TempoClient.Action action : TempoClient.Action.values()) {
      if (action != TempoClient.Action.NOTFOUND) {
        // The output is upper-cased, so each action name matches whatever case the help text
        // prints it in.
        assertTrue(action.name(), output().toUpperCase().contains("\n" + action.name() + "\n"));
      }
    }
    // This catches any help field that was rendered as the literal word null.
    assertFalse(output().contains("null"));
  }

  @Test
  public void clientInfoNeedsNoServer() {
    // getClientInfo succeeds with exit code 0 even though no --server is given.
    assertEquals(0, doWork("--action", "getClientInfo"));
    assertTrue(output(), output().startsWith("tempo client, version "));
  }

  @Test
  public void unknownActionAndMissingServerFail() {
    // The server URL here points at port 1, and the invalid action is still what gets reported,
    // with exit code 1.
    assertEquals(1, doWork("--action", "noSuchAction", "--server", "http://localhost:1", "--password", "x"));
    assertTrue(output(), output().contains("Invalid action specified: noSuchAction."));
    assertEquals(1, doWork("--action", "getTeamList", "--password", "x"));
    assertTrue(output(), output().contains("Missing required parameter: --server."));
  }

  @Test
  public void serverInfoInBothFormats() {
    // withServer appends the test server's URL and the admin login. Format 2 prints different
    // details from the default format.
    assertEquals(0, doWork(withServer("--action", "getServerInfo")));
    assertTrue(output(), output().contains("JIRA version: 8.20.10, build: 820010, title: 'Stand-in Jira'"));
    assertEquals(0, doWork(withServer("--action", "getServerInfo", "--outputFormat", "2")));
    assertTrue(output(), output().contains("Deployment type: Server"));
  }

  @Test
  public void serverInfoIsWrittenAndAppendedToAFile() throws Exception {
    String file = java.nio.file.Files.createTempFile("info", ".txt").toString();
    assertEquals(0, doWork(withServer("--action", "getServerInfo", "--file", file)));
    // The second run appends in format 2, and both runs print the "written to file" message,
    // counted here as split pieces minus one.
    assertEquals(0, doWork(withServer("--action", "getServerInfo", "--file", file, "--append", "--outputFormat", "2")));
    assertEquals(2, output().split("Server information written to file: " + file).length - 1);
    String text = java.nio.file.Files.readString(java.nio.file.Path.of(file));
    // The default format's line comes first, which shows that --append kept the earlier content.
    assertTrue(text, text.startsWith("JIRA version: 8.20.10, build: 820010, title: 'Stand-in Jira', url: http://localhost:8080\nServer information\n"));
    assertTrue(text, text.endsWith("Deployment type: Server\n"));
  }

  @Test
  public void licenseIsRefusedForValidateLicenseAndLicensedActions() {
    assertEquals(1, doWork(withServer("--action", "validateLicense")));
    assertEquals(1, doWork(withServer("--action", "getTeamList")));
    // Both validateLicense and a licensed action exit 1 with the same refusal text.
    assertEquals(2, output().split("License is not valid for the tempo client").length - 1);
  }

  @Test
  public void wrongPasswordIsReported() {
    // doWork is called directly here so the password can be wrong, and a failed login returns exit
    // code 2.
    assertEquals(2, doWork("--action", "getServerInfo", "--server", "http://localhost:" + server.getPort(), "--user", "admin", "--password", "wrong"));
    assertTrue(output(), output().contains("wrong user name or password"));
  }

  @Test
  public void renderRequestReturnsWhatTheServerHolds() throws Exception {
    TempoClient client = client("--action", "renderRequest", "--request", "/rest/api/2/issue/@issue@");
    // The @issue@ marker in the request is filled from the replace map, so the request reads
    // DEMO-2 and returns its raw JSON.
    client.getReplaceMap().put("issue", "DEMO-2");
    String result = client.renderRequest();
    assertTrue(result, result.contains("\"summary\":\"Write the user guide\""));
  }
}
