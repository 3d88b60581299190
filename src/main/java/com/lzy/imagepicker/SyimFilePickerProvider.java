/*
 * Declares no members, so it behaves just like ImagePickerProvider under its own class name.
 */
package com.lzy.imagepicker;

public class SyimFilePickerProvider extends ImagePickerProvider {
}
