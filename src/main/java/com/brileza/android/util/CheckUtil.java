/*
 * Stateless validators for form input: emptiness and blank checks, character-class tests, number
 * and phone formats, 15- and 18-character ID numbers with their check character, birthday and
 * gender, and dotted version comparison. All methods are static. The ID checks build on
 * checkIdCard and getVerifyBit, and several numeric checks reuse isNumber or isInteger. Some
 * methods handle null first, while many call String methods on the argument directly and throw
 * NullPointerException on null.
 */
package com.brileza.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckUtil {

    /*
     * @Title: isEmpty
     * @Description: 判断字串是否为空，空格或为null
     */
    public static boolean isEmpty(String s) {
        if (s == null) {
            return true;
        }
        boolean r = false;
        // Besides whitespace-only input, the literal text null counts as empty, so "null" gives
        // true while " null " gives false.
        if (s.trim().equals("") || s.equals("null")) {
            r = true;
        }
        return r;
    }

    /**
     * isPlace:判断说填写地址是否都填写了.
     */
    public static boolean isPlace(String s) {
        if (isEmpty(s)) {
            return false;
        }
        // Any plain space fails, even inside the text: "No 5" gives false; tabs are not checked.
        return !s.contains(" ");
    }

    /**
     * checkBlank:检测去掉首尾空白后是否不含空白字符
     * 布尔值 true为不含空白 false 含有空白
     *
     */
    public static boolean checkBlank(String content) {
        boolean blankFlag = true;

        // Surrounding whitespace is trimmed first, so only inner whitespace fails: " ab " gives
        // true and "a b" gives false. content must not be null.
        Matcher blankMatcher = Pattern.compile("[\\s]+").matcher(
                content.trim());
        while (blankMatcher.find()) {
            blankFlag = false;
        }
        return blankFlag;
    }

    /**
     * @return true---由数字或字母组成	false---包含其他字符
     * @Title: isLetterOrNumber
     * @Description: 检查一个字串是否为完全的数字字母
     */
    public static boolean isLetterOrNumber(final String s) {
        // isNumber("") is true, so an empty string passes as letters or digits.
        if (s == null) {
            return false;
        } else if (isNumber(s)) {
            return true;
        } else {
            char c;
            for (int i = 0; i < s.length(); i++) {
                c = s.charAt(i);
                // Only ASCII letters and digits pass; letters such as é and Chinese characters
                // fail.
                if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))) {
                    return false;
                }
            }
        }
        return true;
    }


    public static boolean hasDigit(String content) {
        boolean flag = false;
        // matches() must cover the whole string, and . does not cross line terminators, so any
        // input containing a newline gives false. content must not be null.
        Pattern p = Pattern.compile(".*\\d+.*");
        Matcher m = p.matcher(content);
        if (m.matches())
            flag = true;
        return flag;
    }


    /**
     * @return true---包含中文		false---包含不包含中文
     * @Title: isContainChinese
     * @Description: 检测是否包含中文字符
     */
    public static boolean isContainChinese(String str) {
        // Only the range U+4E00 to U+9FA5 is tested; one such character anywhere gives true.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return true---包含特殊字符		false---未包含特殊字符
     * @Title: isSpecial
     * @Description: 检测是否包含特殊字符
     */
    public static boolean isSpecial(String str) {
        // Hyphen, underscore, period, ASCII double quote and space are not in the set, so
        // "a-b_c.d" gives false.
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * @return true---由英文字母组成	false---包含其他字符
     * @Title: isLetter
     * @Description: 检查一个字串是否为完全的英文字母
     */
    public static boolean isLetter(String str) {
        // The + needs at least one letter, so the empty string gives false.
        return Pattern.compile("^[A-Za-z]+$").matcher(str).matches();
    }

    /**
     * isLetterDigitUnderscoreOrDot:是否由字母、数字、下划线或点组成.
     *
     */
    public static boolean isLetterDigitUnderscoreOrDot(String str) {
        // \w here covers ASCII letters, digits and underscore; the empty string gives false.
        return Pattern.compile("[\\w\\.]+").matcher(str).matches();
    }

    /**
     * containLetter:是否包含字母.
     *
     */
    public static boolean containLetter(String str) {
        // (?i) makes a-z also cover A-Z; one letter anywhere is enough.
        Pattern p = Pattern.compile("(?i)[a-z]");
        Matcher m = p.matcher(str);
        return m.find();
    }


    /**
     * @return true---由数字组成	false---包含其他字符
     * @Title: isNumber
     * @Description: 检查一个字串是否为完全的数字
     */
    public static boolean isNumber(String str) {
        // The empty string passes because the loop never runs; signs, spaces and decimal points
        // fail.
        if (str == null) return false;
        char c;
        for (int i = 0; i < str.length(); i++) {
            c = str.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * @return true---整型	false---非整型
     * @Title: isInteger
     * @Description: 判断是否是整形
     */
    public static boolean isInteger(String a) {
        try {
            // parseInt accepts a leading + or -. It fails for values outside int range and for
            // null, which the catch turns into false.
            Integer.parseInt(a);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * isZipCode:是否为六位数字的邮编.
     *
     */
    public static boolean isZipCode(String zipcode) {
        // The trimmed value must be six characters long and parse as an int through isInteger.
        if (zipcode == null || "".equals(zipcode)) {
            return false;
        }
        //邮编只能包含六位数字;
        if (zipcode.trim().length() != 6) {
            return false;
        }
        //邮编只能包含数字;
        if (!isInteger(zipcode.trim())) {
            return false;
        }
        return true;
    }

    /**
     * @return true---浮点型	false---非浮点型
     * @Title: isDouble
     * @Description: 判断是否是浮点型
     */
    public static boolean isDouble(String a) {
        try {
            // Double.parseDouble also accepts forms such as 1e3, NaN, Infinity and a trailing d or
            // f, plus surrounding whitespace.
            Double.parseDouble(a);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @return true---座机	false---非座机
     * @Title: isPhone
     * @Description: 判断是否是座机
     */
    public static boolean isPhone(String phone) {
        if (phone == null) return false;
        // Digits and hyphens only, at most 12 characters; the empty string passes.
        for (int i = 0; i < phone.length(); i++) {
            char theChar = phone.charAt(i);
            if ((theChar < '0' || theChar > '9') && (theChar != '-')) {
                return false;
            }
        }
        if (phone.length() > 12) {
            return false;
        }
        return true;
    }

    /**
     * ------------------------------------------------------------
     * ------------------------------------------------------------
     * -----------------------正则校验-----------------------------
     * ------------------------------------------------------------
     * ------------------------------------------------------------
     * -------------------
     * ------------------------------------------------------------
     * ------------------------------------------------------------
     * ------------------------------------------------------------
     */

    public static boolean isMobile(String mobile) {
        boolean flag = false;
        // Only the length and the first two characters are checked; the other nine are not. mobile
        // must not be null.
        if (mobile.length() != 11) {
            flag = false;
        } else {
            String regex = mobile.substring(0, 2);
            if (regex.equals("13") || regex.equals("14") || regex.equals("15") || regex.equals("17") || regex.equals("18")) {
                flag = true;
            } else {
                flag = false;
            }
        }
        return flag;
    }

    public static boolean isEmail(String email) {
        return Pattern.compile("^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$").matcher(email).matches();
    }

    public static boolean checkIdCardAndBirthday(String idCard, Date birthday) {
        if (!checkIdCard(idCard)) {
            return false;
        }
        if (birthday == null) {
            return false;
        }
        // The birthday is formatted in the default time zone and compared as yyyyMMdd text with
        // the ID digits.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String strBirthday = sdf.format(birthday);
        String strBirthday2;
        if (idCard.length() == 18) {
            strBirthday2 = idCard.substring(6, 14);
        } else {
            // A 15-character ID holds a six-digit date, which is read as a 1900s year: digits
            // 800101 become 19800101. An 18-character ID keeps all eight digits at positions 6 to
            // 13.
            strBirthday2 = "19" + idCard.substring(6, 12);
        }
        if (!strBirthday.equals(strBirthday2)) {
            return false;
        }
        return true;
    }

    public static boolean checkIdCardAndGender(String idCard, String gender) {
        if (!checkIdCard(idCard)) {
            return false;
        }
        if (gender == null) {
            return false;
        }
        if (idCard.length() == 18) {
            // The 17th character decides: odd pairs with "1" and even with "2"; any other gender
            // value gives false.
            String gender18 = idCard.substring(16, 17);
            if (!isInteger(gender18)) {
                return false;
            }
            int g = Integer.parseInt(gender18) % 2;
            if (g == 1 && "1".equals(gender)) {
                return true;
            }
            if (g == 0 && "2".equals(gender)) {
                return true;
            }
        } else if (idCard.length() == 15) {
            // For 15 characters the last one decides in the same way.
            String gender15 = idCard.substring(14, 15);
            if (!isInteger(gender15)) {
                return false;
            }
            int g = Integer.parseInt(gender15) % 2;
            if (g == 1 && "1".equals(gender)) {
                return true;
            }
            if (g == 0 && "2".equals(gender)) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkBirthday(Date birthday) {
        // A birthday equal to now passes and one later than now fails. birthday must not be null.
        if (birthday.getTime() > System.currentTimeMillis()) {
            return false;
        }
        return true;
    }

    public static boolean checkIdCard(String IDStr) {
        if (IDStr == null) {
            return false;
        }
        IDStr = (IDStr.trim());
        if ("".equals(IDStr)) {
            return false;
        }
        if (IDStr.length() == 15) {
            for (int i = 0; i < IDStr.length(); i++) {
                if (IDStr.charAt(i) < '0' || IDStr.charAt(i) > '9') {
                    return false;
                }
            }
        } else if (IDStr.length() == 18) {
            for (int i = 0; i < 18; i++) {
                // Only position 17 may be x or X. Breaking out there skips its digit test, and the
                // check character still has to agree with getVerifyBit.
                if (i == 17) {
                    if (IDStr.charAt(i) == 'x' || IDStr.charAt(i) == 'X') {
                        break;
                    }
                }
                if (IDStr.charAt(i) < '0' || IDStr.charAt(i) > '9') {
                    return false;
                }
            }
            String verify = getVerifyBit(IDStr);
            // The comparison ignores case, so a trailing x matches a computed X.
            if (verify!=null&&!verify.equalsIgnoreCase(IDStr.substring(17, 18))) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    public static String getVerifyBit(String idCard) {
        String bit = null;
        if (idCard != null && idCard.length() == 18) {
            // Each of the first 17 digits is multiplied by the weight at the same position and the
            // products are summed. Only the remainder of that sum modulo 11 picks the check
            // character.
            int[] wi = new int[] { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
            // 18位全部解析，前17位参与加权求和
            int[] ti = new int[ 18 ];
            // All 18 characters are parsed, so each must be a digit or x/X, or parseInt throws
            // NumberFormatException; checkIdCard calls this only after checking that.
            for (int i = 0; i < ti.length; i++) {
                String ch = idCard.substring(i, i + 1);
                ti[i] = 0;
                if ("X".equalsIgnoreCase(ch)) {
                    ti[i] = 10;
                } else {
                    ti[i] = Integer.parseInt(ch);
                }
            }
            int result = 0;
            for (int i = 0; i < wi.length; i++) {
                int ai = ti[i] * wi[i];
                result += ai;
            }
            // The sum is never negative, so the remainder is 0 to 10 and every 18-character input
            // gets a value. Example: a sum of 24 leaves 2 and gives X.
            switch (result % 11) {
                case 0:
                    bit = "1";
                    break;
                case 1:
                    bit = "0";
                    break;
                case 2:
                    bit = "X";
                    break;
                case 3:
                    bit = "9";
                    break;
                case 4:
                    bit = "8";
                    break;
                case 5:
                    bit = "7";
                    break;
                case 6:
                    bit = "6";
                    break;
                case 7:
                    bit = "5";
                    break;
                case 8:
                    bit = "4";
                    break;
                case 9:
                    bit = "3";
                    break;
                case 10:
                    bit = "2";
                    break;
                default:
                    break;
            }
        }
        return bit;
    }

    /**
     * isCarType:是否为不超过4位的字母或数字.
     *
     */
    public static boolean isCarType(String a) {
        // Up to 4 ASCII letters or digits; the empty string passes.
        if (a.length() > 4) {
            return false;
        }
        for (int i = 0; i < a.length(); i++) {
            char str = a.charAt(i);
            if ((str >= 'a' && str <= 'z') || (str >= 'A' && str <= 'Z') || (str >= '0' && str <= '9')) {
                //符合
            } else {
                return false;
            }
        }
        return true;
    }

    public static boolean isDoor(String a) {
        // At least one character must be a non-digit: "12345" and "12390" give false, "3栋101室"
        // gives true. The length must also be 5 to 40 with no space.
        boolean bl = false;
        for (int i = 0; i < a.length(); i++) {
            char str = a.charAt(i);
            if ((str >= '0' && str <= '9')) {
                //符合
            } else {
                bl = true;
            }
        }
        if (a.length() < 5) {
            return false;
        }
        if (a.length() > 40) {
            return false;
        }
        if (a.contains(" ")) {
            return false;
        }
        return bl;
    }



    /**
     * 去掉空格后由中英文或间隔号·组成，1至20位
     */
    public static boolean isName(String userName) {

        // All plain spaces are removed before matching, so "Li Ming" is checked as LiMing. Input
        // of only spaces becomes empty and fails.
        if (userName.contains(" ")) {
            userName = userName.replace(" ", "");
        }
        if (Pattern.compile("[\u4e00-\u9fa5a-zA-Z·]{1,20}").matcher(userName.trim()).matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * isBankAmountCode:是否为10至20位数字.
     *
     */
    public static boolean isBankAmountCode(String a) {
        //是数字
        if (!isNumber(a)) {
            return false;
        }
        // Null fails through isNumber; after that only the length of 10 to 20 digits is checked.
        if (a.length() < 10 || a.length() > 20) {
            return false;
        }
        return true;
    }

    /**
     * The lookaheads reject all-digit and all-letter strings, so abc123 passes while abc and 123
     * fail. Any other character, such as an underscore, also fails.
     */
    public static boolean isPassword(String a) {
        //数字和字母组合，不能是纯数字或纯字母
        return Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{1,}$").matcher(a).matches();
    }

    public static boolean isSame(String resource) {
        // The first character is quoted and repeated, so "aaaa" matches "a{4}" and "****" matches
        // a literal "*" four times. The empty string has no character to repeat and gives false.
        if (resource.isEmpty()) {
            return false;
        }
        String con = resource.substring(0, 1);
        return resource.matches(Pattern.quote(con) + "{" + resource.length() + "}");
    }

    /**
     * isChn:是否全部为中文.
     *
     */
    public static boolean isChn(String resource) {
        // The empty string gives true because the loop never runs.
        boolean isTru = true;
        for (int i = 0; i < resource.length(); i++) {
            String item = resource.charAt(i) + "";
            if (!Pattern.compile("[\u4e00-\u9fa5]").matcher(item).matches()) {
                return false;
            }
        }
        return isTru;
    }

    /**
     * getChineseSize:统计中文字符的个数.
     *
     */
    public static int getChineseSize(String resource) {
        int count = 0;
        if (resource == null) {
            return 0;
        }
        char[] tempChar = resource.toCharArray();
        for (int i = 0; i < tempChar.length; i++) {  //遍历判断是否为中文
            char c = tempChar[i];
            // Same U+4E00 to U+9FA5 range as isContainChinese; null counts as 0.
            if ((c >= '\u4e00') && (c <= '\u9FA5')) {   //判断是否在中文字符范围内
                count++;
            }
        }
        return count;
    }

    public static boolean containsNumber(String resource) {
        if (resource == null) {
            return false;
        }
        boolean flag = false;
        for (int i = 0; i < resource.length(); i++) {
            char c = resource.charAt(i);
            if (c >= 48 && c <= 57) {
                //字符在0-9的ASCII码范围内
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * isChnORLetter:校验是不是纯中文 和 纯英文 可以有点.
     *
     */
    public static boolean isChnORLetter(String resource) {
        // The dot is a literal ASCII period inside the class, not the middle dot · that isName
        // allows.
        return Pattern.compile("^[\u4e00-\u9fa5.a-zA-Z]+$").matcher(resource).matches();
    }


    /**
     * checkVersion: 对比两组版本大小，当前版本小于新版本时返回true
     */
    public static boolean checkVersion(String nowVersion, String newLocalVersion) {
        boolean isNeedUpdate = false;

        String[] nowSplit = nowVersion.split("\\.");
        String[] newSplit = newLocalVersion.split("\\.");

        // Versions with different segment counts, or with a single segment, are never compared and
        // give false: 1.2 against 1.2.1 gives false.
        if (nowSplit.length == newSplit.length && nowSplit.length > 1) {
            for (int i = 0; i < newSplit.length; i++) {
                if (i == 0) {
                    // Only an uppercase V on the first segment is removed; any other non-digit
                    // makes parseInt throw NumberFormatException.
                    nowSplit[i] = nowSplit[i].replace("V", "");
                    newSplit[i] = newSplit[i].replace("V", "");
                }

                // Segments compare as numbers, left to right, and the first difference decides.
                // V1.9.0 against V1.10.0 gives true because 9 is less than 10; equal versions give
                // false.
                Integer nowPart = Integer.valueOf(Integer.parseInt(nowSplit[i]));
                Integer newPart = Integer.valueOf(Integer.parseInt(newSplit[i]));
                if (nowPart.compareTo(newPart) < 0) {//  旧版本小于新版本
                    isNeedUpdate = true;
                    break;
                }
                if (nowPart.compareTo(newPart) > 0) {//  当前版本已较新
                    break;
                }
            }
        }

        return isNeedUpdate;
    }


}
