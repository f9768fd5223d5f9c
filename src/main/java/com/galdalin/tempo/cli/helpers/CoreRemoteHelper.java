/*
 * Points the shared REST helper at the core service path and reports "1" as its API version
 * string.
 */
package com.galdalin.tempo.cli.helpers;

import com.galdalin.tempo.cli.TempoClient;

import org.swift.common.cli.helpers.DefaultRemoteHelper;

public class CoreRemoteHelper extends DefaultRemoteHelper {

    static final String SERVICE = "/rest/tempo-core";

    static final String DEFAULT_API = "1";

    public CoreRemoteHelper(TempoClient parClient) {
        super(parClient, SERVICE);
    }

    protected String getApiString() {
        return(DEFAULT_API);
    }
}
