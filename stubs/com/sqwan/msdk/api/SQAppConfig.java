/* Stand-in for the SQwan channel SDK's app configuration (the SDK is not rebuilt here). */
package com.sqwan.msdk.api;

public class SQAppConfig {
    private final String gameid;
    private final String partner;

    public SQAppConfig(String gameid, String partner) {
        this.gameid = gameid;
        this.partner = partner;
    }

    public String getGameid() {
        return gameid;
    }

    public String getPartner() {
        return partner;
    }
}
