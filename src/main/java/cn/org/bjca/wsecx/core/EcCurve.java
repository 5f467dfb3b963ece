package cn.org.bjca.wsecx.core;

import cn.org.bjca.a.b.g.EcKeyValues;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.params.ECDomainParameters;

import java.math.BigInteger;

/**
 * The curve of KeySerializer's EC keys: SM2's sm2p256v1 (GM/T 0003), the curve of China's
 * commercial PKI, with Bouncy Castle doing the arithmetic.
 */
public class EcCurve {

    private static final ECDomainParameters DOMAIN = new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"));

    /**
     * A key's private value and its public value, the public point's encoding read as a
     * BigInteger. A public value that is no point of this curve throws IllegalArgumentException.
     */
    public static EcKeyValues createKeyValues(BigInteger priValue, BigInteger pubValue) {
        return new EcKeyValues(priValue, DOMAIN.getCurve().decodePoint(pubValue.toByteArray()));
    }

    public static ECDomainParameters getDomainParameters() {
        return DOMAIN;
    }
}
