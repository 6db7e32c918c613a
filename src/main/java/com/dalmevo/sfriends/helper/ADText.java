/*
 * Text helpers reached through a lazily created shared instance. bold turns angle-bracket pairs
 * into bold spans, colored joins two strings that each have one foreground color, and dottedString
 * replaces characters past a given position with dots.
 */
package com.dalmevo.sfriends.helper;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.List;

public class ADText {

    private static ADText instance;

    /**
     * The class has no fields, so every call returns the same stateless helper once it has been
     * created.
     */
    public static ADText getInstance() {

        if (instance == null) {

            instance = new ADText();
        }

        return instance;
    }


    /**
     * The n-th "<" pairs with the n-th ">", so each "<" needs a matching ">" or ends.get throws.
     * Each marker becomes a space, which keeps the string length and the indices. Example: "a <b>
     * c" becomes "a  b  c", bold from 2 to 4.
     */
    public SpannableString bold(String original) {


        // Positions are taken from the unmodified string; this only works because the replacement
        // below keeps the length.
        List<Integer> starts = new ArrayList<>();
        List<Integer> ends = new ArrayList<>();
        int a = -1;
        while ((a = original.indexOf("<", a + 1)) != -1) {
            starts.add(a);
            a++;

        }

        int b = -1;
        while ((b = original.indexOf(">", b + 1)) != -1) {
            ends.add(b);
            b++;
        }

        original = original.replace("<", " ");
        original = original.replace(">", " ");

        SpannableString spannableString = new SpannableString(original);

        for (int i = 0; i < starts.size(); i++)
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), starts.get(i), ends.get(i), 0);

        return spannableString;


    }


    /**
     * Example: colored("Hi ", "Bob", c1, c2) gives "Hi Bob", with c1 over indices 0–3 and c2 over
     * 3–6.
     */
    public SpannableStringBuilder colored(String text, String end, int colorText, int colorEnd) {

        SpannableStringBuilder builder = new SpannableStringBuilder();

        //first string
        SpannableString textSpan = new SpannableString(text);
        textSpan.setSpan(new ForegroundColorSpan(colorText), 0, textSpan.length(), 0);
        builder.append(textSpan);


        //second string
        SpannableString endSpan = new SpannableString(end);
        endSpan.setSpan(new ForegroundColorSpan(colorEnd), 0, endSpan.length(), 0);
        builder.append(endSpan);


        return builder;
    }


    /**
     * Positions count from 1 and include spaces. Spaces are always kept, and other characters past
     * positionCount become dots. Example: (2, "Ann Lee") gives "An. ...".
     */
    public String dottedString(final int positionCount, final String name) {

        String newName = "";

        int currentPosition = 0;
        for (Character character : name.toCharArray()) {

            currentPosition++;

            if (character != ' ') {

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
