/*
 * Builds fixed line layouts for three receipts: merchant, cardholder and saldo. The constructor
 * runs buildFormatter once. That method first fills reusable section lists (ECR info, transaction
 * details, amounts, DCC, installment, footer). It then joins those sections in a fixed order into
 * the merchant and cardholder lists and passes each list to an inherited setter. Each line is a
 * LineFormat made of TextElements. An element is a translated label with a format pattern, a
 * TextType field or a literal string, each with an alignment, and many lines also carry a
 * Condition.
 */
package com.velneria.timapi.receipts;

import java.util.ArrayList;
import java.util.List;

/**
 * Declares no fields of its own; every layout it builds is stored only through the setters
 * inherited from DelegatableReceiptFormatter.
 */
public class NormalReceiptFormatter extends DelegatableReceiptFormatter {

    /**
     * Nothing here depends on arguments or outside state, so every instance ends up with identical
     * merchant, cardholder and saldo layouts once construction returns.
     */
    public NormalReceiptFormatter() {
        buildFormatter();
    }

    /**
     * Order matters here: each section list must be complete before it is passed to addAll,
     * because addAll copies only the entries present at that moment. A line added to a section
     * afterwards would not reach the receipts.
     */
    private void buildFormatter() {
        List<LineFormat> merchantLineFormats = new ArrayList<LineFormat>();
        List<LineFormat> cardholderLineFormats = new ArrayList<LineFormat>();
        List<LineFormat> saldoLineFormats = new ArrayList<LineFormat>();
        // Reassigned to a fresh ArrayList before every line, so no two LineFormats are ever handed
        // the same list instance. Reusing one list with clear() would change lines already built
        // if LineFormat keeps the reference.
        List<TextElement> textElements;
        //ECR Info

        List<LineFormat> ecrLineFormats = new ArrayList<LineFormat>();
        // The ECR section starts with three ECR_INFO lines, each a translated label on the left
        // and its value on the right.
        textElements = new ArrayList<TextElement>();
        // The pattern "%s: " holds one placeholder followed by a colon and a space, the form used
        // for most label/value lines below.
        textElements.add(new TextElement(TranslatedText.ATTENDANT_ID,"%s: ", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.USER_ID, TextAlignment.RIGHT));
        ecrLineFormats.add(new LineFormat(Condition.ECR_INFO, textElements));

        textElements = new ArrayList<TextElement>();
        textElements.add(new TextElement(TranslatedText.ECR_ID,"%s: ", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.POS_ID, TextAlignment.RIGHT));
        ecrLineFormats.add(new LineFormat(Condition.ECR_INFO, textElements));

        textElements = new ArrayList<TextElement>();
        textElements.add(new TextElement(TranslatedText.ECR_SEQ,"%s: ", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_ECR_SEQ_CNT, TextAlignment.RIGHT));
        ecrLineFormats.add(new LineFormat(Condition.ECR_INFO, textElements));

        // PARTIAL APPROVAL
        ecrLineFormats.add(new LineFormat(Condition.PARTIAL_APPROVAL));

        // Comes after a PARTIAL_APPROVAL entry with no elements, and is centered. The finished
        // ecrLineFormats holds five entries and is copied into both the merchant and the
        // cardholder receipts.
        textElements = new ArrayList<TextElement>();
        textElements.add(new TextElement(TranslatedText.PARTIAL_APPROVAL,"%s", TextAlignment.CENTER));
        ecrLineFormats.add(new LineFormat(Condition.PARTIAL_APPROVAL, textElements));

        //transactionData

        List<LineFormat> detailLineFormats = new ArrayList<LineFormat>();

        // The detail section ends with nine entries, and only the reversal line among them carries
        // a Condition. This first line puts the timestamp date on the left and the time on the
        // right.
        textElements = new ArrayList<TextElement>();
        //Date
        textElements.add(new TextElement(TextType.FIELD_TIME_STAMP_DATE, TextAlignment.LEFT));
        //Time
        textElements.add(new TextElement(TextType.FIELD_TIME_STAMP_TIME, TextAlignment.RIGHT));
        detailLineFormats.add(new LineFormat(textElements));

        // TRM number
        textElements = new ArrayList<TextElement>();
        textElements.add(new TextElement(TranslatedText.TRM_ID, "%s: ", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_TRM_ID, TextAlignment.RIGHT));
        detailLineFormats.add(new LineFormat(textElements));

        // Terminal ID
        textElements = new ArrayList<TextElement>();
        textElements.add(new TextElement(TranslatedText.ACT_ID, "%s: ", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_ACT_ID, TextAlignment.RIGHT));
        detailLineFormats.add(new LineFormat(textElements));

        // Application ID
        textElements = new ArrayList<TextElement>();
        textElements.add(new TextElement(TranslatedText.AID,"%s: ", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_AID, TextAlignment.RIGHT));
        detailLineFormats.add(new LineFormat(textElements));

        // Transaction Sequence Number
        textElements = new ArrayList<TextElement>();
        textElements.add(new TextElement(TranslatedText.TRX_SEQ_CNT,"%s: ", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_TRX_SEQ_CNT, TextAlignment.RIGHT));
        detailLineFormats.add(new LineFormat(textElements));

        // Transaction Reversal Sequence Number
        textElements = new ArrayList<TextElement>();
        // Under the reversal counter label it prints FIELD_ORIGINAL_TRANS_SEQ, not
        // FIELD_TRX_SEQ_CNT, and is tagged IS_REVERSAL.
        textElements.add(new TextElement(TranslatedText.REV_SEQ_COUNTER,"%s: ", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_ORIGINAL_TRANS_SEQ, TextAlignment.RIGHT));
        detailLineFormats.add(new LineFormat(Condition.IS_REVERSAL, textElements));

        //         TrxRefNum
        textElements = new ArrayList<TextElement>();
        textElements.add(new TextElement(TranslatedText.TRX_REF_NO, "%s: ", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_TRX_REF_NUM, TextAlignment.RIGHT));
        detailLineFormats.add(new LineFormat(textElements));

        //Authorization code:
        textElements = new ArrayList<TextElement>();
        textElements.add(new TextElement(TranslatedText.AUTH_CODE,"%s: ", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_AUTH_CODE, TextAlignment.RIGHT));
        detailLineFormats.add(new LineFormat(textElements));

        // ACQ ID
        textElements = new ArrayList<TextElement>();
        textElements.add(new TextElement(TranslatedText.ACQ_ID,"%s: ", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_ACQ_ID, TextAlignment.RIGHT));
        detailLineFormats.add(new LineFormat(textElements));

        //dcc information
        List<LineFormat> dccFormats = new ArrayList<LineFormat>();
        // Each of the eight DCC entries carries Condition.DCC. This first one and the one before
        // the disclaimer have no elements.
        dccFormats.add(new LineFormat(Condition.DCC));

        //transaction currency
        textElements = new ArrayList<TextElement>();
        // The transaction-currency label sits alone on its line; the following line carries the
        // DCC currency on the left and the DCC amount on the right.
        textElements.add(new TextElement(TranslatedText.TRX_CURR,"%s: ", TextAlignment.LEFT));
        dccFormats.add(new LineFormat(Condition.DCC, textElements));

        textElements = new ArrayList<TextElement>();
        textElements.add(new TextElement(TextType.FIELD_CURRENCY_DCC, TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_AMOUNT_DCC, TextAlignment.RIGHT));
        dccFormats.add(new LineFormat(Condition.DCC, textElements));

        textElements = new ArrayList<TextElement>();
        // A DASHED_LINE element under DCC, placed between the foreign-currency amount and the
        // local-currency amount.
        textElements.add(new TextElement(TextType.DASHED_LINE, TextAlignment.LEFT));
        dccFormats.add(new LineFormat(Condition.DCC, textElements));

        //localCur:
        textElements = new ArrayList<TextElement>();
        // Reads FIELD_AMOUNT, the same field printed by the Total EFT and Approved lines.
        textElements.add(new TextElement(TranslatedText.LOCAL_CURR,"%s:", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_AMOUNT, TextAlignment.RIGHT));
        dccFormats.add(new LineFormat(Condition.DCC, textElements));

        //rate
        textElements = new ArrayList<TextElement>();
        // The right-aligned elements are listed in the order DCC currency, literal " 1 = ", local
        // currency, a space, then the rate. Read in that order they would give "<DCC currency> 1 =
        // <local currency> <rate>".
        textElements.add(new TextElement(TranslatedText.RATE,"%s:", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_CURRENCY_DCC, TextAlignment.RIGHT));
        textElements.add(new TextElement(" 1 = ", TextAlignment.RIGHT));
        textElements.add(new TextElement(TextType.FIELD_CURRENCY, TextAlignment.RIGHT));
        textElements.add(new TextElement(" ", TextAlignment.RIGHT));
        textElements.add(new TextElement(TextType.FIELD_RATE_DCC, TextAlignment.RIGHT));
        dccFormats.add(new LineFormat(Condition.DCC, textElements));

        dccFormats.add(new LineFormat(Condition.DCC));

        //disclaimer
        textElements = new ArrayList<TextElement>();
        // The disclaimer is a TextType field, not a TranslatedText label, so its text comes from
        // the field value rather than a format pattern.
        textElements.add(new TextElement(TextType.FIELD_DCC_DISCLAIMER, TextAlignment.CENTER));
        dccFormats.add(new LineFormat(Condition.DCC, textElements));


        // The installment section has five INSTALLMENT entries, two of them without elements
        // around the heading. It is appended only to the cardholder list, never to the merchant
        // list.
        List<LineFormat> installmentFormats = new ArrayList<LineFormat>();
        installmentFormats.add(new LineFormat(Condition.INSTALLMENT));
        textElements = new ArrayList<TextElement>();
        textElements.add(new TextElement(TranslatedText.INSTALLMENT_PAYMENT,"%s", TextAlignment.LEFT));
        installmentFormats.add(new LineFormat(Condition.INSTALLMENT, textElements));
        installmentFormats.add(new LineFormat(Condition.INSTALLMENT));

        textElements = new ArrayList<TextElement>();
        textElements.add(new TextElement(TranslatedText.NO_INSTALLMENTS,"%s:", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_NUMBER_OF_INSTALLMENTS, TextAlignment.RIGHT));
        installmentFormats.add(new LineFormat(Condition.INSTALLMENT, textElements));

        textElements = new ArrayList<TextElement>();
        // The installment disclaimer is left-aligned, while the DCC and footer disclaimers are
        // centered.
        textElements.add(new TextElement(TextType.FIELD_INSTALLMENT_DISCLAIMER, TextAlignment.LEFT));
        installmentFormats.add(new LineFormat(Condition.INSTALLMENT, textElements));


        //footer
        List<LineFormat> footerFormats = new ArrayList<LineFormat>();
        // Both receipts add their own element-less FOOTER entry just before appending this list,
        // so the assembled receipts hold two element-less FOOTER entries in a row.
        footerFormats.add(new LineFormat(Condition.FOOTER));

        textElements = new ArrayList<TextElement>();
        textElements.add(new TextElement(TextType.FIELD_DISCLAIMER,TextAlignment.CENTER));
        footerFormats.add(new LineFormat(Condition.FOOTER, textElements));

        //        Amount
        List<LineFormat> amountLineFormats = new ArrayList<LineFormat>();
        // The amount section totals twelve entries. This first one has neither elements nor a
        // Condition.
        amountLineFormats.add(new LineFormat());

        // Amount EFT
        textElements = new ArrayList<TextElement>();
        // Each of the next four lines follows the same shape: a label with "%s " (trailing space),
        // the currency code, a literal ":", then the value on the right. Each carries
        // HAS_VALUES_NO_INVALID_FIELD.
        textElements.add(new TextElement(TranslatedText.AMOUNT_EFT,"%s ", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_CURRENCY, TextAlignment.LEFT));
        textElements.add(new TextElement(":", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_AMOUNT_OF_GOODS, TextAlignment.RIGHT));
        amountLineFormats.add(new LineFormat(Condition.HAS_VALUES_NO_INVALID_FIELD, textElements));

        // Amount cashback
        textElements = new ArrayList<TextElement>();
        textElements.add(new TextElement(TranslatedText.AMOUNT_CASHBACK, "%s ", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_CURRENCY, TextAlignment.LEFT));
        textElements.add(new TextElement(":", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_AMOUNT_OTHER, TextAlignment.RIGHT));
        amountLineFormats.add(new LineFormat(Condition.HAS_VALUES_NO_INVALID_FIELD, textElements));

        // Amount tip
        textElements = new ArrayList<TextElement>();
        textElements.add(new TextElement(TranslatedText.AMOUNT_TIP, "%s ", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_CURRENCY, TextAlignment.LEFT));
        textElements.add(new TextElement(":", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_AMOUNT_TIP, TextAlignment.RIGHT));
        amountLineFormats.add(new LineFormat(Condition.HAS_VALUES_NO_INVALID_FIELD, textElements));

        // surcharge amount
        textElements = new ArrayList<TextElement>();
        textElements.add(new TextElement(TranslatedText.SURCHARGE_AMOUNT, "%s ", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_CURRENCY, TextAlignment.LEFT));
        textElements.add(new TextElement(":", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_SURCHARGE_AMOUNT, TextAlignment.RIGHT));
        amountLineFormats.add(new LineFormat(Condition.HAS_VALUES_NO_INVALID_FIELD, textElements));

        // An element-less HAS_ADDITIONAL_AMOUNTS entry separates the component amounts above from
        // the totals below.
        amountLineFormats.add(new LineFormat(Condition.HAS_ADDITIONAL_AMOUNTS));

        // Total EFT
        textElements = new ArrayList<TextElement>();
        // Total EFT reads FIELD_AMOUNT under NO_PARTIAL_APPROVAL. The Approved line further down
        // reads the same field under PARTIAL_APPROVAL, so the shared value is labelled differently
        // depending on which condition is attached.
        textElements.add(new TextElement(TranslatedText.TOTAL_EFT, "%s ", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_CURRENCY, TextAlignment.LEFT));
        textElements.add(new TextElement(":", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_AMOUNT, TextAlignment.RIGHT));
        amountLineFormats.add(new LineFormat(Condition.NO_PARTIAL_APPROVAL, textElements));

        // Total Amount
        textElements = new ArrayList<TextElement>();
        // The first of four PARTIAL_APPROVAL entries: total, approved, an element-less entry, then
        // amount due.
        textElements.add(new TextElement(TranslatedText.AMOUNT_TOTAL, "%s ", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_CURRENCY, TextAlignment.LEFT));
        textElements.add(new TextElement(":", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_AMOUNT_TOTAL, TextAlignment.RIGHT));
        amountLineFormats.add(new LineFormat(Condition.PARTIAL_APPROVAL, textElements));

        // Amount Approved
        textElements = new ArrayList<TextElement>();
        textElements.add(new TextElement(TranslatedText.APPROVED, "%s ", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_CURRENCY, TextAlignment.LEFT));
        textElements.add(new TextElement(":", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_AMOUNT, TextAlignment.RIGHT));
        amountLineFormats.add(new LineFormat(Condition.PARTIAL_APPROVAL, textElements));

        amountLineFormats.add(new LineFormat(Condition.PARTIAL_APPROVAL));

        // Amount DUE
        textElements = new ArrayList<TextElement>();
        textElements.add(new TextElement(TranslatedText.AMOUNT_DUE, "%s ", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_CURRENCY, TextAlignment.LEFT));
        textElements.add(new TextElement(":", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_AMOUNT_DUE, TextAlignment.RIGHT));
        amountLineFormats.add(new LineFormat(Condition.PARTIAL_APPROVAL, textElements));

        // Host Text
        textElements = new ArrayList<TextElement>();
        // Host text has no Condition, and it is the last entry in the amount section.
        textElements.add(new TextElement(TextType.FIELD_HOST_TEXT, TextAlignment.LEFT));
        amountLineFormats.add(new LineFormat(textElements));

        //merchant
        merchantLineFormats.add(new LineFormat(Condition.HEADER));
        // The merchant receipt order is: HEADER entry, ECR section, a bare entry, type/brand,
        // product, PAN with entry mode, account type, expiry, a bare entry, details, encrypted
        // PAN, amounts, DCC, signature block, FOOTER entry, then the footer section.
        merchantLineFormats.addAll(ecrLineFormats);
        merchantLineFormats.add(new LineFormat());


        textElements = new ArrayList<TextElement>();
        textElements.add(new TextElement(TextType.TRANSACTION_TYPE, TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_TENDER_OR_BRAND_NAME, TextAlignment.RIGHT));
        // Transaction type on the left and tender or brand name on the right. The cardholder
        // receipt repeats the same line.
        merchantLineFormats.add(new LineFormat(textElements));
        //Product
        textElements = new ArrayList<TextElement>();
        textElements.add(new TextElement(TranslatedText.PRODUCT,"%s: ", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_CARD_PRODUCT_TYPE, TextAlignment.LEFT));
        // The merchant product line has a "Product: " label, while the cardholder version prints
        // the product type alone.
        merchantLineFormats.add(new LineFormat(textElements));
        //PAN
        textElements = new ArrayList<TextElement>();
        // Uses the merchant-specific printable card number together with the POS entry mode. The
        // cardholder receipt uses a different card-number field and shows no entry mode.
        textElements.add(new TextElement(TextType.FIELD_CARD_NUMBER_PRINTABLE_MERCHANT, TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_POS_ENTRY_MODE, TextAlignment.RIGHT));
        merchantLineFormats.add(new LineFormat(textElements));
        //Account type
        textElements = new ArrayList<TextElement>();
        textElements.add(new TextElement(TranslatedText.ACCOUNT_TYPE, "%s: ", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_ACCOUNT_TYPE, TextAlignment.RIGHT));
        merchantLineFormats.add(new LineFormat(textElements));
        //Expiration date
        textElements = new ArrayList<TextElement>();
        textElements.add(new TextElement(TranslatedText.EXPIRATION_DATE, "%s: ", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_CARD_EXPIRY_DATE, TextAlignment.RIGHT));
        // The expiration date line appears only on the merchant receipt.
        merchantLineFormats.add(new LineFormat(textElements));
        merchantLineFormats.add(new LineFormat());

        // addAll copies references, so the detail, amount, DCC, ECR and footer LineFormat objects
        // are the same instances in both receipt lists. Changing one of them affects both
        // receipts.
        merchantLineFormats.addAll(detailLineFormats);
        // Encrypted card number with key and receipt index
        textElements = new ArrayList<TextElement>();
        // The encrypted card number goes on the left. The right side shows the key/PAN receipt
        // index and the PAN receipt DOL index separated by a literal "/"; this line is
        // merchant-only.
        textElements.add(new TextElement(TextType.FIELD_CARD_NUMBER_ENC, TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_KEY_PAN_RECEIPT_INDEX, TextAlignment.RIGHT));
        textElements.add(new TextElement("/", TextAlignment.RIGHT));
        textElements.add(new TextElement(TextType.FIELD_PAN_RECEIPT_DOL_INDEX, TextAlignment.RIGHT));
        merchantLineFormats.add(new LineFormat(textElements));




        //Amount
        merchantLineFormats.addAll(amountLineFormats);


        //DCC
        merchantLineFormats.addAll(dccFormats);

        //Signature
        merchantLineFormats.add(new LineFormat(Condition.SIGNATURE));
        // Two element-less SIGNATURE entries come before the dashed line and its label.
        merchantLineFormats.add(new LineFormat(Condition.SIGNATURE));
        textElements = new ArrayList<TextElement>();
        textElements.add(new TextElement(TextType.DASHED_LINE, TextAlignment.LEFT));
        merchantLineFormats.add(new LineFormat(Condition.SIGNATURE, textElements));

        textElements = new ArrayList<TextElement>();
        // A literal string is used as the label, so it goes through no translation or format
        // pattern, unlike the TranslatedText labels.
        textElements.add(new TextElement("Signature", TextAlignment.LEFT));
        merchantLineFormats.add(new LineFormat(Condition.SIGNATURE, textElements));
        merchantLineFormats.add(new LineFormat(Condition.FOOTER));

        //footer
        merchantLineFormats.addAll(footerFormats);


        // The merchant layout is complete at this point and no further entries are added to
        // merchantLineFormats.
        setLineFormatsMerchant(merchantLineFormats);


        //CARDHOLDER
        cardholderLineFormats.add(new LineFormat(Condition.HEADER));

        textElements = new ArrayList<TextElement>();
        // The pattern "*** %s ***" wraps the translated cardholder label in asterisks, centered.
        // This banner appears only on the cardholder receipt, right after its HEADER entry.
        textElements.add(new TextElement(TranslatedText.CARDHOLDER, "*** %s ***", TextAlignment.CENTER));
        cardholderLineFormats.add(new LineFormat(textElements));
        cardholderLineFormats.add(new LineFormat());

        cardholderLineFormats.addAll(ecrLineFormats);
        cardholderLineFormats.add(new LineFormat());

        textElements = new ArrayList<TextElement>();
        textElements.add(new TextElement(TextType.TRANSACTION_TYPE, TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_TENDER_OR_BRAND_NAME, TextAlignment.RIGHT));
        cardholderLineFormats.add(new LineFormat(textElements));
        //Product
        textElements = new ArrayList<TextElement>();
        // Product type with no label.
        textElements.add(new TextElement(TextType.FIELD_CARD_PRODUCT_TYPE, TextAlignment.LEFT));
        cardholderLineFormats.add(new LineFormat(textElements));
        //PAN masked
        textElements = new ArrayList<TextElement>();
        // The cardholder printable PAN stands alone on its line, and no expiry line follows.
        textElements.add(new TextElement(TextType.FIELD_CARD_NUMBER_PRINTABLE_CARDHOLDER, TextAlignment.LEFT));
        cardholderLineFormats.add(new LineFormat(textElements));

        //Account type
        textElements = new ArrayList<TextElement>();
        textElements.add(new TextElement(TranslatedText.ACCOUNT_TYPE, "%s: ", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_ACCOUNT_TYPE, TextAlignment.RIGHT));
        cardholderLineFormats.add(new LineFormat(textElements));

        cardholderLineFormats.add(new LineFormat());

        // Details are followed directly by amounts, without the encrypted card number line the
        // merchant receipt carries between them.
        cardholderLineFormats.addAll(detailLineFormats);
        cardholderLineFormats.addAll(amountLineFormats);

        //DCC
        cardholderLineFormats.addAll(dccFormats);
        //installment
        cardholderLineFormats.addAll(installmentFormats);

        //Signatureline
        cardholderLineFormats.add(new LineFormat(Condition.SIGNATURE));
        // The signature block is built the same way as the merchant one, with only the literal
        // label changed to "Signature Merchant".
        cardholderLineFormats.add(new LineFormat(Condition.SIGNATURE));
        textElements = new ArrayList<TextElement>();
        textElements.add(new TextElement(TextType.DASHED_LINE, TextAlignment.LEFT));
        cardholderLineFormats.add(new LineFormat(Condition.SIGNATURE, textElements));

        textElements = new ArrayList<TextElement>();
        textElements.add(new TextElement("Signature Merchant", TextAlignment.LEFT));
        cardholderLineFormats.add(new LineFormat(Condition.SIGNATURE, textElements));
        cardholderLineFormats.add(new LineFormat(Condition.FOOTER));


        //footer
        cardholderLineFormats.addAll(footerFormats);

        // The cardholder list ends with the installment section before the signature block, which
        // is the main structural difference from the merchant list.
        setLineFormatsCardholder(cardholderLineFormats);

        //Saldo
        saldoLineFormats.add(new LineFormat());


        // Saldo label, currency, then saldo amount on the right. Unlike the amount lines, there is
        // no literal ":" element between the currency and the value.
        textElements = new ArrayList<TextElement>();
        textElements.add(new TextElement(TranslatedText.SALDO, "%s ", TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_CURRENCY, TextAlignment.LEFT));
        textElements.add(new TextElement(TextType.FIELD_AMOUNT_SALDO, TextAlignment.RIGHT));
        saldoLineFormats.add(new LineFormat(textElements));

        // The saldo layout holds just two entries: one with no elements and no Condition, then the
        // saldo line, and neither carries a Condition.
        setLineFormatsSaldo(saldoLineFormats);
    }
}
