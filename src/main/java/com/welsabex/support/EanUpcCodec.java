/*
 * Holds bar/space width tables and guard patterns for EAN/UPC symbols, plus the mod-10 check digit
 * routine; lAndRPatterns is filled once, in the static block, from lPatterns.
 */
package com.welsabex.support;

public abstract class EanUpcCodec extends BarcodeBase {

  static final int [] startGuard = { 1, 1, 1 };
  static final int [] middleGuard = { 1, 1, 1, 1, 1 };

  static final int [] upceEndGuard = { 1, 1, 1, 1, 1, 1 };

  // 对照表：数字 0-9 的条空宽度
  static final int [][] lPatterns = new int [][] {
      { 3, 2, 1, 1 }, // 0
      { 2, 2, 2, 1 }, // 1
      { 2, 1, 2, 2 }, // 2
      { 1, 4, 1, 1 }, // 3
      { 1, 1, 3, 2 }, // 4
      { 1, 2, 3, 1 }, // 5
      { 1, 1, 1, 4 }, // 6
      { 1, 3, 1, 2 }, // 7
      { 1, 2, 1, 3 }, // 8
      { 3, 1, 1, 2 }  // 9
  };

  // 前 10 项为原宽度，后 10 项为其逆序
  static final int [][] lAndRPatterns = new int[20][];
  static {
    System.arraycopy(lPatterns, 0, lAndRPatterns, 0, 10);
    // Entries 10-19 hold each digit's widths reversed, so index 10 is {1, 1, 2, 3}, the mirror of
    // digit 0's {3, 2, 1, 1}.
    for (int i = 10; i < 20; i++) {
      int [] widths = lPatterns[i - 10];
      int [] reversedWidtsh = new int[widths.length];
      for (int l = 0; l < widths.length; l++) {
        reversedWidtsh[l] = widths[widths.length - l - 1];
      }
      lAndRPatterns[i] = reversedWidtsh;
    }
  }

  /**
   * A non-digit last character makes Character.digit return -1, which never matches; a lone
   * character is compared with the empty-prefix result 0, so "0" passes.
   */
  static boolean hasValidCheckDigit(CharSequence s) throws ChecksumException {
    int len = s.length();
    if (len == 0) return false;

    int expectedCheckDigit = Character.digit(s.charAt(len - 1), 10);
    int actualCheckDigit = computeCheckDigit(s.subSequence(0, len -1));
    return actualCheckDigit == expectedCheckDigit;
  }

  // 从数据序列的最后一位开始向前算(校验码排除)
  // 从右起奇数位数字之和乘3，再加上偶数位数字之和，用1000减去后取个位，结果就是校验码。
  static int computeCheckDigit(CharSequence s) throws ChecksumException {
    int sum = 0;
    for (int i = s.length() - 1; i >= 0; i -= 2) {
      int digit = s.charAt(i) - '0';
      // Any character outside '0'-'9' aborts with ChecksumException rather than being skipped.
      if (digit < 0 || digit > 9) {
        throw ChecksumException.create();
      }
      sum += digit;
    }
    sum *= 3;
    for (int i = s.length() - 2; i >= 0; i -= 2) {
      int digit = s.charAt(i) - '0';
      if (digit < 0 || digit > 9) {
        throw ChecksumException.create();
      }
      sum += digit;
    }
    // Example: data 03600029145 gives 5+1+2+0+6+0 = 14, times 3 is 42, plus 4+9+0+0+3 makes 58,
    // and (1000-58)%10 = 2; the result stays within 0-9 only while the sum is at most 1000.
    return (1000 - sum) % 10;
  }
}
