/*
 * Wraps the platform ContentInfo.Builder: the setters forward to it, and build copies the platform
 * result's four values into the app's own ContentInfo.
 */
package contentinfo;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;

import content.ContentInfo;
import content.ContentInfoBuilder;

/** Builder for API 31+: goes through the platform's android.view.ContentInfo. */
public final class ContentInfoApi31 implements ContentInfoBuilder {
    public final android.view.ContentInfo.Builder builder;

    /**
     * Clip and source are fixed here because the platform builder takes them in its constructor.
     */
    public ContentInfoApi31(ClipData clip, int source) {
        this.builder = new android.view.ContentInfo.Builder(clip, source);
    }

    @Override
    public void setLinkUri(Uri linkUri) {
        builder.setLinkUri(linkUri);
    }

    @Override
    public void setExtras(Bundle extras) {
        builder.setExtras(extras);
    }

    @Override
    public ContentInfo build() {
        android.view.ContentInfo info = builder.build();
        return new ContentInfo(info.getClip(), info.getSource(), info.getLinkUri(), info.getExtras());
    }
}
