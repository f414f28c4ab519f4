/*
 * Orders cities into letter groups for an indexed list. getSortLetter picks each city's letter,
 * and compare sorts letters A to Z with "#" last. Cities that share a letter are ordered by the
 * pinyin string from sortPinyin. SortAdapter calls getSortLetter too, so both agree on each city's
 * group.
 */
package cn.zaldarix.app.adapter;

import cn.zaldarix.app.bean.City;
import cn.zaldarix.app.views.letterIndex4ListView.CharacterParser;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Comparator;

/**
 * 城市按首字母 A-Z 排序 ("#" 排最后), 同一字母内按城市名拼音排序
 */
public class PinyinComparator implements Comparator<City> {

    @Override
    public int compare(City o1, City o2) {
        String l1 = getSortLetter(o1);
        String l2 = getSortLetter(o2);
        if (!l1.equals(l2)) {
            // Only one side can be "#" here, since the letters differ; e.g. "#" against "B"
            // returns 1, which puts "#" after B.
            if ("#".equals(l1)) return 1;
            if ("#".equals(l2)) return -1;
            return l1.compareTo(l2);
        }
        return sortPinyin(o1, l1).compareTo(sortPinyin(o2, l2));
    }

    /**
     * 城市名拼音; 首字是多音字且拼音与首字母不符时, 首字取与首字母相符的读音 (如 长沙 C -> changsha)
     */
    private static String sortPinyin(City city, String letter) {
        CharacterParser parser = CharacterParser.getInstance();
        String pinyin = parser.getSelling(city.cityName);
        if (city.cityName != null && city.cityName.length() > 0 && !pinyin.toUpperCase().startsWith(letter)) {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(city.cityName.charAt(0));
            for (int i = 0; readings != null && i < readings.length; i++) {
                if (readings[i].toUpperCase().startsWith(letter)) {
                    // pinyin4j readings end in a tone digit, e.g. "zhang3", which is stripped so
                    // the reading compares like the parser's plain pinyin.
                    return readings[i].replaceAll("[0-9]", "") + parser.getSelling(city.cityName.substring(1));
                }
            }
        }
        return pinyin;
    }

    /**
     * 城市的首字母 (大写 A-Z): 优先用服务器给的 initial, 没有时取城市名拼音的首字母, 都不是字母时为 "#"
     */
    public static String getSortLetter(City city) {
        String letter = city.initial;
        // A null or blank initial falls back to the name's pinyin; a non-letter first character,
        // e.g. a digit, ends up as "#".
        if (letter == null || letter.trim().length() == 0) {
            letter = CharacterParser.getInstance().getSelling(city.cityName);
        }
        letter = letter.trim();
        if (letter.length() > 0) {
            String first = letter.substring(0, 1).toUpperCase();
            if (first.matches("[A-Z]")) {
                return first;
            }
        }
        return "#";
    }
}
