package com.zenravia.web;

import java.util.Comparator;

/**
 * Orders Versions part by part: by the number of each part, then a part with a suffix (an
 * alpha or beta such as "3a") before the same part without one; a missing part counts as 0.
 */
public class VersionComparator implements Comparator {

    public int compare(Object inFirst, Object inSecond) {
        String[] first = ((Version) inFirst).getParts();
        String[] second = ((Version) inSecond).getParts();
        for (int i = 0; i < Math.max(first.length, second.length); i++) {
            String a = (i < first.length) ? first[i] : "0";
            String b = (i < second.length) ? second[i] : "0";
            int diff = Long.compare(number(a), number(b));
            if (diff != 0) {
                return diff;
            }
            String suffixA = suffix(a);
            String suffixB = suffix(b);
            if (!suffixA.equals(suffixB)) {
                if (suffixA.length() == 0) {
                    return 1;
                }
                if (suffixB.length() == 0) {
                    return -1;
                }
                return suffixA.compareTo(suffixB);
            }
        }
        return 0;
    }

    protected static int digits(String inPart) {
        int end = 0;
        while (end < inPart.length() && Character.isDigit(inPart.charAt(end))) {
            end++;
        }
        return end;
    }

    protected static long number(String inPart) {
        int end = Math.min(digits(inPart), 18);
        return (end == 0) ? 0 : Long.parseLong(inPart.substring(0, end));
    }

    protected static String suffix(String inPart) {
        return inPart.substring(digits(inPart));
    }
}
