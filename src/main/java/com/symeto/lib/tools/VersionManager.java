package com.symeto.lib.tools;

/**
 * Checks for a newer app version; the check itself is not written yet.
 */
public class VersionManager {
}
