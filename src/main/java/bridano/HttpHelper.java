package bridano;

final class HttpHelper
{
	/**
	 * Sends a request and returns the response.
	 */
	public static String request(String url, String field, String action)
	{
		String output = "";
		Worker handler = new Worker();
		handler.prepare(url, field, action);
		// Only the exact, case-sensitive "POST" adds the form content type. A null action throws
		// NullPointerException.
		if (action.equals("POST"))
		{
			handler.addHeader("Content-type", "application/x-www-form-urlencoded");
		}
		handler.send();
		output = handler.getResponse();
		handler.close();
		return output;
	}
}
