/*
 * load reads the executor under lock, then on that executor fetches the font from its provider,
 * builds a Typeface and reports either the Typeface or the failure to the callback.
 */
package emoji;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import java.util.concurrent.Executor;

/** Fetches the emoji font from its provider on the executor set under lock. */
public final class EmojiCompatState implements FontRequestHolder {
    public final Object lock = new Object();
    /**
     * load reads this under lock; it must be non-null by then, or load throws NullPointerException
     * on the calling thread.
     */
    public Executor executor;
    public final Context context;
    public final FontRequest request;

    public EmojiCompatState(Context context, FontRequest request) {
        this.context = context;
        this.request = request;
    }

    @Override
    public void load(EmojiLoadCallback callback) {
        Executor target;
        synchronized (lock) {
            target = executor;
        }
        target.execute(() -> {
            Typeface typeface;
            try {
                FontsContractCompat.FontFamilyResult result = FontsContractCompat.fetchFonts(context, null, request);
                // A non-OK status, an empty font list or a first font with a non-zero result code
                // each become an exception, so the one catch below sends every failure to
                // onFailure.
                if (result.getStatusCode() != FontsContractCompat.FontFamilyResult.STATUS_OK) {
                    throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
                }
                FontsContractCompat.FontInfo[] fonts = result.getFonts();
                if (fonts == null || fonts.length == 0 || fonts[0].getResultCode() != 0) {
                    throw new RuntimeException("fetchFonts result is not OK");
                }
                typeface = FontsContractCompat.buildTypeface(context, null, fonts);
                if (typeface == null) throw new RuntimeException("Unable to build the emoji typeface");
            } catch (Throwable t) {
                callback.onFailure(t);
                return;
            }
            // Called outside the try, so an exception thrown by onLoaded is not reported as a load
            // failure.
            callback.onLoaded(typeface);
        });
    }
}
