package org.bradero.lib;

import android.content.Context;

/**
 * The engine's bitmaps. No Java code here makes one, so the context is not kept.
 */
public class GF2Bitmap
{
	public static void setContext(Context context)
	{
	}
}
