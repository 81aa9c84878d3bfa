/*
 * Has no fields; callers of startPay pass a fresh instance.
 */
package com.galnotra.sdk.uni.inde.model;

public class UIConfig {
}
