package emoji;

/** What FontProviderLoader found: the loader for the provider's emoji font. */
public final class FontResult {
    public final Object holder;

    public FontResult(FontRequestHolder holder) {
        this.holder = holder;
    }
}
