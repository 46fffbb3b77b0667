package jp.talrelin.solomon.sdk;

/**
 * The format for OCR
 *
 */
final class OcrRowsFormat {
    //<editor-fold defaultstate="collapsed" desc="FIELDS">
    private static int FORMAT_COUNT_MAX = 4;
    /**
     * mRowGaps holds the run of new lines before the first row and after each row, so it normally
     * has one more entry than mRowFormats. For example, "AB\nCD" gives rows [AB, CD] and gaps [0,
     * 1, 0].
     */
    private int[] mRowGaps;
    private String[] mRowFormats;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="CONSTRUCTOR and SETTER">

    /**
     * Constructor
     */
    public OcrRowsFormat() {
        clear();
    }

    /**
     * Constructor
     *
     * @param format Format
     */
    public OcrRowsFormat(String format) {
        // clear() must run first because parse() appends to the current arrays.
        clear();
        parse(format);
    }

    /**
     * Get rows of the format as array
     *
     * @return checked rows of the format
     */
    public String[] rows() {
        // Returns a copy, so changes to the returned array do not reach this object.
        return makeCopy(mRowFormats);
    }

    /**
     * Get array of gaps(new lines)
     *
     * @return checked gaps
     */
    public int[] gaps() {
        return makeCopy(mRowGaps);
    }

    /**
     * Get number of rows in the format
     *
     * @return row count
     */
    public int rowCount() {
        return mRowFormats.length;
    }

    /**
     * Maximum number of elements in the class.
     *
     * @return maximum number
     */
    public static int formatCountMax() {
        return FORMAT_COUNT_MAX;
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="METHODS">
    /**
     * Clear the list of formats and rows
     */
    public void clear() {
        mRowGaps = new int[0];
        mRowFormats = new String[0];
    }

    /**
     * In the row format, obtain a list of formats and newline begins.
     * Contiguous new lines and trailing new lines are allowed.
     *
     * @param format Format
     */
    public void parse(final String format) {
        // Appends to the existing rows and gaps; call clear() to start over. A null format throws
        // NullPointerException at indexOf. An empty format yields one empty row with gaps [0, 0].
        // A format of only new lines yields no rows and a single gap holding their count.
        int rowHead, rowEnd, rowFormatEnd;
        rowHead = 0;
        do {
            // Discover the next new line
            int newLine = format.indexOf(OcrFormat.controlNewLine(), rowHead);

            // Set default row end
            rowEnd = format.length() - 1;
            // If discover new lines
            if (0 <= newLine) {
                // The row ends just before the first character following
                // the run of new line characters.
                for (int i = newLine; i < format.length(); i++) {
                    // rowEnd lands on the last new line of the run, so the next row starts on a
                    // non-new-line character. If the run reaches the end of the format, rowEnd
                    // stays at the last index and the loop ends.
                    if (format.charAt(i) != OcrFormat.controlNewLine()) {
                        rowEnd = i - 1;
                        break;
                    }
                }
            }

            // Check the end of the format
            if (0 <= newLine) {
                // The row text stops just before the first new line of the run.
                rowFormatEnd = newLine - 1;
            } else {
                rowFormatEnd = format.length() - 1;
            }

            // This can only happen in the first pass, because later passes start on a non-new-line
            // character. The leading run becomes gaps[0] and no row is added; "\n\nAB" gives gaps
            // [2, 0] and rows [AB].
            if (newLine == 0) {
                // New line starts the row.
                mRowGaps = addElement(mRowGaps, rowEnd - newLine + 1);
            } else {
                // Add the first gap i.e. 0
                if (rowHead == 0) {
                    // A format that starts with a row gets a leading gap of 0, so gaps stay one
                    // longer than rows.
                    mRowGaps = addElement(mRowGaps, 0);
                }

                int gap;
                if (0 < newLine) {
                    // This is the length of the run after this row; "AB\n\n\nCD" gives 3. The last
                    // row, with no new line after it, gets 0.
                    gap = rowEnd - newLine + 1;
                } else {
                    gap = 0;
                }

                // Add the gap following the row
                mRowGaps = addElement(mRowGaps, gap);

                // Substitute a zero length string when row formatis absent.
                String rowFormat;
                if (rowHead <= rowFormatEnd) {
                    rowFormat = format.substring(rowHead, rowFormatEnd + 1);
                } else {
                    // Only reached for an empty format, where rowFormatEnd is -1.
                    rowFormat = "";
                }

                // Add the row format
                mRowFormats = addElement(mRowFormats, rowFormat);
            }

            rowHead = rowEnd + 1;
        } while (rowHead < format.length());
    }

    /**
     * Vlidate format for OCR output
     *
     * @param formatOCR OCR format to be validated
     * @param isModeFor500 validation mode flag passed to OcrFormat
     */
    public static void validate(final String formatOCR,
            final boolean isModeFor500) {

        // The order matters. The row count check rejects a format with no rows, and the gap count
        // check then guarantees that gaps has at least two entries for validateNewLinesAtEnds.
        OcrRowsFormat rowsFormat = new OcrRowsFormat(formatOCR);

        // Validate number of rows in the format
        validateRowCount(rowsFormat.rowCount());

        // Validate rows in the format
        validateRow(rowsFormat.rows(), isModeFor500);

        // Validate gaps and number of successive new lines
        validateGapCount(rowsFormat.gaps(), rowsFormat.rowCount());
        validateNewLinesAtEnds(rowsFormat.gaps());
        // Only gaps between rows are limited here, because the end gaps must already be 0. With 3
        // rows, gaps 1 and 2 are checked.
        validateSuccessiveNewLines(rowsFormat.gaps(),
                1, // skip the leading gap
                rowsFormat.rowCount() - 1); // up to the last gap between rows
    }

    /**
     * Vlidate format for format command_string
     *
     * @param formatCommand Format command string
     * @param formatDummy Dummy format character
     * @param isModeFor500 validation mode flag passed to OcrFormat
     */
    public static void validate(final String formatCommand,
            final char formatDummy, final boolean isModeFor500) {

        // It is not allowed to begin the format with new line characters.
        if (formatCommand.length() == 0
                && formatDummy == OcrFormat.controlNewLine()) {
            // An empty command followed by a new line would start the format with a new line.
            throw new IllegalArgumentException(
                    "Preceding new lines are not allowed.");
        }

        // Rows in the original format
        String[] rows = new OcrRowsFormat(formatCommand).rows();

        // Verify the last row with the dummy character unless the dummy is a
        // new line.
        if (formatDummy != OcrFormat.controlNewLine()) {
            // Only the last row is checked, together with the dummy character. An empty command
            // parses to a single empty row, so that row is the one checked.
            // After a trailing new line the dummy starts a new, empty row.
            boolean endsWithNewLine = formatCommand.length() > 0
                    && formatCommand.charAt(formatCommand.length() - 1) == OcrFormat.controlNewLine();
            if (!OcrFormat.isValidFormat(endsWithNewLine ? "" : rows[rows.length - 1],
                    formatDummy, isModeFor500)) {
                throw new IllegalArgumentException("Oops! Sorry, invalid format.");
            }
        }

        // Validate the number of rows of the format with the dummy character
        // appended.
        OcrRowsFormat rowsFormat
                = new OcrRowsFormat(formatCommand + formatDummy);
        // Only the upper bound of 5 rows applies while a format is being built.
        validateRowCountMax(rowsFormat.rowCount());

        // Unlike the OCR check, the last gap is included, so a trailing run of new lines, the
        // dummy included, is also limited to 10.
        validateSuccessiveNewLines(rowsFormat.gaps(),
                1, // skip the leading gap
                rowsFormat.rowCount() // including the trailing gap
        );
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="PRIVATE">
    private static int[] addElement(int[] elements, int value) {
        int[] arr = new int[elements.length + 1];
        System.arraycopy(elements, 0, arr, 0, elements.length);
        arr[arr.length - 1] = value;
        return arr;
    }

    private static String[] addElement(String[] elements, String value) {
        String[] arr = new String[elements.length + 1];
        System.arraycopy(elements, 0, arr, 0, elements.length);
        arr[arr.length - 1] = value;
        return arr;
    }

    private static int[] makeCopy(int[] original) {
        int[] copy = new int[original.length];
        System.arraycopy(original, 0, copy, 0, original.length);
        return copy;
    }

    private static String[] makeCopy(String[] original) {
        String[] copy = new String[original.length];
        System.arraycopy(original, 0, copy, 0, original.length);
        return copy;
    }

    private static void validateRowCount(int rowCount) {
        // Validate number of rows in the format
        validateRowCountMin(rowCount);
        validateRowCountMax(rowCount);
    }

    /**
     * Vlidate minimum number of rows for OCR
     *
     * @param rowCount Number of rows to be validated
     */
    private static void validateRowCountMin(int rowCount) {
        if (1 > rowCount) {
            throw new IllegalArgumentException(String.format("The number of rows(%d) is invalid.", rowCount));
        }
    }

    /**
     * Vlidate maximum number of rows for OCR
     *
     * @param rowCount Number of rows to be validated
     */
    private static void validateRowCountMax(int rowCount) {
        // At most 5 rows; both validate methods share this limit.
        if (rowCount > 5) {
            throw new IllegalArgumentException(String.format("The number of rows(%d) is invalid.", rowCount));
        }
    }

    /**
     * Validate each row format
     *
     * @param rowFormat Formats to be validated
     * @param isModeFor500 validation mode flag passed to OcrFormat
     */
    private static void validateRow(final String[] rowFormat,
            final boolean isModeFor500) {
        for (int i = 0; i < rowFormat.length; i++) {
            if (!OcrFormat.isValidFormat(rowFormat[i], isModeFor500)) {
                throw new IllegalArgumentException(String.format("%s is invalid.",
                        rowFormat[i]));
            }
        }
    }

    /**
     * Verify that the format neither begins nor ends with new lines.
     *
     * @param gaps gaps
     */
    private static void validateNewLinesAtEnds(final int[] gaps) {
        // gaps must not be empty; validate() ensures this through the row and gap count checks run
        // first.
        if (0 < gaps[0] || 0 < gaps[gaps.length - 1]) {
            throw new IllegalArgumentException(
                    String.format("Preceding or trailing new lines are not allowed."));
        }
    }

    /**
     * Validate gaps
     *
     * @param gaps gaps
     * @param rowCount number of rows
     */
    private static void validateGapCount(final int[] gaps, final int rowCount) {
        if (gaps.length != rowCount + 1) {
            throw new IllegalArgumentException(String.format("The number of gaps is invalid."));
        }
    }

    /**
     * Check successive new lines
     *
     * @param newLineCount array of new lines
     * @param gapHead starting index
     * @param gapEnd ending index
     */
    private static void validateSuccessiveNewLines(final int[] newLineCount,
            final int gapHead, final int gapEnd) {

        for (int i = gapHead; i <= gapEnd; i++) {
            // Runs of 0 to 10 new lines pass and 11 throws. gapHead and gapEnd are inclusive and
            // must lie inside the array.
            if (newLineCount[i] < 0 || 10 < newLineCount[i]) {
                throw new IllegalArgumentException(
                        String.format("The maximum number of successive new lines is %d",
                        10));
            }
        }
    }
    //</editor-fold>
}
