/*
 * Turns scan results into barcode format names and inspects their multi-code lists. Format codes
 * go through EBarCodeFormat, with "UNKNOWN" for negative codes or empty names. The Result
 * overloads pick either the single code's format or one name per non-null entry of
 * multiCodeResult. Null entries are skipped throughout, and null or empty input yields null, false
 * or an empty array rather than an exception.
 */
package com.sankuai.saas.foundation.scancode.ui.ebar;

import android.text.TextUtils;

import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.foundation.ebar.EBarcodeResult;
import com.sankuai.saas.foundation.ebar.util.EBarCodeFormat;
import com.sankuai.saas.foundation.ebar.util.Result;

import java.util.ArrayList;
import java.util.List;

public class EBarUtils {

	public static String getBarcodeFormat(int code) {
		// Negative codes never reach EBarCodeFormat; they map straight to "UNKNOWN", as does a
		// null or empty name.
		if (code < 0) {
			return "UNKNOWN";
		} else {
			final String str = EBarCodeFormat.getFormatName(code);
			return !TextUtils.isEmpty(str) ? str : "UNKNOWN";
		}
	}

	public static EBarcodeResult getFirstMBarResult(final Result result) {
		if (result == null) {
			return null;
		} else if (CollectionUtils.isEmpty(result.multiCodeResult)) {
			return null;
		} else {
			for(final EBarcodeResult barcodeResult : result.multiCodeResult) {
				if (barcodeResult != null) {
					return barcodeResult;
				}
			}
			return null;
		}
	}

	public static boolean hasMultiCode(final Result result) {
		if (result == null) {
			return false;
		} else {
			return hasMultiCode(result.multiCodeResult);
		}
	}

	/**
	 * True only when more than one non-null entry is present; the loop returns at the second one,
	 * so [a, null, b] gives true and [a, null] gives false.
	 */
	public static boolean hasMultiCode(final List<EBarcodeResult> data) {
		final int MAX_SUPPORT_CODE_NUM = 1;
		if (CollectionUtils.isEmpty(data)) {
			return false;
		} else {
			int count = 0;
			for (final EBarcodeResult result : data) {
				if (result != null) {
					count++;
				}
				if (count > MAX_SUPPORT_CODE_NUM) {
					return true;
				}
			}
			return false;
		}
	}

	public static String[] getBarcodeFormat(final Result rawResult) {
		if (rawResult == null) {
			return new String[0];
		} else if (!rawResult.isMultiCodeScan) {
			return new String[] { EBarUtils.getBarcodeFormat(rawResult.getCodeFormat()) };
		} else {
			return EBarUtils.getBarcodeFormat(rawResult.multiCodeResult);
		}
	}

	public static String[] getBarcodeFormat(final List<EBarcodeResult> resultList) {
		if (resultList == null || CollectionUtils.isEmpty(resultList)) {
			return new String[0];
		} else {
			final List<String> formatStringList = new ArrayList<>();
			for (final EBarcodeResult result : resultList) {
				if (result != null) {
					formatStringList.add(getBarcodeFormat(result.formatType));
				}
			}
			return formatStringList.toArray(new String[0]);
		}
	}
}
