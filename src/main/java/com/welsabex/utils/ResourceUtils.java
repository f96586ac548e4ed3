package com.welsabex.utils;

import android.content.res.Resources;

public class ResourceUtils {
  public static Resources getResources3() {
    return AppUtils.getApplication().getResources();
  }

  public static String getString3(int id, Object... formatArgs) {
    return getResources3().getString(id, formatArgs);
  }

  /** The name ShareHelper uses for getString3. */
  public static String getString(int id, Object... formatArgs) {
    return getString3(id, formatArgs);
  }
}
