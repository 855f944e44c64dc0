package widget;

import content.ContentInfo;

/** A view that takes committed content; it returns the part it did not use, or null. */
public interface CommitTarget {
    ContentInfo onReceiveContent(ContentInfo payload);
}
