/*
 * A plain stand-in for Vitamio's LibsChecker, not the real library: there are no native
 * libraries to check, so the check always passes.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}
