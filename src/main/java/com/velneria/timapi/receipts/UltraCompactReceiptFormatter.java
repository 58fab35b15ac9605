/*
 * Builds fixed receipt layouts for a merchant copy, a cardholder copy and a saldo receipt, and
 * hands each one to the superclass through an inherited setter. Each layout is an ordered list of
 * line formats. Each line format pairs an optional condition with text elements: literal strings,
 * translated labels with a format pattern, or typed fields, each tagged LEFT, RIGHT or CENTER. Two
 * groups, the amount lines and the DCC lines, are built first and then appended to both the
 * merchant and the cardholder list. The constructor runs the whole build, so no other call is
 * needed before use.
 */
package com.velneria.timapi.receipts;

import java.util.ArrayList;
import java.util.List;

/**
 * Declares no fields of its own. All layout state it produces goes into the inherited merchant,
 * cardholder and saldo line format lists through the setters called at the end of each section of
 * buildFormatter.
 */
public class UltraCompactReceiptFormatter extends DelegatableReceiptFormatter {

   /**
    * Running the build here means every instance has all three layouts in place as soon as it is
    * constructed.
    */
   public UltraCompactReceiptFormatter() {
      buildFormatter();
   }

   /**
    * Steps must stay in this order. The amount lines and the DCC lines are finished before either
    * copy layout takes them with addAll, because addAll only takes the elements present at the
    * time of the call. Lines added to lgMain or lgDcc afterwards would appear on neither receipt.
    * Each section ends with its setter call, which passes the completed list.
    */
   private void buildFormatter() {
      // Amount section shared by both receipt copies. Its LineFormat objects end up in both lists
      // as the same instances, so changing one of them would change both receipts.
      List<CustomReceiptFormatter.LineFormat> lgMain = new ArrayList<>();
      List<CustomReceiptFormatter.TextElement> txtElements = new ArrayList<>();
      // Amount lines use one pattern: a translated label in the pattern "%s ", the currency field,
      // and a literal colon, all LEFT, then the amount field RIGHT. With the label text L and
      // currency C, the left side reads "L C:" because the trailing space in the pattern separates
      // the label from the currency.
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TranslatedText.AMOUNT_EFT, "%s ", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_CURRENCY, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(":", CustomReceiptFormatter.TextAlignment.LEFT));
      // This is the only RIGHT element in the line, so the amount is set apart from the label,
      // currency and colon, which are all LEFT.
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_AMOUNT_OF_GOODS, CustomReceiptFormatter.TextAlignment.RIGHT));
      // The EFT amount, cashback, tip and surcharge lines all carry HAS_VALUES_NO_INVALID_FIELD.
      // Each of these four lines shows a different amount field.
      lgMain.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.HAS_VALUES_NO_INVALID_FIELD, txtElements));
      // Each line is given a new list instead of clearing and refilling the previous one, so no
      // two LineFormat objects receive the same list instance.
      txtElements = new ArrayList<>();
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TranslatedText.AMOUNT_CASHBACK, "%s ", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_CURRENCY, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(":", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_AMOUNT_OTHER, CustomReceiptFormatter.TextAlignment.RIGHT));
      lgMain.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.HAS_VALUES_NO_INVALID_FIELD, txtElements));
      txtElements = new ArrayList<>();
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TranslatedText.AMOUNT_TIP, "%s ", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_CURRENCY, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(":", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_AMOUNT_TIP, CustomReceiptFormatter.TextAlignment.RIGHT));
      lgMain.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.HAS_VALUES_NO_INVALID_FIELD, txtElements));
      txtElements = new ArrayList<>();
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TranslatedText.SURCHARGE_AMOUNT, "%s ", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_CURRENCY, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(":", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_SURCHARGE_AMOUNT, CustomReceiptFormatter.TextAlignment.RIGHT));
      lgMain.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.HAS_VALUES_NO_INVALID_FIELD, txtElements));
      txtElements = new ArrayList<>();
      // Total line under NO_PARTIAL_APPROVAL. It shows FIELD_AMOUNT, the same field the APPROVED
      // line below uses under PARTIAL_APPROVAL, so the same amount is labelled differently
      // depending on which of the two conditions the line carries.
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TranslatedText.TOTAL_EFT, "%s ", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_CURRENCY, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(":", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_AMOUNT, CustomReceiptFormatter.TextAlignment.RIGHT));
      lgMain.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.NO_PARTIAL_APPROVAL, txtElements));
      txtElements = new ArrayList<>();
      // The next three lines all carry PARTIAL_APPROVAL: the total from FIELD_AMOUNT_TOTAL, the
      // approved amount from FIELD_AMOUNT, and the amount due from FIELD_AMOUNT_DUE.
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TranslatedText.AMOUNT_TOTAL, "%s ", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_CURRENCY, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(":", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_AMOUNT_TOTAL, CustomReceiptFormatter.TextAlignment.RIGHT));
      lgMain.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.PARTIAL_APPROVAL, txtElements));
      txtElements = new ArrayList<>();
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TranslatedText.APPROVED, "%s ", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_CURRENCY, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(":", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_AMOUNT, CustomReceiptFormatter.TextAlignment.RIGHT));
      lgMain.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.PARTIAL_APPROVAL, txtElements));
      txtElements = new ArrayList<>();
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TranslatedText.AMOUNT_DUE, "%s ", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_CURRENCY, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(":", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_AMOUNT_DUE, CustomReceiptFormatter.TextAlignment.RIGHT));
      lgMain.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.PARTIAL_APPROVAL, txtElements));
      txtElements = new ArrayList<>();
      // Host text line, built with the constructor that takes only elements and no condition. It
      // is the last line of the shared amount section.
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_HOST_TEXT, CustomReceiptFormatter.TextAlignment.LEFT));
      lgMain.add(new CustomReceiptFormatter.LineFormat(txtElements));
      // DCC section shared by both receipt copies. Every line in it carries Condition.DCC and it
      // is appended right after the amount section.
      List<CustomReceiptFormatter.LineFormat> lgDcc = new ArrayList<>();
      txtElements = new ArrayList<>();
      // Rate line. The label uses "%s:" with no trailing space, and the rest is RIGHT. Taking the
      // DCC currency as D, the currency as C and the rate as R, the right side reads "D 1 = C R".
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TranslatedText.RATE, "%s:", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_CURRENCY_DCC, CustomReceiptFormatter.TextAlignment.RIGHT));
      txtElements.add(new CustomReceiptFormatter.TextElement(" 1 = ", CustomReceiptFormatter.TextAlignment.RIGHT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_CURRENCY, CustomReceiptFormatter.TextAlignment.RIGHT));
      txtElements.add(new CustomReceiptFormatter.TextElement(" ", CustomReceiptFormatter.TextAlignment.RIGHT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_RATE_DCC, CustomReceiptFormatter.TextAlignment.RIGHT));
      lgDcc.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.DCC, txtElements));
      txtElements = new ArrayList<>();
      // Translated text alone, using the pattern "%s" with no separator and no field.
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TranslatedText.TRX_CURR, "%s", CustomReceiptFormatter.TextAlignment.LEFT));
      lgDcc.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.DCC, txtElements));
      txtElements = new ArrayList<>();
      // Same shape as the shared total line, but it uses the DCC currency and the DCC amount
      // fields instead of FIELD_CURRENCY and FIELD_AMOUNT.
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TranslatedText.TOTAL_EFT, "%s ", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_CURRENCY_DCC, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(":", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_AMOUNT_DCC, CustomReceiptFormatter.TextAlignment.RIGHT));
      lgDcc.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.DCC, txtElements));
      txtElements = new ArrayList<>();
      // Markup line. The label takes "%s:" and the markup field is RIGHT, so the line has no space
      // between the label and the colon.
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TranslatedText.MARKUP, "%s:", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_MARKUP_DCC, CustomReceiptFormatter.TextAlignment.RIGHT));
      lgDcc.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.DCC, txtElements));
      txtElements = new ArrayList<>();
      // Disclaimer field on its own line, and the only CENTER element in the DCC section.
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_DCC_DISCLAIMER, CustomReceiptFormatter.TextAlignment.CENTER));
      lgDcc.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.DCC, txtElements));
      // Merchant copy layout, in order: header, terminal and sequence line, partial approval
      // notice, transaction type, product, reference line, shared amount and DCC sections,
      // signature block, and footer.
      List<CustomReceiptFormatter.LineFormat> lgMerchant = new ArrayList<>();
      // A line format with only a condition and no text elements. The same form is used for the
      // PARTIAL_APPROVAL, SIGNATURE and FOOTER entries below.
      lgMerchant.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.HEADER));
      txtElements = new ArrayList<>();
      // User ID, POS ID and ECR sequence counter are joined by "/" on the left, with the
      // transaction sequence counter on the right.
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.USER_ID, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement("/", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.POS_ID, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement("/", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_ECR_SEQ_CNT, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_TRX_SEQ_CNT, CustomReceiptFormatter.TextAlignment.RIGHT));
      // This is the only place in the file where a line format gets a third, integer argument, and
      // it is 42 in both copies. The line carries ECR_INFO_WITH_TRANS_SEQ.
      lgMerchant.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.ECR_INFO_WITH_TRANS_SEQ, txtElements, 42));
      // Two PARTIAL_APPROVAL entries follow: the first has no elements and the second centres the
      // translated partial approval text.
      lgMerchant.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.PARTIAL_APPROVAL));
      txtElements = new ArrayList<>();
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TranslatedText.PARTIAL_APPROVAL, "%s", CustomReceiptFormatter.TextAlignment.CENTER));
      lgMerchant.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.PARTIAL_APPROVAL, txtElements));
      txtElements = new ArrayList<>();
      // Transaction type on the left and the tender or brand name on the right share one line,
      // which has no condition.
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.TRANSACTION_TYPE, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_TENDER_OR_BRAND_NAME, CustomReceiptFormatter.TextAlignment.RIGHT));
      lgMerchant.add(new CustomReceiptFormatter.LineFormat(txtElements));
      txtElements = new ArrayList<>();
      // The merchant copy prefixes the card product type with a translated label in the pattern
      // "%s: ". The cardholder copy prints the product type alone.
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TranslatedText.PRODUCT, "%s: ", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_CARD_PRODUCT_TYPE, CustomReceiptFormatter.TextAlignment.LEFT));
      lgMerchant.add(new CustomReceiptFormatter.LineFormat(txtElements));
      txtElements = new ArrayList<>();
      // Merchant reference line with no condition, opened and closed by literal "#". Inside it,
      // fields are separated by "/": the merchant-printable card number, entry mode, expiry date,
      // date, time, TRM ID, ACT ID and AID. Then the sequence counter and its original-sequence
      // separator field sit between two "*". After them come the reference number, auth code,
      // acquirer ID and encrypted card number, again separated by "/".
      txtElements.add(new CustomReceiptFormatter.TextElement("#", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_CARD_NUMBER_PRINTABLE_MERCHANT, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement("/", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_POS_ENTRY_MODE, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement("/", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_CARD_EXPIRY_DATE, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement("/", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_TIME_STAMP_DATE, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement("/", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_TIME_STAMP_TIME, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement("/", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_TRM_ID, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement("/", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_ACT_ID, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement("/", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_AID, CustomReceiptFormatter.TextAlignment.LEFT));
      // Here "*" replaces "/" around the sequence counter, and FIELD_ORIGINAL_TRANS_SEQ_SEP
      // follows the counter directly with no literal between them.
      txtElements.add(new CustomReceiptFormatter.TextElement("*", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_TRX_SEQ_CNT, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_ORIGINAL_TRANS_SEQ_SEP, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement("*", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_TRX_REF_NUM, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement("/", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_AUTH_CODE, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement("/", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_ACQ_ID, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement("/", CustomReceiptFormatter.TextAlignment.LEFT));
      // The encrypted card number field, FIELD_ACT_ID, the POS entry mode and the expiry date
      // appear only on the merchant reference line. The cardholder line leaves them out.
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_CARD_NUMBER_ENC, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement("#", CustomReceiptFormatter.TextAlignment.LEFT));
      lgMerchant.add(new CustomReceiptFormatter.LineFormat(txtElements));
      // Shared sections are appended after the reference line, amounts before DCC. addAll adds
      // references, so these entries are the same objects that the cardholder list receives later.
      lgMerchant.addAll(lgMain);
      lgMerchant.addAll(lgDcc);
      // Signature block. Two SIGNATURE lines without elements come first, then a dashed line, then
      // a literal label, and all four carry SIGNATURE.
      lgMerchant.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.SIGNATURE));
      lgMerchant.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.SIGNATURE));
      txtElements = new ArrayList<>();
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.DASHED_LINE, CustomReceiptFormatter.TextAlignment.LEFT));
      lgMerchant.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.SIGNATURE, txtElements));
      txtElements = new ArrayList<>();
      // Literal text, not a TranslatedText, so it stays the same in every language. Here it reads
      // "Signature", while the cardholder copy uses "Signature Merchant".
      txtElements.add(new CustomReceiptFormatter.TextElement("Signature", CustomReceiptFormatter.TextAlignment.LEFT));
      lgMerchant.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.SIGNATURE, txtElements));
      // Two FOOTER entries without elements close the merchant layout.
      lgMerchant.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.FOOTER));
      lgMerchant.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.FOOTER));
      // Hands the finished merchant list to the superclass. Nothing is added to lgMerchant after
      // this call.
      this.setLineFormatsMerchant(lgMerchant);
      // Cardholder copy layout. It has the same line sequence as the merchant copy, and the
      // differences are the product line, the reference line and the signature label.
      List<CustomReceiptFormatter.LineFormat> lgCardholder = new ArrayList<>();
      lgCardholder.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.HEADER));
      txtElements = new ArrayList<>();
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.USER_ID, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement("/", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.POS_ID, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement("/", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_ECR_SEQ_CNT, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_TRX_SEQ_CNT, CustomReceiptFormatter.TextAlignment.RIGHT));
      lgCardholder.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.ECR_INFO_WITH_TRANS_SEQ, txtElements, 42));
      lgCardholder.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.PARTIAL_APPROVAL));
      txtElements = new ArrayList<>();
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TranslatedText.PARTIAL_APPROVAL, "%s", CustomReceiptFormatter.TextAlignment.CENTER));
      lgCardholder.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.PARTIAL_APPROVAL, txtElements));
      txtElements = new ArrayList<>();
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.TRANSACTION_TYPE, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_TENDER_OR_BRAND_NAME, CustomReceiptFormatter.TextAlignment.RIGHT));
      lgCardholder.add(new CustomReceiptFormatter.LineFormat(txtElements));
      txtElements = new ArrayList<>();
      // Product type alone, with no translated "Product" label in front of it.
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_CARD_PRODUCT_TYPE, CustomReceiptFormatter.TextAlignment.LEFT));
      lgCardholder.add(new CustomReceiptFormatter.LineFormat(txtElements));
      txtElements = new ArrayList<>();
      // Shorter reference line. It uses the cardholder-printable card number and leaves out the
      // entry mode, expiry date, ACT ID and encrypted card number. The "*" grouping around the
      // sequence counter and the "#" delimiters match the merchant line.
      txtElements.add(new CustomReceiptFormatter.TextElement("#", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_CARD_NUMBER_PRINTABLE_CARDHOLDER, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement("/", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_TIME_STAMP_DATE, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement("/", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_TIME_STAMP_TIME, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement("/", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_TRM_ID, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement("/", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_AID, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement("*", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_TRX_SEQ_CNT, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_ORIGINAL_TRANS_SEQ_SEP, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement("*", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_TRX_REF_NUM, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement("/", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_AUTH_CODE, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement("/", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_ACQ_ID, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement("#", CustomReceiptFormatter.TextAlignment.LEFT));
      lgCardholder.add(new CustomReceiptFormatter.LineFormat(txtElements));
      // Appends the same LineFormat instances as the merchant copy, in the same order.
      lgCardholder.addAll(lgMain);
      lgCardholder.addAll(lgDcc);
      lgCardholder.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.SIGNATURE));
      lgCardholder.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.SIGNATURE));
      txtElements = new ArrayList<>();
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.DASHED_LINE, CustomReceiptFormatter.TextAlignment.LEFT));
      lgCardholder.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.SIGNATURE, txtElements));
      txtElements = new ArrayList<>();
      // The cardholder copy labels its signature line "Signature Merchant", while the merchant
      // copy uses "Signature". Both are literal, untranslated strings.
      txtElements.add(new CustomReceiptFormatter.TextElement("Signature Merchant", CustomReceiptFormatter.TextAlignment.LEFT));
      lgCardholder.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.SIGNATURE, txtElements));
      lgCardholder.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.FOOTER));
      lgCardholder.add(new CustomReceiptFormatter.LineFormat(CustomReceiptFormatter.Condition.FOOTER));
      // Hands the finished cardholder list to the superclass.
      this.setLineFormatsCardholder(lgCardholder);
      // Saldo layout with two entries and no conditions, set on its own through
      // setLineFormatsSaldo. It shares no line formats with the other two layouts.
      List<CustomReceiptFormatter.LineFormat> lgSaldo = new ArrayList<>();
      // Built with the no-argument constructor, so the line has neither a condition nor any
      // elements.
      lgSaldo.add(new CustomReceiptFormatter.LineFormat());
      txtElements = new ArrayList<>();
      // Unlike the amount lines, there is no literal ":" here. The label "%s " and the currency
      // are LEFT and the saldo amount is RIGHT, so the left side reads "L C" for label L and
      // currency C.
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TranslatedText.SALDO, "%s ", CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_CURRENCY, CustomReceiptFormatter.TextAlignment.LEFT));
      txtElements.add(new CustomReceiptFormatter.TextElement(CustomReceiptFormatter.TextType.FIELD_AMOUNT_SALDO, CustomReceiptFormatter.TextAlignment.RIGHT));
      lgSaldo.add(new CustomReceiptFormatter.LineFormat(txtElements));
      // Hands the saldo list to the superclass, the last step of the build.
      this.setLineFormatsSaldo(lgSaldo);
   }
}
