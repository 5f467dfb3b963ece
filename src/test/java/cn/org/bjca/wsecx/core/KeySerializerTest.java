/*
 * Checks that KeySerializer writes EC and RSA keys to bytes and reads them back unchanged, and
 * that it refuses malformed records. EC values use the domain from EcCurve. The read-back pair
 * makes an SM2 signature that the read-back public value verifies, so the round trip keeps keys
 * usable. RSA private keys are compared field by field and through the JDK's KeyFactory. Failure
 * cases go through expect, which passes only when the call throws the named exception type.
 */
package cn.org.bjca.wsecx.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.org.bjca.a.b.g.EcKeyPair;
import cn.org.bjca.a.b.g.EcPublicKey;
import cn.org.bjca.a.b.g.RsaKey;
import cn.org.bjca.a.b.g.RsaPrivateCrtKey;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;

public class KeySerializerTest {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Returns d times the generator in uncompressed point encoding, read as a BigInteger. The
     * leading 0x04 byte of that encoding keeps the number positive.
     */
    private static BigInteger publicValue(BigInteger d) {
        return new BigInteger(EcCurve.getDomainParameters().getG().multiply(d).normalize().getEncoded(false));
    }

    private static ByteArrayInputStream in(byte[] bytes) {
        return new ByteArrayInputStream(bytes);
    }

    @Test
    public void ecKeyPairAndPublicValueRoundTripAndSign() throws Exception {
        ECDomainParameters domain = EcCurve.getDomainParameters();
        // Adding one keeps d at least 1 even when the random draw is zero.
        BigInteger d = new BigInteger(250, RANDOM).add(BigInteger.ONE);
        BigInteger pub = publicValue(d);

        // Encodes the pair, reads it back and checks that the private and public values both
        // survive.
        EcKeyPair pair = KeySerializer.readKeyPair(in(KeySerializer.encodeKeyPair(new EcKeyPair(EcCurve.createKeyValues(d, pub), domain))));
        assertEquals(d, pair.getKeyValues().getPrivateValue());
        assertEquals(pub, pair.getKeyValues().getPublicValue());
        EcPublicKey pubKey = KeySerializer.readPublicValue(in(KeySerializer.encodePublicValue(new EcPublicKey(pub, domain))));
        assertEquals(pub, pubKey.getPublicValue());

        // the keys read back still work: the pair's private key signs, the public value verifies
        byte[] msg = "签名原文".getBytes("UTF-8");
        SM2Signer signer = new SM2Signer();
        // Signing uses the read private key with fresh randomness. The same signer is then
        // re-initialised with the read public value for verifying.
        signer.init(true, new ParametersWithRandom(pair.getPrivate(), RANDOM));
        signer.update(msg, 0, msg.length);
        byte[] sig = signer.generateSignature();
        signer.init(false, pubKey);
        signer.update(msg, 0, msg.length);
        assertTrue(signer.verifySignature(sig));
    }

    @Test
    public void rsaKeysRoundTrip() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024, RANDOM);
        RSAPrivateCrtKey k = (RSAPrivateCrtKey) gen.generateKeyPair().getPrivate();
        // Copies the JDK key's eight CRT values into the library's RsaPrivateCrtKey.
        RsaPrivateCrtKey priKey = new RsaPrivateCrtKey(k.getModulus(), k.getPublicExponent(), k.getPrivateExponent(), k.getPrimeP(),
                k.getPrimeQ(), k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient());
        byte[] encoded = KeySerializer.encodePrivateKey(priKey);

        RsaPrivateCrtKey read = KeySerializer.readPrivateKey(in(encoded));
        // The getters differ in name: the private exponent comes from getExponent, the CRT
        // exponents from getDP and getDQ, and the coefficient from getQInv.
        assertArrayEquals(new BigInteger[]{k.getModulus(), k.getPrivateExponent(), k.getPublicExponent(), k.getPrimeP(),
                        k.getPrimeQ(), k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient()},
                new BigInteger[]{read.getModulus(), read.getExponent(), read.getPublicExponent(), read.getP(), read.getQ(),
                        read.getDP(), read.getDQ(), read.getQInv()});
        // The same bytes read as a spec give the JDK's KeyFactory a key equal to the generated
        // one.
        assertEquals(k, KeyFactory.getInstance("RSA").generatePrivate(KeySerializer.readRsaPrivateCrtKeySpec(in(encoded))));

        // Only modulus and exponent are compared for the public key.
        RsaKey pubKey = KeySerializer.readPublicKey(in(KeySerializer.encodePublicKey(new RsaKey(false, k.getModulus(), k.getPublicExponent()))));
        assertEquals(k.getModulus(), pubKey.getModulus());
        assertEquals(k.getPublicExponent(), pubKey.getExponent());
    }

    @Test
    public void badRecordsAreRefused() throws Exception {
        // a public value that is no point of the curve
        BigInteger offCurve = publicValue(BigInteger.TEN).add(BigInteger.ONE);
        expect(IllegalArgumentException.class, () -> new EcPublicKey(offCurve, EcCurve.getDomainParameters()));
        // a private value outside [1, n - 1] paired with a valid point
        byte[] pair = KeySerializer.encodeKeyPair(new EcKeyPair(EcCurve.createKeyValues(BigInteger.TEN, publicValue(BigInteger.TEN)),
                EcCurve.getDomainParameters()));
        pair[4] = (byte) 0xF6; // the one-byte record 10 becomes -10
        expect(IllegalArgumentException.class, () -> KeySerializer.readKeyPair(in(pair)));
        // an empty record, a record cut short, an even RSA modulus
        expect(NumberFormatException.class, () -> KeySerializer.readPublicValue(in(new byte[]{0, 0, 0, 0})));
        // The prefix 0,0,0,1 announces one byte, 7 fills it, and the lone 0 left cannot complete
        // the next four-byte prefix, so reading throws EOFException.
        expect(EOFException.class, () -> KeySerializer.readPublicKey(in(new byte[]{0, 0, 0, 1, 7, 0})));
        // 3233 * 2 = 6466 is even, so reading it as a modulus throws IllegalArgumentException.
        expect(IllegalArgumentException.class, () -> KeySerializer.readPublicKey(in(
                KeySerializer.encodePublicKey(new RsaKey(true, BigInteger.valueOf(3233 * 2), BigInteger.valueOf(17))))));
    }

    /**
     * Like Runnable, but run may throw checked exceptions, so lambdas calling KeySerializer can be
     * passed to expect.
     */
    private interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only if call throws an instance of type, and rethrows any other exception. fail
     * throws AssertionError, which is not an Exception, so a call that returns normally still
     * fails the test.
     */
    private static void expect(Class<? extends Exception> type, Call call) throws Exception {
        try {
            call.run();
            fail("expected " + type.getSimpleName());
        } catch (Exception e) {
            if (!type.isInstance(e)) throw e;
        }
    }
}
