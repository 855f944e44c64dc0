package inputmethod;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

/** The framework's InputContentInfo (API 25+) behind the IME content calls. */
public final class InputContentInfoImpl {
    public final InputContentInfo info;

    public InputContentInfoImpl(InputContentInfo info) {
        this.info = info;
    }

    /** The framework object itself (it is Parcelable). */
    public Object getContentInfo() {
        return info;
    }

    public void requestPermission() {
        info.requestPermission();
    }

    public ClipDescription getDescription() {
        return info.getDescription();
    }

    public Uri getContentUri() {
        return info.getContentUri();
    }

    public Uri getLinkUri() {
        return info.getLinkUri();
    }
}
