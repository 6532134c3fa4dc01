/*
 * Converts Chinese text to toneless pinyin with the pinyin4j library. getPingYin transliterates a
 * whole string character by character, while converterToFirstSpell returns one uppercase initial
 * for just the first character.
 */
package com.belnelia.idolclock.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PingYinUtil {

    /**
     * 汉字转换为汉语拼音，其他字符不变
     *
     * @param str 汉字字符串
     * @return 汉语拼音
     */
    public static String getPingYin(String str) {
        String convert = "";
        HanyuPinyinOutputFormat outputFormat = new HanyuPinyinOutputFormat();
        //输出拼音全部小写
        outputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        //不带声调
        outputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        //使用V表示ü
        outputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);

        // The input is trimmed first, and a null str throws. Each char in U+4E00–U+9FA5 is
        // replaced by its first listed reading, so a character with several pronunciations always
        // takes the first. Every other char is copied unchanged; for example, "钟A1" becomes
        // "zhongA1". If pinyin4j rejects the format, the text converted so far is returned.
        char word[] = str.trim().toCharArray();
        try {
            for(int i=0; i<word.length; i++) {
                String stringword = Character.toString(word[i]);
                if (stringword.matches("[\\u4E00-\\u9FA5]+")) {
                    final String[] strings = PinyinHelper.toHanyuPinyinStringArray(word[i], outputFormat);
                    convert += strings[0];
                } else {
                    convert += Character.toString(word[i]);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return convert;
    }

    /**
     * 取第一个字的汉语拼音首字母（大写），英文字母不变
     *
     * @param chines 汉字
     * @return 拼音首字母
     */
    public static String converterToFirstSpell(String chines) {
        String pinyinName = "";
        // Only the first char is examined, so an empty string throws
        // ArrayIndexOutOfBoundsException. pinyin4j returns null for a non-Chinese char; an ASCII
        // letter is then returned as is, keeping its case, while digits and symbols give an empty
        // string. A Chinese char gives the first letter of its first uppercase reading.
        char[] nameChar = chines.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        try {
            String[] strings = PinyinHelper.toHanyuPinyinStringArray(nameChar[0], defaultFormat);
            if(strings==null){
                if((nameChar[0] <= 'Z' && nameChar[0] >= 'A') || (nameChar[0] <= 'z' && nameChar[0] >= 'a')){
                    pinyinName=String.valueOf(nameChar[0]);
                    return pinyinName;
                }
            }else{
                pinyinName += strings[0].charAt(0);
            }
        } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
            badHanyuPinyinOutputFormatCombination.printStackTrace();
        }
        return pinyinName;
    }
}
