/*
 * Splits a text with styled runs into lines that fit a pixel width, and measures the result. Runs
 * are TextRange offsets into the shared text string. The list constructor builds them by
 * concatenating ListEntry labels, which the static parseLinks, parseEmphasis and splitWords
 * helpers produce by cutting one entry at image markers, emphasis markers or word boundaries. wrap
 * fills lines with one list of merged ranges per output line, and the height, width and ascent
 * helpers read those lists, so lines stays empty until wrap has run.
 */
package bridano;

/**
 * Wraps styled text spans (TextRange/ListEntry) into wrapped lines.
 */
final class WrappedText {
    /**
     * All characters the ranges index into; each range's start and length are offsets into this
     * string.
     */
    public String text = "";
    public ObjectList spans = new ObjectList();
    /**
     * Each element is an ObjectList of TextRange for one wrapped line, rebuilt by every wrap call.
     */
    public ObjectList lines = new ObjectList();
    /**
     * 0 means unlimited; otherwise wrap keeps at most this many lines.
     */
    public int maxLines = 0;

    public WrappedText() {}

    /**
     * Uses selectedColor for both colours.
     */
    public WrappedText(String text, TextFont font, int selectedColor) {
        this(text, font, selectedColor, selectedColor, null);
    }

    public WrappedText(String text, TextFont font, int selectedColor, int color) {
        this(text, font, selectedColor, color, null);
    }

    /**
     * The whole text becomes one range starting at 0.
     */
    private WrappedText(String text, TextFont font, int selectedColor, int color, SpriteImage image) {
        this.maxLines = 0;
        this.text = text;
        spans.addElement(new TextRange(0, text.length(), font, selectedColor, color, image, false));
    }

    /**
     * Ranges are laid end to end in the joined text. E.g. labels "ab" and "cde" give text "abcde"
     * with ranges at 0 (length 2) and 2 (length 3).
     */
    public WrappedText(ObjectList spansList) {
        this.maxLines = 0;
        int n = 0;
        for (int i = 0; i < spansList.size(); i++) {
            ListEntry span = (ListEntry) spansList.elementAt(i);
            spans.addElement(new TextRange(n, span.label.length(), span.font, span.selectedColor, span.color, span.image, span.readOnly));
            text += span.label;
            n += span.label.length();
        }
    }

    /**
     * Walks every span, grouping characters into chunks that end at break points. Each chunk goes
     * on the current line if the line width plus the chunk width stays within maxWidth; otherwise
     * it starts a new line or is cut per character, and a newline always closes the line. n marks
     * the text offset where the current unplaced chunk begins, and nSameStyleChunks counts the
     * chunks already on the current line.
     */
    public final void wrap(int maxWidth, boolean wordWrap) {
        ObjectList result = new ObjectList();
        ObjectList line = new ObjectList();
        int nSameStyleChunks = 0;
        for (int i = 0; i < spans.size(); i++) {
            // Once maxLines lines exist, the partial line is dropped and wrapping stops.
            if (maxLines > 0 && result.size() >= maxLines) {
                line = new ObjectList();
                break;
            }
            TextRange span = (TextRange)(spans.elementAt(i));
            TextFont font = span.font;
            int selectedColor = span.selectedColor;
            int color = span.color;

            int n = span.start;
            for (int j = 0; j < span.length; j++) {
                if (maxLines > 0 && result.size() >= maxLines) {
                    line = new ObjectList();
                    break;
                }
                char c = text.charAt(span.start + j);
                // Measurement happens only at a break point: a newline, a space when wordWrap is
                // on, an image span, or the last character of a span. Other characters just
                // extend the current chunk.
                if (c != '\n' && (c != ' ' || !wordWrap) && !span.hasImage() && j != span.length - 1) continue;

                // A newline is left out of the measured width but is still counted in the span
                // length later. An image span is measured by its image width instead.
                int nTmpWidth = !span.hasImage() ? font.measureSubstring(text, n, (j + (c != '\n' ? 1 : 0) - (n - span.start))) : span.image.getWidth();
                // The chunk length is the characters from n through j, minus a trailing newline.
                // E.g. a span starting at 10, with n at 10 and a space at j 4, gives length 5; a
                // newline at j 4 gives 4.
                int nLineWidth = getLineWidth(line) + nTmpWidth;
                if (nLineWidth > maxWidth) {
                    // A chunk that is too wide moves whole to a new line only if it fits by itself
                    // and the current line already has a chunk. Otherwise it is split character by
                    // character so it cannot overflow forever.
                    if ((nTmpWidth < maxWidth && nSameStyleChunks > 0) || span.hasImage()) {
                        if (line.size() != 0) {
                            result.addElement(line);
                            line = new ObjectList();
                            nSameStyleChunks = 0;
                        }
                        // An image range keeps the span's full length, so its marker text stays
                        // one unit.
                        line.addElement(new TextRange(n, !span.hasImage() ? (j + (c != '\n' ? 1 : 0) - (n - span.start)) : span.length, font, selectedColor, color, span.image, span.readOnly));
                        nSameStyleChunks++;
                    }
                    else {
                        // chunk does not fit: break it character by character
                        int chunkLen = j + (c != '\n' ? 1 : 0) - (n - span.start);
                        // Backs the chunk out to get the width already on the line, before
                        // characters are added one at a time.
                        nLineWidth -= nTmpWidth;
                        int k = 0;
                        int m = 0;
                        // k runs over the chunk and m is where the current piece starts. When
                        // adding character k would overflow, the k-m characters before it close
                        // the line and the next piece begins at k. E.g. with a 10-pixel limit, an
                        // empty line and 4-pixel characters, a 5-character chunk becomes pieces of
                        // 2, 2 and 1.
                        while (k < chunkLen) {
                            int nTmpWordWidth = font.measureSubstring(text, n, (k - m + 1));
                            if (nLineWidth + nTmpWordWidth > maxWidth) {
                                line.addElement(new TextRange(n, k - m, font, selectedColor, color, null, span.readOnly));
                                result.addElement(line);
                                line = new ObjectList();
                                nLineWidth = 0;
                                nSameStyleChunks = 0;
                                n += k - m;
                                m = k;
                                // Reaching maxLines ends the character loop here; the outer checks
                                // then stop wrapping.
                                if (maxLines > 0 && result.size() >= maxLines) {
                                    line = new ObjectList();
                                    break;
                                }
                            }
                            k++;
                        }
                        // Leftover characters stay on the new line, which later chunks may extend.
                        if (m < chunkLen) {
                            line.addElement(new TextRange(n, chunkLen - m, font, selectedColor, color, null, span.readOnly));
                            nSameStyleChunks++;
                        }
                    }
                }
                else {
                    line.addElement(new TextRange(n, (!span.hasImage() ? (j + (c != '\n' ? 1 : 0) - (n - span.start)) : span.length), font, selectedColor, color, span.image, span.readOnly));
                    nSameStyleChunks++;
                }
                // A newline closes the line after its chunk is placed. A lone newline yields a
                // line holding one zero-length range, which still counts the font's height.
                if (c == '\n') {
                    result.addElement(line);
                    line = new ObjectList();
                    nSameStyleChunks = 0;
                }
                // The next chunk starts just after the break character.
                n = span.start + j + 1;
                // An image span is always placed as one unit.
                if (span.hasImage()) break;
            }
        }
        // Keeps the last line even though no newline ended it.
        if (line.size() != 0) result.addElement(line);

        int nLines = result.size();
        if (maxLines > 0) nLines = (nLines < maxLines ? nLines : maxLines);

        // lines is replaced wholesale, and each line's adjacent matching ranges are merged.
        lines.removeAllElements();
        for (int i = 0; i < nLines; i++) {
            lines.addElement(mergeSpans((ObjectList)(result.elementAt(i))));
        }
    }

    /**
     * Sums each line's tallest range; this is 0 before wrap has run or for empty text.
     */
    public final int getTextHeight() {
        int height = 0;
        for (int i = lines.size() - 1; i >= 0; i--) {
            height += getMaxLineHeight((ObjectList)(lines.elementAt(i)));
        }
        return height;
    }

    /**
     * Images are measured by their width; text is measured by the span's font over its range.
     */
    public final int getSpanWidth(TextRange span) {
        return span.hasImage() ? span.image.getWidth() : span.font.measureSubstring(text, span.start, span.length);
    }

    public final int getLineWidth(ObjectList line) {
        int width = 0;
        for (int i = line.size() - 1; i >= 0; i--) {
            TextRange span = (TextRange)(line.elementAt(i));
            width += span.hasImage() ? span.image.getWidth() : span.font.measureSubstring(text, span.start, span.length);
        }
        return width;
    }

    /**
     * Largest ascent on the line, where an image counts as half its height. E.g. a font ascent of
     * 10 and a 24-pixel image give 12.
     */
    public static int getMaxAscent(ObjectList line) {
        int ascent = 0;
        for (int i = line.size() - 1; i >= 0; i--) {
            TextRange span = (TextRange)(line.elementAt(i));
            ascent = (ascent > (span.hasImage() ? span.image.getHeight() / 2 : span.font.getAscent()) ? ascent : (span.hasImage() ? span.image.getHeight() / 2 : span.font.getAscent()));
        }
        return ascent;
    }

    /**
     * Tallest range on the line, with images counted at their full height.
     */
    public static int getMaxLineHeight(ObjectList line) {
        int maxHeight = 0;
        for (int i = line.size() - 1; i >= 0; i--) {
            TextRange span = (TextRange)(line.elementAt(i));
            maxHeight = (maxHeight > (span.hasImage() ? span.image.getHeight() : span.font.getHeight()) ? maxHeight : (span.hasImage() ? span.image.getHeight() : span.font.getHeight()));
        }
        return maxHeight;
    }

    /**
     * Joins runs of neighbouring ranges with the same style into one by growing the first range's
     * length in place, so the ranges passed in are modified. Image ranges are passed through as
     * they are and break a run.
     */
    private static ObjectList mergeSpans(ObjectList spansList) {
        ObjectList result = new ObjectList();
        int n = spansList.size();
        boolean hasCurrent = false;
        TextRange current = new TextRange();
        for (int i = 0; i < n; i++) {
            TextRange next = (TextRange)(spansList.elementAt(i));
            // Adjacent ranges merge only when read-only flag, font and both colours all match.
            // Image ranges never merge and also end a run.
            if (hasCurrent && next.readOnly == current.readOnly && next.font.isSameFont(current.font) && next.selectedColor == current.selectedColor && next.color == current.color && !next.hasImage()) {
                current.length += next.length;
            }
            else {
                if (hasCurrent) result.addElement(current);
                if (next.hasImage()) {
                    result.addElement(next);
                    current = new TextRange();
                    hasCurrent = false;
                }
                else {
                    current = next;
                    hasCurrent = true;
                }
            }
        }
        if (hasCurrent) result.addElement(current);
        return result;
    }

    /**
     * Joins ListEntry chunks the same way by appending labels to the first chunk of a run, except
     * that a chunk marked enabled never joins the one before it. The final run is added inside the
     * loop at the last index, so an empty list gives an empty result.
     */
    private static ObjectList mergeChunks(ObjectList chunksList) {
        ObjectList result = new ObjectList();
        int n = chunksList.size();
        boolean hasCurrent = false;
        ListEntry current = new ListEntry();
        for (int i = 0; i < n; i++) {
            ListEntry next = (ListEntry)(chunksList.elementAt(i));
            if (hasCurrent && next.font.isSameFont(current.font) && next.readOnly == current.readOnly && next.selectedColor == current.selectedColor && next.color == current.color && !next.hasImage() && !next.enabled) {
                current.label += next.label;
            }
            else {
                if (hasCurrent) result.addElement(current);
                if (next.hasImage()) {
                    result.addElement(next);
                    current = new ListEntry();
                    hasCurrent = false;
                }
                else {
                    current = next;
                    hasCurrent = true;
                }
            }
            if (i == n - 1 && hasCurrent) result.addElement(current);
        }
        return result;
    }

    /**
     * Cuts the label at every marker Smiles.findSmile finds; the surrounding text keeps the item's
     * style and read-only flag. E.g. an 11-character label with a 2-character match at index 3
     * gives characters 0–2, the match with its image, then characters 5–10. text shrinks after
     * each match, so the search continues in the remainder.
     */
    public static ObjectList parseLinks(ListEntry listItem) {
        ObjectList result = new ObjectList();
        int idx = 0;
        String text = listItem.label;
        int[] indexArr = new int[1]; indexArr[0] = 0;
        String[] matchLink = new String[1]; matchLink[0] = "";
        // findSmile writes the smile index into indexArr[0] and the matched text into
        // matchLink[0]. idx is where the match starts in the remaining text.
        while ((idx = Smiles.findSmile(text, indexArr, matchLink)) != -1) {
            int smileIndex = indexArr[0];
            String link = matchLink[0];
            int linkLength = link.length();
            SpriteImage image = Smiles.getSmileImage(smileIndex);
            String before = text.substring(0, idx);
            if (before.length() > 0) {
                result.addElement(new ListEntry(before, listItem.font, listItem.selectedColor, listItem.color, null, listItem.readOnly));
            }
            // The matched marker becomes its own entry with an image and is never
            // read-only.
            result.addElement(new ListEntry(link, listItem.font, listItem.selectedColor, listItem.color, image, false));
            text = text.substring(idx + linkLength);
        }
        // Adds anything after the last match, or the whole label if nothing matched.
        if (text.length() > 0) result.addElement(new ListEntry(text, listItem.font, listItem.selectedColor, listItem.color, null, listItem.readOnly));
        return result;
    }

    /**
     * Applies emphasis in two passes and merges the output. The first pass uses '_' if the label
     * starts with it, otherwise '*'; the second applies the other marker to each resulting piece.
     * E.g. "*a* _b_" gives "a" with style bit 1, a plain " ", and "b" with style bit 2.
     */
    public static ObjectList parseEmphasis(ListEntry listItem) {
        ObjectList result = new ObjectList();
        if (listItem.label.length() == 0) return result;
        // Tabs are replaced in the caller's entry itself, each by four spaces.
        if (listItem.label.indexOf("\t") != -1) {
            listItem.label = ColorUtil.replace(listItem.label, "\t", "    ");
        }
        char c = (listItem.label.charAt(0) == '_' ? '_' : '*');

        ObjectList resultChunks = splitOnMarker(listItem, c);
        ObjectList listEntries = new ObjectList();
        if (resultChunks.size() == 0) return result;
        listEntries.addElement(resultChunks.elementAt(0));
        // Neighbouring chunks with the same style are joined by appending to the last kept chunk,
        // so the second pass sees whole runs.
        int style = ((ListEntry)(resultChunks.elementAt(0))).font.getStyle();
        for (int i = 1; i < resultChunks.size(); i++) {
            ListEntry chunk = (ListEntry)(resultChunks.elementAt(i));
            if (chunk.font.getStyle() == style) {
                ((ListEntry)(listEntries.elementAt(listEntries.size() - 1))).label += chunk.label;
                listEntries.setElementAt(listEntries.elementAt(listEntries.size() - 1), listEntries.size() - 1);
            }
            else {
                listEntries.addElement(chunk);
                style = chunk.font.getStyle();
            }
        }

        // Switches to the marker not yet handled.
        if (c == '*') c = '_';
        else if (c == '_') c = '*';

        for (int i = 0; i < listEntries.size(); i++) {
            ListEntry entry = (ListEntry)(listEntries.elementAt(i));
            ObjectList emphsChunks = splitOnMarker(entry, c);
            for (int j = 0; j < emphsChunks.size(); j++) {
                result.addElement(emphsChunks.elementAt(j));
            }
        }

        return mergeChunks(result);
    }

    /**
     * Cuts the label after every space, newline or comma and at its end, with each delimiter
     * staying on the word before it. E.g. "a b,c" gives "a ", "b," and "c" before merging. The URL
     * prefix test ignores case.
     */
    public static ObjectList splitWords(ListEntry listItem) {
        ObjectList resultList = new ObjectList();
        int len = listItem.label.length();
        int lastWordStart = 0;
        boolean addWord = false;
        for (int i = 0; i < len; i++) {
            char ch = listItem.label.charAt(i);
            switch (ch) {
            case ' ':
            case '\n':
            case ',':
                addWord = true;
                break;
            }
            // The last character always ends a word, so a label with no delimiters becomes one
            // word.
            if (i == len - 1) addWord = true;
            if (addWord) {
                String sTmp = listItem.label;
                String word = sTmp.substring(lastWordStart, i + 1);
                ListEntry sliceChunk = new ListEntry();
                // Words that look like URLs get both colours 255 and are marked enabled, which
                // keeps them separate when merging.
                if (word.toLowerCase().startsWith("http://") || word.toLowerCase().startsWith("https://") || word.toLowerCase().startsWith("www.")) {
                    sliceChunk = new ListEntry(word, listItem.font, 255, 255, null, listItem.readOnly);
                    sliceChunk.enabled = true;
                }
                else {
                    sliceChunk = new ListEntry(word, listItem.font, listItem.selectedColor, listItem.color, null, listItem.readOnly);
                }
                resultList.addElement(sliceChunk);
                addWord = false;
                lastWordStart = i + 1;
            }
        }
        return mergeChunks(resultList);
    }

    /**
     * Splits the label into plain pieces and pieces restyled with bit 1 for '*' or bit 2 for '_'.
     * An opening marker must be at index 0 or follow a space or newline; any other marker stays as
     * a plain one-character piece. A closing marker must not follow a space or newline, and must
     * end the text or be followed by a space, ?, !, ., ,, ;, : or newline. The text between a
     * valid pair is restyled without its markers.
     */
    private static ObjectList splitOnMarker(ListEntry listItem, char c) {
        ObjectList emphsChunks = new ObjectList();
        TextFont newStyle = listItem.font;
        if (c == '*') newStyle = new TextFont(listItem.font.getFace(), listItem.font.getStyle() | 1, listItem.font.getSize());
        else if (c == '_') newStyle = new TextFont(listItem.font.getFace(), listItem.font.getStyle() | 2, listItem.font.getSize());

        // When the font already has the style bit, the item is returned whole with its markers
        // left in the text.
        if (newStyle.getStyle() == listItem.font.getStyle()) {
            emphsChunks.addElement(listItem);
            return emphsChunks;
        }

        int len = listItem.label.length();
        int idxStart = 0;
        int lastEnd = 0;
        do {
            idxStart = listItem.label.indexOf(c, lastEnd);
            if (idxStart != -1) {
                if (idxStart > lastEnd) emphsChunks.addElement(new ListEntry(listItem.label.substring(lastEnd, idxStart), listItem.font, listItem.selectedColor, listItem.color, null, listItem.readOnly));
                if (idxStart != 0 && (idxStart <= 0 || listItem.label.charAt(idxStart - 1) != ' ') && (idxStart <= 0 || listItem.label.charAt(idxStart - 1) != '\n')) {
                    if (idxStart < len)
                    emphsChunks.addElement(new ListEntry(listItem.label.substring(idxStart, idxStart + 1), listItem.font, listItem.selectedColor, listItem.color, null, listItem.readOnly));
                }
                else {
                    int last = idxStart + 1;
                    while (true) {
                        int idxEnd = listItem.label.indexOf(c, last);
                        if (idxEnd == -1) {
                            // no closing marker: the rest stays plain and splitting ends
                            if (idxStart < len) emphsChunks.addElement(new ListEntry(listItem.label.substring(idxStart), listItem.font, listItem.selectedColor, listItem.color, null, listItem.readOnly));
                            idxStart = -1;
                            break;
                        }
                        else if (idxEnd > 0 && (listItem.label.charAt(idxEnd - 1) == ' ' || listItem.label.charAt(idxEnd - 1) == '\n')) {
                            // a new opening marker replaces the previous one
                            emphsChunks.addElement(new ListEntry(listItem.label.substring(idxStart, idxEnd), listItem.font, listItem.selectedColor, listItem.color, null, listItem.readOnly));
                            idxStart = idxEnd;
                            last = idxEnd + 1;
                            continue;
                        }
                        else if (idxEnd != len - 1 && (idxEnd >= len - 1 || listItem.label.charAt(idxEnd + 1) != ' ') && (idxEnd >= len - 1 || listItem.label.charAt(idxEnd + 1) != '?') && (idxEnd >= len - 1 || listItem.label.charAt(idxEnd + 1) != '!') && (idxEnd >= len - 1 || listItem.label.charAt(idxEnd + 1) != '.') && (idxEnd >= len - 1 || listItem.label.charAt(idxEnd + 1) != ',') && (idxEnd >= len - 1 || listItem.label.charAt(idxEnd + 1) != ';') && (idxEnd >= len - 1 || listItem.label.charAt(idxEnd + 1) != ':') && (idxEnd >= len - 1 || listItem.label.charAt(idxEnd + 1) != '\n')) {
                            // A marker followed by any other character lies inside a word, so the
                            // search moves to the next one.
                            last = idxEnd + 1;
                            continue;
                        }
                        // If the inside holds only whitespace and '*', or only whitespace and '_',
                        // the markers are kept in the styled piece. E.g. "**" stays "**" instead
                        // of becoming empty.
                        if (listItem.label.substring(idxStart + 1, idxEnd).replace('*', ' ').trim().length() == 0 || listItem.label.substring(idxStart + 1, idxEnd).replace('_', ' ').trim().length() == 0) emphsChunks.addElement(new ListEntry(listItem.label.substring(idxStart, idxEnd + 1), newStyle, listItem.selectedColor, listItem.color, null, listItem.readOnly));
                        else emphsChunks.addElement(new ListEntry(listItem.label.substring(idxStart + 1, idxEnd), newStyle, listItem.selectedColor, listItem.color, null, listItem.readOnly));
                        idxStart = idxEnd;
                        break;
                    }
                }
                // Scanning resumes after the marker just handled.
                lastEnd = idxStart + 1;
            }
            else
            if (lastEnd < len) emphsChunks.addElement(new ListEntry(listItem.label.substring(lastEnd), listItem.font, listItem.selectedColor, listItem.color, null, listItem.readOnly));
        }
        while (idxStart != -1);
        return emphsChunks;
    }
}
