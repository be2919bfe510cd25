/*
 * Builds the gateway api lazily on the first call and hands the same instance to every later
 * caller; synchronized, so two threads cannot build it twice.
 */
package com.telrazo.tougu.api;

import com.telrazo.tougu.utils.SimulateTradeClient;

/**
 * Shared access to the "oper?" gateway, served by one cached SimulateTradeClient.
 */
public class ApiService {
    private static ServiceApi instance = null;

    public static synchronized ServiceApi getInstance() {
        if (instance == null)
            instance = new SimulateTradeClient().getApi();
        return instance;
    }
}
