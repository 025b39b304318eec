/*
 * Stand-in for the hidden platform interface: not served at this API (the SDK's copy has no
 * endCall). Compile time only: at run time the platform's own class is used.
 */
package com.android.internal.telephony;

public interface ITelephony {
    boolean endCall();
}
