/*
 * Holds one static Android Context and reads localized strings by resource id through it.
 */
package jp.co.talvito.bcp.library;

import android.content.Context;

public class GetResources {

    private static Context currentContext;

    public static void setContext(Context c) {
        if (currentContext == null) {
            currentContext = c;
        }
    }

    public static String GetLocalizedResourceString(int id) {
        // Throws NullPointerException if no context was stored yet.
        return currentContext.getString(id);
    }

}
