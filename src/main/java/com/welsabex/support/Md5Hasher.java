/*
 * Hashes a string's default-charset bytes with MD5 and renders the digest as a base-36 number.
 */
package com.welsabex.support;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher implements Hasher {

  private byte[] md5(byte[] data) {
    byte digest[] = null;
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.update(data);
      digest = md.digest();
    } catch (NoSuchAlgorithmException e) {
      Logger.log(e);
    }
    return digest;
  }

  @Override public String hash(String data) {
    byte[] md5 = md5(data.getBytes());
    // The digest is read as a signed value and made positive, so leading zeros vanish and the
    // output length varies.
    return new BigInteger(md5).abs().toString(36);
  }
}
