package cn.org.bjca.a.b.g;

import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;

/**
 * The two values of one EC key: getPrivateValue() the private scalar d, getPublicValue() the
 * public point Q as its uncompressed encoding (04, x, y) read as a BigInteger.
 */
public class EcKeyValues {

    final BigInteger d;
    final ECPoint q;

    public EcKeyValues(BigInteger d, ECPoint q) {
        this.d = d;
        this.q = q;
    }

    public BigInteger getPrivateValue() {
        return d;
    }

    public BigInteger getPublicValue() {
        return new BigInteger(q.getEncoded(false));
    }
}
