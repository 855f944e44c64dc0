/*
 * Static wrappers that create a PrecomputedText.Params.Builder from a TextPaint and call build()
 * on one; the built Params is not returned.
 */
package app.bridge;

import android.text.PrecomputedText;
import android.text.TextPaint;

// Helpers for creating and building PrecomputedText parameters.
public abstract class PrecomputedTextHelper {
    public static PrecomputedText.Params.Builder newParamsBuilder(TextPaint p) {
        return new PrecomputedText.Params.Builder(p);
    }

    public static void buildParams(PrecomputedText.Params.Builder builder) {
        builder.build();
    }
}
