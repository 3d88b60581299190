package com.unionpay.view.res.dimens;

/**
 * Stand-in for the UnionPay payment SDK's dimension table (not served), read by
 * com.unionpay.drawables.IconConfig as the bottom insets of its gradients, in pixels. The SDK's
 * values are not known; these are plain ones.
 */
public final class Dimens {
    public static float firstGradientInset = 1f;
    public static float secondGradientInset = 2f;
    public static float thirdGradientInset = 3f;
    public static float fourthGradientInset = 4f;
}
