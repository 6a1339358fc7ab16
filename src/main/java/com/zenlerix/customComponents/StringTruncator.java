/*
 * Shortens names longer than 20 characters to their first 20 plus an ellipsis, returning null,
 * empty and shorter names unchanged.
 */
package com.zenlerix.customComponents;

public class StringTruncator {

    public static String truncate(String playername) {
        if(playername != null && !playername.equalsIgnoreCase("") && playername.length() > 20){
              playername = playername.subSequence(0, 20) + "…";
        }
        return playername;
    }
}
