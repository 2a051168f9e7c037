/*
 * Calls BackendServer.shared() only for its side effect, so the server exists before the
 * application state, and the URLs built from it, are set up.
 */
package com.welvitix;

import backend.BackendServer;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Starts the backend stand-in before Robolectric boots the app for a test, so the app's base URLs,
 * built once per run, point at it.
 */
public class BackendFirst implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        BackendServer.shared();
    }
}
