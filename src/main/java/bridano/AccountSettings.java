/*
 * Holds one account's settings as public mutable fields; the constructor sets every string to an
 * empty string, the port to 5060, and both flags to true.
 */
package bridano;

/**
 * Stores the settings for a SIP account.
 */
final class AccountSettings {
    public int accountType;
    public String username, password, displayName;
    public int port;
    public String proxyHost;
    public boolean registerEnabled, enabled;
    public String realm, authUser;

    public AccountSettings() {
        accountType = 0;
        username = "";
        password = "";
        port = 5060;
        proxyHost = "";
        registerEnabled = true;
        enabled = true;
        displayName = "";
        realm = "";
        authUser = "";
    }
}
