/*
 * Keeps three separate line layouts, for merchant, cardholder and saldo receipts, and renders each
 * receipt by passing its layout, with the caller's fields and conditions, to the inherited format
 * method. Subclasses fill the layouts through the protected setters.
 */
package com.velneria.timapi.receipts;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A receipt formatter holding the merchant, cardholder and saldo layouts that a subclass sets.
 */
public abstract class DelegatableReceiptFormatter extends CustomReceiptFormatter {

    /**
     * Each layout is an empty list until its setter runs, so format gets an empty layout before
     * that.
     */
    private List<LineFormat> mLineFormatsMerchant = new ArrayList<LineFormat>();
    private List<LineFormat> mLineFormatsCardholder = new ArrayList<LineFormat>();
    private List<LineFormat> mLineFormatsSaldo = new ArrayList<LineFormat>();

    protected void setLineFormatsMerchant(List<LineFormat> lineFormats) {
        // Copying the list means later changes to the caller's list leave this layout as it was.
        mLineFormatsMerchant = new ArrayList<LineFormat>(lineFormats);
    }

    protected void setLineFormatsCardholder(List<LineFormat> lineFormats) {
        mLineFormatsCardholder = new ArrayList<LineFormat>(lineFormats);
    }

    protected void setLineFormatsSaldo(List<LineFormat> lineFormats) {
        mLineFormatsSaldo = new ArrayList<LineFormat>(lineFormats);
    }

    public String formatMerchantReceipt(Map<TextType, String> fields, Set<Condition> conditions) {
        return format(mLineFormatsMerchant, fields, conditions);
    }

    public String formatCardholderReceipt(Map<TextType, String> fields, Set<Condition> conditions) {
        return format(mLineFormatsCardholder, fields, conditions);
    }

    public String formatSaldoReceipt(Map<TextType, String> fields, Set<Condition> conditions) {
        return format(mLineFormatsSaldo, fields, conditions);
    }
}
