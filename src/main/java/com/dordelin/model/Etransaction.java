package com.dordelin.model;

/**
 * The values of one e-transaction as the user entered them.
 */
public class Etransaction {

    public String mAmount;
    public String mCardNumber;
    public String mExpiry;
    public String mIpin;
    public String mReferenceNumber;

    /**
     * Values are kept as given, with no check or formatting; every field is public and may change
     * later.
     */
    public Etransaction(String amount, String cardNumber, String expiry, String ipin, String referenceNumber) {
        mAmount = amount;
        mCardNumber = cardNumber;
        mExpiry = expiry;
        mIpin = ipin;
        mReferenceNumber = referenceNumber;
    }
}
