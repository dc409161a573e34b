package bridano;

/**
 * Streaming XML parser that finds element spans without building a full
 * element tree upfront.
 *
 * <p>The implementation is intentionally small and operates on character
 * ranges so XMPP stanzas can be scanned in place. It is not a full
 * namespace-aware XML parser.
 */
final class XmlParser {
    /** Backing buffer; may be {@code null} for empty instances. */
    private char[] chars;

    /** Current index used by streaming scans. */
    private int pos;

    /** Start offset of the current element span. */
    private int start;

    /** End offset of the current element span (exclusive). */
    private int end;

    /** Offset used when iterating over child elements. */
    private int mark;

    /** Scratch tag depth during nested element search. */
    private int depth;

    /**
     * Initializes an empty parser without binding any buffer.
     */
    public XmlParser() {
        // An empty parser returns "" or an empty child for every query.
        this.clear();
    }

    /**
     * Binds the parser to a buffer region immediately.
     */
    public XmlParser(char[] chars, int start, int length) {
        this.clear();
        this.setBuffer(chars, start, length);
    }

    /**
     * Attaches the parser to a buffer region so that subsequent reads operate
     * in place on the provided characters.
     */
    public final void setBuffer(char[] chars, int start, int length) {
        this.chars = chars;
        this.start = start;
        this.end = start + length;
        // A new buffer restarts child iteration from the first child.
        this.mark = 0;
    }

    /**
     * Returns the current element slice as a string for debugging or for
     * extracting simple nodes.
     */
    public final String toString() {
        // A parser with no buffer prints as "".
        return this.chars != null?new String(this.chars, this.start, this.end - this.start):"";
    }

    /**
     * Extracts the tag name for the element at the current position.
     */
    public final String readName() {
        // Every read starts again at the span start, so reads do not depend on earlier calls.
        this.pos = this.start;
        int tagStart;
        if ((tagStart = this.skipToTag()) == -1) {
            return "";
        } else {
            int tagEnd;
            return (tagEnd = this.readNameToken()) == -1?"":new String(this.chars, tagStart, tagEnd - tagStart);
        }
    }

    /**
     * Returns the text content inside the element, unescaping the usual XML
     * entities.
     */
    public final String readText() {
        return this.readElementText(true);
    }

    /**
     * Returns the text contained between the opening and closing tag of the
     * current element.
     */
    private String readElementText(boolean unescape) {
        this.pos = this.start;
        if (this.skipToTag() == -1) {
            return "";
        } else {
            int textStart;
            // textStart is the first character after '>' of the opening tag.
            if ((textStart = this.findChar('>')) == -1) {
                return "";
            } else if (this.chars[this.pos - 2] == '/') {
                return "";
            } else {
                int textEnd;
                // Text ends at the next '<'; a child element there gives "" because the next
                // character is not '/'.
                if ((textEnd = this.findChar('<')) == -1) {
                    return "";
                } else {
                    // textEnd points past '<', hence the -1 when measuring length.
                    return this.readChar() == '/'?(unescape?unescape(this.chars, textStart, textEnd - 1 - textStart):new String(this.chars, textStart, textEnd - 1 - textStart)):"";
                }
            }
        }
    }

    /**
     * Reads the value of a single attribute. The name comparison is exact.
     */
    public final String readAttribute(String attributeName) {
        this.pos = this.start;
        if (this.skipToTag() == -1) {
            return "";
        } else if (this.readNameToken() == -1) {
            return "";
        } else {
            boolean done = false;

            while(!done && this.skipWhitespace() != -1) {
                switch(this.readChar()) {
                case -1:
                // A '/' or '>' ends the opening tag, so only the first element's attributes are
                // searched.
                case '/':
                case '>':
                    done = true;
                    // continue goes back to the while test, which now sees done set.
                    continue;
                default:
                    // Steps back so the name token includes the character just read.
                    --this.pos;
                    int nameStart = this.pos;
                    int nameEnd;
                    if ((nameEnd = this.readNameToken()) == -1) {
                        continue;
                    }

                    // Whatever lies between the name and '=' is skipped without checking.
                    if (this.findChar('=') == -1) {
                        continue;
                    }

                    if (this.skipWhitespace() == -1) {
                        continue;
                    }

                    int quote;
                    // The first character after '=' and any spaces is taken as the quote, whatever
                    // it is.
                    if ((quote = this.readChar()) == -1) {
                        continue;
                    }

                    int valueStart = this.pos;
                    int valueEnd;
                    if ((valueEnd = this.findChar(quote)) == -1) {
                        continue;
                    }

                    if (matchesAt(attributeName, this.chars, nameStart, nameEnd - nameStart)) {
                        // valueEnd is just past the closing quote, so 1 is subtracted.
                        return unescape(this.chars, valueStart, valueEnd - 1 - valueStart);
                    }
                }
            }

            return "";
        }
    }

    /**
     * Finds the first child element with the requested name and returns a
     * parser bound to that child's span.
     */
    public final XmlParser findChild(String childName) {
        this.pos = this.start;
        if (this.skipToTag() == -1) {
            return new XmlParser();
        } else if (this.findChar('>') == -1) {
            return new XmlParser();
        } else if (this.chars[this.pos - 2] == '/') {
            return new XmlParser();
        } else {
            // Each child span is found and then skipped; text between children is passed over by
            // skipToTag().
            do {
                if (this.pos >= this.end) {
                    return new XmlParser();
                }

                int childStart;
                int childEnd;
                if ((childEnd = this.findElementEnd(childStart = this.pos)) == -1) {
                    // A child without a complete end tag ends the search with an empty parser.
                    break;
                }

                this.pos = childStart;
                int nameStart = this.skipToTag();
                int nameEnd = this.readNameToken();
                // Name matching is exact and includes any prefix before ':'.
                if (matchesAt(childName, this.chars, nameStart, nameEnd - nameStart)) {
                    return new XmlParser(this.chars, childStart, childEnd - childStart);
                }

                this.pos = childEnd;
            } while(true);

            return new XmlParser();
        }
    }

    /**
     * Iterates child elements one by one, writing each into {@code result}.
     */
    public final boolean readNextChild(XmlParser result) {
        // result is cleared first, so it is empty whenever false is returned.
        result.copyFrom(new XmlParser());
        // mark 0 means no child has been read yet; start just past the opening tag.
        if (this.mark == 0) {
            this.pos = this.start;
            if (this.skipToTag() == -1) {
                return false;
            }

            if (this.findChar('>') == -1) {
                return false;
            }

            if (this.chars[this.pos - 2] == '/') {
                return false;
            }
        } else {
            this.pos = this.mark;
        }

        if (this.pos >= this.end) {
            return false;
        } else {
            int childStart;
            int childEnd;
            if ((childEnd = this.findElementEnd(childStart = this.pos)) == -1) {
                return false;
            } else {
                // The next call resumes after this child. A mark that ended at 0 would restart the
                // iteration.
                this.mark = childEnd;
                result.copyFrom(new XmlParser(this.chars, childStart, childEnd - childStart));
                return true;
            }
        }
    }

    /**
     * Copies parser state from another instance.
     */
    public final void copyFrom(XmlParser other) {
        this.chars = other.chars;
        this.pos = other.pos;
        this.start = other.start;
        this.end = other.end;
        this.mark = other.mark;
        this.depth = other.depth;
    }

    /**
     * Resets the iteration state used by {@link #readNextChild(XmlParser)}.
     */
    public final void resetMark() {
        this.mark = 0;
    }

    /**
     * Finds the index one past the closing tag of the element that begins at
     * the supplied position. A {@code stream:stream} element is treated as
     * complete once its opening tag has been read.
     */
    public final int findElementEnd(int from) {
        this.depth = 0;
        this.pos = from;
        int nameStart;
        if ((nameStart = this.skipToTag()) == -1) {
            return -1;
        } else {
            int next;
            // A tag that begins with '</' has no element to measure.
            if ((next = this.readChar()) != '/' && next != -1) {
                int nameEnd;
                if ((nameEnd = this.readNameToken()) == -1) {
                    return -1;
                } else {
                    if (this.findChar('>') == -1) {
                        return -1;
                    }

                    if (this.chars[this.pos - 2] == '/') {
                        return this.pos;
                    }

                    // stream:stream stays open for the whole session, so only its opening tag is
                    // measured.
                    if (matchesAt("stream:stream", this.chars, nameStart, nameEnd - nameStart)) {
                        return this.pos;
                    } else {
                        while(this.pos < this.end) {
                            int innerStart;
                            if ((innerStart = this.skipToTag()) == -1) {
                                return -1;
                            }

                            int innerNext;
                            if ((innerNext = this.readChar()) == -1) {
                                return -1;
                            }

                            // Only tags with the same name as the outer element change depth;
                            // other nested tags are ignored.
                            if (innerNext == '/') {
                                int closeStart = this.pos;
                                int closeEnd;
                                if ((closeEnd = this.readNameToken()) == -1) {
                                    return -1;
                                }

                                if (regionEquals(this.chars, nameStart, nameEnd - nameStart, this.chars, closeStart, closeEnd - closeStart)) {
                                    if (this.depth == 0) {
                                        // closeEnd is at '>', so +1 returns the index just past
                                        // the closing tag.
                                        return closeEnd + 1;
                                    }

                                    --this.depth;
                                }
                            } else {
                                int tagStart = this.pos - 1;
                                int tagEnd;
                                if ((tagEnd = this.readNameToken()) == -1) {
                                    return -1;
                                }

                                if (regionEquals(this.chars, nameStart, nameEnd - nameStart, this.chars, tagStart, tagEnd - tagStart)) {
                                    ++this.depth;
                                    if (this.findChar('>') == -1) {
                                        return -1;
                                    }

                                    // A self-closing tag with the same name is undone at once and
                                    // adds no depth.
                                    if (this.chars[this.pos - 2] == '/') {
                                        --this.depth;
                                    }
                                }
                            }
                        }

                        // The buffer ran out before the matching close tag was found.
                        return -1;
                    }
                }
            } else {
                return -1;
            }
        }
    }

    /**
     * Returns the next character or {@code -1} when the buffer is exhausted.
     */
    private int readChar() {
        return this.pos < this.end?this.chars[this.pos++]:-1;
    }

    /** Resets the parser to its unbound state. */
    private void clear() {
        this.chars = null;
        this.pos = 0;
        this.start = 0;
        this.end = 0;
        this.mark = 0;
    }

    /**
     * Skips to the next opening tag start, returning the position after the
     * initial {@code '<'} when a tag is found. Comments and processing
     * instructions are skipped.
     */
    private int skipToTag() {
        while(this.pos < this.end) {
            // If no '<' follows, the next readChar() returns -1 and the default case is taken.
            this.findChar('<');
            switch(this.readChar()) {
            case '!':
                this.skipComment();
                break;
            case '?':
                this.skipProcessingInstruction();
                break;
            default:
                // Returns the index just past '<' and leaves pos there, since the read character
                // is stepped back.
                return --this.pos;
            }
        }

        return -1;
    }

    /**
     * Scans forward for a specific character and returns the position after it.
     */
    private int findChar(int targetChar) {
        int c = 0;

        // Reads up to and including the target, so pos ends one past it.
        while((c = this.readChar()) != targetChar && c != -1) {
            ;
        }

        return c == -1?-1:this.pos;
    }

    /**
     * Skips over whitespace characters until the first non-whitespace or end
     * of buffer is reached.
     */
    private int skipWhitespace() {
        int c = 0;

        // Every character up to code 32, control characters included, counts as whitespace.
        while((c = this.readChar()) <= ' ' && c != -1) {
            ;
        }

        return c == -1?-1:--this.pos;
    }

    /** Skips an XML comment. */
    private int skipComment() {
        int dash;

        // Ends at the first "-->".
        while((dash = this.findChar('-')) != -1) {
            if(this.readChar() == '-' && this.readChar() == '>') {
                return this.pos;
            }

            this.pos = dash;
        }

        return -1;
    }

    /** Skips a processing instruction such as {@code <?xml ... ?>}. */
    private int skipProcessingInstruction() {
        int c = 0;

        while(this.findChar('?') != -1) {
            // Only a '?' directly followed by '>' ends the instruction.
            if ((c = this.readChar()) == '>') {
                return this.pos;
            }

            if (c == -1) {
                break;
            }
        }

        return -1;
    }

    /**
     * Reads a tag or attribute name token made of letters, digits and
     * {@code _ - : .}, returning the position of the first other character.
     * Returns {@code -1} when the buffer ends before a name is fully read.
     */
    private int readNameToken() {
        int c = 0;

        // ASCII letters, digits and _ - : . only; other characters end the name.
        while((c = this.readChar()) >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == ':' || c == '.') {
            ;
        }

        // The stopping character is pushed back so the caller reads it next.
        return c == -1?-1:--this.pos;
    }

    /**
     * Compares a string with a character slice using the tokenized length of
     * the in-buffer name.
     */
    private static boolean matchesAt(String expected, char[] source, int offset, int length) {
        if (expected.length() != length) {
            return false;
        } else {
            for(int idx = 0; idx < length; ++idx) {
                if (source[offset + idx] != expected.charAt(idx)) {
                    return false;
                }
            }

            return true;
        }
    }

    /** Compares two character slices with equal length. */
    private static boolean regionEquals(char[] firstSource, int firstOffset, int firstLength, char[] secondSource, int secondOffset, int secondLength) {
        if (firstLength != secondLength) {
            return false;
        } else {
            for(int idx = 0; idx < firstLength; ++idx) {
                if (firstSource[firstOffset + idx] != secondSource[secondOffset + idx]) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Converts XML entities into their literal character equivalents for the
     * common escapes occurring in text and attributes.
     */
    private static String unescape(char[] chars, int start, int length) {
        boolean noEntities = true;

        // Text with no '&' is returned without building a copy.
        for(int idx = start; idx < start + length; ++idx) {
            if (chars[idx] == '&') {
                noEntities = false;
                break;
            }
        }

        if (noEntities) {
            return new String(chars, start, length);
        } else {
            // Decoding can only shrink the text, so a buffer of the input length is always enough.
            char[] result = new char[length];
            int writeIndex = 0;
            int readIndex = start;

            while(readIndex < start + length) {
                // The bound check makes sure the ';' lies inside the slice; an entity cut off at
                // the end is copied literally.
                if (chars[readIndex] == '&' && readIndex + 3 < start + length && chars[readIndex + 1] == 'g' && chars[readIndex + 2] == 't' && chars[readIndex + 3] == ';') {
                    result[writeIndex++] = '>';
                    readIndex += 3;
                } else if (chars[readIndex] == '&' && readIndex + 3 < start + length && chars[readIndex + 1] == 'l' && chars[readIndex + 2] == 't' && chars[readIndex + 3] == ';') {
                    result[writeIndex++] = '<';
                    readIndex += 3;
                } else if (chars[readIndex] == '&' && readIndex + 5 < start + length && chars[readIndex + 1] == 'q' && chars[readIndex + 2] == 'u' && chars[readIndex + 3] == 'o' && chars[readIndex + 4] == 't' && chars[readIndex + 5] == ';') {
                    result[writeIndex++] = '"';
                    readIndex += 5;
                } else if (chars[readIndex] == '&' && readIndex + 5 < start + length && chars[readIndex + 1] == 'a' && chars[readIndex + 2] == 'p' && chars[readIndex + 3] == 'o' && chars[readIndex + 4] == 's' && chars[readIndex + 5] == ';') {
                    result[writeIndex++] = '\'';
                    readIndex += 5;
                } else if (chars[readIndex] == '&' && readIndex + 4 < start + length && chars[readIndex + 1] == 'a' && chars[readIndex + 2] == 'm' && chars[readIndex + 3] == 'p' && chars[readIndex + 4] == ';') {
                    result[writeIndex++] = '&';
                    readIndex += 4;
                } else {
                    result[writeIndex++] = chars[readIndex];
                }

                // Together with the additions above, this moves past the whole entity; for
                // example, "&amp;" advances 4 + 1 = 5.
                ++readIndex;
            }

            return new String(result, 0, writeIndex);
        }
    }
}
