/*
 * Stand-in for the card library's card view, under the name the layouts use: shows one card's
 * views in a vertical list; a(card) replaces the shown card.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;

public class CardViewNative extends LinearLayout {
    private b_2 card;

    public CardViewNative(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public b_2 getCard() {
        return card;
    }

    public void setCard(final b_2 card) {
        this.card = card;
        removeAllViews();
        card.render(this);
    }

    public void a(final b_2 card) {
        setCard(card);
    }
}
