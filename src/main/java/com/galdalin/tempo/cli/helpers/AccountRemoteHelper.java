/*
 * Remote helper for the accounts REST service, giving its base class the service path and the API
 * string "1".
 */
package com.galdalin.tempo.cli.helpers;

import com.galdalin.tempo.cli.TempoClient;

import org.swift.common.cli.helpers.DefaultRemoteHelper;

/**
 * account helpers have account service and default API strings
 */
public class AccountRemoteHelper extends DefaultRemoteHelper {

    static final String SERVICE = "/rest/tempo-accounts";
    static final String DEFAULT_API = "1";

    public AccountRemoteHelper(TempoClient client) {
        super(client, SERVICE);
    }

    protected String getApiString() {
        return DEFAULT_API;
    }
}
