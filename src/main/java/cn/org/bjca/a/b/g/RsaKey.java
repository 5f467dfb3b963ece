package cn.org.bjca.a.b.g;

import org.bouncycastle.crypto.params.RSAKeyParameters;

import java.math.BigInteger;

/** An RSA key: b() the modulus, c() the exponent. */
public class RsaKey extends RSAKeyParameters {

    public RsaKey(boolean isPrivate, BigInteger modulus, BigInteger exponent) {
        super(isPrivate, modulus, exponent);
    }

    public BigInteger b() {
        return getModulus();
    }

    public BigInteger c() {
        return getExponent();
    }
}
