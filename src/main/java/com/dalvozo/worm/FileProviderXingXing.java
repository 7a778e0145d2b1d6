/*
 * Declares an empty subclass of AndroidX FileProvider that inherits all of its behaviour
 * unchanged.
 */
package com.dalvozo.worm;

import androidx.core.content.FileProvider;

public class FileProviderXingXing extends FileProvider {

}
