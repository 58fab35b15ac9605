package com.velneria.timapi.receipts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns a receipt layout (a list of LineFormat) and the transaction's field values into receipt
 * text, one line per LineFormat whose condition holds.
 */
public class CustomReceiptFormatter {

    /**
     * Width of a receipt line, unless its LineFormat sets its own.
     */
    public static final int DEFAULT_WIDTH = 40;

    public enum TextAlignment {
        LEFT, RIGHT, CENTER
    }

    /**
     * Conditions a line can depend on. The caller says which hold, except
     * HAS_VALUES_NO_INVALID_FIELD, NO_PARTIAL_APPROVAL and HAS_ADDITIONAL_AMOUNTS, which the
     * formatter decides.
     */
    public enum Condition {
        HEADER,
        FOOTER,
        ECR_INFO,
        ECR_INFO_WITH_TRANS_SEQ,
        PARTIAL_APPROVAL,
        NO_PARTIAL_APPROVAL,
        IS_REVERSAL,
        DCC,
        INSTALLMENT,
        SIGNATURE,
        /** Every field on the line has a value. */
        HAS_VALUES_NO_INVALID_FIELD,
        /** Goods, cashback, tip or surcharge amount has a value. */
        HAS_ADDITIONAL_AMOUNTS
    }

    /**
     * Fields of a receipt. Their text comes from the caller, but DASHED_LINE's, which is the
     * line's width in '-'.
     */
    public enum TextType {
        DASHED_LINE,
        TRANSACTION_TYPE,
        USER_ID,
        POS_ID,
        FIELD_ECR_SEQ_CNT,
        FIELD_TRX_SEQ_CNT,
        FIELD_ORIGINAL_TRANS_SEQ,
        FIELD_ORIGINAL_TRANS_SEQ_SEP,
        FIELD_TIME_STAMP_DATE,
        FIELD_TIME_STAMP_TIME,
        FIELD_TRM_ID,
        FIELD_ACT_ID,
        FIELD_AID,
        FIELD_TRX_REF_NUM,
        FIELD_AUTH_CODE,
        FIELD_ACQ_ID,
        FIELD_TENDER_OR_BRAND_NAME,
        FIELD_CARD_PRODUCT_TYPE,
        FIELD_CARD_NUMBER_PRINTABLE_MERCHANT,
        FIELD_CARD_NUMBER_PRINTABLE_CARDHOLDER,
        FIELD_CARD_NUMBER_ENC,
        FIELD_KEY_PAN_RECEIPT_INDEX,
        FIELD_PAN_RECEIPT_DOL_INDEX,
        FIELD_POS_ENTRY_MODE,
        FIELD_ACCOUNT_TYPE,
        FIELD_CARD_EXPIRY_DATE,
        FIELD_CURRENCY,
        FIELD_AMOUNT,
        FIELD_AMOUNT_OF_GOODS,
        FIELD_AMOUNT_OTHER,
        FIELD_AMOUNT_TIP,
        FIELD_SURCHARGE_AMOUNT,
        FIELD_AMOUNT_TOTAL,
        FIELD_AMOUNT_DUE,
        FIELD_AMOUNT_SALDO,
        FIELD_HOST_TEXT,
        FIELD_CURRENCY_DCC,
        FIELD_AMOUNT_DCC,
        FIELD_RATE_DCC,
        FIELD_MARKUP_DCC,
        FIELD_DCC_DISCLAIMER,
        FIELD_NUMBER_OF_INSTALLMENTS,
        FIELD_INSTALLMENT_DISCLAIMER,
        FIELD_DISCLAIMER
    }

    /**
     * Labels, each with its English text.
     */
    public enum TranslatedText {
        ATTENDANT_ID("Attendant"),
        ECR_ID("ECR ID"),
        ECR_SEQ("ECR seq."),
        PARTIAL_APPROVAL("Partial approval"),
        TRM_ID("TRM ID"),
        ACT_ID("Terminal ID"),
        AID("AID"),
        TRX_SEQ_CNT("Trx. seq."),
        REV_SEQ_COUNTER("Reversal seq."),
        TRX_REF_NO("Ref. no."),
        AUTH_CODE("Auth. code"),
        ACQ_ID("Acquirer ID"),
        TRX_CURR("Transaction currency"),
        LOCAL_CURR("Local currency"),
        RATE("Rate"),
        MARKUP("Markup"),
        INSTALLMENT_PAYMENT("Installment payment"),
        NO_INSTALLMENTS("Installments"),
        AMOUNT_EFT("Amount"),
        AMOUNT_CASHBACK("Cashback"),
        AMOUNT_TIP("Tip"),
        SURCHARGE_AMOUNT("Surcharge"),
        TOTAL_EFT("Total"),
        AMOUNT_TOTAL("Total amount"),
        APPROVED("Approved"),
        AMOUNT_DUE("Amount due"),
        PRODUCT("Product"),
        ACCOUNT_TYPE("Account type"),
        EXPIRATION_DATE("Expiry date"),
        CARDHOLDER("Cardholder"),
        SALDO("Balance");

        private final String mText;

        TranslatedText(String text) {
            mText = text;
        }

        public String getText() {
            return mText;
        }
    }

    /**
     * A part of a line: a field, a label printed through a format, or a literal text.
     */
    public static class TextElement {
        private final TextType mTextType;
        private final TranslatedText mTranslatedText;
        private final String mText;
        private final TextAlignment mAlignment;

        public TextElement(TextType textType, TextAlignment alignment) {
            this(textType, null, null, alignment);
        }

        public TextElement(TranslatedText translatedText, String format, TextAlignment alignment) {
            this(null, translatedText, format, alignment);
        }

        public TextElement(String text, TextAlignment alignment) {
            this(null, null, text, alignment);
        }

        private TextElement(TextType textType, TranslatedText translatedText, String text, TextAlignment alignment) {
            mTextType = textType;
            mTranslatedText = translatedText;
            mText = text;
            mAlignment = alignment;
        }

        private String getText(Map<TextType, String> fields, int width) {
            if (mTranslatedText != null) {
                return String.format(mText, mTranslatedText.getText());
            }
            if (mTextType == TextType.DASHED_LINE) {
                return "-".repeat(width);
            }
            if (mTextType != null) {
                String value = fields.get(mTextType);
                return (value == null) ? "" : value;
            }
            return mText;
        }
    }

    /**
     * A line of a receipt: its elements, the condition it prints under (none: always) and its
     * width.
     */
    public static class LineFormat {
        private final Condition mCondition;
        private final List<TextElement> mElements;
        private final int mWidth;

        public LineFormat() {
            this(null, Collections.<TextElement>emptyList());
        }

        public LineFormat(Condition condition) {
            this(condition, Collections.<TextElement>emptyList());
        }

        public LineFormat(List<TextElement> elements) {
            this(null, elements);
        }

        public LineFormat(Condition condition, List<TextElement> elements) {
            this(condition, elements, DEFAULT_WIDTH);
        }

        public LineFormat(Condition condition, List<TextElement> elements, int width) {
            mCondition = condition;
            mElements = new ArrayList<TextElement>(elements);
            mWidth = width;
        }
    }

    /**
     * @param lineFormats the receipt's layout
     * @param fields      the field values; a field without a value prints as nothing
     * @param conditions  the conditions that hold
     * @return the receipt's lines joined by "\n"
     */
    public String format(List<LineFormat> lineFormats, Map<TextType, String> fields, Set<Condition> conditions) {
        List<String> lines = new ArrayList<String>();
        for (LineFormat lineFormat : lineFormats) {
            if (holds(lineFormat, fields, conditions)) {
                lines.add(formatLine(lineFormat, fields));
            }
        }
        return String.join("\n", lines);
    }

    private static boolean holds(LineFormat lineFormat, Map<TextType, String> fields, Set<Condition> conditions) {
        if (lineFormat.mCondition == null) {
            return true;
        }
        switch (lineFormat.mCondition) {
            case HAS_VALUES_NO_INVALID_FIELD:
                for (TextElement element : lineFormat.mElements) {
                    if ((element.mTextType != null) && (element.mTextType != TextType.DASHED_LINE)
                            && !hasValue(fields, element.mTextType)) {
                        return false;
                    }
                }
                return true;
            case NO_PARTIAL_APPROVAL:
                return !conditions.contains(Condition.PARTIAL_APPROVAL);
            case HAS_ADDITIONAL_AMOUNTS:
                return hasValue(fields, TextType.FIELD_AMOUNT_OF_GOODS) || hasValue(fields, TextType.FIELD_AMOUNT_OTHER)
                        || hasValue(fields, TextType.FIELD_AMOUNT_TIP) || hasValue(fields, TextType.FIELD_SURCHARGE_AMOUNT);
            default:
                return conditions.contains(lineFormat.mCondition);
        }
    }

    private static boolean hasValue(Map<TextType, String> fields, TextType textType) {
        String value = fields.get(textType);
        return (value != null) && !value.isEmpty();
    }

    /**
     * LEFT elements join on the left and RIGHT elements on the right, with spaces between up to
     * the width (at least one); a line with CENTER elements is centred.
     */
    private static String formatLine(LineFormat lineFormat, Map<TextType, String> fields) {
        StringBuilder left = new StringBuilder();
        StringBuilder right = new StringBuilder();
        StringBuilder all = new StringBuilder();
        boolean centred = false;
        for (TextElement element : lineFormat.mElements) {
            String text = element.getText(fields, lineFormat.mWidth);
            all.append(text);
            if (element.mAlignment == TextAlignment.CENTER) {
                centred = true;
            } else if (element.mAlignment == TextAlignment.RIGHT) {
                right.append(text);
            } else {
                left.append(text);
            }
        }
        if (centred) {
            return " ".repeat(Math.max(0, (lineFormat.mWidth - all.length()) / 2)) + all;
        }
        if (right.length() == 0) {
            return left.toString();
        }
        int gap = lineFormat.mWidth - left.length() - right.length();
        return left + " ".repeat(Math.max(gap, (left.length() == 0) ? 0 : 1)) + right;
    }
}
