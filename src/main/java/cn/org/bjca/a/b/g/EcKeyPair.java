package cn.org.bjca.a.b.g;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;

/**
 * An EC key pair on a domain, from the private scalar and public point an EcKeyValues holds. A scalar
 * outside [1, n - 1] or a point not of the curve's group throws IllegalArgumentException.
 */
public class EcKeyPair extends AsymmetricCipherKeyPair {

    private final EcKeyValues keyValues;

    public EcKeyPair(EcKeyValues keyValues, ECDomainParameters domain) {
        super(new ECPublicKeyParameters(keyValues.q, domain), new ECPrivateKeyParameters(keyValues.d, domain));
        this.keyValues = keyValues;
    }

    public EcKeyValues getKeyValues() {
        return keyValues;
    }
}
