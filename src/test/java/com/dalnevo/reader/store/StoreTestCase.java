package com.dalnevo.reader.store;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnevo.reader.AppTestCase;

import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Finds and clicks what the user sees on the store's screens, on a screen tall enough to lay out every row. */
@Config(qualifiers = "w400dp-h3000dp")
abstract class StoreTestCase extends AppTestCase {

    /** The texts of the visible text views under the view, in screen order. */
    static List<String> texts(View view) {
        // NO_ID matches every text view.
        return texts(view, View.NO_ID);
    }

    /** The texts of the visible text views with this id (any id for NO_ID) under the view, in screen order. */
    static List<String> texts(View view, int id) {
        List<String> out = new ArrayList<>();
        for (TextView t : collect(view, new ArrayList<>())) {
            if (id == View.NO_ID || t.getId() == id) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    /** The first visible view under root that shows the text, or null. */
    static TextView find(View root, String text) {
        for (TextView t : collect(root, new ArrayList<>())) {
            if (t.getText().toString().equals(text)) {
                return t;
            }
        }
        return null;
    }

    static void idleUntilShown(View root, String text) throws Exception {
        idleUntil(() -> find(root, text) != null);
    }

    /** Clicks the list row that shows the text, or the text itself outside a list. */
    static void click(View root, String text) {
        View view = find(root, text);
        // Climbs to the direct child of the RecyclerView so the row's own click listener fires.
        // The text must be shown; a text that is not found throws NullPointerException here.
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof RecyclerView) {
                view = v;
                break;
            }
        }
        view.performClick();
    }

    /** The view of a pager's page. */
    static View page(View pager, int index) {
        // The view is null until the pager has created that page's fragment.
        return ((FragmentPagerAdapter) ((ViewPager) pager).getAdapter()).getItem(index).getView();
    }

    /** The activity started last, checked to be of the class. */
    static Intent started(Activity activity, Class<?> cls) {
        // Takes the intent off Robolectric's queue, so each call sees the next start; with nothing
        // started, next is null and the check throws.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    private static List<TextView> collect(View view, List<TextView> out) {
        // A hidden or gone view hides its whole subtree, so collapsed rows are not counted.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty text views are skipped, so lists hold only shown words.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
