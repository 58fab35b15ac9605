/*
 * Checks the receipt text that the normal and ultra-compact formatters produce from one purchase's
 * fields and a set of conditions. Each receipt is split into lines and compared with expected
 * lines, built by padding a left and a right text to a fixed width, so both content and alignment
 * are checked. Conditions switch blocks on and off, and missing or empty values drop the lines
 * that need them.
 */
package com.velneria.timapi.receipts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velneria.timapi.receipts.CustomReceiptFormatter.Condition;
import com.velneria.timapi.receipts.CustomReceiptFormatter.TextType;

import org.junit.Test;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReceiptFormatterTest {

    private static final Set<Condition> NONE = EnumSet.noneOf(Condition.class);

    private static Map<TextType, String> purchase() {
        Map<TextType, String> fields = new EnumMap<TextType, String>(TextType.class);
        fields.put(TextType.USER_ID, "7");
        fields.put(TextType.POS_ID, "POS1");
        fields.put(TextType.FIELD_ECR_SEQ_CNT, "12");
        fields.put(TextType.FIELD_TRX_SEQ_CNT, "345");
        fields.put(TextType.TRANSACTION_TYPE, "Purchase");
        fields.put(TextType.FIELD_TENDER_OR_BRAND_NAME, "VISA");
        fields.put(TextType.FIELD_TIME_STAMP_DATE, "17.12.2026");
        fields.put(TextType.FIELD_TIME_STAMP_TIME, "10:15:00");
        fields.put(TextType.FIELD_TRM_ID, "12345678");
        fields.put(TextType.FIELD_CURRENCY, "CHF");
        fields.put(TextType.FIELD_AMOUNT_OF_GOODS, "12.50");
        fields.put(TextType.FIELD_AMOUNT, "12.50");
        return fields;
    }

    private static List<String> lines(String receipt) {
        // The -1 limit keeps trailing empty strings, so a receipt that ends in a newline yields a
        // last empty line instead of losing it.
        return Arrays.asList(receipt.split("\n", -1));
    }

    /**
     * The left and right text of a line that many characters wide.
     */
    private static String line(String left, String right, int width) {
        // Spaces fill the gap between the two texts: line("Total CHF:", "12.50", 40) gets 40 - 10
        // - 5 = 25 spaces. If the texts are wider than width, repeat gets a negative count and
        // throws.
        return left + " ".repeat(width - left.length() - right.length()) + right;
    }

    @Test
    public void normalLayoutFormatsMerchantCardholderAndSaldoReceipts() {
        NormalReceiptFormatter formatter = new NormalReceiptFormatter();

        List<String> merchant = lines(formatter.formatMerchantReceipt(purchase(), EnumSet.of(Condition.SIGNATURE)));
        // The merchant receipt opens with an empty line, then the transaction type on the left and
        // the brand on the right.
        assertEquals(Arrays.asList("", line("Purchase", "VISA", 40)), merchant.subList(0, 2));
        assertTrue(merchant.contains(line("17.12.2026", "10:15:00", 40)));
        assertTrue(merchant.contains(line("Amount CHF:", "12.50", 40)));
        assertTrue(merchant.contains(line("Total CHF:", "12.50", 40)));
        assertEquals(Arrays.asList("-".repeat(40), "Signature"), merchant.subList(merchant.size() - 2, merchant.size()));

        List<String> cardholder = lines(formatter.formatCardholderReceipt(purchase(), NONE));
        // The 18-character heading is centred in 40 columns: (40 - 18) / 2 = 11 leading spaces.
        assertEquals(" ".repeat(11) + "*** Cardholder ***", cardholder.get(0));
        assertFalse(cardholder.contains("Signature Merchant"));

        Map<TextType, String> saldo = purchase();
        saldo.put(TextType.FIELD_AMOUNT_SALDO, "100.00");
        // Given the saldo amount, the saldo receipt is exactly these two lines, the first of them
        // empty.
        assertEquals(Arrays.asList("", line("Balance CHF", "100.00", 40)), lines(formatter.formatSaldoReceipt(saldo, NONE)));
    }

    @Test
    public void ultraCompactLayoutFormatsItsWideHeaderAndDetailLine() {
        UltraCompactReceiptFormatter formatter = new UltraCompactReceiptFormatter();

        List<String> merchant = lines(formatter.formatMerchantReceipt(purchase(), EnumSet.of(Condition.ECR_INFO_WITH_TRANS_SEQ)));
        // With ECR_INFO_WITH_TRANS_SEQ, the ultra-compact header line is 42 wide, unlike the 40 of
        // the other lines.
        assertEquals(line("7/POS1/12", "345", 42), merchant.get(0));
        assertTrue(merchant.contains("#///17.12.2026/10:15:00/12345678//*345*///#"));
        assertTrue(merchant.contains(line("Total CHF:", "12.50", 40)));

        List<String> cardholder = lines(formatter.formatCardholderReceipt(purchase(), NONE));
        assertEquals(line("Purchase", "VISA", 40), cardholder.get(0));
        assertTrue(cardholder.contains("#/17.12.2026/10:15:00/12345678/*345*//#"));
    }

    @Test
    public void partialApprovalPrintsTotalApprovedAndDueInsteadOfTheTotal() {
        Map<TextType, String> fields = purchase();
        fields.put(TextType.FIELD_AMOUNT_TOTAL, "20.00");
        fields.put(TextType.FIELD_AMOUNT_DUE, "7.50");

        List<String> partial = lines(new NormalReceiptFormatter().formatMerchantReceipt(fields, EnumSet.of(Condition.PARTIAL_APPROVAL)));
        // "Partial approval" (16 characters) is centred with (40 - 16) / 2 = 12 spaces.
        assertTrue(partial.contains(" ".repeat(12) + "Partial approval"));
        assertTrue(partial.contains(line("Total amount CHF:", "20.00", 40)));
        assertTrue(partial.contains(line("Approved CHF:", "12.50", 40)));
        assertTrue(partial.contains(line("Amount due CHF:", "7.50", 40)));
        // Under PARTIAL_APPROVAL the three amount lines replace the total line; without the
        // condition, the total line is back and the approved line is gone.
        assertFalse(partial.contains(line("Total CHF:", "12.50", 40)));

        List<String> full = lines(new NormalReceiptFormatter().formatMerchantReceipt(fields, NONE));
        assertTrue(full.contains(line("Total CHF:", "12.50", 40)));
        assertFalse(full.contains(line("Approved CHF:", "12.50", 40)));
    }

    @Test
    public void amountLinesPrintOnlyWithAllTheirValues() {
        Map<TextType, String> fields = purchase();
        fields.remove(TextType.FIELD_AMOUNT_OF_GOODS);
        fields.put(TextType.FIELD_AMOUNT_TIP, "1.00");
        fields.put(TextType.FIELD_AMOUNT_OTHER, "");

        List<String> receipt = lines(new UltraCompactReceiptFormatter().formatMerchantReceipt(fields, NONE));
        int tip = receipt.indexOf(line("Tip CHF:", "1.00", 40));
        // With the goods amount removed, its line is gone and the tip line is followed directly by
        // the total.
        assertEquals(line("Total CHF:", "12.50", 40), receipt.get(tip + 1));
        assertFalse(String.join("\n", receipt).contains("Amount CHF:"));
        assertFalse(String.join("\n", receipt).contains("Cashback"));

        fields.remove(TextType.FIELD_CURRENCY);
        // Without the currency the tip line cannot be filled, so it is dropped too.
        assertFalse(new UltraCompactReceiptFormatter().formatMerchantReceipt(fields, NONE).contains("Tip"));
    }

    @Test
    public void dccBlockPrintsOnlyWithDcc() {
        Map<TextType, String> fields = purchase();
        fields.put(TextType.FIELD_CURRENCY_DCC, "USD");
        fields.put(TextType.FIELD_AMOUNT_DCC, "14.10");
        fields.put(TextType.FIELD_RATE_DCC, "0.9");
        NormalReceiptFormatter formatter = new NormalReceiptFormatter();

        List<String> dcc = lines(formatter.formatMerchantReceipt(fields, EnumSet.of(Condition.DCC)));
        // The heading keeps its trailing space; the next line holds the DCC currency and the DCC
        // amount.
        int currency = dcc.indexOf("Transaction currency: ");
        assertEquals(line("USD", "14.10", 40), dcc.get(currency + 1));
        // The rate line combines the DCC currency, the purchase currency and the rate into "USD 1
        // = CHF 0.9".
        assertTrue(dcc.contains(line("Rate:", "USD 1 = CHF 0.9", 40)));

        String plain = formatter.formatMerchantReceipt(fields, NONE);
        // Without the DCC condition neither DCC line prints, even with all DCC fields given.
        assertFalse(plain.contains("Transaction currency"));
        assertFalse(plain.contains("Rate:"));
    }
}
