package com.torrorio.util;

import com.torrorio.consts.Consts;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * 获取第一个小数点前的整数部分： 12.34 得到 12
	 * 
	 * @param str
	 * @return
	 */
	public static String getIntpart(String str) {

		// Only the first dot counts, so "1.2.3" gives "1", and a string without a dot comes back
		// whole.
		if (-1 != str.indexOf("."))
			return str.substring(0, str.indexOf("."));
		else
			return str;

	}

	/**
	 * 按点分的各段数字比较两个版本号: 1.10 高于 1.9, 1.0.1 高于 1.0
	 * 
	 * @return 大于0表示 v1 较新
	 */
	public static int compareVersion(String v1, String v2) {
		String[] a = v1.split("\\."), b = v2.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
			if (x != y) {
				return Integer.compare(x, y);
			}
		}
		return 0;
	}

	/**
	 * 按显示宽度截取字符串(大于0xFF的字符计2),超出时追加后缀
	 * 
	 * @param str
	 *            源字符串
	 * @param len
	 *            指定长度
	 * @param addstr
	 *            后缀
	 * @return
	 */
	public static String maxlength(String str, int len, String addstr) {

		// Truncation is by display width, where chars above 0xFF count 2 and others count 1;
		// "abcdef" with len 3 gives "abc...". The suffix, "..." when addstr is empty, is added
		// beyond len.
		if (!isNull(str) && str.replaceAll("[^\\x00-\\xff]", "**").length() > len) {
			StringBuilder sb = new StringBuilder(len + 1);
			char[] tempChar;
			int width = 0;
			for (int i = 0; i < str.length(); i++) {

				tempChar = str.substring(i, i + 1).toCharArray();

				if (tempChar[0] > 0xFF) {
					width += 2;
				} else {
					width += 1;
				}

				if (width <= len) {
					sb.append(tempChar[0]);
				} else {
					// When the char that overflows is wide and sb is not already len wide, it is
					// still kept before stopping.
					if (len != width - 2 && tempChar[0] > 0xFF) {
						sb.append(tempChar[0]);
					}
					break;
				}

			}

			sb.append(isNull(addstr) ? "..." : addstr);

			str = sb.toString();
		}

		return str;

	}

	/**
	 * 整数文本转为int,不是整数的文本按0计
	 */
	public static int toInt(String str) {
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String nullToEmpty(String str) {
		// Returns Consts.Empty for anything isNull treats as empty.
		return isNull(str) ? Consts.Empty : str;
	}

	public static String nullMapToEmpty(Object mapObj) {
		return (mapObj == null) ? Consts.Empty : mapObj.toString();
	}

	/**
	 * 判断某个对象是否不为空,如果为空则返回false. <br>
	 * <p>
	 * 示例:<br>
	 * <ul>
	 * <li>isNotNull("")                  ->false</li>
	 * <li>isNotNull(new ArrayList())     ->false</li>
	 * <li>isNotNull("aa")                ->true</li>
	 * <li>isNotNull("    ")              ->true</li>
	 * <li>isNotNull("	   ")             ->true</li>
	 * <li>isNotNull(new ArrayList(){{add(1);}})->true</li>
	 * </ul>
	 * </p>
	 * <p>
	 * 判断不为空的标准是:
	 * <ul>
	 * <li>对象类型为String且不为空</li>
	 * <li>对象类型为有size方法的类型,且size不为0</li>
	 * <li>对象类型为有getItemCount方法的类型,且getItemCount值不为0</li>
	 * <li>对象类型为数组,且长度不为0</li>
	 * <li>对象类型为hasNext方法类型（如迭代器）,且hasNext值为true</li>
	 * <li>如果以上都不是,只要对象不为null就为正确</li>
	 * 
	 * </ul>
	 * </p>
	 * 
	 * @param pInput
	 *            对象
	 * @return true 不为空, false 为空
	 */
	public static boolean isNotNull(Object pInput) {
		return !isNull(pInput);
	}

	/**
	 * 判断某个对象是否为空.
	 * <p>
	 * 示例:<br>
	 * <ul>
	 * <li>isNull("")                  ->true</li>
	 * <li>isNull(new ArrayList())     ->true</li>
	 * <li>isNull("aa")                ->false</li>
	 * <li>isNull("    ")              ->false</li>
	 * <li>isNull("	")             ->false</li>
	 * <li>isNull(new ArrayList(){{add(1);}})->false</li>
	 * </ul>
	 * </p>
	 * 
	 * <p>
	 * 判断为空的标准是:
	 * <ul>
	 * <li>对象类型为String且为""</li>
	 * <li>对象类型为有size方法的类型,且size为0</li>
	 * <li>对象类型为有getItemCount方法的类型,且getItemCount值为0</li>
	 * <li>对象类型为数组,且长度为0</li>
	 * <li>对象类型为hasNext方法类型（如迭代器）,且hasNext值为false</li>
	 * <li>如果以上都不是,只要不为null就不为空</li>
	 * 
	 * </ul>
	 * </p>
	 * 
	 * @param pInput
	 *            对象
	 * @return true 为空, false 不为空
	 */
	public static boolean isNull(Object pInput) {
		// The checks run in order: size(), getItemCount(), array length, then hasNext. Each is
		// tried only when the one before throws, and an object that matches none counts as
		// non-empty.
		boolean result = true;
		if (pInput == null || "".equals(pInput)) {
			return result;
		}
		if ("java.lang.String".equals(pInput.getClass().getName())) {
			String tmpInput = pInput.toString();
			tmpInput = Pattern.compile("//r|//n|//u3000").matcher(tmpInput)
					.replaceAll(""); // $NON-NLS-1$ //$NON-NLS-1$
			result = Pattern.compile("^(//s)*$").matcher(tmpInput).matches(); // $NON-NLS-1$
		} else {
			Method method;
			try {
				method = pInput.getClass().getMethod("size"); // $NON-NLS-1$
				// The result goes through String.valueOf, so any numeric return type works; a
				// non-numeric one throws and moves on to the next check.
				if (Integer.parseInt(String.valueOf(method.invoke(pInput))) != 0) {
					result = false;
				}
			} catch (Exception e) {
				try {
					method = pInput.getClass().getMethod("getItemCount"); // $NON-NLS-1$
					if (Integer.parseInt(String.valueOf(method.invoke(pInput))) != 0) {
						result = false;
					}
				} catch (Exception e1) {
					try {
						if (Array.getLength(pInput) != 0) {
							result = false;
						}
					} catch (Exception e2) {
						try {
							// hasNext is taken from Iterator, so calling it on an object that is
							// not an Iterator throws, and the last catch then treats the object as
							// non-empty.
							method = Iterator.class.getMethod("hasNext"); // $NON-NLS-1$
							if (Boolean.valueOf(String.valueOf(method
									.invoke(pInput)))) {
								result = false;
							}
						} catch (Exception e3) {
							result = false;
						}
					}
				}
			}
		}
		return result;
	}

}
