/*
 * Joins a fixed prefix and a suffix, encoding spaces as %20; an empty or null suffix gives null.
 */
package com.symeto.lib.network;

public class UrlConstruct {

	String mPrefix = "";
	
	public UrlConstruct(String prefix){
		mPrefix = prefix;
	}
	
	public String getFullUrl(String suffix){
		if(suffix == null || suffix.length()==0) return null;
		return mPrefix + suffix.replace(" ", "%20");
	}
	
}
