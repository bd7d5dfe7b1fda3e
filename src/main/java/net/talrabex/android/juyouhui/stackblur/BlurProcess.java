/*
 * Declares the contract for turning a bitmap into a blurred copy, given a radius.
 */
package net.talrabex.android.juyouhui.stackblur;

import android.graphics.Bitmap;

interface BlurProcess {

	Bitmap blur(Bitmap original, float radius);
}
