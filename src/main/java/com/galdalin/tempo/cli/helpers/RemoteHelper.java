package com.galdalin.tempo.cli.helpers;

import com.galdalin.tempo.cli.TempoClient;

import org.swift.common.cli.helpers.DefaultRemoteHelper;

/**
 * Responsible for handling remote (Tempo) connectivity.
 *
 */
public class RemoteHelper extends DefaultRemoteHelper {
    /**
     * Default API version for requests that do not name one. Member, permission, program and role
     * requests each pass their own version instead.
     */
    static final String DEFAULT_API = "3";

    public RemoteHelper(TempoClient client) {
        super(client);
    }

    /**
     * Provides a default API version to the Swift RemoteHelper class.
     *
     * @return String API version
     */
    protected String getApiString() {
        return DEFAULT_API;
    }

}
