package fields;

import android.view.View;
import android.widget.EditText;

/** Clear-text end icon of a field: shown only while the field has text. */
public final class InputFieldHolder {
    public final EditText editText;
    public final View endIcon;

    public InputFieldHolder(EditText editText, View endIcon) {
        this.editText = editText;
        this.endIcon = endIcon;
    }

    public void refreshIconState() {
        endIcon.setVisibility(editText.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
