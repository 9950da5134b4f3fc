package com.eltavel.compat.voicechat;

/** Which server-routed channel this client is transmitting on (SVC StaticSound). */
public enum RadioMode {
    /**
     * NONE is the server-side default and is never kept in the radio state map.
     */
    NONE,
    SQUAD,
    COMMANDER
}
