/*
 * Stand-in for the card library's card with a list, under the obfuscated names the app calls.
 * w() takes the header from a(), runs b() and takes the items from c(); render() shows the header
 * through its a(View), then one row per item from layout d(), bound by a(item, row), a tap on a
 * row handing the item to its listener.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    private i header;
    private List<c_2> items;

    public a_2(final Context context) {
        super(context);
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    public abstract View a(c_2 item, View row);

    public abstract int d();

    public void w() {
        header = a();
        b();
        items = c();
    }

    @Override
    public void render(final ViewGroup cardView) {
        final LayoutInflater inflater = LayoutInflater.from(cardView.getContext());
        final View headerView = inflater.inflate(header.layout, cardView, false);
        header.a(headerView);
        cardView.addView(headerView);
        for (final c_2 item : items) {
            final View row = a(item, inflater.inflate(d(), cardView, false));
            row.setOnClickListener(view -> {
                if (item.listener() != null) {
                    item.listener().a(item);
                }
            });
            cardView.addView(row);
        }
    }

    /** An item of the list. */
    public interface c_2 {
        d_2 listener();
    }

    /** What a tap on an item does. */
    public interface d_2 {
        void a(c_2 item);
    }

    /** An item with the listener that a(d_2) sets. */
    public static class a_3 implements c_2 {
        private d_2 listener;

        public a_3(final b_2 parent) {
        }

        public void a(final d_2 listener) {
            this.listener = listener;
        }

        @Override
        public d_2 listener() {
            return listener;
        }
    }
}
