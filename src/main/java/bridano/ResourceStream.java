package bridano;

import java.io.InputStream;

/**
 * A stream for reading from a file in the resources.
 */
final class ResourceStream implements ByteSource
{
	/**
	 * Creates an unconnected stream.
	 */
	public ResourceStream()
	{
	}

	/**
	 * Connects the stream to a file that resides inside the resources.
	 */
	public final int open(String file)
	{
		try
		{
			// The path is resolved relative to this class's package unless it starts with '/'.
			stream = getClass().getResourceAsStream(file);
			if (stream == null)
			{
				// A missing resource and a thrown error both give -1.
				return -1;
			}
			return 0;
		}
		catch (Throwable t)
		{
			return -1;
		}
	}

	/**
	 * Loses the connection to the file in the resources.
	 */
	public final void close()
	{
		try
		{
			if (stream != null)
			{
				// Errors while closing are ignored.
				stream.close();
			}
		}
		catch (Throwable t)
		{
		}
	}

	/**
	 * Reads from the connected file and puts the data in the specified buffer.
	 */
	public final int read(byte[] buffer, int offset, int length)
	{
		int bytesRead = 0;
		if (stream == null)
		{
			return -1;
		}
		try
		{
			// Fills the given buffer from the stream. At the end of the stream read returns -1,
			// the same value as a failure.
			bytesRead = stream.read(buffer, offset, length);
		}
		catch (Throwable t)
		{
			// Reading from the stream failed.
			return -1;
		}
		return bytesRead;
	}

	// The raw stream to read from.
	private InputStream stream;
}
