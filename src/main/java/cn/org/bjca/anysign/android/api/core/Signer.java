package cn.org.bjca.anysign.android.api.core;

import com.google.gson.annotations.Expose;

/**
 * Who signs: name, card type code (1 national ID card, 7 passport) and card number.
 */
public class Signer {
    public enum SignerCardType {
        TYPE_IDENTITY_CARD,
        TYPE_PASSPORT_CARD
    }

    @Expose
    public String UName;
    @Expose
    public String IDType;
    @Expose
    public String IDNumber;

    public Signer(String name, String idNumber, SignerCardType cardType) {
        UName = name;
        IDNumber = idNumber;
        IDType = cardType == SignerCardType.TYPE_PASSPORT_CARD ? "7" : "1";
    }
}
