/*
 * Stand-in for the card library's card header, under the obfuscated name the app calls: its title
 * A and its layout, which a(View) fills once inflated.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    public String A;
    public final int layout;

    public i(final Context context, final int layout) {
        this.layout = layout;
    }

    public void a(final View view) {
    }
}
