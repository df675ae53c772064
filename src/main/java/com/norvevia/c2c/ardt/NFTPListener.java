package com.norvevia.c2c.ardt;

/**
 * A file transfer listener. You can use it to register into <code>NFTPHandle</code>
 * with {@link NFTPHandle#addListener(NFTPListener)}.
 *
 */
public class NFTPListener {
	/**
	 * When ARDT file transfer event hanppen, it will be notified by calling this method.
	 * @param notifyType
	 * @param info
	 */
	protected void NFTPEvent(int notifyType,NFTPInfo info) {
		// override me
	}
}
