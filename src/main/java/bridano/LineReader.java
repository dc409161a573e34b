package bridano;

/**
 * Provides line-based access to a text file.
 */
final class LineReader
{
	/**
	 * Uses a 1024 character buffer. When the buffer is full and has no line break, it is doubled
	 * before the next read.
	 */
	public LineReader()
	{
		this(1024);
	}

	/**
	 * Creates a line reader with the specified buffer size.
	 */
	private LineReader(int bufferSize)
	{
		this.bufferSize = bufferSize;
		buffer = new char[bufferSize];
	}

	/**
	 * Opens the specified file. Returns zero if the operation was successful.
	 */
	public final int open(String filePath)
	{
		// If there is a file open already, close it before loading a new one.
		close();
		int status = 0;
		status = resource.open(filePath);
		if (status != 0)
		{
			return status;
		}
		source.setSource(resource);
		// Clears the buffer state, including the -1 end marker left by the previous file, so
		// reading starts fresh.
		bufferLength = 0;
		bufferOffset = 0;
		return 0;
	}

	/**
	 * Closes the file.
	 */
	public final void close()
	{
		resource.close();
	}

	/**
	 * Reads the next line of text from the file and returns true if successful.
	 */
	final boolean readLine(String[] line)
	{
		// line[0] is an empty string even when false is returned.
		line[0] = new String();
		// Assume that no more lines are available.
		boolean isLineAvailable = false;
		// Loop until a line of text is read, a read error occurs, or the end of the file is reached.
		while (bufferLength >= 0)
		{
			int endOfLine;
			// If a line of text is already loaded in the buffer, return the line.
			if ((endOfLine = findLineBreak(buffer, bufferOffset, bufferLength)) != -1)
			{
				line[0] = new String(buffer, bufferOffset, endOfLine - bufferOffset);
				isLineAvailable = true;
				// Translate buffer for next search.
				endOfLine += 2;
				bufferLength -= endOfLine - bufferOffset;
				bufferOffset = endOfLine;
				break;
			}
			// No line of text loaded inside the buffer, so fill the buffer with more data.
			// First, translate data to the head of the buffer.
			if (bufferOffset > 0)
			{
				// Moves the unread characters to the head of the buffer so the read below can
				// append behind them.
				System.arraycopy(buffer, bufferOffset, buffer, 0, bufferLength);
				bufferOffset = 0;
			}
			// A line longer than the buffer: double the buffer so the read below has room.
			if (bufferLength == bufferSize)
			{
				char[] larger = new char[bufferSize *= 2];
				System.arraycopy(buffer, 0, larger, 0, bufferLength);
				buffer = larger;
			}
			int bytesRead;
			// Append more data at the content end.
			if ((bytesRead = source.read(buffer, bufferLength, bufferSize - bufferLength)) > 0)
			{
				// If data was read, push the end of content.
				bufferLength += bytesRead;
			}
			else
			{
				// Reading failed or the end of the file is reached.
				// Check if data remains in the buffer that should be provided.
				if (bufferLength > 0)
				{
					// Copy the remaining buffer content as a line.
					line[0] = new String(buffer, bufferOffset, bufferLength);
					isLineAvailable = true;
				}
				// Interrupt searching for more lines of text.
				bufferLength = -1;
				break;
			}
		}
		return isLineAvailable;
	}

	/**
	 * Returns an offset in the buffer that optionally points to a line break.
	 */
	private static int findLineBreak(char[] buffer, int offset, int length)
	{
		for (int pointer = offset; pointer < offset + length; pointer++)
		{
			// Only the CR LF pair counts as a line break. A lone CR or LF stays inside the line.
			if (buffer[pointer] == '\r' && pointer + 1 < offset + length && buffer[pointer + 1] == '\n')
			{
				return pointer;
			}
		}
		return -1;
	}

	// The source of the data for the reader.
	private Utf8Reader source = new Utf8Reader();
	// A file to read.
	private ResourceStream resource = new ResourceStream();
	// The buffer for character data.
	private char[] buffer;
	// The number of characters allocated for the buffer.
	private int bufferSize;
	// The actual offset in the buffer.
	private int bufferOffset = 0;
	// Number of characters that are contained in the buffer.
	private int bufferLength = 0;
}
