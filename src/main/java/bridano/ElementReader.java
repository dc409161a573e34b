/*
 * Pulls complete XML elements one at a time from a Utf8Reader through a growable char buffer.
 * setSource must come first; it rewinds the buffer and clears the end flag. Each readElement asks
 * the XmlParser view over the unconsumed range for an element end and hands back that slice,
 * advancing past it. When no end is found it compacts or doubles the buffer and reads more, until
 * an element completes or the source runs dry.
 */
package bridano;

final class ElementReader
{
  private char[] buffer = null;
  private int bufferSize;
  private int bufferStart = 0;
  private int bufferLength = 0;
  private Utf8Reader source = null;
  private XmlParser bufferView;
  
  /**
   * Starts true so the reader reports no input before setSource, and is set again once the source
   * yields no more characters.
   */
  boolean endOfInput = true;

  public ElementReader()
  {
    this(4096);
  }

  private ElementReader(int initialSize)
  {
    bufferSize = initialSize;
    buffer = new char[bufferSize];
    bufferView = new XmlParser(buffer,0,0);
    endOfInput = true;
  }

  public final void setSource(Utf8Reader source)
  {
    this.source = source;
    bufferStart = 0;
    bufferLength = 0;
    bufferView.setBuffer(buffer,0,0);
    endOfInput = false;
  }

  public final boolean isEndOfInput()
  {
    return endOfInput;
  }

  public final boolean readElement(XmlParser output)
  {
    // The output is reset first, so any false return leaves it empty.
    output.copyFrom(new XmlParser());

    if (source == null)
    {
      return false;
    }

    // Check if there's an element in the buffer

    while (true)
    {
      int endPos = bufferView.findElementEnd(bufferStart);

      if (endPos != -1)
      {
        XmlParser element = new XmlParser(buffer,bufferStart,endPos-bufferStart);
        bufferLength -= endPos-bufferStart;
        bufferStart = endPos;
        output.copyFrom(element);
        return true;
      }

      // Try to read more data

      if (bufferStart > 0)
      {
        // Moving the unconsumed characters to index 0 frees the consumed prefix for the next read.
        System.arraycopy(buffer,bufferStart,buffer,0,bufferLength);
        bufferStart = 0;
      }
      else if (bufferLength >= bufferSize)
      {
        // With no consumed prefix and a full buffer, no element fits yet, so capacity doubles from
        // 4096 to 8192; without this the read below would be asked for zero characters.
        bufferSize *= 2;
        char[] newBuffer = new char[bufferSize];
        System.arraycopy(buffer,bufferStart,newBuffer,0,bufferLength);
        buffer = newBuffer;
        bufferStart = 0;
      }

      int length = bufferSize-bufferLength;
      length = source.read(buffer,bufferStart+bufferLength,length);
      // Zero or less from the source means no more data; a partial element still in the buffer is
      // not returned.
      if (length <= 0)
      {
        endOfInput = true;
        return false;
      }
      bufferLength += length;
      // The view must cover the new characters before the next search in the loop.
      bufferView.setBuffer(buffer,bufferStart,bufferLength);
    }
  }
}
