/*
 * Plain holder for connection options; a new instance starts with priority 1, empty strings, SSL
 * on, and zero retries and timeout.
 */
package bridano;

final class ConnectionSettings {
    public int priority;
    public String host;
    public String user;
    public boolean useSsl;
    public int retries;
    public String proxy;
    public int timeout;

    public ConnectionSettings() {
        priority = 1;
        host = "";
        user = "";
        useSsl = true;
        retries = 0;
        proxy = "";
        timeout = 0;
    } 

}
