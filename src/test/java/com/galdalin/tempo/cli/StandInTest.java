package com.galdalin.tempo.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.swift.common.cli.CliClient.ClientException;
import org.swift.common.cli.CsvUtilities;

import standin.JiraStandInServer;

/**
 * Starts a fresh stand-in server for each test and captures what the client prints.
 */
public abstract class StandInTest {

  protected JiraStandInServer server;
  protected ByteArrayOutputStream output = new ByteArrayOutputStream();
  private PrintStream savedOut;
  private PrintStream savedErr;

  @Before
  public void startServer() throws Exception {
    // A new server for each test, so ids and stored data restart every time.
    server = new JiraStandInServer(JiraStandInServer.readData(null));
    // Port 0 is passed; withServer reads the port in use back through getPort.
    server.start(0);
    // The streams are saved before redirecting, so that stopServer can restore them.
    savedOut = System.out;
    savedErr = System.err;
    PrintStream capture = new PrintStream(output, true, StandardCharsets.UTF_8);
    // Both streams go to one buffer, so error messages also show in output().
    System.setOut(capture);
    System.setErr(capture);
  }

  @After
  public void stopServer() {
    server.stop();
    System.setOut(savedOut);
    System.setErr(savedErr);
  }

  protected String[] withServer(String... args) {
    // The server, user and password are appended after the caller's arguments, filling the six
    // slots that copyOf adds.
    String[] all = Arrays.copyOf(args, args.length + 6);
    System.arraycopy(new String[] { "--server", "http://localhost:" + server.getPort(), "--user", "admin", "--password", "admin" }, 0, all, args.length, 6);
    return all;
  }

  /**
   * A client with the command line parsed, as handleRequest sees it once the license check is
   * passed.
   */
  protected TempoClient client(String... args) throws Exception {
    TempoClient client = new TempoClient();
    client.parse(withServer(args));
    return client;
  }

  protected int doWork(String... args) {
    // The full command line, including the license check, unlike client().
    return new TempoClient().doWork(args).value();
  }

  protected String output() {
    return output.toString(StandardCharsets.UTF_8);
  }

  /**
   * The call fails with a client error whose message holds the expected text.
   */
  protected static void assertFails(String expected, Checked call) throws Exception {
    // fail throws an AssertionError, which the catch below does not take, so a call that succeeds
    // still fails the test.
    try {
      call.run();
      fail("expected: " + expected);
    } catch (ClientException exception) {
      // A substring match, so the expected text can be part of a longer message.
      assertTrue(exception.getMessage(), exception.getMessage().contains(expected));
    }
  }

  interface Checked {
    void run() throws Exception;
  }

  /**
   * Every CSV line after the message has as many columns as the header.
   */
  protected static void assertColumnsMatch(String result, int rows) {
    String[] lines = result.split("\n");
    int columns = CsvUtilities.parseLine(lines[1], '"').size();
    for (int i = 2; i < lines.length; i++) {
      assertEquals(lines[i], columns, CsvUtilities.parseLine(lines[i], '"').size());
    }
    assertEquals(rows, lines.length - 2);
  }
}
