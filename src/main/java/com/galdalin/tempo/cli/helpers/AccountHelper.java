/*
 * Runs the account commands (add, remove, look up and list) against the accounts REST service.
 * Every request goes through the client's account remote helper: restRequest is called first, and
 * the response JSON is then read back from the same helper, so each call pair has to stay in that
 * order. Lookups load the whole account list and search it locally through getAccountInternal,
 * which removeAccount relies on. A successful add records the new account's key and name in the
 * client's replace map.
 */
package com.galdalin.tempo.cli.helpers;

import com.galdalin.tempo.cli.TempoClient;
import com.galdalin.tempo.cli.objects.RemoteAccount;
import com.galdalin.tempo.cli.objects.RemoteCustomer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.swift.common.cli.CliClient.ClientException;
import org.swift.common.cli.CliClient.RemoteResourceNotFoundException;
import org.swift.common.cli.CliClient.RemoteRestException;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.helpers.DefaultRemoteHelper;
import org.swift.jira.cli.objects.RemoteUser;

/**
 * contains logic for account commands
 */
public class AccountHelper extends Helper {
    /**
     * Passed to getStandardRequest only by the list request; the add and delete requests use the
     * one-argument form.
     */
    static final String API = "1";

    public AccountHelper(TempoClient client) {
        super (client);
    }

    /**
     * The customer is resolved only when given, and getCustomerInternal throws when it is missing,
     * so an unknown customer fails before anything is posted. With doContinue, a REST error whose
     * message contains "already exists" is returned with ". Ignore." appended. Any other error, or
     * any error without doContinue, is rethrown.
     */
    public String addAccount(String key, String name, String lead, String customer, String contact, String category, boolean doContinue)
            throws ClientException, RemoteRestException {
        RemoteCustomer remoteCustomer = StringUtils.isBlank(customer) ? null : client.getCustomerHelper().getCustomerInternal(null,customer,true);
        RemoteUser remoteUser = client.getJiraClient().getUserHelper().getUserInternal(lead,true,true);

        String message;
        try {
            RemoteAccount remoteAccount = addAccountInternal(key,name,remoteUser,remoteCustomer,contact,category);
            message = "Account " + CliUtils.quoteString(remoteAccount.getKey()) + " added with name " + CliUtils.quoteString(remoteAccount.getName()) + ".";
        } catch (RemoteRestException exception) {
            if (!doContinue || !exception.getMessage().contains("already exists")) {
                throw exception;
            }
            message = exception.getMessage() + ". Ignore.";
        }

        return message;
    }

    /**
     * Key and name fall back to each other: a blank key with name "Ops" posts key "Ops" and name
     * "Ops". The lead must not be null because its user id is read unconditionally. Customer,
     * contact and category are left out of the body when null or blank.
     */
    public RemoteAccount addAccountInternal(String key, String name, RemoteUser lead, RemoteCustomer customer, String contact, String category)
            throws ClientException, RemoteRestException {
        String request = client.getAccountRemoteHelper().getStandardRequest("/account");
        JSONObject json = new JSONObject();
        json.put("key", StringUtils.isBlank(key) ? name : key);
        json.put("name", StringUtils.isBlank(name) ? key : name);
        json.put("lead", JsonUtils.getElementJson("name",lead.getUserId()));

        if (customer!=null) {
            json.put("customer", JsonUtils.getElementJson("id", customer.getId()));
        }

        if (StringUtils.isNotBlank(contact)) {
            json.put("contact", JsonUtils.getElementJson("name", contact));
        }

        if (StringUtils.isNotBlank(category)) {
            json.put("category",category);
        }

        client.getAccountRemoteHelper().restRequest(DefaultRemoteHelper.RequestType.POST,
                DefaultRemoteHelper.RequestContentType.JSON, request,"",json.toString());
        // The returned account is built from the response JSON, not from the request body.
        RemoteAccount remoteAccount = new RemoteAccount(client.getAccountRemoteHelper().getResponseJson());
        client.getReplaceMap().put("account", remoteAccount.getKey());
        client.getReplaceMap().put("accountName", remoteAccount.getName());
        return remoteAccount;
    }

    /**
     * isId is true when CliUtils.getLong yields a value. For a numeric argument the lookup does
     * not throw, so a miss is reported by the branch below instead, with the same message. Either
     * way, without doContinue a missing account raises ClientException, and with doContinue "
     * Ignore." is appended to the message.
     */
    public String removeAccount(String account, boolean doContinue)
            throws ClientException, RemoteRestException {
        boolean isId = CliUtils.getLong(account, null) != null;

        RemoteAccount remoteAccount = getAccountInternal(account,!doContinue && !isId);

        String message;
        if (remoteAccount==null) {
            message = getAccountNotFoundMessage(account);
            if (!doContinue) {
                throw new ClientException(message);
            }  else {
                message += " Ignore.";
            }
        } else {
            message = removeAccountInternal(remoteAccount, doContinue);
        }

        return message;
    }

    /**
     * Deletes by the account's id. A not-found response becomes the not-found message, which is
     * thrown as ClientException unless doContinue is set. Other REST errors propagate unchanged.
     */
    public String removeAccountInternal(RemoteAccount account, boolean doContinue)
            throws ClientException, RemoteRestException {
        String request = client.getAccountRemoteHelper().getStandardRequest("/account/" + account.getIdString());

        String message;
        try {
            client.getAccountRemoteHelper().restRequest(DefaultRemoteHelper.RequestType.DELETE,
                    DefaultRemoteHelper.RequestContentType.JSON, request, "", null);
            message = "Account " + CliUtils.quoteString(account.getName()) + " removed.";
        } catch (RemoteResourceNotFoundException exception) {
            message = getAccountNotFoundMessage(account.getName());

            if (!doContinue) {
                throw new ClientException(message);
            } else {
                message += " Ignore.";
            }
        }

        return message;
    }

    /**
     * Loads every account without a filter and tries findByNameOrId first, then findByDescription
     * with false. The result is null when neither matches, unless throwException is set.
     */
    public RemoteAccount getAccountInternal(String account, boolean throwException)
            throws ClientException, RemoteRestException {
        List<RemoteAccount> list = getAccountListInternal(Integer.MAX_VALUE, null);

        RemoteAccount remoteAccount = RemoteAccount.findByNameOrId(account, list);
        if (remoteAccount==null) {
            remoteAccount = RemoteAccount.findByDescription(account, list, false);
        }

        if (throwException && remoteAccount == null) {
            throw new ClientException(getAccountNotFoundMessage(account));
        }

        return remoteAccount;
    }

    protected String getAccountNotFoundMessage(String account) {
        return "Account " + CliUtils.quoteString(account) + " not found.";
    }

    /**
     * get list of accounts matching given parameters
     */
    public String getAccountList(int max, Pattern filter)
            throws ClientException, RemoteRestException {
        List<RemoteAccount> list = getAccountListInternal(max, filter);

        StringBuilder builder = new StringBuilder();

        // The header is written only when not appending to an existing file, so appended output
        // does not repeat it.
        if (!client.isExistingFileWithAppend()) {
            RemoteAccount.appendCsvHeader(builder);
            builder.append("\n");
        }

        for (RemoteAccount entry : list) {
            entry.appendCsv(builder);
            builder.append("\n");
        }

        String message = list.size() + " accounts in list";

        // Whether the list is non-empty is passed along with the message and the CSV text.
        return client.standardFinishNew(message, list.size()>0, builder);
    }

    /**
     * get list of accounts matching given parameters
     */
    public List<RemoteAccount> getAccountListInternal(int max, Pattern filter)
            throws ClientException, RemoteRestException {
        String request = client.getAccountRemoteHelper().getStandardRequest("/account", API);
        client.getAccountRemoteHelper().restRequest(DefaultRemoteHelper.RequestType.GET, DefaultRemoteHelper.RequestContentType.JSON, request,"",null);

        // build list of matching entries
        List<RemoteAccount> list = new ArrayList<RemoteAccount>();

        JSONArray jsonArray = client.getAccountRemoteHelper().getResponseJsonArray();

        // loop on all entries to find matches
        for (Object object : jsonArray) {
            if (object instanceof JSONObject) {
                RemoteAccount entry = new RemoteAccount((JSONObject)object);
                // matches() must cover the whole name, so filter "Dev.*" keeps "Development" but
                // filter "Dev" does not.
                if ((filter==null || filter.matcher(entry.getName()).matches())) {
                    list.add(entry);
                }
            }

            // The check follows each element. With max 2, the loop stops as soon as the second
            // matching entry is added, while the lookups' Integer.MAX_VALUE in effect reads the
            // whole array.
            if (list.size() >= max) break;
        }

        // Sorting happens after the cut, so a limited list holds the first matches in response
        // order, then sorted.
        Collections.sort(list);

        return list;
    }

}
