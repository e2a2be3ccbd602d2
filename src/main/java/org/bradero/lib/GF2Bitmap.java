package org.bradero.lib;

import android.content.Context;

/**
 * Keeps the context that the engine's bitmaps are made in.
 */
public class GF2Bitmap
{
	private static Context m_Context;

	public static void setContext(Context context)
	{
		m_Context = context;
	}
}
