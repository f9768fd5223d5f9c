package com.galdalin.tempo.cli.helpers;

import com.galdalin.tempo.cli.TempoClient;
import com.galdalin.tempo.cli.objects.RemoteProgram;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.swift.common.cli.CliClient;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.helpers.DefaultRemoteHelper;

/**
 * Contains helper methods for interacting with Tempo remoteProgram (e.g. program-list)
 *
 */
public class ProgramHelper extends Helper {
    /**
     * Version of the team REST API used for program requests.
     */
    static final String API = "2";

    public ProgramHelper(TempoClient client) {
        super(client);
    }

    /**
     * Finds and returns program from Tempo.
     *
     * @param programParam  String with name or id of program being fetched
     * @param throwError    boolean flag to throw exception if not found. False returns null
     * @return RemoteProgram    RemoteProgram object or NULL
     * @throws CliClient.ClientException         if the program cannot be retrieved
     * @throws CliClient.RemoteRestException     if there is a REST problem calling vs Tempo
     */
    public RemoteProgram getProgram(String programParam, boolean throwError)
            throws CliClient.ClientException, CliClient.RemoteRestException {

        // Each lookup fetches the full program list, with no limit and no filter, then matches by
        // name or id.
        final List<RemoteProgram> programList = getProgramListInternal(Integer.MAX_VALUE, null);
        RemoteProgram program = RemoteProgram.findByNameOrId(programParam, programList);
        if (throwError && program == null) {
            throw new CliClient.ClientException("Program " + CliUtils.quoteString(programParam) + " was not found.");
        }

        return program;
    }

    /**
     * Fetches program list from Tempo with an optional matching filter.
     *
     * @param limit     Integer with the maximum number of programs allowed
     * @param inPattern Pattern filter to be applied to program names
     * @return message with data about the programList returned
     * @throws CliClient.ClientException         if the program cannot be retrieved
     * @throws CliClient.RemoteRestException     if there is a REST problem calling vs Tempo
     */
    public String getProgramList(int limit, Pattern inPattern)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        final List<RemoteProgram> programList = getProgramListInternal(limit, inPattern);

        final StringBuilder builder = new StringBuilder();
        if (!client.isExistingFileWithAppend()) {
            RemoteProgram.appendCsvHeader(builder);
            builder.append("\n");
        }
        for (RemoteProgram remoteProgram : programList) {
            remoteProgram.appendCsv(builder);
            builder.append("\n");
        }

        final String completionMessage = programList.size() + " programs in list";
        return client.standardFinishNew(completionMessage, programList.size() > 0, builder);
    }

    /**
     * Gets program list from Tempo with an optional name-matching filter
     *
     * @param limit     Integer with the maximum number of programs allowed
     * @param inPattern Pattern filter to be applied to program names
     * @return List of RemoteProgram objects
     * @throws CliClient.ClientException         if the program cannot be retrieved
     * @throws CliClient.RemoteRestException     if there is a REST problem calling vs Tempo
     */
    public List<RemoteProgram> getProgramListInternal(int limit, Pattern inPattern)
            throws CliClient.ClientException, CliClient.RemoteRestException {

        // Programs are fetched from the team remote helper, like the other helpers in this
        // package.
        String request = client.getTeamRemoteHelper().getStandardRequest("/program", API);

        client.getTeamRemoteHelper().restRequest(DefaultRemoteHelper.RequestType.GET,
                DefaultRemoteHelper.RequestContentType.JSON, request, "", null);

        List<RemoteProgram> programList = new ArrayList<RemoteProgram>();
        JSONArray jsonArray = client.getTeamRemoteHelper().getResponseJsonArray();
        // Loop through the jsonArray to create a List of RemoteProgram objects
        for (Object object : jsonArray) {
            if (object instanceof JSONObject) {
                RemoteProgram remoteProgram = new RemoteProgram((JSONObject) object);
                // See if we should add or not. If no pattern, match on all programs
                if ((inPattern == null) || inPattern.matcher(remoteProgram.getName()).matches()) {
                    programList.add(remoteProgram);
                }
            }

            // Break if we reach the limit specified (or the number we actually have)
            if (programList.size() >= limit) {
                break;
            }
        }

        // Sort the list
        Collections.sort(programList);
        return programList;
    }
}
