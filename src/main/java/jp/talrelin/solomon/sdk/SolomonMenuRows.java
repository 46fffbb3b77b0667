/*
 * Public wrapper around an OcrRows setting: the getters and setters forward to it, and formats are
 * stored inside it as hex strings that are decoded back to text whenever they are read or
 * compared. All public addFormat overloads go through the private string version, which checks the
 * count limit, the syntax and uniqueness before storing. Validity combines a format check and a
 * threshold check, and message reports the first check that fails. The command, serialize and XML
 * methods pass the stored settings through unchanged.
 */
package jp.talrelin.solomon.sdk;

import org.w3c.dom.Node;

public final class SolomonMenuRows implements Cloneable {
  private static final String STRING_EMPTY = "";
  /**
   * Reset to true by setDefault and copied by clone.
   */
  private boolean mIsEnabled = true;
  private OcrRows mOcrRows = new OcrRows();

  public SolomonMenuRows() {
    setDefault();
  }

  public SolomonMenuRows clone() {
    try {
      SolomonMenuRows cln = new SolomonMenuRows();
      cln.mIsEnabled = mIsEnabled;
      cln.mOcrRows = mOcrRows.clone();
      return cln;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public void setDefault() {
    this.enable(true);
    mOcrRows.setDefault();
  }

  public String serialize() {
    return mOcrRows.command();
  }

  public static SolomonMenuRows deserialize(String data) throws IllegalArgumentException {
    SolomonMenuRows cln = new SolomonMenuRows();
    // Null is rejected, an empty string leaves the defaults, and a non-empty string must be
    // accepted by OcrRows or IllegalArgumentException is thrown.
    if (data == null || (data.length() > 0 && !cln.executeCommand(data))) {
      throw new IllegalArgumentException("The argument is invalid.");
    }

    return cln;
  }

  boolean executeCommand(String cmd) {
    return mOcrRows.executeCommand(cmd);
  }

  boolean isEnabledFontCustom() {
    return mOcrRows.isEnabledFontCustom();
  }

  void enableFontCustom(boolean enable) {
    mOcrRows.enableFontCustom(enable);
  }

  public Ocr.InputDirectionType inputDirection() {
    return mOcrRows.inputDirection();
  }

  public void setInputDirection(Ocr.InputDirectionType param) {
    mOcrRows.setInputDirection(param);
  }

  public Ocr.VideoModeType videoMode() {
    return mOcrRows.videoMode();
  }

  public void setVideoMode(Ocr.VideoModeType param) {
    mOcrRows.setVideoMode(param);
  }

  public Ocr.AlgorithmType algorithm() {
    return mOcrRows.algorithm();
  }

  public void setAlgorithm(Ocr.AlgorithmType param) {
    mOcrRows.setAlgorithm(param);
  }

  public boolean isEnabledVariableLength() {
    return mOcrRows.isEnabledVariableLength();
  }

  public void enableVariableLength(boolean isEnabled) {
    mOcrRows.enableVariableLength(isEnabled);
  }

  public boolean isEnabledLaplacianFilter() {
    return mOcrRows.isEnabledLaplacianFilter();
  }
  public void enableLaplacianFilter(boolean isEnabled) {
    mOcrRows.enableLaplacianFilter(isEnabled);
  }

  public boolean isEnabledNonUniformityFilter() {
    return mOcrRows.isEnabledNonUniformityFilter();
  }
  public void enableNonUniformityFilter(boolean isEnabled) {
    mOcrRows.enableNonUniformityFilter(isEnabled);
  }

  public Ocr.DelimiterType outputDelimiter() {
    return mOcrRows.delimiter();
  }

  public void setOutputDelimiter(Ocr.DelimiterType delimiter) {
    mOcrRows.setDelimiter(delimiter);
  }

  public int threshold() {
    return mOcrRows.threshold();
  }

  public void setThreshold(int threshold) throws IllegalArgumentException {
    // Validation throws before anything is stored, so an out-of-range threshold never reaches
    // mOcrRows.
    OcrMenu.validateThreshold(threshold);
    mOcrRows.setThreshold(threshold);
  }

  static int thresholdMin() {
    return OcrMenu.thresholdMin();
  }

  static int thresholdMax() {
    return OcrMenu.thresholdMax();
  }

  public int formatCount() {
    // The count is the length of the stored hex array, one entry per added format.
    return mOcrRows.format().length;
  }

  public static int formatCountMax() {
    return OcrRows.formatCountMax();
  }

  String message() {
    // The fixed-length check comes before the threshold check, so when both fail only the format
    // error is reported.
    if (!isValid()) {
      if (isFixedLengthWithoutFormat()) {
        return OcrMenu.errorMessageFixedLengthWithoutFormat();
      } else if (!isValidThreshold()) {
        return OcrMenu.errorMessageInvalidThreshold();
      }
    }

    return OcrMenu.errorMessageValid();
  }

  public void clearFormat() {
    mOcrRows.clearFormat();
  }

  public SolomonFormat getFormat(int index) {
    // The index is bounds-checked against the stored count; with two formats, indices 0 and 1 are
    // accepted and 2 throws.
    if (index < 0 || index >= mOcrRows.formatCount()) {
      throw new IllegalArgumentException("Index is out of range.");
    }

    String format = formatLocal(index);
    return new SolomonFormat(format);
  }

  public void addFormat(SolomonFormat format) throws IllegalArgumentException,
      IllegalStateException {
    if (format == null) {
      throw new IllegalArgumentException("The argument shall not be null.");
    }

    String f = format.toString();
    addFormat(f);
  }

  public void addFormat(SolomonFormat[] format, int size) throws IllegalArgumentException,
      IllegalStateException {
    if (format == null || format.length == 0) {
      throw new IllegalArgumentException("The argument shall not be null nor empty.");
    } else if (size <= 0 || format.length < size) {
      throw new IllegalArgumentException("The number of formats to add is invalid.");
    }

    for (int i = 0; i < size; i++) {
      addFormat(format[i]);
    }
  }

  boolean isValid() {
    // The state is valid only when fixed-length mode has at least one format and the threshold
    // passes the OcrMenu range check.
    return !isFixedLengthWithoutFormat() && isValidThreshold();
  }

  String command() {
    return mOcrRows.command();
  }

  String toXmlSetting() {
    return mOcrRows.toXmlSetting();
  }

  void fromXmlSetting(Node node) {
    if (node.getNodeName().equals(OcrRows.xmlTag())) {
      mOcrRows.fromXmlSetting(node.getChildNodes());
    }
  }

  private void addFormat(String format) throws IllegalArgumentException, IllegalStateException {
    try {
      // The prospective count, current plus one, is checked against the maximum, and any exception
      // from that check is rethrown as IllegalStateException with the same message.
      OcrMenu.validateFormat(formatCount() + 1, formatCountMax());
    } catch (Exception e) {
      throw new IllegalStateException(e.getMessage());
    }

    // Empty, syntactically invalid or already present formats are rejected; duplicates are found
    // by comparing the decoded text.
    if (format.length() <= 0 || !OcrFormat.isValidFormat(format) || existsFormat(format)) {
      throw new IllegalArgumentException("The format is invalid.");
    }

    // The text is converted to hex before storing, which is the form that formatLocal decodes.
    mOcrRows.setFormat(OcrFormatStatic.toHexString(format));
  }

  private String[] formatLocal() {
    return OcrFormat.fromHexString(mOcrRows.format());
  }

  private String formatLocal(int index) {
    return OcrFormat.fromHexString(mOcrRows.format()[index]);
  }

  private void enable(boolean isEnabled) {
    mIsEnabled = isEnabled;
  }

  private boolean isFixedLengthWithoutFormat() {
    // Variable-length mode accepts zero formats; fixed-length mode with no formats is the invalid
    // case.
    return !isEnabledVariableLength() && formatLocal().length <= 0;
  }

  private boolean isValidThreshold() {
    return OcrMenu.isValidThreshold(threshold());
  }

  private boolean existsFormat(String format) {
    String[] f = formatLocal();

    // Linear scan with exact string equality over the decoded formats.
    for (int i = 0; i < f.length; i++) {
      if (format.equals(f[i])) {
        return true;
      }
    }

    return false;
  }
}
