/* Part of the API stand-in (see ApiServer): the shared plumbing's endpoints (images, session). */
package com.cybetec.stub.server;

public final class CoreEndpoints {
    private CoreEndpoints() {
    }

    public static void register(ApiServer server) {
    }
}
