/*
 * Checks that strings and grammar slots contain only characters allowed for a recognition
 * language. Each string check scans every character, collects each disallowed one wrapped in
 * parentheses, logs the collection once, and returns false if anything was collected. Each slot
 * check applies the matching string check to the slot's words in order and returns false at the
 * first word that fails.
 */
package com.drarolin.robot.sdk.voice;

import com.drarolin.robot.sdk.base.log.Logger;
import com.drarolin.robot.sdk.voice.grammar.Slot;

import java.util.List;

class CheckUtil {
    private static final String TAG = CheckUtil.class.getSimpleName();

    /**
     * 判断字符串是否为英文字符串
     *
     * @param chars 要检查的英文字符串
     * @return 若只含英文字母和空格则为true；若有其他字符则为false
     */
    public static boolean isEnChar(String chars) {
        StringBuilder illegalChars = new StringBuilder();
        int length = chars.length();
        for (int i = 0; i < length; i++) {
            char item = chars.charAt(i);
            // Only ASCII letters and the space pass, so digits, punctuation and accented letters
            // fail. Example: "Hi 5!" collects "(5)(!)", logs it and returns false. An empty string
            // collects nothing and returns true.
            if (!(('a' <= item && 'z' >= item)
                    || ('A' <= item && 'Z' >= item)
                    || (' ' == item))) {
                illegalChars.append("(").append(item).append(")");
            }
        }
        if (illegalChars.length() != 0) {
            Logger.e(TAG, "illegal char(chars): " + illegalChars.toString());
            return false;
        }
        return true;
    }

    /**
     * 判断字符串是否为中文字符串
     *
     * @param chars 要判断的字符串
     * @return true: 中文
     */
    public static boolean isCnChar(String chars) {
        StringBuilder illegalChars = new StringBuilder();
        int length = chars.length();
        for (int i = 0; i < length; i++) {
            char item = chars.charAt(i);
            // A character passes only if its code lies from 0x4E00 to 0x9FBB inclusive, so spaces,
            // digits and ASCII letters all fail. An empty string returns true.
            if (item < 0x4E00 || item > 0x9FBB) {
                illegalChars.append("(").append(item).append(")");
            }
        }
        if (illegalChars.length() != 0) {
            Logger.e(TAG, "illegal char(chars): " + illegalChars.toString());
            return false;
        }
        return true;
    }

    /**
     * 判断一个槽是否为全英文槽，即槽内的每一个词均为英文词
     *
     * @param slot 要检查的槽
     * @return true：英文槽
     */
    public static boolean isEnSlot(Slot slot) {
        if (slot == null) {
            throw new IllegalArgumentException("The slot can not be null!");
        }
        List<String> wordList = slot.getWordList();
        // A null slot or a slot with no words throws IllegalArgumentException instead of returning
        // false, so an empty slot is never reported as matching either language.
        if (wordList.isEmpty()) {
            throw new IllegalArgumentException("The slot has no word!");
        }
        for (String word : wordList) {
            if (!isEnChar(word)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断一个槽是否为全中文槽，即槽内的每一个词均为中文词
     *
     * @param slot 要检查的槽
     * @return true：中文槽；false：含有非中文字符的词
     */
    public static boolean isCnSlot(Slot slot) {
        if (slot == null) {
            throw new IllegalArgumentException("The slot can not be null");
        }
        List<String> wordList = slot.getWordList();
        if (wordList.isEmpty()) {
            throw new IllegalArgumentException("The slot has no word");
        }
        for (String word : wordList) {
            if (!isCnChar(word)) {
                return false;
            }
        }
        return true;
    }
}
