/*
 * Reads work attribute definitions from the core REST service, lists them as CSV, and picks out
 * the one whose type is the account type. Both the account lookup and the CSV listing go through
 * getWorkAttributeListInternal, which issues one GET per call. Unlike the other list methods, it
 * keeps the response order because this list is not sorted.
 */
package com.galdalin.tempo.cli.helpers;

import com.galdalin.tempo.cli.TempoClient;
import com.galdalin.tempo.cli.objects.RemoteWorkAttribute;
import com.galdalin.tempo.cli.objects.RemoteWorkAttributeType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.swift.common.cli.CliClient;
import org.swift.common.cli.helpers.DefaultRemoteHelper;

@SuppressWarnings("unchecked")
public class CoreHelper extends Helper {

    static final String API = "1";

    public CoreHelper(TempoClient parClient) {
        super(parClient);
    }

    /**
     * Returns the first attribute in response order that has an account type, skipping attributes
     * with no type. When none exists it throws if doException is set; otherwise it prints the
     * message only in verbose mode and returns null.
     */
    public RemoteWorkAttribute findAccountWorkAttribute(boolean doException) throws CliClient.ClientException, CliClient.RemoteRestException {
        RemoteWorkAttribute found = null;
        List<RemoteWorkAttribute> attributeList = this.getWorkAttributeListInternal(Integer.MAX_VALUE, null);
        for (RemoteWorkAttribute attr : attributeList) {
            if (attr.getType() != null && attr.getType().isAccountType()) {
                found = attr;
                break;
            }
        }

        if (null == found) {
            String errMsg = RemoteWorkAttributeType.TYPE_ACCOUNT
                    + " work attribute not defined for this instance. See Tempo documentation for Configuring Worklog Attributes.";
            if (doException)
                throw new CliClient.ClientException(errMsg);
            else if (client.getVerbose())
                client.getOut().println(errMsg);
        }

        return (found);
    }
    
    /**
     * The header is skipped when appending to an existing file, and a non-empty list is the
     * success flag for standardFinishNew.
     */
    public String getWorkAttributeList(int maxRows, Pattern filter) throws CliClient.ClientException, CliClient.RemoteRestException {
        List<RemoteWorkAttribute> list = this.getWorkAttributeListInternal(maxRows, filter);

        StringBuilder out = new StringBuilder();
        if (!client.isExistingFileWithAppend()) {
            RemoteWorkAttribute.appendCsvHeader(out);
            out.append("\n");
        }
        for (RemoteWorkAttribute type : list) {
            type.appendCsv(out);
            out.append("\n");
        }

        String msg = list.size() + " work attributes in list";
        return (client.standardFinishNew(msg, list.size() > 0, out));
    }

    /**
     * Keeps response objects whose name fully matches the filter and stops once maxRows are kept,
     * checking after every element, so a limit of zero or less still keeps a matching first
     * element.
     */
    public List<RemoteWorkAttribute> getWorkAttributeListInternal(int maxRows, Pattern filter)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        // /rest/tempo-core/1/work-attribute/

        String api = "/work-attribute";
        String endpoint = client.getCoreRemoteHelper().getStandardRequest(api, API);

        client.getCoreRemoteHelper().restRequest(DefaultRemoteHelper.RequestType.GET,
                DefaultRemoteHelper.RequestContentType.JSON, endpoint, "", null);

        List<RemoteWorkAttribute> listResource = new ArrayList<>();
        JSONArray jResponse = client.getCoreRemoteHelper().getResponseJsonArray();
        for (Object o : jResponse) {
            if (o instanceof JSONObject) {
                RemoteWorkAttribute remoteResource = new RemoteWorkAttribute((JSONObject) o);
                if (filter == null || filter.matcher(remoteResource.getName()).matches()) {
                    listResource.add(remoteResource);
                }
            }

            if (listResource.size() >= maxRows)
                break;
        }

        return (listResource);
    }
}
