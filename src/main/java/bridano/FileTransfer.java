package bridano;

final class FileTransfer
{
	// The name of the task.
	private String name = "";
	// The item for the contact to transfer files with.
	private ItemData contact;
	// The path of the file.
	private String path = "";
	private int size;
	// The path as URL for accessing the file.
	private String url = "";
	// The type of the task.
	private int type;
	// The current state of the file transfer.
	private int state;
	// The number of bytes transferred so far.
	private int progress;
	// The stream opened on the file URL.
	private LocalFileStream input;
	// The sink opened on the file URL.
	private FileConnectionSink output;
	// The handshake helper.
	private Socks5Handshake handshake;
	// The buffer for the handshake data.
	private byte[] data;
	// The form that is notified of changes.
	private TransferInfoForm listener;
	// The flags of the task.
	private boolean[] flags = new boolean[2];
	// The counter for sending requests.
	private int counter;
	// The ID of the task.
	private String id = "";

	/**
	 * Clears flags, references, counters and state. Name, path, url and id are left alone.
	 */
	private void reset()
	{
		for (int i = 0; i < 2; ++i)
		{
			flags[i] = false;
		}

		input = null;
		output = null;
		contact = null;
		listener = null;
		handshake = null;

		size = 0;
		counter = 0;
		type = 0;
		state = 0;
		progress = 0;
		data = null;
	}

	/**
	 * Creates a task with a known file size and ID.
	 */
	public FileTransfer(String name, ItemData contact, String path, int size, String id)
	{
		reset();
		this.name = name;
		this.contact = contact;
		this.path = path;
		this.size = size;
		// The file size is stored as given.
		type = 2;
		state = 1;
		this.id = id;
	}

	/**
	 * Creates a task for the file at the specified URL.
	 */
	public FileTransfer(String name, ItemData contact, String url, String path)
	{
		reset();
		this.name = name;
		this.contact = contact;
		this.url = url;
		this.path = path;
		// The size is read from the file at url, and a new ID is generated.
		this.size = DeviceUtil.getFileSize(this.url);
		type = 1;
		state = 1;
		id = generateId();
	}

	/**
	 * Sets the form that needs to know about changes of the task.
	 */
	public final void setListener(TransferInfoForm listener)
	{
		this.listener = listener;
	}

	/**
	 * Tells the interested object to update itself as the state has changed.
	 */
	private void notifyListener()
	{
		// Having no listener is allowed. Changes are then simply not announced.
		if (listener != null)
		{
			listener.markDirty();
		}
	}

	/**
	 * Returns the direction of the file transfer.
	 */
	public final int getType()
	{
		return type;
	}

	/**
	 * Sets the current state of the task as defined by transfer info form.
	 */
	public final void setState(int value)
	{
		state = value;
		notifyListener();
	}

	/**
	 * Returns the current state of the task as defined by transfer info form.
	 */
	public final int getState()
	{
		return state;
	}

	/**
	 * Sets the number of bytes transferred so far.
	 */
	public final void setProgress(int value)
	{
		progress = value;
		notifyListener();
	}

	/**
	 * Returns the number of bytes transferred so far.
	 */
	public final int getProgress()
	{
		return progress;
	}

	/**
	 * Returns the counter value and increments it for the next call.
	 */
	public final int nextCounter()
	{
		// Post-increment: the first call returns 0, then 1, and so on.
		return counter++;
	}

	/**
	 * Returns the ID for the task.
	 */
	public final String getId()
	{
		return id;
	}

	/**
	 * Returns the name of the task.
	 */
	public final String getName()
	{
		return name;
	}

	/**
	 * Returns the path to the file to transfer.
	 */
	public final String getPath()
	{
		return path;
	}

	/**
	 * Returns the file size of the task.
	 */
	public final int getSize()
	{
		return size;
	}

	/**
	 * Returns the contact that the file is transferred with.
	 */
	public final ItemData getContact()
	{
		return contact;
	}

	/**
	 * Sets the location of the file for transferring.
	 */
	public final void setUrl(String url)
	{
		this.url = url;
	}

	/**
	 * Returns the location of the file.
	 */
	public final String getUrl()
	{
		return url;
	}

	/**
	 * Returns the input stream.
	 */
	public final ByteSource getInput()
	{
		return input;
	}

	/**
	 * Returns the output sink.
	 */
	public final FileSink getOutput()
	{
		return output;
	}

	/**
	 * Returns the buffer for IO operations.
	 */
	public final byte[] getData()
	{
		return data;
	}

	/**
	 * Releases unused handlers and providers.
	 */
	public final void release()
	{
		// Each resource is closed and nulled, so calling release twice is harmless. Flags and
		// counter are kept.
		if (input != null)
		{
			input.close();
			input = null;
		}
		if (output != null)
		{
			output.close();
			output = null;
		}

		if (handshake != null)
		{
			handshake.close();
			handshake = null;
		}
		if (data != null)
		{
			data = null;
		}
	}

	public final void setFlag(int flag)
	{
		// Indexes outside 0 and 1 are ignored, and hasFlag returns false for them.
		if (flag >= 0 && flag < 2)
		{
			flags[flag] = true;
		}
	}

	public final boolean hasFlag(int flag)
	{
		boolean value = false;
		if (flag >= 0 && flag < 2)
		{
			value = flags[flag];
		}
		return value;
	}

	/**
	 * Returns the handshake helper.
	 */
	public final Socks5Handshake getHandshake()
	{
		return handshake;
	}

	/**
	 * Starts a new handshake with the specified parameters.
	 */
	public final int connect(String host, String port, String sid, String from, String to)
	{
		// Any previous handshake is closed before a new one starts.
		if (handshake != null)
		{
			handshake.close();
			handshake = null;
		}
		handshake = new Socks5Handshake();
		// A new 2048-byte buffer is allocated on every connect, before the handshake result is
		// known.
		data = new byte[2048];
		return handshake.handshake(host, port, sid, from, to);
	}

	/**
	 * Opens a new input stream for the file URL.
	 */
	public final int openInput()
	{
		int result = 0;
		if (input != null)
		{
			input.close();
			input = null;
		}
		// The new stream stays assigned even if open fails. Only the result reports the failure,
		// and release closes it later.
		input = new LocalFileStream();
		result = input.open(url);
		return result;
	}

	/**
	 * Opens the output file at the file URL.
	 */
	public final int openOutput()
	{
		int result = 0;
		if (output != null)
		{
			output.close();
			output = null;
		}
		output = new FileConnectionSink();
		result = output.open(url);
		return result;
	}

	/**
	 * Generates the ID of the task.
	 */
	public final String generateId()
	{
		// "ftask-" plus 8 random characters. The ID is stored in the field as well as returned.
		id = "ftask-" + ColorUtil.randomString(8);
		return id;
	}
}
