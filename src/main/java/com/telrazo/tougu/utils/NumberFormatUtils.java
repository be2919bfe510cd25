/*
 * Number helpers for display: exact decimal arithmetic on doubles, percent and decimal formatting,
 * rounding, and dp or sp to pixel conversion. Most formatting goes through formatNumber. It strips
 * the sign, picks a rounding, padding or raw-text branch from its three flags, and puts a minus
 * back on the result. The percent variants multiply by 100 first and append "%".
 */
package com.telrazo.tougu.utils;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 数字格式辅助工具类
 */
public class NumberFormatUtils {
	private static final String EMPTY_VALUE = "--";

	/**
	 * Each double goes through String.valueOf into BigDecimal, so additions use the printed
	 * decimal: 0.1 and 0.2 give 0.3 instead of 0.30000000000000004.
	 */
	public static final double sum(double... number) {
		double sum = 0;
		// No arguments give 0, and a single argument comes back unchanged.
		if (number.length > 1) {
			int numberSize = 0;
			SparseArray<BigDecimal> array = new SparseArray<BigDecimal>();
			for (double value : number) {
				array.put(numberSize, new BigDecimal(String.valueOf(value)));
				numberSize++;
			}

			BigDecimal bd = new BigDecimal("0");
			for (int i = 0; i < numberSize; i++) {
				// The first element seeds the running total in place of the "0" start value.
				if (i == 0) {
					bd = array.get(i);
					continue;
				}
				bd = bd.add(array.get(i));
			}
			sum = bd.doubleValue();
		} else if (number.length == 1) {
			sum = number[0];
		}

		return sum;
	}

	public static final double subtract(double number1, double number2) {
		// Uses the same decimal-text conversion as sum, so 0.3 minus 0.1 gives 0.2.
		BigDecimal bigDecimal1 = new BigDecimal(String.valueOf(number1));
		BigDecimal bigDecimal2 = new BigDecimal(String.valueOf(number2));

		BigDecimal bigDecimal3 = bigDecimal1.subtract(bigDecimal2);
		return bigDecimal3.doubleValue();
	}

	public static final double multiply(double... number) {
		// No arguments give 0, not 1.
		double multiply = 0f;
		if (number.length > 1) {
			SparseArray<BigDecimal> array = new SparseArray<BigDecimal>();
			int size = 0;

			for (double value : number) {
				array.put(size, new BigDecimal(String.valueOf(value)));
				size++;
			}

			BigDecimal result = new BigDecimal("0");
			for (int i = 0; i < size; i++) {
				if (i == 0) {
					result = array.get(i);
					continue;
				}
				result = result.multiply(array.get(i));
			}

			multiply = result.doubleValue();
		} else if (number.length == 1) {
			multiply = number[0];
		}

		return multiply;
	}

	/**
	 * 根据指定的小数点位数格式化成百分比样式数值
	 *
	 * @param percentValue 浮点数字
	 * @param precision  小数保留位数
	 */
	public static final String formatPercent(double percentValue, int precision) {
		try {
			// Example: 0.5 becomes "50.0", and formatNumber with precision 2 rounds it to "50.00",
			// giving "50.00%".
			String changedValue = String.valueOf(percentValue * 100);
			return formatNumber(changedValue, precision, true, true, true) + "%";
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached when formatting throws, as for NaN, which BigDecimal cannot parse.
		return "--%";
	}

	/**
	 * ignorePrecision is passed as both removable and appendable, so true rounds and pads to
	 * precision while false shows the scaled text as it is. Nothing is caught here.
	 */
	public static final String formatPercentWithSuffix(double percentValue, int precision, boolean ignorePrecision) {
		String changedValue = String.valueOf(percentValue * 100);
		return formatNumber(changedValue, precision, true, ignorePrecision, ignorePrecision) + "%";
	}

	public static final String formatPercentValue(double percentValue, int precision, boolean ignorePrecision) {
		String changedValue = String.valueOf(percentValue * 100);
		return formatNumber(changedValue, precision, true, ignorePrecision, ignorePrecision);
	}

	public static final String formatSignedPercent(double percentValue, int precision, boolean ignorePrecision) {
		// Only positive values get "+". Negatives keep formatNumber's "-" and zero gets no sign.
		if (percentValue > 0) {
			return "+"
					+ formatNumber(
					String.valueOf(percentValue * 100), precision, true, ignorePrecision, ignorePrecision) + "%";
		}

		return formatNumber(
				String.valueOf(percentValue * 100), precision, true, ignorePrecision, ignorePrecision) + "%";
	}

	private static final String withMinusSign(String value, boolean isNagtive) {
		if (isNagtive)
			return "-" + value;
		return value;
	}

	/**
	 * 将数值放大100倍后保留小数点位数
	 * 
	 * @param value     数值
	 * @param precision 保留小数点位数
	 */
	@Deprecated
	public static final double roundToDecimals(double value, int precision) {
		double percentValue = 0;
		String percentPattern;
		try {
			// A precision of 0 or less still keeps one optional decimal. The result is parsed back
			// from US-formatted text, and 0 is returned if that fails.
			if (precision <= 0)
				percentPattern = "###,###." + "#";
			else {
				percentPattern = "###,###.";
				for (int i = 0; i < precision; i++)
					percentPattern += "#";
			}
			DecimalFormat df_percent = new DecimalFormat(percentPattern, DecimalFormatSymbols.getInstance(Locale.US));
			percentValue = Double.valueOf(df_percent.format(value * 100));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return percentValue;
	}

	public static final String formatPercentFloat(float percentValue, int precision) {
		try {
			String changedValue = String.valueOf(percentValue * 100);
			return formatNumber(changedValue, precision, true, true, true) + "%";
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "--%";
	}

	/**
	 * 四舍五入
	 *
	 * @param value
	 * @param decimalCount 保留小数点后几位
	 */
	public static final float roundToFloat(double value, int decimalCount) {
		String pattern;

		// Here too 0 or less keeps one optional digit, so 2.5 with 0 gives 2.5, while 3.14159 with
		// 2 rounds to "3.14".
		if (decimalCount <= 0)
			pattern = "0." + "#";
		else {
			pattern = "0.";
			for (int i = 0; i < decimalCount; i++)
				pattern += "0";
		}
		DecimalFormat doubleNumber = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
		doubleNumber.setRoundingMode(RoundingMode.HALF_UP);
		return Float.parseFloat(doubleNumber.format(value));
	}

	/**
	 * 格式化小数点
	 *
	 * @param content             需要格式化的内容
	 * @param decimalPrecision    最大小数位长度
	 * @param forceDecimalPrecide 小数部分全为0时是否仍按小数展示
	 * @param removable           实际小数长度不足时是否按指定精度补零
	 * @param appendable          是否按指定精度四舍五入并补零
	 */
	public static String formatNumber(String content, int decimalPrecision, boolean forceDecimalPrecide, boolean removable, boolean appendable) {
		// Null or empty input returns the text "unknown value" rather than a number.
		if (TextUtils.isEmpty(content))
			return "unknown value";
		String numberFromatValue = null;
		boolean hasFraction = false;
		// 小数部分是否全为0
		boolean zeroFraction = false;

		boolean isNagtive = false;
		// Non-numeric text throws NumberFormatException out of this method.
		double doubleValue = Double.valueOf(content);
		if (doubleValue < 0) {
			// From here on content holds the magnitude only, and every branch re-adds the minus
			// through withMinusSignValue.
			content = content.substring(content.indexOf("-") + 1);
			isNagtive = true;
		}

		int fraction = 0;
		// fraction counts every character after the dot. zeroFraction is set when those digits are all
		// zero, as in "12.00".
		if (content.contains(".")) {
			String fractionString = content.substring(content.indexOf(".") + 1);
			fraction = fractionString.length();
			hasFraction = true;
			if (Double.parseDouble(fractionString) == 0)
				zeroFraction = true;
		}

		BigDecimal bigDecimal = new BigDecimal(content);

		if (decimalPrecision <= 0) {
			// Rounds half-up to a whole number: "2.5" gives "3" and "-2.5" gives "-3".
			numberFromatValue = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).toString();
			numberFromatValue = withMinusSignValue(numberFromatValue, isNagtive);
			return numberFromatValue;
		} else if (appendable) {
			// 小数部分全为0且不强制展示精度时只展示整数，否则按精度四舍五入
			if (zeroFraction && !forceDecimalPrecide) {
				// The fraction is all zeros, so the "0" pattern drops it without rounding: "12.00"
				// gives "12".
				numberFromatValue = withMinusSignValue(new DecimalFormat("0").format(bigDecimal.doubleValue()),
						isNagtive);
			} else {
				// Example with precision 2: "12.3456" becomes "12.35" and "12.3" becomes "12.30".
				numberFromatValue = bigDecimal.setScale(decimalPrecision,
						BigDecimal.ROUND_HALF_UP/* 取舍规则 */).toString();
				numberFromatValue = withMinusSignValue(numberFromatValue, isNagtive);
			}
			return numberFromatValue;
		} else if (removable) {
			// Text that already has enough decimals is shown as given, not rounded, so "12.3456"
			// with precision 2 stays "12.3456".
			if (fraction >= decimalPrecision && hasFraction) {// 小数长度已满足精度
				if (zeroFraction && !forceDecimalPrecide) {
					numberFromatValue = withMinusSignValue(new DecimalFormat("0").format(bigDecimal.doubleValue()),
							isNagtive);
				} else {// 展示原始内容
					numberFromatValue = withMinusSignValue(content, isNagtive);
				}
			} else if (zeroFraction && !forceDecimalPrecide) {
				numberFromatValue = withMinusSignValue(new DecimalFormat("0").format(bigDecimal.doubleValue()),
						isNagtive);
			} else {// 小数长度不足，按精度补0
				String patterm = "0.";

				for (int i = 0; i < decimalPrecision; i++)
					patterm += "0";
				// Too few decimals are padded, so "12.3" with precision 2 uses pattern "0.00" and
				// gives "12.30". This formatter takes the device locale's symbols.
				numberFromatValue = withMinusSignValue(new DecimalFormat(patterm).format(bigDecimal.doubleValue()),
						isNagtive);
			}

			return numberFromatValue;
		} else { // 按照实际展示
			if (zeroFraction && !forceDecimalPrecide) {// 小数部分全为0--展示整数部分
				numberFromatValue = withMinusSignValue(new DecimalFormat("0").format(bigDecimal.doubleValue()),
						isNagtive);
			} else {// 展示原始字符串
				numberFromatValue = withMinusSignValue(content, isNagtive);
			}

			return numberFromatValue;
		}
	}

	private static final String withMinusSignValue(String value, boolean isNegative) {
		if (isNegative)
			return "-" + value;
		return value;
	}

	private static final int countDecimalPlaces(String decimal) {
		if (!TextUtils.isEmpty(decimal) && decimal.contains(".")) {
			decimal = decimal.substring(decimal.indexOf(".") + 1);
			// "12.345" gives 3, and text without a dot gives 0.
			return decimal.length();
		}

		return 0;
	}

	/**
	 * 根据手机密度将dp转化为像素点数目
	 * 
	 * @param dipValue
	 * @param res
	 */
	public static final int dipToPx(int dipValue, Resources res) {
		// The cast truncates: 3 dp at density 1.5 is 4.5 px and returns 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, res.getDisplayMetrics());
	}

	/**
	 * 根据手机密度将dp转化为像素点数目
	 * 
	 * @param dipValue
	 * @param res
	 */
	public static final int dipToPx(float dipValue, Resources res) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, res.getDisplayMetrics());
	}

	/**
	 * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
	 */
	public static final float spToPx(int spValue, Resources res) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, res.getDisplayMetrics());
	}

	public static final int screenWidthByRatio(float ratio, Resources res) {
		int width = res.getDisplayMetrics().widthPixels;
		// Divides as a float, then truncates: 1080 px with ratio 3 gives 360, and a ratio of 0
		// yields Integer.MAX_VALUE from the cast.
		return (int) ((width / ratio));
	}

	public static final String formatDecimal(double number, int precision) {
		String pattern;
		// The BigDecimal holds the double's exact binary value and doubleValue returns the same
		// double, so HALF_UP rounding applies to the double. The pattern always pads, giving
		// "2.00" for 2 with precision 2.
		BigDecimal bigValue = new BigDecimal(number);
		if (precision <= 0) {
			DecimalFormat decimalFormat = new DecimalFormat("0");
			decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
			return decimalFormat.format(bigValue.doubleValue());
		}

		pattern = "0.";
		for (int i = 0; i < precision; i++)
			pattern += "0";

		DecimalFormat decimalFormat = new DecimalFormat(pattern);
		decimalFormat.setRoundingMode(RoundingMode.HALF_UP);

		return decimalFormat.format(bigValue.doubleValue());
	}

	public static String normalizeDisplay(String date) {
		// Empty or null becomes the no-data label. Text longer than 16 characters keeps only
		// indices 5 through 15, eleven characters, and shorter text is returned unchanged.
		if (TextUtils.isEmpty(date))
			date = "暂无数据";
		else if (date.length() > 16)
			date = date.substring(5, 16);
		return date;
	}

	/**
	 * 按特定的规则显示小数 当前规则如果为整数，则不显示小数位，如果小数位部分大于0，则按precision位小数显示(四舍五入)
	 * 
	 * @param number 需要显示的值
	 * @param precision 保留小数位数
	 */
	public static String formatDecimalSmart(double number, int precision) {
		// number % 1 is negative for negative fractions, so any non-zero remainder takes the
		// decimal branch: -1.5 prints "-1.50" with precision 2. A whole value such as 2.0 prints "2".
		return (number % 1) != 0 ? formatDecimal(number, precision) : formatDecimal(number, 0);
	}
}
