/*
 * Renders a throwable and its stack frames as plain text, one frame per line, for logging or
 * display.
 */
package com.lanleria.common.common;

public class ExceptionHelper {

    public static String stackTraceToString(Throwable e) {
        if (e == null) {
            return "Exception is NULL?";
        } else {
            // If building the text throws, the catch falls back to the throwable's own toString.
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("" + e);
                sb.append("\n");
                // Only this throwable's own frames are written: causes and suppressed exceptions
                // are not followed, and null frames are skipped.
                for (StackTraceElement element : e.getStackTrace())
                    if (element != null) {
                        String elemStr = element.toString();
                        sb.append(elemStr.trim());
                        sb.append("\n");
                    }

                return sb.toString();
            } catch (Exception ex) {
                return "" + e;
            }
        }
    }

}
