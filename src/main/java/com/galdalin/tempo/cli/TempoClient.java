/*
 * Command-line client that runs Tempo actions against a JIRA server, built on a shared remote CLI
 * base class. main hands the arguments to the inherited doWork. handleRequest turns an action name
 * into the Action enum and answers getClientInfo locally. For every other action it checks the
 * server and password settings, then validates the license through a JiraClient created on first
 * use. On a non-Cloud server it sends each action to a helper created on first use, passing option
 * values read from the parsed command line (jsapResult). Each helper gets this client, so they all
 * read the same parsed options. The help text, the default table keys and addParameters use the
 * same action and option names.
 */
package com.galdalin.tempo.cli;

import com.galdalin.tempo.cli.helpers.AccountHelper;
import com.galdalin.tempo.cli.helpers.AccountRemoteHelper;
import com.galdalin.tempo.cli.helpers.CoreRemoteHelper;
import com.galdalin.tempo.cli.helpers.CustomerHelper;
import com.galdalin.tempo.cli.helpers.MemberHelper;
import com.galdalin.tempo.cli.helpers.PermissionHelper;
import com.galdalin.tempo.cli.helpers.ProgramHelper;
import com.galdalin.tempo.cli.helpers.RemoteHelper;
import com.galdalin.tempo.cli.helpers.RoleHelper;
import com.galdalin.tempo.cli.helpers.TeamHelper;
import com.galdalin.tempo.cli.helpers.TeamRemoteHelper;
import com.galdalin.tempo.cli.helpers.WorklogHelper;
import com.galdalin.tempo.cli.objects.RemoteMember;

import java.util.List;

import org.swift.common.cli.CliClient;
import org.swift.common.cli.DefaultRemoteClient;
import org.swift.common.cli.ServerInfo;
import org.swift.common.cli.objects.ActionHelp;
import org.swift.jira.cli.JiraClient;

/**
 * Supplies the client name "tempo", the action set and the option definitions to the base class;
 * every helper field stays null until its getter first runs, and then that instance is kept for
 * the life of the client.
 */
public class TempoClient  extends DefaultRemoteClient
{
  protected ServerInfo		serverInfo = null;
  /**
   * Created by getJiraClient and used for license checks, the Cloud test and getServerInfo; code
   * should reach it through that getter rather than the field, because the field is null until
   * then.
   */
  protected JiraClient		jiraClient;
  /**
   * Holds whatever instance getNewRemoteHelper built most recently.
   */
  protected RemoteHelper	remoteHelper;
  protected TeamRemoteHelper teamRemoteHelper;
  protected AccountRemoteHelper accountRemoteHelper;
  protected CoreRemoteHelper coreRemoteHelper;
  protected RoleHelper		roleHelper;
  protected ProgramHelper	programHelper;
  protected CustomerHelper	customerHelper;
  protected AccountHelper   accountHelper;
  protected TeamHelper		teamHelper;
  protected MemberHelper	memberHelper;
  protected PermissionHelper permissionHelper;
  protected WorklogHelper   worklogHelper;

  /**
   * Returned unchanged by getDefaultServiceExtension.
   */
  static final String DEFAULT_SERVICE = "/rest/tempo-timesheets";
  
  /**
   * Used by main and getNewClient; settings come later, from parsing arguments or from
   * cloneClient.
   */
  public TempoClient() {
	
  }

  /**
   * Builds a client whose settings are copied from another client by the inherited cloneClient.
   */
  public TempoClient(CliClient client) {
    cloneClient(client);
  }

  @Override
  protected RemoteHelper getNewRemoteHelper()
  {
    // Each call builds a new RemoteHelper bound to this client and overwrites the field, so an
    // older instance is no longer referenced here.
    remoteHelper = new RemoteHelper(this); 
    return remoteHelper;
  }

  public String getDefaultServiceExtension()
  {
    return DEFAULT_SERVICE;
  }

  public String getLicenseAddonKey()
  {
    return "org.swift.jira.cli";
  }

  @Override
  public String getLicenseRestRequest()
  {
    // Adds the client name as the last path segment, so the result is the base request followed by
    // "/tempo".
    return super.getLicenseRestRequest() + "/" + getClientName();
  }

  public static void main(String[] args)
  {
    // Running with no arguments, or with a null array, behaves exactly like running with --help.
    if (args == null || args.length == 0)
      args = new String[] { "--help" };

    // Create Tempo client
    TempoClient tempoClient = new TempoClient();
    // Do some work
    ExitCode exitCode = tempoClient.doWork(args);
    // The process exit status is the numeric value of the ExitCode that doWork returns.
    System.exit(exitCode.value());
  }
  
  
  /**
   * On first call, creates the JiraClient, hands it this client's parsed options and registers
   * this client as its license client; later calls return the same object and do not apply the
   * options again.
   */
  public JiraClient getJiraClient() throws ClientException
  {
    if (jiraClient == null)
    {
      jiraClient = new JiraClient(); 
      jiraClient.setJsapResult(jsapResult);
      jiraClient.setLicenseClient(this);
    }
    return jiraClient;
  }

  /**
   * This getter and the ones after it share one pattern: create the helper bound to this client on
   * first call, then return the cached instance every time after that.
   */
  public RoleHelper getRoleHelper()
  {
    if (roleHelper == null)
      roleHelper = new RoleHelper(this); 
    return roleHelper;
  }

  public ProgramHelper getProgramHelper()
  {
    if (programHelper == null)
      programHelper = new ProgramHelper(this); 
    return programHelper;
  }

  public CustomerHelper getCustomerHelper()
  {
    if (customerHelper == null)
      customerHelper = new CustomerHelper(this); 
    return customerHelper;
  }

  public AccountHelper getAccountHelper()
  {
    if (accountHelper == null)
      accountHelper = new AccountHelper(this); 
    return accountHelper;
  }

  public TeamRemoteHelper getTeamRemoteHelper()
  {
    if (teamRemoteHelper == null)
      teamRemoteHelper = new TeamRemoteHelper(this); 
    return teamRemoteHelper;
  }

  public AccountRemoteHelper getAccountRemoteHelper()
  {
    if (accountRemoteHelper == null)
      accountRemoteHelper = new AccountRemoteHelper(this); 
    return accountRemoteHelper;
  }

  public CoreRemoteHelper getCoreRemoteHelper()
  {
    if (coreRemoteHelper == null)
      coreRemoteHelper = new CoreRemoteHelper(this); 
    return coreRemoteHelper;
  }

  public TeamHelper getTeamHelper()
  {
    if (teamHelper == null)
      teamHelper = new TeamHelper(this); 
    return teamHelper;
  }

  public MemberHelper getMemberHelper()
  {
    if (memberHelper == null)
      memberHelper = new MemberHelper(this); 
    return memberHelper;
  }

  public PermissionHelper getPermissionHelper()
  {
    if (permissionHelper == null)
      permissionHelper = new PermissionHelper(this); 
    return permissionHelper;
  }

  public WorklogHelper getWorklogHelper()
  {
    if (worklogHelper == null)
      worklogHelper = new WorklogHelper(this); 
    return worklogHelper;
  }

  public CliClient getNewClient()
  {
    // The new instance has none of this client's helpers or JiraClient of its own yet; cloneClient
    // copies the settings, and those objects are built again the first time they are needed.
    TempoClient client = new TempoClient();
    client.cloneClient(this);
    return client;
  }

  public String getClientName()
  {
    return "tempo";
  }
  
  protected void addActionHelp(List<ActionHelp> actions)
  {
    // Adds one entry for each enum constant in declaration order, NOTFOUND included; enum names
    // match exactly when converted back, because toString gives the constant name.
    for (Action action : Action.values())
      actions.add(getActionHelp(action.toString()));
  }
  
  protected ActionHelp getActionHelp(String action)
  {
    // The lookup here is case-sensitive, so "GETTEAM" finds the help and "getTeam" resolves to
    // NOTFOUND, for which the Action overload returns null.
    return getActionHelp(Action.toAction(action));
  }
  
  public boolean isValidAction(String action)
  {
    // Upper-cases first, so "getTeam" and "GETTEAM" are both valid; a null argument throws
    // NullPointerException from toUpperCase.
    return Action.toAction(action.toUpperCase()) != Action.NOTFOUND; 
  }
  
  /**
   * Each constant is the upper-case form of an action name; NOTFOUND is a sentinel that every
   * unmatched name resolves to, and it is never dispatched.
   */
  public static enum Action { GETCLIENTINFO, GETSERVERINFO, VALIDATELICENSE, 
    RENDERREQUEST,
    RUN, RUNFROMSQL, RUNFROMCSV, RUNFROMLIST, RUNFROMTEAMLIST, RUNFROMMEMBERLIST,
    GETROLELIST, GETPROGRAMLIST, 
    GETCUSTOMERLIST, ADDCUSTOMER, UPDATECUSTOMER, REMOVECUSTOMER,
    GETACCOUNTLIST, ADDACCOUNT, REMOVEACCOUNT,
    GETTEAMLIST, ADDTEAM, REMOVETEAM, GETTEAM,
    GETMEMBERLIST, ADDMEMBERS, REMOVEMEMBERS, GETMEMBER,
    GRANTPERMISSION, REVOKEPERMISSION, GETPERMISSIONLIST,
    ADDWORKLOG, GETWORKLOGLIST,
    NOTFOUND
    ;
    public static Action toAction(String string)
    {
      // valueOf is case-sensitive. It throws IllegalArgumentException for an unknown name and
      // NullPointerException for null, and both are caught here, so this method never throws and
      // returns NOTFOUND instead.
      try { return valueOf(string); }
      catch (Exception exception) 
      { return NOTFOUND; }
    }
  }
  
  public String handleRequest(String action) throws ClientException, RemoteRestException
  {
    // Runs the two-argument form with delegated set to false.
    return handleRequest(action, false); 
  }
  
  public String handleRequest(String actionString, boolean delegated) throws ClientException, RemoteRestException
  {
    String           results = "";
    // The lookup does not change case, so actionString must already match a constant name exactly;
    // anything else becomes NOTFOUND and ends at the default branch below.
    Action           action = Action.toAction(actionString);
    
    // Handle special actions on client that do not make remote calls
    if (action.equals(Action.GETCLIENTINFO))
      return getClientInfo();
    
    // Verify that are required fields are set to contact the JIRA server
    verifyRequiredServer();
    // Both checks run before any remote call or license check, so a missing server or password
    // fails even for an unknown action.
    verifyRequiredPassword();
    
    // Verify license - not done for validateLicense or getServerInfo
    switch (action)
    {
    case GETSERVERINFO: case VALIDATELICENSE: break;
    default:
      // Every other action, NOTFOUND included, is license-checked before dispatch. The flag is
      // true when the name starts with "run" in any case, so "runFromCsv" passes true and
      // "getTeam" passes false.
      getJiraClient().validateLicense(actionString.toLowerCase().startsWith("run")); break;
    }
    
    // On Cloud only the two information actions produce output; every other action, including ones
    // that already passed the license check above, ends in a ClientException.
    if (getJiraClient().isCloud())
    {
      switch (action)
      {
      // Here and in the non-Cloud branch, the validateLicense result itself becomes the output;
      // before this, the license check was skipped for this action.
      case VALIDATELICENSE: return getJiraClient().validateLicense(true);
      case GETSERVERINFO: return getJiraClient().getServerInfo();
      default:
        throw new ClientException("Tempo CLI is not available for Cloud at this time.");
      }
    }
    else 
    {
      switch (action)
      {
      case VALIDATELICENSE:
        results = getJiraClient().validateLicense(true);
        break;
      case GETSERVERINFO:
        results = getJiraClient().getServerInfo();
        break;
      case RENDERREQUEST:
        results = renderRequest();
        break;
      case RUN:
        // Every run variant calls runFromSetUp before doing its own work. The continue, quiet and
        // simulate switches count only as present or absent, through userSpecified.
        runFromSetUp();
        results = run(jsapResult.userSpecified("continue"), jsapResult.userSpecified("quiet"), jsapResult.userSpecified("simulate"));
        break;
      case RUNFROMSQL:
        runFromSetUp();
        results = runFromSql(getDatabaseParameters(), jsapResult.userSpecified("continue"), jsapResult.userSpecified("quiet"), jsapResult.userSpecified("simulate"));
        break;
      case RUNFROMCSV:
        runFromSetUp();
        results = runFromCsv(jsapResult.userSpecified("continue"), jsapResult.userSpecified("quiet"), jsapResult.userSpecified("simulate"));
        break;
      case RUNFROMLIST:
        runFromSetUp();
        results = runFromList(jsapResult.userSpecified("continue"), jsapResult.userSpecified("quiet"), jsapResult.userSpecified("simulate"));
        break;
      case RUNFROMTEAMLIST:
        runFromSetUp();
        // If the user gives no limit, it takes the Integer.MAX_VALUE default registered in
        // addParameters, so the list is in effect unbounded.
        results = getTeamHelper().runFromTeamList(getInteger("limit"), getRegexPattern());
        break;
      case RUNFROMMEMBERLIST:
        runFromSetUp();
        results = getMemberHelper().runFromMemberList(getRequiredString("team"), getInteger("limit"), getRegexPattern());
        break;
      case GETROLELIST:
        results = getRoleHelper().getRoleList(getInteger("limit"), getRegexPattern());
        break;
      case GETPROGRAMLIST:
        results = getProgramHelper().getProgramList(getInteger("limit"), getRegexPattern());
        break;
      case GETCUSTOMERLIST:
        results = getCustomerHelper().getCustomerList(getInteger("limit"), getRegexPattern());
        break;
      case ADDCUSTOMER:
        // With two names, verifyRequired matches the help text "customer or name", meaning at
        // least one of the two must be given; the same form is used for permissions below.
        verifyRequired("customer", "name");
        results = getCustomerHelper().addCustomer(getString("customer"), getString("name"), jsapResult.userSpecified("replace"), jsapResult.userSpecified("continue"));
        break;
      case UPDATECUSTOMER:
        verifyRequired("customer", "id");
        // The id may be missing and comes through as null, in which case the customer option
        // identifies the record; the help says to use the numeric id when the customer key itself
        // is to change.
        results = getCustomerHelper().updateCustomer(getLongOrNull("id"), getString("customer"), getString("name"));
        break;
      case REMOVECUSTOMER:
        verifyRequired("customer", "id");
        results = getCustomerHelper().removeCustomer(getLongOrNull("id"), getString("customer"), jsapResult.userSpecified("continue"));
        break;
      case ADDACCOUNT:
        verifyRequired("account", "name");
        // The lead is required on top of the account-or-name check, even though the other fields
        // are optional.
        results = getAccountHelper().addAccount(getString("account"), getString("name"), getRequiredString("lead"), getString("customer"), getString("contact"), getString("category"), jsapResult.userSpecified("continue"));
        break;
      case REMOVEACCOUNT:
        results = getAccountHelper().removeAccount(getRequiredString("account"), jsapResult.userSpecified("continue"));
        break;
      case GETACCOUNTLIST:
        results = getAccountHelper().getAccountList(getInteger("limit"), getRegexPattern());
        break;
      case GETTEAMLIST:
        results = getTeamHelper().getTeamList(getInteger("limit"), getRegexPattern());
        break;
      case ADDTEAM:
        // Taking two option names lets the team be given through either team or name, which the
        // help reports as "name".
        results = getTeamHelper().addTeam(getRequiredString("team", "name"), getString("description"), getString("lead"), getString("mission"), getString("program"));
        break;
      case REMOVETEAM:
        results = getTeamHelper().removeTeam(getRequiredString("team", "name"), jsapResult.userSpecified("continue"));
        break;
      case GETTEAM:
        results = getTeamHelper().getTeam(getRequiredString("team", "name"));
        break;
      case GETMEMBER:
        results = getMemberHelper().getMember(getRequiredString("team"), getRequiredString("name")); 
        break;
      case ADDMEMBERS:
        // Availability defaults to 100 as registered in addParameters; type, role and the dates
        // are passed as null-capable strings for the helper to handle.
        results = getMemberHelper().addMembers(getRequiredString("team"), getRequiredString("members"), getString("type"), getString("role"), getInteger("availability"), getString("fromDate"), getString("toDate"), jsapResult.userSpecified("continue"));
        break;
      case REMOVEMEMBERS:
        results = getMemberHelper().removeMembers(getRequiredString("team"), getRequiredString("members"), jsapResult.userSpecified("continue"));
        break;
      case GETMEMBERLIST:
        results = getMemberHelper().getMemberList(getRequiredString("team"), getInteger("limit"), getRegexPattern());
        break;
      case GRANTPERMISSION: 
        // At least one group or user is needed.
        verifyRequired("groups", "users");
        // Grant and revoke share setPermission; only the final boolean differs, true to grant and
        // false to revoke.
        results = getPermissionHelper().setPermission(getRequiredString("team"), getRequiredString("permission"), getString("groups"), getString("users"), true);
        break;
      case REVOKEPERMISSION:
        verifyRequired("groups", "users");
        results = getPermissionHelper().setPermission(getRequiredString("team"), getRequiredString("permission"), getString("groups"), getString("users"), false);
        break;
      case GETPERMISSIONLIST:
        results = getPermissionHelper().getPermissionList(getRequiredString("team"), getInteger("limit"), getRegexPattern());
        break;
      case ADDWORKLOG:
        // Issue, timeSpent and comment are required; date, estimate, billing time and account are
        // optional strings.
        results = getWorklogHelper().addWorklog(getRequiredString("issue"), getString("date"), getRequiredString("timeSpent"), getString("estimate"), getString("billingTimeSpent"), getRequiredString("comment"), getString("account"));
        break;
      case GETWORKLOGLIST:
        results = getWorklogHelper().getWorklogList(getRequiredString("issue"), getInteger("limit"), getRegexPattern());
        break;
      default:
        // Every constant except NOTFOUND has its own case or returned earlier, so only
        // unrecognised names reach this branch.
        throw new InvalidActionClientException("Invalid action specified: " + actionString + ".  Use --help for more information.");
      }
    }
    
    // Each case that does not throw assigns results, so the empty starting value is never
    // returned.
    return results;
  }
  
  protected ActionHelp getActionHelp(Action action)
  {
    // Each ActionHelp lists the action's display name, its description, its required options and
    // its optional options. The action names here are the mixed-case forms of the enum constants,
    // and only NOTFOUND reaches the null default.
    switch (action)
    {
    case VALIDATELICENSE: return actionHelpForValidateLicense(); 
    case GETSERVERINFO: return new ActionHelp("getServerInfo", "Get information about JIRA.", "", "outputFormat, dateFormat, file, append, encoding", "1 - basic, 2 - detail");
    case RENDERREQUEST: return actionHelpForRenderRequest();
    case RUN: return actionHelpForRun();
    case RUNFROMSQL: return actionHelpForRunFromSql();
    case RUNFROMCSV: return actionHelpForRunFromCsv();
    case RUNFROMLIST: return actionHelpForRunFromList();
    case RUNFROMTEAMLIST: return new ActionHelp("runFromTeamList", "Run action for each team with filtering the same as getTeamList. Available replacement variables are team and teamId.", "", "file, common, continue, quiet, simulate, clearFileBeforeAppend, encoding, findReplace, findReplaceRegex");
    case RUNFROMMEMBERLIST: return new ActionHelp("runFromMemberList", "Run action for each member with filtering the same as getMemberList. Available replacement variables are member and memberId.", "team", "file, common, continue, quiet, simulate, clearFileBeforeAppend, encoding, findReplace, findReplaceRegex");
    case GETROLELIST: return new ActionHelp("getRoleList", "Get a list of roles defined in this installation with regex filtering on role name.", "", "limit, regex, file, columns, encoding, append");
    case GETPROGRAMLIST: return new ActionHelp("getProgramList", "Get a list of programs defined in this installation with regex filtering on program name.", "", "limit, regex, file, columns, encoding, append");
    case GETCUSTOMERLIST: return new ActionHelp("getCustomerList", "Get a list of customer defined in this installation with regex filtering on customer name.", "", "limit, regex, file, columns, encoding, append");
    case ADDCUSTOMER: return new ActionHelp("addCustomer", "Add a customer.", "customer or name", "replace, continue");
    case UPDATECUSTOMER: return new ActionHelp("updateCustomer", "Update customer information. Use customer numeric id if you want to update the customer key.", "id or customer", "name, replace, continue");
    case REMOVECUSTOMER: return new ActionHelp("removeCustomer", "Remove a customer.", "id or customer", "continue");
    case ADDACCOUNT: return new ActionHelp("addAccount", "Add an account.", "account or name, lead", "customer, contact, category, continue");
    case REMOVEACCOUNT: return new ActionHelp("removeAccount", "Remove an account.", "account", "continue");
    case GETACCOUNTLIST: return new ActionHelp("getAccountList", "Get a list of accounts defined in this installation with regex filtering on account name.", "", "limit, regex, file, columns, encoding, append");
    case GETTEAMLIST: return new ActionHelp("getTeamList", "Get a list of teams with regex filtering on team name.", "", "limit, regex, file, columns, encoding, append");
    case ADDTEAM: return new ActionHelp("addTeam", "Add a team.", "name", "description, lead, mission, program");
    case REMOVETEAM: return new ActionHelp("removeTeam", "Remove team.", "team", "continue");
    case GETTEAM: return new ActionHelp("getTeam", "Get team information.", "team", "");
    case GETMEMBER: return new ActionHelp("getMember", "Get member information.", "team, name", "");
    // The list of valid member types is read from RemoteMember.TYPE each time this help entry is
    // built.
    case ADDMEMBERS: return new ActionHelp("addMembers", "Add one or more members to a team. Valid types are " + RemoteMember.TYPE.getListOfValues() + ". Defaults to USER.", "team, members", "type, role, availability, fromDate, toDate");
    case REMOVEMEMBERS: return new ActionHelp("removeMembers", "Remove one or more members from a team.", "team, members", "continue");
    case GETMEMBERLIST: return new ActionHelp("getMemberList", "Get a list of members with regex filtering on member name.", "team", "limit, regex, file, columns, encoding, append");
    case GRANTPERMISSION: return new ActionHelp("grantPermission", "Grant team permission for groups and users.", "team, permission", "users, groups");
    case REVOKEPERMISSION: return new ActionHelp("revokePermission", "Remoke team permission for groups and users.", "team, permission", "users, groups");
    case GETPERMISSIONLIST: return new ActionHelp("getPermissionList", "Get a list of team permissions with regex filtering on permission name.", "team", "limit, regex, file, columns, encoding, append");
    case ADDWORKLOG: return new ActionHelp("addWorklog", "Add a work log entry.", "issue, timespent, comment", "billingTimeSpent, comment, date, dateFormat, estimate");
    case GETWORKLOGLIST: return new ActionHelp("getWorklogList", "List worklogs for an issue with regex filtering on permission name.", "issue", "limit, regex, file, columns, encoding, append");
    case GETCLIENTINFO: return actionHelpForGetClientInfo();
    default: return null;
    }
  }

  /**
   * Defines the short default list of database keys to be used in the transaction object
   * when the key list is not explicitly defined.
   */
  protected String getDefaultDbTableKeys(String action)
  {
    // Upper-cases before lookup, so any case of the action name works; only getTeamList and
    // getClientInfo have default keys, and the rest get an empty string.
    switch (Action.toAction(action.toUpperCase()))
    {
    case GETTEAMLIST: return "id";
    case GETCLIENTINFO: return "client,version,name";
    default: return "";
    }
  }
  
  @Override
  protected void addParameters()
  {
    // The base options are registered first. The names added below must match the strings
    // handleRequest reads exactly, including case, for example "timeSpent" and "fromDate".
    super.addParameters();
    
    addOption("name", "Name.");
    addOption("description", "Description.");
    addLongOption("id", "Numeric id of an item.");
    addOption("team", "Team name or id.");
    addOption("mission", "Team's mission statement.");
    addOption("program", "Team's program.");
    addOption("lead", "Team lead user id.");
    addOption("role", "Role name or id.");
    addOption("type", "Member type.");
    addOption("members", "Comma separated list of user ids.");
    addOption("permission", "Team permission name or key.");
    addOption("groups", "Comma separated list of groups names.");
    addOption("users", "Comma separated list of JIRA user ids.");
    addOption("fromDate", "Member joining date.");
    addOption("toDate", "Member leaving date.");
    // The default of 100 means a member added without this option counts as fully assigned to the
    // team.
    addIntegerOption("availability", "Availability of member to team in percent.", 100);
    addOption("issue", "Issue key.");
    addOption("timeSpent", "Time spent on work. Example: 3h 30m.");
    addOption("billingTimeSpent", "Time spent on work. Example: 3h 30m.");
    addOption("estimate", "Estimate of time remaining for an issue. Example: 3h 30m.");
    addOption("customer", "Customer key or name.");
    addOption("account", "Account name.");
    addOption("contact", "Contact name.");
    addOption("category", "Category name or id.");
    addOption("regex", "Regular expression for including matching content. For example, used to subset a request list.");
    // A limit of Integer.MAX_VALUE is the default, so the list actions return every matching entry
    // unless the user gives a smaller limit.
    addIntegerOption("limit", "Maximum number of entries to return.", Integer.MAX_VALUE);
  }
}
