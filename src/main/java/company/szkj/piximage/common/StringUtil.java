/*
 * Null-tolerant string helpers. They cover emptiness checks, whitespace stripping, length
 * truncation with an optional suffix, and Chinese address and province detection. Two emptiness
 * rules coexist. isEmpty (for a String) treats null, "" and the literal "null" as empty.
 * IsNotEmpty (for an Object) also rejects "NULL", whitespace-only text and empty Lists. The later
 * helpers rely on IsNotEmpty.
 */
package company.szkj.piximage.common;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtil {
    /***
     * 空字符串
     */
    public static final String EMPTY_SRING = "";

    /***
     * null字符串
     */
    public static final String NULL_STRING = "null";

    public static int StringToInt(String id){
        // null and "" give 0. Any other text goes straight to Integer.parseInt, so non-numeric
        // input, including "null", throws NumberFormatException.
        if(id!= null && !id.equals("")) return Integer.parseInt(id);

        return 0;
    }

    /**
     * 判断是否为空
     */
    public static boolean isEmpty(String str) {
        // The literal "null" counts as empty, so a string that came from a null value converted to
        // text is treated as missing. The check is case-sensitive, so "NULL" is not empty here.
        return (str == null) || "".equals(str) || "null".equals(str);
    }

    /**
     * 判断是否非空
     */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /***
     * 去除里面的空格，换行符
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (isNotEmpty(str)) {
            // \s* also matches empty runs, but replacing those with nothing changes nothing. The
            // net effect is removing all whitespace, for example "a b\nc" becomes "abc". An empty
            // input, including "null", gives "".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /***
     * 去除回车换行符
     */
    public static String replaceBrBlank(String str) {
        String dest = "";
        if (isNotEmpty(str)) {
            // Only tabs, carriage returns and line feeds are removed, so spaces survive: "a b\tc"
            // becomes "a bc".
            Pattern p = Pattern.compile("\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /***
     * 字符串截取
     * @param text 字符串
     * @param n    截取长度
     */
    public static String cutString(String text, int n) {
        if (!isEmpty(text) && text.length() >= n) {
            return text.substring(0, n - 1);
        } else {
            return text;
        }
    }

    /***
     * 字符串截取
     * @param text 字符串
     * @param n    截取长度
     * @param more 多余之后显示
     */
    public static String cutString(String text, int n, String more) {
        // Empty input, including "null", returns "" rather than the input itself.
        if (isEmpty(text)) {
            return EMPTY_SRING;
        } else if (text.length() < n) {
            return text;
        } else {
            return text.substring(0, n - 1) + more;
        }
    }

    /***
     * 截取"省"或"市"之前的部分
     * @param text 字符串
     */
    public static String getCityFromString(String text) {
        if (text == null || isEmpty(text)) {
            return EMPTY_SRING;
        } else {
            // 省 must appear after at least one character for this branch. "X省Y市" gives "X";
            // otherwise the text is cut before the first 市.
            if (text.indexOf("省") > 0) {
                return text.substring(0, text.indexOf("省"));
            } else {
                return text.substring(0, text.indexOf("市"));
            }
        }
    }

    public static boolean getSimpleCityFromString(String text) {
        if (text == null || isEmpty(text)) {
            return false;
        } else {
            // True only when 省 appears at index 1 or later; a leading 省 gives false.
            if (text.indexOf("省") > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /***
     * 别的类型转换为安全字符串
     * @param text 字符串
     */
    public static String parseEveryCharNotNull(Object text) {
        // Compares the object to the string "null", so only a String with that exact value maps to
        // "". Any other object is converted to text through string concatenation.
        if (text == null || text.equals(NULL_STRING)) {
            return EMPTY_SRING;
        } else {
            return text + EMPTY_SRING;
        }
    }

    /***
     * 别的类型转换为安全字符串
     * @param text 字符串
     */
    public static String parseEveryCharNotNull(Object text, String defaultt) {
        // Same as the one-argument version, but null and "null" return the caller's default
        // instead of "".
        if (text == null || text.equals(NULL_STRING)) {
            return defaultt;
        } else {
            return text + EMPTY_SRING;
        }
    }

    public static boolean IsNotEmpty(Object string) {
        if (string == null) {
            return false;
        }
        // An empty List returns false. A non-empty List goes on to the text checks, using its
        // toString form such as "[a]".
        if (string instanceof List) {
            if (((List) string).size() < 1) {
                return false;
            }
        }
        // Rejects "", "null", "NULL" and text that is blank after trim, for example "   ". Other
        // spellings such as "Null" count as non-empty.
        return !string.equals(EMPTY_SRING) && !string.equals("null")
                && !string.equals("NULL") && !string.toString().trim().equals("");
    }

    public static String cutStringByLength(String content, int length) {
        if (IsNotEmpty(content)) {
            // Keeps the first length characters: "abcdef" with length 4 gives "abcd". Shorter text
            // is returned as is, and empty input becomes "".
            if (content.length() > length) {
                return content.substring(0, length);
            }
        } else {
            return "";
        }
        return content;
    }

    public static String cutStringByLengthWithSuffix(String content, int length, String suffix) {
        if (IsNotEmpty(content)) {
            if (content.length() > length) {
                // The suffix is added only when text was actually cut: "abcdef" with 4 and "..."
                // gives "abcd...", while "abc" comes back unchanged.
                return content.substring(0, length) + suffix;
            }
        } else {
            return "";
        }
        return content;
    }

    public static boolean isAddress(String adress) {
        if (IsNotEmpty(adress)) {
            // A single listed character anywhere in the text is enough to count it as an address.
            if (adress.contains("省") || adress.contains("市") || adress.contains("县")
                    || adress.contains("区") || adress.contains("镇") || adress.contains("街")
                    || adress.contains("乡") || adress.contains("路")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
