package com.norvevia.c2c;

/**
 * Media payload types with the codes of C2CHandle's payload constants. JPG is the same code as
 * JPEG, so only JPEG is listed. UNKNOWN matches no code.
 */
public enum PayloadType {
    UNKNOWN(-1),
    G711_U(C2CHandle.G711_U),
    PCM_8K(C2CHandle.PCM_8K),
    ADPCM(C2CHandle.ADPCM),
    PCM_11K(C2CHandle.PCM_11K),
    PCM_16K(C2CHandle.PCM_16K),
    G711_A(C2CHandle.G711_A),
    G711_16(C2CHandle.G711_16),
    ADPCM_11K(C2CHandle.ADPCM_11K),
    ADPCM_16K(C2CHandle.ADPCM_16K),
    G729(C2CHandle.G729),
    JPEG(C2CHandle.JPEG),
    MPEG4(C2CHandle.MPEG4),
    H263(C2CHandle.H263),
    H264(C2CHandle.H264),
    AAC(C2CHandle.AAC);

    final int code;

    PayloadType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
