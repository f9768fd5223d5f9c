/*
 * Runs the customer commands: add, update, remove, look up and list. Requests go through the
 * client's account remote helper, the same one the account commands use, and each restRequest is
 * followed by a read of its response from that helper. Lookups load the full customer list and
 * search it locally in getCustomerInternal, which update and remove both rely on. Add and update
 * record the resulting key, id and name in the client's replace map.
 */
package com.galdalin.tempo.cli.helpers;

import com.galdalin.tempo.cli.TempoClient;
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
import org.swift.common.cli.helpers.DefaultRemoteHelper;

/**
 * contains logic for customer-related commands
 */
public class CustomerHelper extends Helper {
    /**
     * Used only by the list request, as in the account helper.
     */
    static final String API = "1";

    public CustomerHelper(TempoClient client) {
        super (client);
    }

    /**
     * With replace set, any REST error on add leads to updateCustomer by key, whatever its text.
     * Otherwise, with doContinue an "already exists" error is returned with ". Ignore." appended,
     * and every other error is rethrown.
     */
    public String addCustomer(String key, String name, boolean replace, boolean doContinue)
            throws ClientException, RemoteRestException {
        String message;
        try {
            RemoteCustomer remoteCustomer = addCustomerInternal(key,name);
            message = "Customer " + CliUtils.quoteString(remoteCustomer.getKey()) + " added with id " +
                    remoteCustomer.getId() + " and name " + CliUtils.quoteString(remoteCustomer.getName()) + ".";
        } catch (RemoteRestException exception) {
            if (replace) {
                message = updateCustomer(null,key,name);
            } else
            if (!doContinue || !exception.getMessage().contains("already exists")) {
                throw exception;
            } else {
                message = exception.getMessage() + ". Ignore.";
            }
        }

        return message;
    }

    /**
     * Key and name default to each other: key "ACME" with a blank name posts name "ACME". The
     * request targets the /customer path of the account service.
     */
    public RemoteCustomer addCustomerInternal(String key, String name)
            throws ClientException, RemoteRestException {
        String request = client.getAccountRemoteHelper().getStandardRequest("/customer");
        JSONObject json = new JSONObject();
        json.put("key", StringUtils.isBlank(key) ? name : key);
        json.put("name", StringUtils.isBlank(name) ? key : name);

        client.getAccountRemoteHelper().restRequest(DefaultRemoteHelper.RequestType.POST,
                DefaultRemoteHelper.RequestContentType.JSON, request,"",json.toString());
        RemoteCustomer remoteCustomer = new RemoteCustomer(client.getAccountRemoteHelper().getResponseJson());
        client.getReplaceMap().put("customer", remoteCustomer.getKey());
        client.getReplaceMap().put("customerId", remoteCustomer.getIdString());
        client.getReplaceMap().put("customerName", remoteCustomer.getName());
        return remoteCustomer;
    }

    /**
     * Without an id, the customer must already exist under key (otherwise ClientException is
     * thrown) and only its name changes. In both paths a blank name is replaced by the key; for
     * example, key "ACME" with no name sets name "ACME".
     */
    public String updateCustomer(Long id, String key, String name)
            throws ClientException, RemoteRestException {
        RemoteCustomer remoteCustomer;
        // Given an id, the customer is found by id and may get a new key, which must not belong to
        // any other customer yet.
        if (id!=null) {
            remoteCustomer = getCustomerInternal(id,null,true);

            // getCustomerInternal tries a numeric key with findById first, so a new key such as
            // "42" is also checked against the customer with id 42. Finding the same customer is
            // allowed, because the key is then already its own.
            RemoteCustomer found = getCustomerInternal(null,key,false);
            if (found != null && !found.getId().equals(remoteCustomer.getId())) {
                throw new ClientException("Customer with key " + CliUtils.quoteString(key) + " already exists.");
            } else {
                remoteCustomer.setKey(key);
            }
       } else {
            remoteCustomer = getCustomerInternal(null,key,true);
        }

        remoteCustomer.setName (StringUtils.isBlank(name) ? key : name);

        // The returned customer is built from the PUT response, so the message reports the values
        // sent back.
        remoteCustomer = updateCustomerInternal(remoteCustomer);

        return "Customer with id " + remoteCustomer.getId() + " updated with key " +
                CliUtils.quoteString(remoteCustomer.getKey()) + " and name " + CliUtils.quoteString(remoteCustomer.getName()) + ".";
    }

    /**
     * The id appears in both the path and the body. The replace map entries are overwritten
     * exactly as on add.
     */
    public RemoteCustomer updateCustomerInternal(RemoteCustomer customer)
            throws ClientException, RemoteRestException {
        String request = client.getAccountRemoteHelper().getStandardRequest("/customer/" + customer.getIdString());
        JSONObject json = new JSONObject();
        json.put("id", customer.getId());
        json.put("key", customer.getKey());
        json.put("name", customer.getName());

        client.getAccountRemoteHelper().restRequest(DefaultRemoteHelper.RequestType.PUT,
                DefaultRemoteHelper.RequestContentType.JSON, request,"",json.toString());
        RemoteCustomer remoteCustomer = new RemoteCustomer(client.getAccountRemoteHelper().getResponseJson());
        client.getReplaceMap().put("customer", remoteCustomer.getKey());
        client.getReplaceMap().put("customerId", remoteCustomer.getIdString());
        client.getReplaceMap().put("customerName", remoteCustomer.getName());
        return remoteCustomer;
    }

    /**
     * A numeric argument is turned into an id, so "42" is looked up only as id 42, never as a key
     * or name. Without doContinue, a miss is thrown from getCustomerInternal. With doContinue, the
     * not-found message plus " Ignore." is returned.
     */
    public String removeCustomer(Long id, String customer, boolean doContinue)
            throws ClientException, RemoteRestException {
        if (id == null) {
            id = CliUtils.getLong(customer, null);
        }

        RemoteCustomer remoteCustomer = getCustomerInternal(id,customer,!doContinue);

        String message;
        if (remoteCustomer==null) {
            message = getCustomerNotFoundMessage(customer);
            if (!doContinue) {
                throw new ClientException(message);
            }  else {
                message += " Ignore.";
            }
        } else {
            message = removeCustomerInternal(remoteCustomer, doContinue);
        }

        return message;
    }

    /**
     * Deletes by id. Success reports the key, and a not-found response reports the name, which is
     * thrown as ClientException unless doContinue is set.
     */
    public String removeCustomerInternal(RemoteCustomer customer, boolean doContinue)
            throws ClientException, RemoteRestException {
        String request = client.getAccountRemoteHelper().getStandardRequest("/customer/" + customer.getIdString());

        String message;
        try {
            client.getAccountRemoteHelper().restRequest(DefaultRemoteHelper.RequestType.DELETE,
                    DefaultRemoteHelper.RequestContentType.JSON, request, "", null);
            message = "Customer " + CliUtils.quoteString(customer.getKey()) + " removed.";
        } catch (RemoteResourceNotFoundException exception) {
            message = getCustomerNotFoundMessage(customer.getName());

            if (!doContinue) {
                throw new ClientException(message);
            } else {
                message += " Ignore.";
            }
        }

        return message;
    }

    /**
     * note: if id is null and key is numeric, key is tried as an id first
     */
    public RemoteCustomer getCustomerInternal(Long id, String key, boolean throwException)
            throws ClientException, RemoteRestException {
        // With an id, only findById is tried. Otherwise the steps run in order (findById for a
        // numeric key, then findByDescription, then findByNameOrId), each only while the earlier
        // ones returned null. isNumeric accepts digits only, so "-5" skips the id step.
        List<RemoteCustomer> list = getCustomerListInternal(Integer.MAX_VALUE, null);

        RemoteCustomer remoteCustomer = null;
        if (id!=null) {
            remoteCustomer = RemoteCustomer.findById(Long.toString(id),list);
        } else {
            if (StringUtils.isNumeric(key)) {
                remoteCustomer = RemoteCustomer.findById(key, list);
            }

            if (remoteCustomer == null) {
                remoteCustomer = RemoteCustomer.findByDescription(key, list, false);
            }

            if (remoteCustomer == null) {
                remoteCustomer = RemoteCustomer.findByNameOrId(key, list);
            }
        }

        if (throwException && remoteCustomer == null) {
            // The message names the id when one was given, and the key otherwise.
            throw new ClientException(getCustomerNotFoundMessage(id!=null ? Long.toString(id) : key));
        }

        return remoteCustomer;
    }

    protected String getCustomerNotFoundMessage(String customer) {
        return "Customer " + CliUtils.quoteString(customer) + " was not found.";
    }

    /**
     * get list of customers matching given parameters
     */
    public String getCustomerList(int max, Pattern filter)
            throws ClientException, RemoteRestException {
        List<RemoteCustomer> list = getCustomerListInternal(max, filter);

        StringBuilder builder = new StringBuilder();

        // The header is skipped when appending to an existing file, so appended output does not
        // repeat it.
        if (!client.isExistingFileWithAppend()) {
            RemoteCustomer.appendCsvHeader(builder);
            builder.append("\n");
        }

        for (RemoteCustomer entry : list) {
            entry.appendCsv(builder);
            builder.append("\n");
        }

        String message = list.size() + " customers in list";

        return client.standardFinishNew(message, list.size()>0, builder);
    }

    /**
     * get list of customers matching given parameters
     */
    public List<RemoteCustomer> getCustomerListInternal(int max, Pattern filter)
            throws ClientException, RemoteRestException {
        String request = client.getAccountRemoteHelper().getStandardRequest("/customer", API);
        client.getAccountRemoteHelper().restRequest(DefaultRemoteHelper.RequestType.GET, DefaultRemoteHelper.RequestContentType.JSON, request,"",null);

        // build list of matching entries
        List<RemoteCustomer> list = new ArrayList<RemoteCustomer>();

        JSONArray jsonArray = client.getAccountRemoteHelper().getResponseJsonArray();

        // loop on all entries to find matches
        for (Object object : jsonArray) {
            if (object instanceof JSONObject) {
                RemoteCustomer entry = new RemoteCustomer((JSONObject)object);
                // matches() needs the whole name to match: "Ac.*" keeps "Acme" but "Ac" does not.
                if ((filter==null || filter.matcher(entry.getName()).matches())) {
                    list.add(entry);
                }
            }

            // The check follows each element, so the loop stops once max matches are collected.
            if (list.size() >= max) break;
        }

        // Sorting comes after the cut, so a limited list holds the first matches in response
        // order.
        Collections.sort(list);

        return list;
    }
}
