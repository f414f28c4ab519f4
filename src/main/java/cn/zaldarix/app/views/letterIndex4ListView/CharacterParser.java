/*
 * Converts Chinese text to lowercase pinyin without tones through a single shared pinyin4j output
 * format. The format is set up once in the private constructor and reused by every getSelling
 * call.
 */
package cn.zaldarix.app.views.letterIndex4ListView;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音 (基于 pinyin4j, 多音字按词组取音, 如 重庆 -> chongqing), 用于城市列表排序和取首字母
 */
public class CharacterParser {

    private static CharacterParser characterParser = new CharacterParser();

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // The ü vowel is written as v, so 吕 gives lv.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return characterParser;
    }

    /**
     * 取一段文字的拼音 (小写, 不带声调, 非汉字原样保留), 例如 "北京" -> "beijing"
     */
    public String getSelling(String chs) {
        // null gives an empty string rather than an exception.
        if (chs == null) {
            return "";
        }
        try {
            // The empty separator joins syllables directly, and true keeps characters that
            // pinyin4j cannot convert.
            return PinyinHelper.toHanYuPinyinString(chs, format, "", true);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // If the output format is rejected, the input comes back unchanged.
            return chs;
        }
    }
}
