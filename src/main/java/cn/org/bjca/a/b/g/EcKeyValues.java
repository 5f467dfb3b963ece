package cn.org.bjca.a.b.g;

import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;

/**
 * The two values of one EC key: b() the private scalar d, c() the public point Q as its
 * uncompressed encoding (04, x, y) read as a BigInteger.
 */
public class EcKeyValues {

    final BigInteger d;
    final ECPoint q;

    public EcKeyValues(BigInteger d, ECPoint q) {
        this.d = d;
        this.q = q;
    }

    public Value b() {
        return new Value(d);
    }

    public Value c() {
        return new Value(new BigInteger(q.getEncoded(false)));
    }

    public static class Value {
        private final BigInteger value;

        Value(BigInteger value) {
            this.value = value;
        }

        public BigInteger a() {
            return value;
        }
    }
}
