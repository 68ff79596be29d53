/*
 * Turns money amounts into display strings. The String overloads first pass the input through
 * getRealMoney, which accepts only a whole number in long range. They then hand a BigDecimal to
 * formatDecimal, using MONEY_PATTERN and the default locale. Any failure on the String path is
 * swallowed and yields "-", and a null BigDecimal also yields "-".
 */
package com.drasavia.trafficshare.current.utis;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class MoneyUtil {
    /**
     * formatDecimal reads only the digit limits from this pattern: exactly two fraction digits and
     * at least one integer digit.
     */
    public static final String MONEY_PATTERN = "###,###,###,###,##0.00";
    private static final String STRING_DASH = "-";

    /*
     * 格式化金额
     */
    public static String formatMoney(String money) {
        String result = STRING_DASH;
        try {
            // The result stays "-" if getRealMoney or the BigDecimal constructor throws, e.g. for
            // null, "12.50" or "abc". "1234567" gives "1,234,567.00" under a US English default
            // locale.
            result = formatMoney(new BigDecimal(getRealMoney(money)), true);
        } catch (Exception e) {
        }
        return result;
    }

    public static String formatMoney(String money, boolean isGroupingUsed) {
        String result = STRING_DASH;
        try {
            // Same path as the one-argument overload, but grouping is up to the caller, e.g.
            // "1234567.00" when it is false.
            result = formatMoney(new BigDecimal(getRealMoney(money)), isGroupingUsed);
        } catch (Exception e) {
        }
        return result;
    }

    /*
     * 格式化金额
     */
    public static String formatMoney(BigDecimal money, boolean isGroupingUsed) {
        return formatDecimal(money, isGroupingUsed, Locale.getDefault(), MONEY_PATTERN);
    }

    /**
     * 格式化小数点
     */
    public static String formatDecimal(BigDecimal decimalValue, boolean isGroupingUsed, Locale locale, String pattern) {
        String result;
        if (decimalValue == null) {
            return STRING_DASH;
        }

        if (StringUtil.hasValue(pattern)) {
            // The DecimalFormat only supplies digit limits, and the locale's NumberFormat does the
            // formatting. Separators therefore follow the given locale. Rounding is half-even by
            // default, e.g. 2.345 becomes "2.34".
            DecimalFormat formatter = new DecimalFormat(pattern);
            NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);
            numberFormatter.setMaximumFractionDigits(formatter.getMaximumFractionDigits());
            numberFormatter.setMaximumIntegerDigits(formatter.getMaximumIntegerDigits());
            numberFormatter.setMinimumFractionDigits(formatter.getMinimumFractionDigits());
            numberFormatter.setMinimumIntegerDigits(formatter.getMinimumIntegerDigits());
            numberFormatter.setGroupingUsed(isGroupingUsed);
            result = numberFormatter.format(decimalValue);
        } else {
            // Without a usable pattern, the locale's defaults decide how many fraction digits
            // appear.
            NumberFormat formatter = NumberFormat.getNumberInstance(locale);
            formatter.setGroupingUsed(isGroupingUsed);
            result = formatter.format(decimalValue);
        }
        return result;
    }

    public static String getRealMoney(String balance) {
        // Throws NumberFormatException for null, decimals, text or values beyond long range; the
        // formatMoney overloads turn that into "-".
        long intbalance = Long.valueOf(balance);
        NumberFormat format = NumberFormat.getInstance();
        format.setGroupingUsed(false);
        format.setParseIntegerOnly(true);
        // The output has no grouping and no fraction part, e.g. "007" becomes "7".
        return format.format(intbalance);
    }
}
