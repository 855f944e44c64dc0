/*
 * Lets callers set a link and extras, then build, at any API level.
 */
package content;

import android.net.Uri;
import android.os.Bundle;

/** Builds a ContentInfo. */
public interface ContentInfoBuilder {
    void setLinkUri(Uri linkUri);

    void setExtras(Bundle extras);

    ContentInfo build();
}
