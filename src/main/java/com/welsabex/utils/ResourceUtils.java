/*
 * Reads resources and formatted strings through the Application that AppUtils finds.
 */
package com.welsabex.utils;

import android.content.res.Resources;

public class ResourceUtils {
  public static Resources getResources() {
    return AppUtils.getApplication().getResources();
  }

  public static String getString(int id, Object... formatArgs) {
    return getResources().getString(id, formatArgs);
  }
}
