/*
 * Base of the command helpers, keeping the TempoClient they all use for requests and shared state.
 */
package com.galdalin.tempo.cli.helpers;

import com.galdalin.tempo.cli.TempoClient;

/**
 * superclass for helper classes
 *
 */
public class Helper {
    protected TempoClient client;

    static final int CHUNK_SIZE = 100;

    Helper(TempoClient client) {
        this.client = client;
    }
}
