/*
 * Gives Bouncy Castle's RSA key parameters this package's name; isPrivate marks whether exponent
 * is private.
 */
package cn.org.bjca.a.b.g;

import org.bouncycastle.crypto.params.RSAKeyParameters;

import java.math.BigInteger;

/** An RSA key: getModulus() and getExponent(). */
public class RsaKey extends RSAKeyParameters {

    public RsaKey(boolean isPrivate, BigInteger modulus, BigInteger exponent) {
        super(isPrivate, modulus, exponent);
    }
}
