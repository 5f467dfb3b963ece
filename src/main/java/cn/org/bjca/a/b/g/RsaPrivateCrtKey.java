package cn.org.bjca.a.b.g;

import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

import java.math.BigInteger;

/**
 * An RSA private key in CRT form: getModulus(), getExponent() the private exponent,
 * getPublicExponent(), getP(), getQ(), getDP(), getDQ() and getQInv().
 */
public class RsaPrivateCrtKey extends RSAPrivateCrtKeyParameters {

    public RsaPrivateCrtKey(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent, BigInteger p,
             BigInteger q, BigInteger dP, BigInteger dQ, BigInteger qInv) {
        super(modulus, publicExponent, privateExponent, p, q, dP, dQ, qInv);
    }
}
