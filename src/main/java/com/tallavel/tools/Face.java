/*
 * Plain holder for one emoticon: its drawable name, the drawable resource id and the text aliases
 * that TextToFace maps to it.
 */
package com.tallavel.tools;

import java.util.ArrayList;
import java.util.List;

public class Face {
	public String mFacename;
	public int mPhotoResID;
	public List<String> mfacetexts = new ArrayList<String>();
}
