/*
 * Holds a version code, a version name and a URL in public fields, with no behaviour.
 */
package com.symeto.lib.tools;

public class NewVersionInfo {
    public int mVersionCode;
    public String mVersionName;
    public String mUrl;
}
