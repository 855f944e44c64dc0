/*
 * Routes a click to one of several screen actions, picked by the kind integer given at
 * construction. Target holds the object that action works on and is cast only when the click
 * arrives, so a mismatched kind and target pair fails with ClassCastException on the first click,
 * not at construction. Kind 0 retries from the offline screen, 1 finishes onboarding, 2 closes the
 * video player, 3 clears an input field, 4 forwards an icon click and 5 toggles password masking.
 */
package app.bridge;

import android.content.Intent;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.datepicker.m_2;
import com.telnenia.app.NoInternetActivity;
import com.telnenia.app.OnboardingActivity;
import com.telnenia.app.SplashActivity;
import com.telnenia.app.VideoPlayerActivity;

import fields.InputFieldHolder;
import fields.PasswordToggleHolder;
import fields.ScreenController;

/**
 * Click listener whose action is chosen by {@code kind}.
 */
public final class DispatchClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick; each of codes 0 to 5 expects its own target type, and any
     * other value takes the default branch.
     */
    public final int kind;
    /**
     * The object the chosen action runs on, stored untyped so one listener class can serve every
     * screen.
     */
    public final Object target;

    public DispatchClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                NoInternetActivity noInternetActivity = (NoInternetActivity) target;
                // When the network is back, the app restarts at the splash screen with NEW_TASK
                // and CLEAR_TASK, so the offline screen and every activity under it leave the back
                // stack; otherwise the user stays on this screen and sees a toast.
                if (noInternetActivity.isNetworkAvailable()) {
                    Intent intent = new Intent(noInternetActivity, SplashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    noInternetActivity.startActivity(intent);
                    noInternetActivity.finish();
                } else {
                    Toast.makeText(noInternetActivity, "Still no internet. Please check your connection.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 1: {
                ((OnboardingActivity) target).completeOnboarding();
                break;
            }
            case 2: {
                ((VideoPlayerActivity) target).finish();
                break;
            }
            case 3: {
                InputFieldHolder inputFieldHolder = (InputFieldHolder) target;
                EditText editText = inputFieldHolder.editText;
                // A holder with no field does nothing; clearing the existing Editable keeps the
                // same text object, and the icon state is refreshed afterwards so it matches the
                // emptied field.
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    inputFieldHolder.refreshIconState();
                    break;
                }
                break;
            }
            case 4: {
                ((ScreenController) target).handleIconClick();
                break;
            }
            case 5: {
                // Toggles password visibility while keeping the cursor position.
                PasswordToggleHolder passwordToggleHolder = (PasswordToggleHolder) target;
                EditText textView = passwordToggleHolder.editText;
                if (textView != null) {
                    // The cursor end is read before the transformation changes and set again
                    // afterwards; it is -1 when there is no selection, and the check below skips
                    // that case.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView textView2 = passwordToggleHolder.editText;
                    // A field that is masked now gets no transformation, which shows the text; any
                    // other state gets masked.
                    if (textView2 == null || !(textView2.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        textView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        textView.setTransformationMethod(null);
                    }
                    if (selectionEnd >= 0) {
                        textView.setSelection(selectionEnd);
                    }
                    passwordToggleHolder.refreshIconState();
                    break;
                }
                break;
            }
            default: {
                m_2 picker = (m_2) target;
                picker.O();
                throw null;
            }
        }
    }
}
