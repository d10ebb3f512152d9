/*
 * Stand-in for the card library's base card, under the obfuscated name the app calls: the card's
 * context, the one boolean option the cards set (kept, with nothing behind it here), and render(),
 * through which CardViewNative shows the card.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.ViewGroup;

public abstract class b_2 {
    protected final Context v;
    protected boolean option;

    public b_2(final Context context) {
        v = context;
    }

    public void a(final boolean option) {
        this.option = option;
    }

    /** Adds this card's views to the card view. */
    public abstract void render(ViewGroup cardView);
}
