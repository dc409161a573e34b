package bridano;

/**
 * Account credentials and connection parameters, all empty by default.
 */
final class ServerAccount
{
	public String username;
	public String password;
	public String server;
	public String resource;
	
	public ServerAccount()
	{
		// Fields start as empty strings rather than null.
		username = "";
		password = "";
		server = "";
		resource = "";
	}
}
