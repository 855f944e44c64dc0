// Stand-in for Play Core's app-update factory holder: the one shared UpdateComponent.
package update;

import component.UpdateComponent;

public final class UpdateComponentHolder {
    public static UpdateComponent instance;
}
