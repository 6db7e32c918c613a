package com.dalmevo.sfriends.helper;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for building styled text. A single instance is created on the first getInstance call.
 */
public class ADText {

    private static ADText instance;

    public static ADText getInstance() {

        if (instance == null) {

            instance = new ADText();
        }

        return instance;
    }


    /**
     * The n-th "<" pairs with the n-th ">", so each "<" needs a matching ">" or list2.get throws.
     * Each marker becomes a space, which keeps the string length and the indices. Example: "a <b>
     * c" becomes "a  b  c", bold from 2 to 4.
     */
    public SpannableString bold(String original) {


        List<Integer> list = new ArrayList<>();
        List<Integer> list2 = new ArrayList<>();
        int a = -1;
        while ((a = original.indexOf("<", a + 1)) != -1) {
            list.add(a);
            a++;

        }

        int b = -1;
        while ((b = original.indexOf(">", b + 1)) != -1) {
            list2.add(b);
            b++;
        }

        original = original.replace("<", " ");
        original = original.replace(">", " ");

        SpannableString spannableString = new SpannableString(original);

        for (int i = 0; i < list.size(); i++)
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), list.get(i), list2.get(i), 0);

        return spannableString;


    }


    /**
     * Appends text in colorText, then end in colorEnd. Both colors are ARGB ints.
     */
    public SpannableStringBuilder colored(String text, String end, int colorText, int colorEnd) {

        SpannableStringBuilder manager = new SpannableStringBuilder();

        //first string
        SpannableString spanositive = new SpannableString(text);
        spanositive.setSpan(new ForegroundColorSpan(colorText), 0, spanositive.length(), 0);
        manager.append(spanositive);


        //second string
        SpannableString spanpositive = new SpannableString(end);
        spanpositive.setSpan(new ForegroundColorSpan(colorEnd), 0, spanpositive.length(), 0);
        manager.append(spanpositive);


        return manager;
    }


    /**
     * Keeps the first positionCount characters, spaces included in the count, replaces later
     * non-spaces with "." and keeps all spaces. Example: (2, "ab cd") gives "ab ..".
     */
    public String dottedString(final int positionCount, final String name) {

        String newName = "";

        int currentPosition = 0;
        for (Character character : name.toCharArray()) {

            currentPosition++;

            if (character != " ".charAt(0)) {

                if (currentPosition <= positionCount) {

                newName += character;
                } else {

                    newName += ".";
                }

            } else {

                newName += " ";
            }
        }


        return newName;
    }

}
