package fields;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

/** Password-toggle end icon of a field: activated while the password is shown. */
public final class PasswordToggleHolder {
    public final EditText editText;
    public final View endIcon;

    public PasswordToggleHolder(EditText editText, View endIcon) {
        this.editText = editText;
        this.endIcon = endIcon;
    }

    public void refreshIconState() {
        endIcon.setActivated(!(editText.getTransformationMethod() instanceof PasswordTransformationMethod));
    }
}
