package com.dordelin.model;

import java.io.Serializable;

/**
 * Plain serializable holder for one payment request; it has no logic, and every field is a String
 * set through its setter.
 */
public class E15Payment implements Serializable {

	private String pan;
    private String mbr;
    private String transaction_datetime;
    private String reference_number;
    private String payeeId;
    /**
     * Both ipin and ipin_nonencrypted go into the serialized form along with the rest of the
     * fields.
     */
    private String ipin;
    private String transaction_amount;
    private String ipin_nonencrypted;
    private String expiry_date;
    private String uuid;
    private String phone_number;
    private String payment_info;
    private String authentication_type;
    

    public String getIpin() {
        return ipin;
    }

    public void setIpin(String ipin) {
        this.ipin = ipin;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getUuid ()
    {
        return uuid;
    }

    public void setUuid (String uuid)
    {
        this.uuid = uuid;
    }

    public String getAuthentication_type ()
    {
        return authentication_type;
    }

    public void setAuthentication_type (String authentication_type)
    {
        this.authentication_type = authentication_type;
    }

    public String getExpiry_date ()
    {
        return expiry_date;
    }

    public void setExpiry_date (String expiry_date)
    {
        this.expiry_date = expiry_date;
    }

    public String getMbr ()
    {
        return mbr;
    }

    public void setMbr (String mbr)
    {
        this.mbr = mbr;
    }

    public String getPayeeId ()
    {
        return payeeId;
    }

    public void setPayeeId (String payeeId)
    {
        this.payeeId = payeeId;
    }

    public String getPayment_info ()
    {
        return payment_info;
    }

    public void setPayment_info (String payment_info)
    {
        this.payment_info = payment_info;
    }

    public String getTransaction_datetime ()
    {
        return transaction_datetime;
    }

    public void setTransaction_datetime (String transaction_datetime)
    {
        this.transaction_datetime = transaction_datetime;
    }

    public String getPhone_number ()
    {
        return phone_number;
    }

    public void setPhone_number (String phone_number)
    {
        this.phone_number = phone_number;
    }

    public String getReference_number ()
    {
        return reference_number;
    }

    public void setReference_number (String reference_number)
    {
        this.reference_number = reference_number;
    }

    public String getTransaction_amount ()
    {
        return transaction_amount;
    }

    public void setTransaction_amount (String transaction_amount)
    {
        this.transaction_amount = transaction_amount;
    }

    public String getIpin_nonencrypted() {
        return ipin_nonencrypted;
    }

    public void setIpin_nonencrypted(String ipin_nonencrypted) {
        this.ipin_nonencrypted = ipin_nonencrypted;
    }
}
