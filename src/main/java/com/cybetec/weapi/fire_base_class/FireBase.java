package com.cybetec.weapi.fire_base_class;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A google-services.json file, read with the file format's own keys: client[].client_info
 * .android_client_info.package_name names the Android package each client is for.
 */
public class FireBase {

    @Expose
    @SerializedName("client")
    private List<Client> client;

    public List<Client> getClient() {
        return client;
    }

    public static class Client {
        @Expose
        @SerializedName("client_info")
        private ClientInfo clientInfo;

        public ClientInfo getClientInfo() {
            return clientInfo;
        }
    }

    public static class ClientInfo {
        @Expose
        @SerializedName("android_client_info")
        private AndroidClientInfo androidClientInfo;

        public AndroidClientInfo getAndroidClientInfo() {
            return androidClientInfo;
        }
    }

    public static class AndroidClientInfo {
        @Expose
        @SerializedName("package_name")
        private String packageName;

        public String getPackageName() {
            return packageName;
        }
    }
}
