package bridano;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Implements a local file based stream.
 *
 */
final class LocalFileStream implements ByteSource
{
	private FileConnection connection = null;
	private InputStream in = null;

	/**
	 * Construct an empty object.
	 */	
	public LocalFileStream()
	{
	}
	
	/**
	 * Opens the file at the given path for reading.
	 * 
	 * @param locator the file path, without the "file:///" prefix.
	 * @return 0 when the stream is opened successfully, -1 when an error occurs.
	 */
	public final int open(String locator)
	{
		int result = 0;
		try
		{
			connection = (FileConnection) Connector.open("file:///" + locator);
			in = connection.openInputStream();
		}
		catch (Throwable t)
		{
			// If openInputStream fails, connection stays set; close() releases whatever was opened.
			result = -1;
		}
		return result;
	}
	
	/**
	 * Closes the stream and the file connection.
	 */
	public final void close()
	{
		// Close errors are ignored and each field is nulled, so close() may be called repeatedly.
		if (in != null)
		{
			try {in.close();} catch (Throwable t) {}
			in = null;
		}
		if (connection != null)
		{
			try {connection.close();} catch (Throwable t) {}
			connection = null;
		}
	}
	
	/**
	 * Reads up to length bytes from the file into buffer starting at offset.
	 * 
	 * @param buffer the buffer the data is read into.
	 * @param offset the start offset in the buffer.
	 * @param length the maximum number of bytes to read.
	 * @return the number of bytes read, or -1 at the end of the file, on error or when the stream is not open.
	 */
	public final int read(byte[] buffer, int offset, int length)
	{
		// Reads from the file into buffer. -1 covers not opened, end of file and read errors
		// alike.
		int bytesRead = -1;
		if (in != null)
		{
			try
			{
				bytesRead = in.read(buffer, offset, length);
			}
			catch (Throwable t)
			{
				bytesRead = -1;
			}
		}
		return bytesRead;
	}
}
