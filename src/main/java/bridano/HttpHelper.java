package bridano;

final class HttpHelper
{
	/**
	 * Sends a request and returns the response.
	 */
	public static String request(String url, String body, String method)
	{
		String output = "";
		Worker handler = new Worker();
		handler.prepare(url, body, method);
		// Only the exact, case-sensitive "POST" adds the form content type. A null method throws
		// NullPointerException.
		if (method.equals("POST"))
		{
			handler.addHeader("Content-type", "application/x-www-form-urlencoded");
		}
		handler.send();
		output = handler.getResponse();
		handler.close();
		return output;
	}
}
