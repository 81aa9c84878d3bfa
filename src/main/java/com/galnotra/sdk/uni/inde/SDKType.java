/*
 * Kinds of proxy that getType reports; only one kind exists here.
 */
package com.galnotra.sdk.uni.inde;

public enum SDKType {
    TYPE_TAPTAP_INAPP
}
