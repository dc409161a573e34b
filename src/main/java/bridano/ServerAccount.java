package bridano;

/**
 * A SOCKS5 bytestream proxy (streamhost): its JID, host, port and zeroconf attribute, all empty by
 * default.
 */
final class ServerAccount
{
	public String jid;
	public String host;
	public String port;
	public String zeroconf;
	
	public ServerAccount()
	{
		// Fields start as empty strings rather than null.
		jid = "";
		host = "";
		port = "";
		zeroconf = "";
	}
}
