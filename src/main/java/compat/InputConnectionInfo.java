package compat;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

import inputmethod.InputContentInfoImpl;

/** Content an IME commits: its URI, description and optional link. */
public final class InputConnectionInfo {
    public final Object inputContentInfo;

    public InputConnectionInfo(Uri contentUri, ClipDescription description, Uri linkUri) {
        this.inputContentInfo = new InputContentInfoImpl(new InputContentInfo(contentUri, description, linkUri));
    }
}
