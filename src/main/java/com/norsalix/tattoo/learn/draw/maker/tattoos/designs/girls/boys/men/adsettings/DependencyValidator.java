/*
 * In debuggable builds only, tries to load every class named in KnownClassNames.knownClassNames,
 * logs each result, and throws an unchecked ValidationException if any class could not be loaded;
 * in other builds it logs once and returns.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

public class DependencyValidator {

    /**
     * Carries no message, so the log lines written before it is thrown are the only record of
     * which classes were missing.
     */
    private static class ValidationException extends RuntimeException { }

    public static void validateDependencies(Context context){
        if (! isDebuggable(context)) {
            Log.e("AN Validation", "Dependency not check");
            return;
        }
        Log.e("AN Validation", "Dependency check");
        String[] knownClassNames = KnownClassNames.knownClassNames;

        boolean success = true;
        // The loop does not stop at the first failure, so every missing class is logged before the
        // single exception is thrown.
        for(String className : knownClassNames){
            try {
                Class.forName(className);
                Log.e("AN Validation", "Dependency found ok: " + className);
            } catch (ClassNotFoundException e) {
                Log.e("AN Validation", "Dependency not found: " + className);
                success = false;
            } catch (Exception e){
                success = false;
                // just in case
                Log.e("AN Validation", "Dependency Exception validating " + className);
            }
        }

        if(!success){
            throw new ValidationException();
        }
        Log.d("AN Validation", "Dependency Success");
    }

    /**
     * Reads FLAG_DEBUGGABLE from the app's ApplicationInfo; below SDK 4 it returns true, so the
     * check runs there.
     */
    private static boolean isDebuggable(Context context) {
        if (Build.VERSION.SDK_INT >= 4) {
            return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }
        return true; // We don't know for sure.
    }
}
