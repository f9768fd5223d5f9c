/*
 * A plain stand-in for a Jira server with the Tempo add-ons, which can't be had here. It serves
 * only the REST resources that this program calls, on localhost, holding its data in memory,
 * seeded from standin-data.json (or --data FILE). It stores what is posted, lists what is stored
 * and refuses what is wrong. The license resource always answers that there is no valid license.
 *
 *   java -cp target/tempo-cli-1.0.0.jar standin.JiraStandInServer --port 8080 [--data FILE]
 */
package standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

@SuppressWarnings("unchecked")
public class JiraStandInServer {

  static final String JSON_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

  /** An answer other than success: its status and message. */
  static class Failure extends Exception {
    final int status;

    Failure(int status, String message) {
      super(message);
      this.status = status;
    }
  }

  protected final JSONObject data;
  protected final List<JSONObject> teams = new ArrayList<>();
  protected final Map<Long, List<JSONObject>> members = new HashMap<>();
  protected final Map<String, JSONObject> teamPermissions = new HashMap<>();
  protected final List<JSONObject> customers = new ArrayList<>();
  protected final List<JSONObject> accounts = new ArrayList<>();
  protected final List<JSONObject> worklogs = new ArrayList<>();
  protected long nextId = 100;
  protected HttpServer server;

  public JiraStandInServer(JSONObject data) {
    this.data = data;
  }

  public static void main(String[] args) throws Exception {
    int port = 8080;
    String dataFile = null;
    for (int i = 0; i + 1 < args.length; i += 2) {
      if (args[i].equals("--port")) {
        port = Integer.parseInt(args[i + 1]);
      } else if (args[i].equals("--data")) {
        dataFile = args[i + 1];
      }
    }
    JiraStandInServer standIn = new JiraStandInServer(readData(dataFile));
    standIn.start(port);
    System.out.println("Stand-in Jira server on http://localhost:" + standIn.getPort());
  }

  /**
   * The seed data of the file, or of the standin-data.json that ships with the program.
   */
  public static JSONObject readData(String dataFile) throws IOException, ParseException {
    try (Reader reader = (dataFile == null)
        ? new InputStreamReader(JiraStandInServer.class.getResourceAsStream("/standin-data.json"), StandardCharsets.UTF_8)
        : Files.newBufferedReader(Path.of(dataFile))) {
      return (JSONObject) new JSONParser().parse(reader);
    }
  }

  /**
   * Listens on localhost; port 0 takes any free port.
   */
  public void start(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  protected synchronized void handle(HttpExchange exchange) throws IOException {
    int status = 200;
    Object answer;
    try {
      // Every route, serverInfo included, needs valid basic credentials here or the answer is 401,
      // whereas a Jira server also answers /rest/api/2/serverInfo to a caller who sends no
      // credentials.
      JSONObject user = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      answer = route(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(),
          query(exchange.getRequestURI().getRawQuery()), body.isEmpty() ? null : new JSONParser().parse(body), user);
    } catch (Failure failure) {
      status = failure.status;
      answer = error(failure.getMessage());
    } catch (ParseException | ClassCastException exception) {
      status = 400;
      answer = error("The request is not valid JSON of the expected form.");
    }
    byte[] bytes = (answer == null) ? new byte[0] : JSONValue.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  static JSONObject error(String message) {
    JSONArray messages = new JSONArray();
    messages.add(message);
    JSONObject json = new JSONObject();
    // Only errorMessages is filled in, while a Jira server's error body also carries an errors
    // object that holds messages by field.
    json.put("errorMessages", messages);
    return json;
  }

  protected JSONObject authenticate(String header) throws Failure {
    if (header != null && header.startsWith("Basic ")) {
      String[] credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
      JSONObject user = find(list("users"), "name", credentials[0]);
      if (user != null && credentials.length == 2 && credentials[1].equals(user.get("password"))) {
        return user;
      }
    }
    throw new Failure(401, "Login failed: wrong user name or password.");
  }

  static Map<String, String> query(String rawQuery) {
    Map<String, String> parameters = new HashMap<>();
    for (String pair : (rawQuery == null) ? new String[0] : rawQuery.split("&")) {
      String[] parts = pair.split("=", 2);
      parameters.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length < 2 ? "" : URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
    }
    return parameters;
  }

  /**
   * The groups of the pattern when the route matches it, or null.
   */
  static String[] match(String route, String pattern) {
    Matcher matcher = Pattern.compile(pattern).matcher(route);
    if (!matcher.matches()) {
      return null;
    }
    String[] groups = new String[matcher.groupCount() + 1];
    for (int i = 0; i < groups.length; i++) {
      groups[i] = matcher.group(i);
    }
    return groups;
  }

  protected Object route(String route, Map<String, String> query, Object body, JSONObject user) throws Failure {
    String[] path;
    if (route.equals("GET /rest/api/2/serverInfo")) {
      return data.get("serverInfo");
    } else if ((path = match(route, "GET /rest/license/1/(.+)")) != null) {
      JSONObject license = new JSONObject();
      license.put("valid", false);
      license.put("message", "No valid license is installed for " + path[1] + ".");
      return license;
    } else if (route.equals("GET /rest/api/2/user")) {
      return publicUser(existing(find(list("users"), "name", query.get("username")), "User", query.get("username")));
    } else if ((path = match(route, "GET /rest/api/2/issue/([^/]+)")) != null) {
      return existing(find(list("issues"), "key", path[1]), "Issue", path[1]);
    } else if (route.equals("GET /rest/api/2/application-properties")) {
      JSONObject property = new JSONObject();
      property.put("key", query.get("key"));
      property.put("value", existing(((JSONObject) data.get("applicationProperties")).get(query.get("key")), "Property", query.get("key")));
      return property;
    } else if (route.equals("GET /rest/tempo-teams/2/role")) {
      return data.get("roles");
    } else if (route.equals("GET /rest/tempo-teams/2/program")) {
      return data.get("programs");
    } else if (route.equals("GET /rest/tempo-teams/1/team")) {
      return teams;
    } else if (route.equals("POST /rest/tempo-teams/1/team")) {
      return addTeam((JSONObject) body);
    } else if ((path = match(route, "DELETE /rest/tempo-teams/1/team/(\\d+)")) != null) {
      teams.remove(team(path[1]));
      members.remove(Long.valueOf(path[1]));
      return null;
    } else if ((path = match(route, "(GET|POST) /rest/tempo-teams/2/team/(\\d+)/member")) != null) {
      team(path[2]);
      List<JSONObject> list = members.computeIfAbsent(Long.valueOf(path[2]), id -> new ArrayList<>());
      return path[1].equals("GET") ? list : addMember(list, (JSONObject) body);
    } else if ((path = match(route, "DELETE /rest/tempo-teams/2/team/(\\d+)/member/(\\d+)")) != null) {
      team(path[1]);
      List<JSONObject> list = members.getOrDefault(Long.valueOf(path[1]), new ArrayList<>());
      list.remove(existing(find(list, "id", path[2]), "Member", path[2]));
      return null;
    } else if ((path = match(route, "GET /rest/tempo-teams/2/permission/team/(\\d+)")) != null) {
      team(path[1]);
      JSONArray permissions = new JSONArray();
      for (JSONObject permission : list("permissions")) {
        permissions.add(teamPermission(path[1], permission));
      }
      return permissions;
    } else if ((path = match(route, "PUT /rest/tempo-teams/2/permission/team/(\\d+)/([^/]+)")) != null) {
      team(path[1]);
      return setPermission(path[1], existing(find(list("permissions"), "id", path[2]), "Permission", path[2]), (JSONObject) body);
    } else if (route.equals("GET /rest/tempo-accounts/1/customer")) {
      return customers;
    } else if (route.equals("POST /rest/tempo-accounts/1/customer")) {
      return putCustomer(new JSONObject(), (JSONObject) body);
    } else if ((path = match(route, "(PUT|DELETE) /rest/tempo-accounts/1/customer/(\\d+)")) != null) {
      JSONObject customer = existing(find(customers, "id", path[2]), "Customer", path[2]);
      if (path[1].equals("PUT")) {
        return putCustomer(customer, (JSONObject) body);
      }
      customers.remove(customer);
      return null;
    } else if (route.equals("GET /rest/tempo-accounts/1/account")) {
      return accounts;
    } else if (route.equals("POST /rest/tempo-accounts/1/account")) {
      return addAccount((JSONObject) body);
    } else if ((path = match(route, "DELETE /rest/tempo-accounts/1/account/(\\d+)")) != null) {
      accounts.remove(existing(find(accounts, "id", path[1]), "Account", path[1]));
      return null;
    } else if (route.equals("POST /rest/tempo-timesheets/3/worklogs")) {
      return addWorklog((JSONObject) body, user);
    } else if (route.equals("GET /rest/tempo-timesheets/3/worklogs")) {
      JSONArray list = new JSONArray();
      for (JSONObject worklog : worklogs) {
        if (!query.containsKey("issueKey") || query.get("issueKey").equals(((JSONObject) worklog.get("issue")).get("key"))) {
          list.add(worklog);
        }
      }
      return list;
    }
    throw new Failure(404, "No resource " + route + ".");
  }

  protected List<JSONObject> list(String name) {
    return (List<JSONObject>) data.get(name);
  }

  /**
   * The first entry whose field, as text, is the value.
   */
  static JSONObject find(List<JSONObject> list, String field, Object value) {
    for (JSONObject entry : list) {
      // The match is exact and case-sensitive, so a user name given in other letter case is not
      // found here, unlike a Jira server, which looks user names up without regard to case.
      if (value != null && String.valueOf(entry.get(field)).equals(value.toString())) {
        return entry;
      }
    }
    return null;
  }

  static <T> T existing(T value, String kind, String name) throws Failure {
    if (value == null) {
      throw new Failure(404, kind + " '" + name + "' does not exist.");
    }
    return value;
  }

  static <T> T valid(T value, String message) throws Failure {
    if (value == null) {
      throw new Failure(400, message);
    }
    return value;
  }

  static String text(JSONObject json, String field) {
    Object value = (json == null) ? null : json.get(field);
    return (value == null) ? "" : value.toString().trim();
  }

  protected JSONObject team(String id) throws Failure {
    return existing(find(teams, "id", id), "Team", id);
  }

  protected JSONObject user(String name) throws Failure {
    return valid(find(list("users"), "name", name), "User '" + name + "' does not exist.");
  }

  static JSONObject publicUser(JSONObject user) {
    JSONObject json = new JSONObject(user);
    json.remove("password");
    // The key is always the user name here, whereas on a Jira server a user's key can differ from
    // the name.
    json.put("key", user.get("name"));
    return json;
  }

  /**
   * A person as accounts show it: a user when there is one by that name.
   */
  protected JSONObject person(String name) {
    JSONObject user = find(list("users"), "name", name);
    JSONObject json = new JSONObject();
    json.put("key", name);
    json.put("username", name);
    json.put("displayName", (user == null) ? name : user.get("displayName"));
    return json;
  }

  protected JSONObject addTeam(JSONObject team) throws Failure {
    if (text(team, "name").isEmpty()) {
      throw new Failure(400, "A team needs a name.");
    } else if (find(teams, "name", text(team, "name")) != null) {
      throw new Failure(400, "Team '" + text(team, "name") + "' already exists.");
    } else if (team.get("program") != null) {
      valid(find(list("programs"), "id", team.get("program")), "Program '" + team.get("program") + "' does not exist.");
    }
    team.put("id", nextId++);
    teams.add(team);
    return team;
  }

  /**
   * Adds a user, or each user of a group as a GROUP_USER member; a user who is already a member
   * keeps the membership and gains the group.
   */
  protected Object addMember(List<JSONObject> list, JSONObject request) throws Failure {
    JSONObject member = (JSONObject) request.get("member");
    JSONObject membership = (JSONObject) request.get("membership");
    JSONObject role = valid(find(list("roles"), "id", text((JSONObject) membership.get("role"), "id")), "Role does not exist.");
    JSONObject storedRole = new JSONObject();
    storedRole.put("id", role.get("id"));
    storedRole.put("name", role.get("name"));
    membership.put("role", storedRole);
    membership.put("dateFrom", pickerDate(text(membership, "dateFrom")));
    membership.put("dateTo", pickerDate(text(membership, "dateTo")));
    String name = text(member, "name");
    if (!text(member, "type").equals("GROUP")) {
      if (member(list, name) != null) {
        throw new Failure(400, "'" + name + "' is already a member of the team.");
      }
      return addMember(list, user(name), "USER", membership);
    }
    List<Object> users = valid((List<Object>) ((JSONObject) data.get("groups")).get(name), "Group '" + name + "' does not exist.");
    JSONArray changed = new JSONArray();
    for (Object userName : users) {
      JSONObject stored = member(list, userName.toString());
      stored = (stored != null) ? stored : addMember(list, user(userName.toString()), "GROUP_USER", new JSONObject(membership));
      List<Object> groups = (List<Object>) stored.computeIfAbsent("groupForUser", key -> new JSONArray());
      if (!groups.contains(name)) {
        groups.add(name);
        changed.add(stored);
      }
    }
    if (changed.isEmpty()) {
      throw new Failure(400, "'" + name + "' is already a member of the team.");
    }
    return changed;
  }

  protected JSONObject addMember(List<JSONObject> list, JSONObject user, String type, JSONObject membership) {
    JSONObject storedMember = new JSONObject();
    storedMember.put("name", user.get("name"));
    storedMember.put("displayname", user.get("displayName"));
    storedMember.put("type", type);
    storedMember.put("activeInJira", true);
    JSONObject stored = new JSONObject();
    stored.put("id", nextId++);
    stored.put("member", storedMember);
    stored.put("membership", membership);
    list.add(stored);
    return stored;
  }

  /**
   * The stored member of that user name, or null.
   */
  static JSONObject member(List<JSONObject> list, String name) {
    for (JSONObject stored : list) {
      if (text((JSONObject) stored.get("member"), "name").equals(name)) {
        return stored;
      }
    }
    return null;
  }

  /**
   * A date in the picker format, stored as yyyy-MM-dd; blank stays blank.
   */
  protected String pickerDate(String date) throws Failure {
    String format = (String) ((JSONObject) data.get("applicationProperties")).get("jira.date.time.picker.java.format");
    return date.isEmpty() ? "" : new SimpleDateFormat("yyyy-MM-dd").format(parseDate(date, format));
  }

  static Date parseDate(String date, String format) throws Failure {
    SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
    dateFormat.setLenient(false);
    ParsePosition position = new ParsePosition(0);
    Date parsed = dateFormat.parse(date, position);
    if (parsed == null || position.getIndex() != date.length()) {
      throw new Failure(400, "Date '" + date + "' is not in the format '" + format + "'.");
    }
    return parsed;
  }

  protected JSONObject teamPermission(String teamId, JSONObject permission) {
    JSONObject json = new JSONObject(permission);
    JSONObject granted = teamPermissions.getOrDefault(teamId + "/" + permission.get("id"), new JSONObject());
    json.put("groups", granted.getOrDefault("groups", new JSONArray()));
    JSONArray users = new JSONArray();
    for (Object name : (List<Object>) granted.getOrDefault("users", new JSONArray())) {
      JSONObject entry = new JSONObject();
      entry.put("name", name);
      users.add(entry);
    }
    json.put("users", users);
    return json;
  }

  protected JSONObject setPermission(String teamId, JSONObject permission, JSONObject request) throws Failure {
    JSONObject granted = new JSONObject();
    for (String field : new String[] { "groups", "users" }) {
      JSONArray names = (JSONArray) request.getOrDefault(field, new JSONArray());
      for (Object name : names) {
        if (field.equals("users")) {
          user(name.toString());
        } else if (!((JSONObject) data.get("groups")).containsKey(name)) {
          throw new Failure(400, "Group '" + name + "' does not exist.");
        }
      }
      granted.put(field, names);
    }
    teamPermissions.put(teamId + "/" + permission.get("id"), granted);
    return teamPermission(teamId, permission);
  }

  /**
   * Adds a customer, or updates the given one; a key that another customer has is refused.
   */
  protected JSONObject putCustomer(JSONObject customer, JSONObject request) throws Failure {
    String key = text(request, "key");
    JSONObject other = find(customers, "key", key);
    if (key.isEmpty()) {
      throw new Failure(400, "A customer needs a key.");
    } else if (other != null && other != customer) {
      throw new Failure(400, "Customer with key '" + key + "' already exists");
    }
    customer.put("key", key);
    customer.put("name", text(request, "name").isEmpty() ? key : text(request, "name"));
    if (!customer.containsKey("id")) {
      customer.put("id", nextId++);
      customers.add(customer);
    }
    return customer;
  }

  protected JSONObject addAccount(JSONObject request) throws Failure {
    String key = text(request, "key");
    if (key.isEmpty()) {
      throw new Failure(400, "An account needs a key.");
    } else if (find(accounts, "key", key) != null) {
      throw new Failure(400, "Account with key '" + key + "' already exists");
    }
    JSONObject account = new JSONObject();
    account.put("id", nextId++);
    account.put("key", key);
    account.put("name", text(request, "name"));
    account.put("status", "OPEN");
    account.put("global", false);
    account.put("lead", person((String) user(text((JSONObject) request.get("lead"), "name")).get("name")));
    if (request.get("customer") != null) {
      String id = text((JSONObject) request.get("customer"), "id");
      account.put("customer", valid(find(customers, "id", id), "Customer '" + id + "' does not exist."));
    }
    if (request.get("contact") != null) {
      account.put("contact", person(text((JSONObject) request.get("contact"), "name")));
    }
    if (request.get("category") != null) {
      String category = text(request, "category");
      JSONObject found = find(list("categories"), "id", category);
      found = (found != null) ? found : find(list("categories"), "key", category);
      account.put("category", valid((found != null) ? found : find(list("categories"), "name", category), "Category '" + category + "' does not exist."));
    }
    accounts.add(account);
    return account;
  }

  protected JSONObject addWorklog(JSONObject worklog, JSONObject user) throws Failure {
    String issue = text((JSONObject) worklog.get("issue"), "key");
    valid(find(list("issues"), "key", issue), "Issue '" + issue + "' does not exist.");
    parseDate(text(worklog, "dateStarted"), JSON_DATE);
    long seconds = ((Number) worklog.getOrDefault("timeSpentSeconds", 0L)).longValue();
    if (seconds <= 0) {
      throw new Failure(400, "Time spent must be more than zero.");
    }
    String now = new SimpleDateFormat(JSON_DATE).format(new Date());
    worklog.put("id", nextId++);
    worklog.put("author", publicUser(user));
    worklog.put("created", now);
    worklog.put("updated", now);
    worklog.put("timeSpent", ((seconds / 3600 > 0 ? seconds / 3600 + "h " : "") + (seconds % 3600 / 60 > 0 ? seconds % 3600 / 60 + "m" : "")).trim());
    worklogs.add(worklog);
    return worklog;
  }
}
