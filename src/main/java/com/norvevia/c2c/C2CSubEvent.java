/*
 * Gives each sub event name an int code, numbered 0 to 34 in declaration order, so each code here
 * equals the constant's ordinal.
 */
package com.norvevia.c2c;

/**
 * The sub code carried by a C2CEvent; the codes are those of C2CHandle.SubEvent.
 */
public enum C2CSubEvent {
    C2C_SUCCESS(0),
    C2C_ERROR_OCCUR(1),
    C2C_UNAUTHORIZED(2),
    C2C_INVALID_ACCOUNT(3),
    C2C_SRV_DISCONNECT(4),
    C2C_SRV_NO_RESP(5),
    C2C_NEED_AUTH(6),
    C2C_PROCESSING(7),
    C2C_REMOTE_BUSY(8),
    C2C_REMOTE_UNREACHED(9),
    C2C_REMOTE_NO_RESP(10),
    C2C_LOCAL_BUSY(11),
    C2C_MESSAGE_TOO_LARGE(12),
    C2C_FORBIDDEN(13),
    C2C_TIMEOUT(14),
    C2C_RELAY_FAIL(15),
    C2C_RELAY_NO_RESP(16),
    C2C_UNAVAILABLE(17),
    C2C_INVALID_ARGS(18),
    C2C_INVALID_STATE(19),
    C2C_SOCKET_ERROR(20),
    C2C_STARTUP_FAIL(21),
    C2C_GET_INFO_FAIL(22),
    C2C_NOT_ALLOWED(23),
    C2C_BAD_FORMAT(24),
    C2C_OUT_OF_MEMORY(25),
    C2C_INVALID_FRAME(26),
    C2C_BUFFER_OVERFLOW(27),
    C2C_REDIRECT(28),
    C2C_OP_DENIED(29),
    C2C_NO_RESOURCE(30),
    C2C_SVR_FAIL(31),
    C2C_TRYING(32),
    C2C_OP_PENDING(33),
    /**
     * Codes are written out rather than taken from ordinal(), so reordering the constants leaves
     * each code unchanged.
     */
    C2C_PENDING_TIMEOUT(34);

    /**
     * Package-private; outside the package the code is read through getCode, and this enum offers
     * no lookup from a code back to its constant.
     */
    final int code;

    C2CSubEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
