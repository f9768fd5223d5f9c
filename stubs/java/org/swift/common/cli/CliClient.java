/*
 * Stand-in for the CLI framework's base client, which no package registry serves. Written from its
 * callers in this program: command line parsing (JSAP), option access, output, help and the run
 * actions.
 */
package org.swift.common.cli;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang.StringUtils;
import org.swift.common.cli.objects.ActionHelp;
import org.swift.common.cli.objects.TrackingCounts;

import com.martiansoftware.jsap.FlaggedOption;
import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPException;
import com.martiansoftware.jsap.JSAPResult;
import com.martiansoftware.jsap.Parameter;
import com.martiansoftware.jsap.Switch;

public abstract class CliClient {

  public static class ClientException extends Exception {
    public ClientException(String message) {
      super(message);
    }
  }

  public static class InvalidActionClientException extends ClientException {
    public InvalidActionClientException(String message) {
      super(message);
    }
  }

  public static class RemoteRestException extends Exception {
    public RemoteRestException(String message) {
      super(message);
    }
  }

  public static class RemoteResourceNotFoundException extends RemoteRestException {
    public RemoteResourceNotFoundException(String message) {
      super(message);
    }
  }

  public enum ExitCode {
    SUCCESS(0), CLIENT_EXCEPTION(1), REMOTE_EXCEPTION(2);

    private final int value;

    ExitCode(int value) {
      this.value = value;
    }

    public int value() {
      return value;
    }
  }

  /**
   * The JDBC connection and query of runFromSql.
   */
  public static class DatabaseParameters {
    protected String url;
    protected String driver;
    protected String user;
    protected String password;
    protected String sql;
  }

  static final String RUN_OPTIONS = "common, continue, quiet, simulate, clearFileBeforeAppend, encoding, findReplace, findReplaceRegex";
  static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|'([^']*)'|(\\S+)");

  protected JSAPResult jsapResult;
  protected JSAP jsap;
  protected Map<String, String> replaceMap = new HashMap<>();
  protected Set<String> clearedFiles = new HashSet<>();
  protected DateFormatHelper dateFormatHelper;

  public abstract String handleRequest(String action) throws ClientException, RemoteRestException;

  public abstract boolean isValidAction(String action);

  protected abstract void addActionHelp(List<ActionHelp> actions);

  public abstract CliClient getNewClient();

  public abstract String getClientName();

  /**
   * Runs one command line: prints its result, or its error with a non-zero exit code.
   */
  public ExitCode doWork(String[] args) {
    try {
      getOut().println(process(args));
      return ExitCode.SUCCESS;
    } catch (ClientException exception) {
      System.err.println(exception.getMessage());
      return ExitCode.CLIENT_EXCEPTION;
    } catch (RemoteRestException exception) {
      System.err.println("Remote error: " + exception.getMessage());
      return ExitCode.REMOTE_EXCEPTION;
    }
  }

  protected String process(String[] args) throws ClientException, RemoteRestException {
    parse(args);
    if (jsapResult.userSpecified("help")) {
      return getHelp();
    }
    String action = getRequiredString("action");
    if (!isValidAction(action)) {
      throw new InvalidActionClientException("Invalid action specified: " + action + ".  Use --help for more information.");
    }
    return handleRequest(action.toUpperCase());
  }

  /**
   * Parses the command line into this client's options.
   */
  public JSAPResult parse(String[] args) throws ClientException {
    jsap = new JSAP();
    addParameters();
    JSAPResult result = jsap.parse(args);
    if (!result.success()) {
      StringBuilder message = new StringBuilder("Invalid parameters:");
      result.getErrorMessageIterator().forEachRemaining(error -> message.append(' ').append(error));
      throw new ClientException(message.toString());
    }
    jsapResult = result;
    return result;
  }

  protected String getHelp() {
    StringBuilder help = new StringBuilder("Usage: --action ACTION [options]\n\nActions:\n\n");
    List<ActionHelp> actions = new ArrayList<>();
    addActionHelp(actions);
    for (ActionHelp action : actions) {
      if (action != null) {
        help.append(action).append('\n');
      }
    }
    return help.append("Options:\n\n").append(jsap.getHelp()).toString();
  }

  protected void addParameters() {
    addOption("action", "Action to perform; --help lists them.");
    addSwitch("help", "This help text.");
    addOption("file", "File for the output of an action, or the input of a run action.");
    addSwitch("append", "Append to --file instead of replacing it.");
    addOption("encoding", "Character encoding of files. Default is UTF-8.");
    addOption("columns", "Comma separated names or numbers of the CSV columns to keep.");
    addSwitch("continue", "Continue after an error where the action allows it.");
    addSwitch("quiet", "Fewer messages from the run actions.");
    addSwitch("simulate", "Show the lines of a run action without running them.");
    addSwitch("clearFileBeforeAppend", "Empty each file that run action lines append to, once per run.");
    addOption("common", "Parameters added to each line of a run action.");
    addOption("findReplace", "Comma separated find:replace pairs applied to each line of a run action.");
    addOption("findReplaceRegex", "Like findReplace, with regular expressions.");
    addOption("list", "Comma separated entries for runFromList.");
    addOption("sql", "SQL query for runFromSql.");
    addOption("url", "JDBC URL of the database for runFromSql.");
    addOption("driver", "JDBC driver class for runFromSql.");
    addOption("dbUser", "Database user for runFromSql.");
    addOption("dbPassword", "Database password for runFromSql.");
    addIntegerOption("outputFormat", "Output format of some actions.", 1);
    addOption("dateFormat", "Format of dates given and shown, as for Java's SimpleDateFormat.");
    addSwitch("verbose", "More messages.");
    addSwitch("replace", "Replace an entry that already exists.");
    addOption("comment", "Comment.");
    addOption("date", "Date in the --dateFormat.");
  }

  public void addOption(String name, String help) {
    register(new FlaggedOption(name).setLongFlag(name).setStringParser(JSAP.STRING_PARSER), help);
  }

  public void addLongOption(String name, String help) {
    register(new FlaggedOption(name).setLongFlag(name).setStringParser(JSAP.LONG_PARSER), help);
  }

  public void addIntegerOption(String name, String help, int defaultValue) {
    register(new FlaggedOption(name).setLongFlag(name).setStringParser(JSAP.INTEGER_PARSER).setDefault(Integer.toString(defaultValue)), help);
  }

  protected void addSwitch(String name, String help) {
    register(new Switch(name).setLongFlag(name), help);
  }

  protected void register(Parameter parameter, String help) {
    try {
      jsap.registerParameter(parameter.setHelp(help));
    } catch (JSAPException exception) {
      throw new IllegalStateException(exception);
    }
  }

  public String getString(String name) {
    return (jsapResult == null) ? null : jsapResult.getString(name);
  }

  public int getInteger(String name) {
    return jsapResult.getInt(name);
  }

  public Long getLongOrNull(String name) {
    return jsapResult.userSpecified(name) ? jsapResult.getLong(name) : null;
  }

  /**
   * The value of the first of the options that is given.
   */
  public String getRequiredString(String... names) throws ClientException {
    for (String name : names) {
      if (StringUtils.isNotBlank(getString(name))) {
        return getString(name);
      }
    }
    throw new ClientException(getMissingMessage(names));
  }

  /**
   * At least one of the options must be given.
   */
  public void verifyRequired(String... names) throws ClientException {
    for (String name : names) {
      if (jsapResult.userSpecified(name)) {
        return;
      }
    }
    throw new ClientException(getMissingMessage(names));
  }

  protected String getMissingMessage(String... names) {
    return "Missing required parameter: --" + StringUtils.join(names, " or --") + ".";
  }

  public Pattern getRegexPattern() throws ClientException {
    String regex = getString("regex");
    try {
      return StringUtils.isBlank(regex) ? null : Pattern.compile(regex);
    } catch (PatternSyntaxException exception) {
      throw new ClientException("Invalid regex: " + exception.getMessage());
    }
  }

  public JSAPResult getJsapResult() {
    return jsapResult;
  }

  public void setJsapResult(JSAPResult jsapResult) {
    this.jsapResult = jsapResult;
  }

  public java.io.PrintStream getOut() {
    return System.out;
  }

  public boolean getVerbose() {
    return jsapResult != null && jsapResult.userSpecified("verbose");
  }

  public Map<String, String> getReplaceMap() {
    return replaceMap;
  }

  public DateFormatHelper getDateFormatHelper() {
    if (dateFormatHelper == null) {
      dateFormatHelper = new DateFormatHelper(getString("dateFormat"));
    }
    return dateFormatHelper;
  }

  public String getFileParameter() {
    return StringUtils.defaultString(getString("file"));
  }

  public String getFileAsString(String fileName, String encoding) throws ClientException {
    try {
      return Files.readString(Path.of(fileName), getCharset(encoding));
    } catch (IOException | RuntimeException exception) {
      throw new ClientException("Unable to read file " + CliUtils.quoteString(fileName) + ": " + exception);
    }
  }

  public boolean isExistingFileWithAppend() {
    return jsapResult.userSpecified("append") && new File(getFileParameter()).length() > 0;
  }

  protected Charset getCharset(String encoding) {
    return StringUtils.isBlank(encoding) ? StandardCharsets.UTF_8 : Charset.forName(encoding);
  }

  public String standardFinishNew(String message, StringBuilder data) throws ClientException {
    return standardFinishNew(message, true, data);
  }

  /**
   * Writes the data, cut to --columns, to --file (honouring --append and --encoding) and returns
   * the message; without --file the data follows the message.
   */
  public String standardFinishNew(String message, boolean hasData, StringBuilder data) throws ClientException {
    String text = selectColumns(data.toString());
    String fileName = getFileParameter();
    if (fileName.isEmpty()) {
      return hasData ? message + "\n" + StringUtils.stripEnd(text, "\n") : message;
    }
    try {
      Files.writeString(Path.of(fileName), text, getCharset(getString("encoding")), StandardOpenOption.CREATE, StandardOpenOption.WRITE,
          jsapResult.userSpecified("append") ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
    } catch (IOException | RuntimeException exception) {
      throw new ClientException("Unable to write file " + CliUtils.quoteString(fileName) + ": " + exception);
    }
    return message + " written to file: " + fileName;
  }

  /**
   * Keeps the CSV columns that --columns names, by header name or by number from 1. Names need
   * the header, which data appended to an existing file leaves out.
   */
  protected String selectColumns(String csv) throws ClientException {
    List<String> columns = CsvUtilities.csvDataAsListWithSingleQuote(getString("columns"));
    if (columns.isEmpty()) {
      return csv;
    }
    String[] lines = csv.split("\n");
    List<String> header = CsvUtilities.parseLine(lines[0], '"');
    List<Integer> indexes = new ArrayList<>();
    for (String column : columns) {
      Long number = CliUtils.getLong(column, null);
      int index = (number != null) ? number.intValue() - 1 : header.indexOf(column);
      if (index < 0) {
        throw new ClientException("Column " + CliUtils.quoteString(column) + " not found."
            + (isExistingFileWithAppend() ? " Appended data has no header: give column numbers." : ""));
      }
      indexes.add(index);
    }
    StringBuilder result = new StringBuilder();
    for (String line : lines) {
      List<String> fields = CsvUtilities.parseLine(line, '"');
      for (int i = 0; i < indexes.size(); i++) {
        result.append(i == 0 ? "" : ",");
        CliUtils.appendDoubleQuoteString(result, indexes.get(i) < fields.size() ? fields.get(indexes.get(i)) : "");
      }
      result.append('\n');
    }
    return result.toString();
  }

  public String getClientInfo() {
    String version = getClass().getPackage().getImplementationVersion();
    return getClientName() + " client, version " + (version == null ? "development" : version) + ".";
  }

  /**
   * Takes the other client's options and shares its replacement variables.
   */
  public void cloneClient(CliClient client) {
    jsapResult = client.jsapResult;
    replaceMap = client.replaceMap;
    clearedFiles = client.clearedFiles;
  }

  protected void runFromSetUp() {
    clearedFiles.clear();
  }

  /**
   * Replaces @name@ variables, then applies the --findReplace and --findReplaceRegex pairs.
   */
  public String findReplace(String line) throws ClientException {
    for (Map.Entry<String, String> entry : replaceMap.entrySet()) {
      line = line.replace("@" + entry.getKey() + "@", StringUtils.defaultString(entry.getValue()));
    }
    return findReplacePairs(findReplacePairs(line, "findReplace", false), "findReplaceRegex", true);
  }

  protected String findReplacePairs(String line, String option, boolean regex) throws ClientException {
    for (String pair : CsvUtilities.csvDataAsListWithSingleQuote(getString(option))) {
      int colon = pair.indexOf(':');
      try {
        line = regex ? line.replaceAll(pair.substring(0, colon), pair.substring(colon + 1))
            : line.replace(pair.substring(0, colon), pair.substring(colon + 1));
      } catch (RuntimeException exception) {
        throw new ClientException("Invalid --" + option + " entry " + CliUtils.quoteString(pair) + ": use find:replace. " + exception.getMessage());
      }
    }
    return line;
  }

  /**
   * Blank and # lines are skipped; with no input file the blank line stands for the --common
   * action.
   */
  public boolean isActionLine(String line, boolean quiet, boolean noFile) {
    if (line.isEmpty()) {
      return noFile && StringUtils.isNotBlank(getString("common"));
    }
    return !line.startsWith("#");
  }

  public String updateLineWithCommon(String line) {
    String common = getString("common");
    return StringUtils.isBlank(common) ? line : (line + " " + common).trim();
  }

  /**
   * Runs one line on a new client, with this client's server, user and password unless the line
   * gives its own; with simulate the line is only shown.
   */
  public boolean doSingleRunLine(String line, boolean quiet, boolean simulate) {
    if (simulate) {
      getOut().println("Simulate: " + line);
      return true;
    }
    List<String> args = new ArrayList<>();
    Matcher matcher = TOKEN.matcher(line);
    while (matcher.find()) {
      args.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2) != null ? matcher.group(2) : matcher.group(3));
    }
    for (String name : new String[] { "server", "user", "password" }) {
      if (!args.contains("--" + name) && getString(name) != null) {
        args.add("--" + name);
        args.add(getString(name));
      }
    }
    try {
      clearFileBeforeAppend(args);
      String result = getNewClient().process(args.toArray(new String[0]));
      if (!quiet) {
        getOut().println(result);
      }
      return true;
    } catch (ClientException | RemoteRestException exception) {
      System.err.println("Error: " + exception.getMessage());
      return false;
    }
  }

  protected void clearFileBeforeAppend(List<String> args) throws ClientException {
    int index = args.indexOf("--file") + 1;
    if (jsapResult.userSpecified("clearFileBeforeAppend") && args.contains("--append") && index > 0 && index < args.size()
        && clearedFiles.add(args.get(index))) {
      try {
        Files.deleteIfExists(Path.of(args.get(index)));
      } catch (IOException exception) {
        throw new ClientException("Unable to clear file " + CliUtils.quoteString(args.get(index)) + ": " + exception);
      }
    }
  }

  /**
   * The counts of a run; a failed line makes the run an error.
   */
  public String getRunActionCompletionMessage(TrackingCounts counts, boolean quiet) throws ClientException {
    String message = counts.getGoodCount() + " actions were successful";
    if (!counts.noBad()) {
      throw new ClientException("Run completed with errors. " + message + ", " + counts.getBadCount() + " failed.");
    }
    return "Run completed successfully. " + message + ".";
  }

  public String run(boolean doContinue, boolean quiet, boolean simulate) throws ClientException {
    TrackingCounts counts = new TrackingCounts();
    runLines(getRunLines(), counts, doContinue, quiet, simulate);
    return getRunActionCompletionMessage(counts, quiet);
  }

  /**
   * Runs the lines once for each entry of --list, available as @entry@.
   */
  public String runFromList(boolean doContinue, boolean quiet, boolean simulate) throws ClientException {
    TrackingCounts counts = new TrackingCounts();
    String[] lines = getRunLines();
    for (String entry : CsvUtilities.csvDataAsListWithSingleQuote(getRequiredString("list"))) {
      replaceMap.put("entry", entry);
      runLines(lines, counts, doContinue, quiet, simulate);
    }
    return getRunActionCompletionMessage(counts, quiet);
  }

  protected String[] getRunLines() throws ClientException {
    String fileName = getFileParameter();
    return (fileName.isEmpty() ? "" : getFileAsString(fileName, getString("encoding"))).split("\n");
  }

  protected void runLines(String[] lines, TrackingCounts counts, boolean doContinue, boolean quiet, boolean simulate) throws ClientException {
    for (String line : lines) {
      if (!counts.noBad() && !doContinue) {
        return;
      }
      line = findReplace(line.trim());
      if (isActionLine(line, quiet, getFileParameter().isEmpty())) {
        runCountedLine(line, counts, quiet, simulate);
      }
    }
  }

  /**
   * Runs the line with the --common parameters and counts how it went.
   */
  protected void runCountedLine(String line, TrackingCounts counts, boolean quiet, boolean simulate) throws ClientException {
    if (doSingleRunLine(findReplace(updateLineWithCommon(line)), quiet, simulate)) {
      counts.addGood();
    } else {
      counts.addBad();
    }
  }

  /**
   * Runs one line for each row of the --file CSV, whose header names the options.
   */
  public String runFromCsv(boolean doContinue, boolean quiet, boolean simulate) throws ClientException {
    List<List<String>> rows = new ArrayList<>();
    for (String line : getFileAsString(getRequiredString("file"), getString("encoding")).split("\n")) {
      if (!line.isBlank()) {
        rows.add(CsvUtilities.parseLine(line.trim(), '"'));
      }
    }
    return runRows(rows, doContinue, quiet, simulate);
  }

  public DatabaseParameters getDatabaseParameters() throws ClientException {
    DatabaseParameters parameters = new DatabaseParameters();
    parameters.url = getRequiredString("url");
    parameters.driver = getString("driver");
    parameters.user = getString("dbUser");
    parameters.password = getString("dbPassword");
    parameters.sql = getRequiredString("sql");
    return parameters;
  }

  /**
   * Runs one line for each row that the query returns; the column labels name the options.
   */
  public String runFromSql(DatabaseParameters database, boolean doContinue, boolean quiet, boolean simulate) throws ClientException {
    List<List<String>> rows = new ArrayList<>();
    Properties properties = new Properties();
    if (database.user != null) {
      properties.setProperty("user", database.user);
    }
    if (database.password != null) {
      properties.setProperty("password", database.password);
    }
    try {
      if (StringUtils.isNotBlank(database.driver)) {
        Class.forName(database.driver);
      }
      try (Connection connection = DriverManager.getConnection(database.url, properties);
          Statement statement = connection.createStatement();
          ResultSet resultSet = statement.executeQuery(database.sql)) {
        int count = resultSet.getMetaData().getColumnCount();
        List<String> header = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
          header.add(resultSet.getMetaData().getColumnLabel(i));
        }
        rows.add(header);
        while (resultSet.next()) {
          List<String> row = new ArrayList<>();
          for (int i = 1; i <= count; i++) {
            row.add(StringUtils.defaultString(resultSet.getString(i)));
          }
          rows.add(row);
        }
      }
    } catch (ClassNotFoundException | SQLException exception) {
      throw new ClientException("Database error: " + exception.getMessage());
    }
    return runRows(rows, doContinue, quiet, simulate);
  }

  protected String runRows(List<List<String>> rows, boolean doContinue, boolean quiet, boolean simulate) throws ClientException {
    TrackingCounts counts = new TrackingCounts();
    for (int row = 1; row < rows.size() && (counts.noBad() || doContinue); row++) {
      StringBuilder line = new StringBuilder();
      for (int i = 0; i < rows.get(0).size() && i < rows.get(row).size(); i++) {
        if (!rows.get(row).get(i).isEmpty()) {
          line.append(" --").append(rows.get(0).get(i).trim()).append(" \"").append(rows.get(row).get(i)).append('"');
        }
      }
      runCountedLine(line.toString().trim(), counts, quiet, simulate);
    }
    return getRunActionCompletionMessage(counts, quiet);
  }

  protected ActionHelp actionHelpForGetClientInfo() {
    return new ActionHelp("getClientInfo", "Get information about this client.", "", "");
  }

  protected ActionHelp actionHelpForValidateLicense() {
    return new ActionHelp("validateLicense", "Validate the license of this client on the server.", "", "");
  }

  protected ActionHelp actionHelpForRun() {
    return new ActionHelp("run", "Run the action lines of --file, or the --common action.", "", "file, " + RUN_OPTIONS);
  }

  protected ActionHelp actionHelpForRunFromList() {
    return new ActionHelp("runFromList", "Run the action lines of --file, or the --common action, for each entry of the list. Available replacement variable is entry.", "list", "file, " + RUN_OPTIONS);
  }

  protected ActionHelp actionHelpForRunFromCsv() {
    return new ActionHelp("runFromCsv", "Run an action for each row of a CSV file whose header names the parameters.", "file", RUN_OPTIONS);
  }

  protected ActionHelp actionHelpForRunFromSql() {
    return new ActionHelp("runFromSql", "Run an action for each row of an SQL query whose column labels name the parameters.", "sql, url", "driver, dbUser, dbPassword, " + RUN_OPTIONS);
  }
}
