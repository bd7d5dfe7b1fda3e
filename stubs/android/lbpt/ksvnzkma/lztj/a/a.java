/*
 * Stand-in for an outside SDK that GamePushActivity names only in obfuscated form. It is not
 * served here; this plain stand-in does nothing, so that the activity can start.
 */
package android.lbpt.ksvnzkma.lztj.a;

import android.content.Context;

public class a {

    public static void b(Context context) {
    }
}
