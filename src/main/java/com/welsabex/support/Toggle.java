/*
 * Holds a single enabled flag; setEnabledFor ignores its object argument and sets the same flag as
 * setEnabled.
 */
package com.welsabex.support;

public class Toggle {
  private boolean enabled = false;

  public void setEnabledFor(Object obj, boolean enabled) {
    this.enabled = enabled;
  }

  public boolean getEnabled() {
    return this.enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
