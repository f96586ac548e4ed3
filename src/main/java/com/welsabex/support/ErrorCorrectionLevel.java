package com.welsabex.support;

/**
 * The four error correction levels of a QR code, each with its bit value.
 */
public enum ErrorCorrectionLevel {

  L(0x01),
  M(0x00),
  Q(0x03),
  H(0x02);

  // Levels indexed by their bit value
  private static final ErrorCorrectionLevel[] FOR_BITS = {M, L, H, Q};

  /**
   * A two-bit value from 0 to 3, so FOR_BITS[getBits()] returns this level.
   */
  private final int bits;

  private ErrorCorrectionLevel(int bits) {
    this.bits = bits;
  }

  public int getBits() {
    return bits;
  }

}
