package encoding;

/** JsonEncoder settings: indent and line separator ("" and "" = compact), Date pattern, strict numbers. */
public final class EncoderConfig {
    public final String indent;
    public final String lineSeparator;
    public final String dateFormat;
    public final boolean strict;

    public EncoderConfig(String indent, String lineSeparator, String dateFormat, boolean strict) {
        this.indent = indent;
        this.lineSeparator = lineSeparator;
        this.dateFormat = dateFormat;
        this.strict = strict;
    }
}
