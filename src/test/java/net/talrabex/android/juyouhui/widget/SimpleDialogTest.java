/*
 * Checks SimpleDialog through the platform Dialog it shows: both buttons reach their listeners,
 * hide() closes it, and back closes it only when cancelable. A recursive helper finds a shown
 * AlphaButton by its label in the dialog's view tree.
 */
package net.talrabex.android.juyouhui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.talrabex.android.juyouhui.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SimpleDialogTest extends AppTestCase {

    /** The shown AlphaButton with this text in the tree. */
    private static AlphaButton button(View view, String text) {
        // Only shown buttons match, so a hidden button with the same label is skipped.
        if (view instanceof AlphaButton && view.isShown() && text.equals(((AlphaButton) view).getText().toString())) {
            return (AlphaButton) view;
        }
        // Depth-first in child order, and the first match wins; for a view that is not a group the
        // loop never runs.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AlphaButton found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void buttonClicksReachTheirListenersHideClosesAndItIsCancelable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        SimpleDialog simpleDialog = new SimpleDialog(activity);
        simpleDialog.setPositiveButton("确定", v -> clicks.add("positive"));
        simpleDialog.setNegativeButton("取消", v -> clicks.add("negative"));
        simpleDialog.setCancelable(false);
        simpleDialog.show();
        // The underlying Dialog is read from Robolectric's latest-dialog record so its state and
        // view tree can be inspected.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        View root = dialog.getWindow().getDecorView();
        tap(button(root, "确定"));
        tap(button(root, "取消"));
        // Clicks are recorded in tap order, positive then negative.
        assertEquals(Arrays.asList("positive", "negative"), clicks);
        // Not cancelable, so back leaves it showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        simpleDialog.hide();
        assertFalse(dialog.isShowing());

        // Once cancelable, the same back press dismisses it.
        simpleDialog.setCancelable(true);
        simpleDialog.show();
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }
}
