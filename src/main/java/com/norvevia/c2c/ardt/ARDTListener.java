package com.norvevia.c2c.ardt;

/**
 * An ARDT socket listener, registered with ARDTHandle.addListener. Override only the events you
 * are interested in.
 */
public class ARDTListener {

	protected void SocketConnectOK(int socketID) {
		// override me
	}

	protected void SocketConnectFail(int socketID) {
		// override me
	}

	protected void SocketDisconnect(int socketID) {
		// override me
	}
}
