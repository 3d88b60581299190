package com.lzy.imagepicker;

import androidx.core.content.FileProvider;

/**
 * The picker's FileProvider; the manifest declares its subclasses under their own authorities.
 */
public class ImagePickerProvider extends FileProvider {
}
