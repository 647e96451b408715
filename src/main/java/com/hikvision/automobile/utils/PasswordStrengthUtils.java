package com.hikvision.automobile.utils;

public class PasswordStrengthUtils {

    /**
     * Counts the kinds of characters used (digits, letters, others): one kind gives 0 (low), two
     * give 1 (middle), all three give 2 (high).
     */
    public static int checkPasswordStrength(String password) {
        boolean digit = false, letter = false, other = false;
        for (char c : password.toCharArray()) {
            if (Character.isDigit(c)) {
                digit = true;
            } else if (Character.isLetter(c)) {
                letter = true;
            } else {
                other = true;
            }
        }
        int kinds = (digit ? 1 : 0) + (letter ? 1 : 0) + (other ? 1 : 0);
        return Math.max(kinds - 1, 0);
    }
}
