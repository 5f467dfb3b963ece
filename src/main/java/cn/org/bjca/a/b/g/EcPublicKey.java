package cn.org.bjca.a.b.g;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;

import java.math.BigInteger;

/**
 * An EC public value: the public point, given and returned as its uncompressed encoding read as a
 * BigInteger. An encoding that is no point of the domain's curve throws IllegalArgumentException.
 */
public class EcPublicKey extends ECPublicKeyParameters {

    public EcPublicKey(BigInteger pubValue, ECDomainParameters domain) {
        super(domain.getCurve().decodePoint(pubValue.toByteArray()), domain);
    }

    public BigInteger getPublicValue() {
        return new BigInteger(getQ().getEncoded(false));
    }
}
