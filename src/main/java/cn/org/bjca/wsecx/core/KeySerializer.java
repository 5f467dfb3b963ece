/*
 * Converts EC and RSA key material to and from a simple byte format of length-prefixed records.
 * Each BigInteger is written as a 4-byte big-endian length from DataOutputStream.writeInt,
 * followed by the number's two's-complement bytes from toByteArray. Encoders build the bytes in
 * memory and return null if an IOException is caught. Readers wrap the given ByteArrayInputStream
 * in a DataInputStream, consume records in a fixed order and close the stream. Records carry no
 * tags, so each reader must take fields in exactly the order its encoder wrote them: encodeKeyPair
 * with readKeyPair, encodePublicValue with readPublicValue, encodePublicKey with readPublicKey or
 * readRsaPublicKeySpec, and encodePrivateKey with readPrivateKey or readRsaPrivateCrtKeySpec.
 */
package cn.org.bjca.wsecx.core;

import cn.org.bjca.a.b.g.EcKeyPair;
import cn.org.bjca.a.b.g.EcPublicKey;
import cn.org.bjca.a.b.g.RsaKey;
import cn.org.bjca.a.b.g.RsaPrivateCrtKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class KeySerializer {

    public SecureRandom random;
    public int keyLength;

    public KeySerializer() {
    }

    /**
     * Stores both values as given, with no checks, so a null random or any keyLength is accepted.
     */
    public KeySerializer(SecureRandom random, int keyLength) {
        this.random = random;
        this.keyLength = keyLength;
    }


    /**
     * Reads two records in the order encodeKeyPair writes them: the private value, then the public
     * value. Each length is a signed int from readInt, so a negative length makes new byte[len]
     * throw NegativeArraySizeException. The bytes are read as two's complement, so 00 FF gives 255
     * while a lone FF gives -1.
     */
    public static EcKeyPair readKeyPair(ByteArrayInputStream bais) throws IOException {
        DataInputStream dis = new DataInputStream(bais);
        int len = dis.readInt();
        byte[] bytes = new byte[len];
        dis.read(bytes);
        BigInteger priValue = new BigInteger(bytes);
        len = dis.readInt();
        bytes = new byte[len];
        dis.read(bytes);
        BigInteger pubValue = new BigInteger(bytes);
        // The curve is not stored in the bytes; both values are joined with whatever domain
        // parameters EcCurve supplies when the pair is read.
        EcKeyPair keyPair = new EcKeyPair(EcCurve.createKeyValues(priValue, pubValue),
                EcCurve.getDomainParameters());
        dis.close();
        return keyPair;
    }

    /**
     * Produces lower-case hex with two digits per byte, and appends a newline after every
     * sixteenth byte. For example, 17 bytes give 32 digits, a newline, then 2 more digits.
     */
    public static String toHex(byte[] buf) {
        String hex = "";
        for (int i = 0; i < buf.length; i++) {
            // The & 0xFF turns a negative byte such as -1 into 255, so it prints as ff rather than
            // ffffffff.
            String h = Integer.toHexString(buf[i] & 0xFF);
            // Pads single digits, so byte 0x0A becomes 0a and every byte takes exactly two
            // characters.
            if (h.length() == 1) h = "0" + h;
            hex += h;
            if ((i + 1) % 16 == 0 && i != 0) {
                hex += "\n";
            }
        }
        return hex;
    }



    /**
     * Splits v big-endian, the same layout writeInt produces. Shifts of 24, 16, 8 and 0 take the
     * bytes from most to least significant, so 258 becomes 00 00 01 02.
     */
    private static byte[] intToBytes(int v) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[i] = (byte) (v >>> (24 - (i << 3)));
        }
        return bytes;
    }


    /**
     * Writes one record: a 4-byte length from writeInt, then the two's-complement bytes of getPublicValue().
     * For example 255 becomes 00 00 00 02 00 FF. Returns null if an IOException is caught.
     */
    public static byte[] encodePublicValue(EcPublicKey pubKey) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // For example, a public value of 255 needs the leading 00 sign byte; without it, FF
            // would be read back as -1.
            byte[] bytes = pubKey.getPublicValue().toByteArray();
            dos.writeInt(bytes.length);
            dos.write(bytes);
            // DataOutputStream writes straight through to baos and keeps no buffer of its own, so
            // the bytes are complete here without a flush.
            byte[] buff = baos.toByteArray();
            baos.close();
            dos.close();
            return buff;
        } catch (IOException e) {
            try {
                baos.close();
                dos.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Writes the private value record, then the public value record, each in the same
     * length-prefixed layout as encodePublicValue; readKeyPair reads them back in that order.
     * Returns null if an IOException is caught.
     */
    public static byte[] encodeKeyPair(EcKeyPair keyPair) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            byte[] priBytes = keyPair.getKeyValues().getPrivateValue().toByteArray();
            dos.writeInt(priBytes.length);
            dos.write(priBytes);
            byte[] pubBytes = keyPair.getKeyValues().getPublicValue().toByteArray();
            dos.writeInt(pubBytes.length);
            dos.write(pubBytes);
            byte[] buff = baos.toByteArray();
            baos.close();
            dos.close();
            return buff;
        } catch (IOException e) {
            try {
                baos.close();
                dos.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Two records, modulus then exponent, in the same length-prefixed layout that readPublicKey and
     * readRsaPublicKeySpec consume.
     */
    static byte[] encodePublicKey(RsaKey pubKey) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // The modulus must come first, because both RSA public readers treat the first record
            // as the modulus.
            byte[] bytes = pubKey.getModulus().toByteArray();
            dos.writeInt(bytes.length);
            dos.write(bytes);
            bytes = pubKey.getExponent().toByteArray();
            dos.writeInt(bytes.length);
            dos.write(bytes);

            byte[] buff = baos.toByteArray();
            baos.close();
            dos.close();
            return buff;
        } catch (IOException e) {
            try {
                baos.close();
                dos.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Eight length-prefixed records in the order modulus, public exponent, private exponent, p, q,
     * dP, dQ, qInv. Any reader must take them in exactly this order.
     */
    static  byte[] encodePrivateKey(RsaPrivateCrtKey priKey) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // Each of the eight getters is called on priKey, so every component must be non-null
            // before encoding.
            byte[] bytes = priKey.getModulus().toByteArray();
            dos.writeInt(bytes.length);
            dos.write(bytes);
            bytes = priKey.getPublicExponent().toByteArray();
            dos.writeInt(bytes.length);
            dos.write(bytes);
            bytes = priKey.getExponent().toByteArray();
            dos.writeInt(bytes.length);
            dos.write(bytes);
            bytes = priKey.getP().toByteArray();
            dos.writeInt(bytes.length);
            dos.write(bytes);
            bytes = priKey.getQ().toByteArray();
            dos.writeInt(bytes.length);
            dos.write(bytes);
            bytes = priKey.getDP().toByteArray();
            dos.writeInt(bytes.length);
            dos.write(bytes);
            bytes = priKey.getDQ().toByteArray();
            dos.writeInt(bytes.length);
            dos.write(bytes);
            bytes = priKey.getQInv().toByteArray();
            dos.writeInt(bytes.length);
            dos.write(bytes);

            byte[] buff = baos.toByteArray();
            baos.close();
            dos.close();
            return buff;
        } catch (IOException e) {
            try {
                baos.close();
                dos.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }

        return null;
    }



    /**
     * Reads the single record written by encodePublicValue and pairs it with EcCurve's domain
     * parameters. Any bytes after that record are left unread.
     */
    public static EcPublicKey readPublicValue(ByteArrayInputStream bais) throws IOException {
        DataInputStream dis = new DataInputStream(bais);
        int len = dis.readInt();
        byte[] bytes = new byte[len];
        dis.read(bytes);
        BigInteger pubValue = new BigInteger(bytes);
        EcPublicKey pubKey = new EcPublicKey(pubValue, EcCurve.getDomainParameters());
        dis.close();
        return pubKey;

    }

    /**
     * Uses the same per-byte formatting as toHex but in upper case and without line breaks, so the
     * bytes 0A FF give 0AFF.
     */
    private static String toHexUpper(byte[] buf)
    {
        String hex = "";
        for(int i=0;i<buf.length;i++)
        {
            String h = Integer.toHexString(buf[i]&0xFF);
            if(h.length()==1)
                h = "0" + h;
            hex += h.toUpperCase();
        }
        return hex;
    }


    /**
     * Reverses intToBytes by folding the first four bytes big-endian, so 00 00 01 02 gives 258 and
     * FF FF FF FF gives -1. An array shorter than four bytes throws
     * ArrayIndexOutOfBoundsException; extra bytes are ignored.
     */
    private static int bytesToInt(byte[] bytes)
    {
        int v = 0;
        for (int i = 0; i < 4; i++)
        {
            // Masking with 0xff stops sign extension, so a byte of -1 adds 255 instead of setting
            // all the upper bits.
            v = (v << 8) | (bytes[i] & 0xff);
        }

        return v;
    }

    /**
     * Reads the modulus, then the exponent, as encodePublicKey writes them, and builds an RsaKey
     * from the two.
     */
    public static RsaKey readPublicKey(ByteArrayInputStream bais) throws IOException {
        DataInputStream dis = new DataInputStream(bais);
        int len = dis.readInt();
        byte[] bytes = new byte[len];
        dis.read(bytes);
        BigInteger n = new BigInteger(bytes);
        len = dis.readInt();
        bytes = new byte[len];
        dis.read(bytes);
        BigInteger e = new BigInteger(bytes);
        RsaKey pubKey = new RsaKey(false, n, e);
        dis.close();
        return pubKey;

    }

    /**
     * Reads the eight records in encodePrivateKey's order and passes them to RsaPrivateCrtKey in
     * that same order. Swapping any two reads would quietly build a key from the wrong numbers,
     * because nothing in the bytes says which field is which.
     */
    public static RsaPrivateCrtKey readPrivateKey(ByteArrayInputStream bais) throws IOException {
        DataInputStream dis = new DataInputStream(bais);
        int len = dis.readInt();
        byte[] bytes = new byte[len];
        dis.read(bytes);
        BigInteger n = new BigInteger(bytes);
        len = dis.readInt();
        bytes = new byte[len];
        dis.read(bytes);
        BigInteger e = new BigInteger(bytes);
        len = dis.readInt();
        bytes = new byte[len];
        dis.read(bytes);
        BigInteger d = new BigInteger(bytes);
        len = dis.readInt();
        bytes = new byte[len];
        dis.read(bytes);
        BigInteger p = new BigInteger(bytes);
        len = dis.readInt();
        bytes = new byte[len];
        dis.read(bytes);
        BigInteger q = new BigInteger(bytes);
        len = dis.readInt();
        bytes = new byte[len];
        dis.read(bytes);
        BigInteger pe = new BigInteger(bytes);
        len = dis.readInt();
        bytes = new byte[len];
        dis.read(bytes);
        BigInteger qe = new BigInteger(bytes);
        len = dis.readInt();
        bytes = new byte[len];
        dis.read(bytes);
        BigInteger coeff = new BigInteger(bytes);
        dis.close();
        return new RsaPrivateCrtKey(n, e, d, p, q, pe, qe, coeff);

    }


    /**
     * Parses the same eight-record layout as readPrivateKey but returns the standard
     * RSAPrivateCrtKeySpec. Its constructor takes modulus, public exponent, private exponent, p,
     * q, dP, dQ and qInv, in the same order as the records, and the result can go to an RSA
     * KeyFactory.
     */
    public static RSAPrivateCrtKeySpec readRsaPrivateCrtKeySpec(ByteArrayInputStream bais) throws IOException {
        DataInputStream dis = new DataInputStream(bais);

        int len = dis.readInt();
        byte[] bytes = new byte[len];
        dis.read(bytes);
        BigInteger modulus = new BigInteger(bytes);
        len = dis.readInt();
        bytes = new byte[len];
        dis.read(bytes);
        BigInteger publicExponent = new BigInteger(bytes);
        len = dis.readInt();
        bytes = new byte[len];
        dis.read(bytes);
        BigInteger privateExponent = new BigInteger(bytes);
        len = dis.readInt();
        bytes = new byte[len];
        dis.read(bytes);
        BigInteger primeP = new BigInteger(bytes);
        len = dis.readInt();
        bytes = new byte[len];
        dis.read(bytes);
        BigInteger primeQ = new BigInteger(bytes);
        len = dis.readInt();
        bytes = new byte[len];
        dis.read(bytes);
        BigInteger primeExponentP = new BigInteger(bytes);
        len = dis.readInt();
        bytes = new byte[len];
        dis.read(bytes);
        BigInteger primeExponentQ = new BigInteger(bytes);
        len = dis.readInt();
        bytes = new byte[len];
        dis.read(bytes);
        BigInteger crtCoefficient = new BigInteger(bytes);
        dis.close();
        return new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent, primeP, primeQ, primeExponentP, primeExponentQ, crtCoefficient);

    }


    /**
     * Reads the two records from encodePublicKey, modulus then exponent, into the standard
     * RSAPublicKeySpec that an RSA KeyFactory accepts.
     */
    private static RSAPublicKeySpec readRsaPublicKeySpec(ByteArrayInputStream bais) throws IOException {
        DataInputStream dis = new DataInputStream(bais);
        int len = dis.readInt();
        byte[] bytes = new byte[len];
        dis.read(bytes);
        BigInteger modulus = new BigInteger(bytes);
        len = dis.readInt();
        bytes = new byte[len];
        dis.read(bytes);
        BigInteger publicExponent = new BigInteger(bytes);
        RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, publicExponent);
        dis.close();
        return spec;
    }


    /**
     * Returns the generator passed to the two-argument constructor, or null after the no-argument
     * one.
     */
    public SecureRandom getRandom() {
        return random;
    }

    /**
     * Returns the value passed to the two-argument constructor, or 0 after the no-argument one.
     */
    public int getKeyLength() {
        return keyLength;
    }

}
