/*
 * One-method callback; the ID form and the holiday check both give it a String.
 */
package com.galnotra.sdk.uni.inde.common;

public interface IDialogResultListener<T> {
    void onDataResult(T result);
}
