package org.bradero.lib;

/**
 * The title and message of a dialog that GF2Activity's handler shows.
 */
public class DialogMessage
{
	public String title;
	public String message;

	public DialogMessage(String title, String message)
	{
		this.title = title;
		this.message = message;
	}
}
