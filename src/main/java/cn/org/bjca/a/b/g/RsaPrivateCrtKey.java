package cn.org.bjca.a.b.g;

import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

import java.math.BigInteger;

/**
 * An RSA private key in CRT form: b() the modulus, c() the private exponent, d() the public
 * exponent, e() p, f() q, g() dP, h() dQ, i() qInv.
 */
public class RsaPrivateCrtKey extends RSAPrivateCrtKeyParameters {

    public RsaPrivateCrtKey(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent, BigInteger p,
             BigInteger q, BigInteger dP, BigInteger dQ, BigInteger qInv) {
        super(modulus, publicExponent, privateExponent, p, q, dP, dQ, qInv);
    }

    public BigInteger b() {
        return getModulus();
    }

    public BigInteger c() {
        return getExponent();
    }

    public BigInteger d() {
        return getPublicExponent();
    }

    public BigInteger e() {
        return getP();
    }

    public BigInteger f() {
        return getQ();
    }

    public BigInteger g() {
        return getDP();
    }

    public BigInteger h() {
        return getDQ();
    }

    public BigInteger i() {
        return getQInv();
    }
}
