/* Part of the API stand-in (see ApiServer): the list of every area's endpoint class. */
package com.cybetec.stub.server;

final class Endpoints {
    /** Each class has: public static void register(ApiServer server). */
    static final Class<?>[] AREAS = {
            CoreEndpoints.class,
            StoreEndpoints.class,
            WeapiEndpoints.class,
            ClientEndpoints.class,
            CybetecEndpoints.class,
            TabsEndpoints.class,
    };
}
