/*
 * Checks that a text style given to a TitleBar before it has any title is applied to the title
 * text view created later, which the test finds as the bar's last child and checks for both its
 * text and its bold typeface.
 */
package net.talrabex.android.juyouhui.widget;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.TextView;

import net.talrabex.android.juyouhui.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class TitleBarTest extends AppTestCase {

    @Test
    public void aTitleStyleSetFirstHoldsForTheTitleSetLater() {
        TitleBar titleBar = new TitleBar(Robolectric.buildActivity(Activity.class).setup().get());
        titleBar.setTitleStyle(Typeface.BOLD);
        titleBar.setTitle("游戏");
        TextView title = (TextView) titleBar.getChildAt(titleBar.getChildCount() - 1);
        assertEquals("游戏", title.getText().toString());
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
    }
}
