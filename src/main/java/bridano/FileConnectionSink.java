package bridano;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

// File-based implementation of FileSink using the FileConnection API
final class FileConnectionSink implements FileSink {

  // Destination file
  private FileConnection connection = null;

  // Output stream to write to
  private OutputStream stream = null;

  // Construct sink
  public FileConnectionSink() {
  }

  // Open a file for writing data to, replacing an existing one.
  // Returns 0 if successful or -1 if something went wrong.
  public final int open(String aFilename) {
    int resultCode = 0;
    try {
      // An existing file is deleted and then created again, so the output always starts empty.
      connection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(aFilename).toString());
      if (connection.exists()) {
        connection.delete();
      }
      connection.create();
      stream = connection.openOutputStream();
      resultCode = 0;
    }
    catch (Throwable t) {
      resultCode = -1;
    }
    return (resultCode);
  }

  // Closes the file
  public final void close() {
    try {
      if (stream != null) {
        stream.close();
      }
    }
    catch (Throwable t) {}
    stream = null;
    try {
      if (connection != null) {
        connection.close();
      }
    }
    catch (Throwable t) {}
    connection = null;
  }

  // Write some data
  // Returns 0 on success or -1 if something went wrong
  public final int writeBytes(byte[] aData, int aOffset, int aLength) {
    int resultCode = -1;
    // Writing before a successful open returns -1.
    if (stream != null) {
      try {
        stream.write(aData, aOffset, aLength);
        resultCode = 0;
      }
      catch (Throwable t) {
        resultCode = -1;
      }
    }
    return (resultCode);
  }

}
