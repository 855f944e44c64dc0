package fields;

import android.widget.AutoCompleteTextView;

/** Dropdown end icon of a field: a click opens the suggestion list, or closes it when open. */
public final class ScreenController {
    public final AutoCompleteTextView field;

    public ScreenController(AutoCompleteTextView field) {
        this.field = field;
    }

    public void handleIconClick() {
        if (field.isPopupShowing()) {
            field.dismissDropDown();
        } else {
            field.requestFocus();
            field.showDropDown();
        }
    }
}
