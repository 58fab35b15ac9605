/*
 * Holds USB vendor IDs and, under each, the product IDs of terminals from that vendor, as static
 * int constants that callers read directly. Under the USB standard a product ID is only unique
 * within its vendor, so matching a device takes both values. For example, 0x88 is
 * INGENICO_OPEN1xxx and also SAGEM_ELC930. Within one vendor the values are mostly distinct, with
 * one repeat noted below.
 */
package com.alnolix.pclutilities;

/**
 * USB ID for Ingenico terminals.
 */
public final class IngenicoUsbId {

	/**
	 * USB vendor ID for Ingenico device.
	 */
	public static final int VENDOR_INGENICO = 0x0B00;

	/**
	 * Product IDs paired with VENDOR_INGENICO, listed out of numeric order, so the whole group has
	 * to be scanned before a new value is added if it must not repeat one.
	 */
	public static final int INGENICO_E532 = 0x67;
	public static final int INGENICO_IPP = 0x60;
	public static final int INGENICO_ISC = 0x61;
	public static final int INGENICO_ISC2xx = 0x62;
	public static final int INGENICO_ISC4xx = 0x63;
	public static final int INGENICO_IWL = 0x64;
	public static final int INGENICO_ICT = 0x66;
	public static final int INGENICO_IPH = 0x69;
	public static final int INGENICO_IRS1 = 0x6A;
	public static final int INGENICO_IRS2 = 0x6B;
	public static final int INGENICO_IRS3 = 0x6C;
	public static final int INGENICO_IPP2xx = 0x51;
	public static final int INGENICO_MOVE5000 = 0x52;
	public static final int INGENICO_MOVE3500 = 0x53;
	public static final int INGENICO_DESK3xxx = 0x54;
	public static final int INGENICO_LANE7xxx = 0x56;
	public static final int INGENICO_MOVE2500 = 0x55;
	public static final int INGENICO_IPP3xx = 0x58;
	public static final int INGENICO_IUNUCI = 0x50;
	public static final int INGENICO_IST = 0x57;
	/**
	 * Same value as INGENICO_ISC4xx, 0x63, so a switch with both as case labels fails to compile,
	 * and a lookup from 0x63 back to a name cannot tell the two apart.
	 */
	public static final int INGENICO_DESK3200 = 0x63;
	public static final int INGENICO_IUR250 = 0x6F;
	public static final int INGENICO_DESK5000 = 0x80;
	public static final int INGENICO_AXIUMD7 = 0x86;
	public static final int INGENICO_LANE3xxx = 0x84;
	public static final int INGENICO_MOVE5000F = 0x85;
	public static final int INGENICO_LANE5000 = 0x81;
	public static final int INGENICO_LANE8xxx = 0x82;
	public static final int INGENICO_LINK2xxx = 0x83;
	public static final int INGENICO_OPEN1xxx = 0x88;
	public static final int INGENICO_AXIUMM7A = 0x89;
	public static final int INGENICO_IUC150B = 0x7D;
	public static final int INGENICO_IUR255 = 0x7C;
	public static final int INGENICO_DESK1500 = 0x87;
	public static final int INGENICO_DESK2600 = 0xA3;
	public static final int INGENICO_LANE3600 = 0xA2;
	public static final int INGENICO_DESK1200 = 0x95;
	public static final int INGENICO_LINK2600 = 0xA4;
	public static final int INGENICO_DESK1700 = 0xB0;
	public static final int INGENICO_SELFXXXX = 0x96;
	public static final int INGENICO_SELFXXXX_LE  = 0xA9;
	public static final int INGENICO_SELF7000 = 0x99;
	public static final int INGENICO_SELF8000 = 0x98;

	/**
	 * USB vendor ID for Landi base terminal.
	 */
	public static final int VENDOR_LANDI_BASE = 0x1A86;
	/**
	 * USB vendor ID for Landi terminal.
	 */
	public static final int VENDOR_LANDI = 0x26F1;

	public static final int LANDI_BASE_DX8000 = 0x7523;
	/**
	 * The 17 RX7000 constants use every value from 0x6060 to 0x6070 exactly once, so each product
	 * ID in that range maps to a single variant name.
	 */
	public static final int LANDI_RX7000_PTP = 0x6062;
	public static final int LANDI_RX7000_ADB = 0x6070;
	public static final int LANDI_RX7000_MTP = 0x6060;
	public static final int LANDI_RX7000_PTP_ADB = 0x6063;
	public static final int LANDI_RX7000_MTP_ADB = 0x6061;
	public static final int LANDI_RX7000_MASS_STORAGE_ADB = 0x6067;
	public static final int LANDI_RX7000_EPAY_DL = 0x606F;
	public static final int LANDI_RX7000_MTP_EPAY_DL = 0x606C;
	public static final int LANDI_RX7000_RNDIS0 = 0x606A;
	public static final int LANDI_RX7000_RNDIS0_ADB = 0x606B;
	public static final int LANDI_RX7000_PTP_EPAY_DL = 0x606D;
	public static final int LANDI_RX7000_MASS_STORAGE_EPAY_DL = 0x606E;
	public static final int LANDI_RX7000_RNDIS0_EPAY_DL = 0x6068;
	public static final int LANDI_RX7000_MASS_STORAGE = 0x6066;
	public static final int LANDI_RX7000_MTP_HID = 0x6069;
	public static final int LANDI_RX7000_ACM0_ADB = 0x6064;
	public static final int LANDI_RX7000_ACM0_EPAY_DL = 0x6065;

	/**
	 * USB product IDs for DX8000.
	 * Based on Qualcomm chip.
	 */
	public static final int LANDI_DX8000_QUALCOMM= 0x57C4;
	public static final int LANDI_DX8000_QUALCOMM_PROD= 0x57C5;
	public static final int LANDI_DX8000_FILE_TRANSFER_QUALCOMM= 0x57C1;
	public static final int LANDI_DX8000_FILE_TRANSFER_QUALCOMM_PROD= 0x57CC;
	public static final int LANDI_DX8000_PTP_QUALCOMM= 0x57C3;
	public static final int LANDI_DX8000_PTP_QUALCOMM_PROD= 0x57CD;

	/**
	 * USB product IDs for DX8000.
	 * Based on Unisoc chip.
	 */
	public static final int LANDI_DX8000_UNISOC= 0x57D4;
	/**
	 * Each Unisoc ID is its same-named Qualcomm ID plus 0x10, so the PTP one goes from 0x57C3 to
	 * 0x57D3, and the two chip families never share a value.
	 */
	public static final int LANDI_DX8000_UNISOC_PROD= 0x57D5;
	public static final int LANDI_DX8000_FILE_TRANSFER_UNISOC= 0x57D1;
	public static final int LANDI_DX8000_FILE_TRANSFER_UNISOC_PROD= 0x57DC;
	public static final int LANDI_DX8000_PTP_UNISOC= 0x57D3;
	public static final int LANDI_DX8000_PTP_UNISOC_PROD= 0x57DD;

	/**
	 * USB product IDs for Aposa8.
	 */
	public static final int LANDI_APOSA8_MTP = 0x56E2;
	/**
	 * The three base IDs are the even values 0x56E2, 0x56E4 and 0x56E6, and their production twins
	 * sit together at 0x56ED, 0x56EE and 0x56EF.
	 */
	public static final int LANDI_APOSA8_MTP_PROD = 0x56ED;
	public static final int LANDI_APOSA8_PTP = 0x56E4;
	public static final int LANDI_APOSA8_PTP_PROD = 0x56EE;
	public static final int LANDI_APOSA8_MASS_STORAGE = 0x56E6;
	public static final int LANDI_APOSA8_MASS_STORAGE_PROD = 0x56EF;

	/**
	 * USB vendor ID for Sagem terminal.
	 */
	public static final int VENDOR_SAGEM = 0x079B;

	/**
	 * Product IDs paired with VENDOR_SAGEM, unsorted like the other groups.
	 */
	public static final int SAGEM_TELIUM = 0x28;
	public static final int SAGEM_TELIUM_PASS = 0x6E;
	public static final int SAGEM_P30 = 0x6D;
	public static final int SAGEM_PPR30 = 0x29;
	public static final int SAGEM_ELC930 = 0x88;
	public static final int SAGEM_PP30S = 0x8D;
	public static final int SAGEM_CAD30USR = 0x9C;
	public static final int SAGEM_CAD30VR = 0x81;
	public static final int SAGEM_CAD30VT = 0x90;
	public static final int SAGEM_CAD30UPP = 0x8C;

}
