/*
 * Callback of showCommonProtocolDialog; the answer arrives typed as Object and is a String there.
 */
package com.galnotra.sdk.uni.inde.common;

public interface IProtocolDialogResultListener {
    void onDataResult(Object result);
}
