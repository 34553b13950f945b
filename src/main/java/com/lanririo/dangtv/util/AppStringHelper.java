/*
 * Recovers plain text from stored strings by reversing them and Base64-decoding the result. It can
 * first cut off a device-token suffix, and it can check whether the running package is this app's
 * own.
 */
package com.lanririo.dangtv.util;

import android.content.Context;

import com.lanririo.dangtv.application.AppController;

public class AppStringHelper {
	/**
	 * Returns null for null or empty input. Otherwise, when a device token is known, it drops
	 * everything from the token's first occurrence onward, then reverses and decodes what is left.
	 */
	public static String decodeAppString(String string){
		if (string == null || string.equalsIgnoreCase("")) {
			return null;
		}
		
		String token = AppController.getInstance().getDeviceToken();
		String plainSource = string;
		
		// The encoded value is followed by the device token; cut it off before decoding
		if (token != null && !token.equals("")) {
			int idx = plainSource.indexOf(token);
			plainSource = plainSource.substring(0, idx);
		}
		
		String reverseString = new StringBuilder(plainSource).reverse().toString();
		
		return AppUtils.decodeBase64(reverseString);
	}
	
	/**
	 * Works like decodeAppString without the token step: the whole input is reversed and then
	 * decoded.
	 */
	public static String decodeReversedString(String string){
		if (string == null || string.equalsIgnoreCase("")) {
			return null;
		}
		
		String reverseString = new StringBuilder(string).reverse().toString();
		
		return AppUtils.decodeBase64(reverseString);
	}
	
	public static boolean isAppPackage(Context context){
		if (context.getPackageName().equals("com.lanririo.dangtv")) {
			return true;
		}
		
		return false;
	}
}
