/*
 * Holds clip, source, link and extras in plain fields and copies them into a ContentInfo on build.
 */
package content;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;

/** Builder for API levels before 31: keeps the values itself. */
public final class ContentInfoLegacy implements ContentInfoBuilder {
    /**
     * clip and source have no setter; they are set through these public fields, and stay null and
     * 0 otherwise.
     */
    public ClipData clip;
    public int source;
    public Uri linkUri;
    public Bundle extras;

    @Override
    public void setLinkUri(Uri linkUri) {
        this.linkUri = linkUri;
    }

    @Override
    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public ContentInfo build() {
        return new ContentInfo(clip, source, linkUri, extras);
    }
}
