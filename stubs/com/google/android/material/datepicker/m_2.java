// Stand-in for Material date-picker internals (written as m_2 in the first commit; the published
// Material jar has no such class): only O(), which DispatchClickListener's default branch calls.
// The app shows no date picker, so O() has nothing to act on; the caller throws right after it.
package com.google.android.material.datepicker;

public final class m_2 {
    public void O() {
    }
}
