/*
 * Empty class whose class loader DrawableCache uses to open assets/data.bin.
 */
package com.unionpay.drawables;

public final class ResourceAnchor {
}
