package com.galdalin.tempo.cli.helpers;

import com.galdalin.tempo.cli.TempoClient;

import org.swift.common.cli.helpers.DefaultRemoteHelper;

/**
 * Remote service helper for Tempo teams
 */
public class TeamRemoteHelper extends DefaultRemoteHelper {
	/**
	 * Base REST path for team calls; request paths like "/team" are appended through
	 * getStandardRequest.
	 */
	final static String SERVICE = "/rest/tempo-teams";
	final static String DEFAULT_API = "1";

	/**
	 * Constructor
	 * 
	 * @param client Instance of CLI main client class to allow access to configurations and services.
	 */
	public TeamRemoteHelper(TempoClient client) {
		super(client, SERVICE);
	}

	/**
	 * Allow derivative classes to set Team API String.
	 * @return Team api, default is DEFAULT_API constant
	 */
	protected String getApiString() {
		return DEFAULT_API;
	}

}
