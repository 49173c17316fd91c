package com.telvevan.license.admin;

/**
 * Mutable pair of a key and its license text, shown by RequestAdapter; both fields start as empty
 * strings, so the getters return "" rather than null until a setter is given null.
 */
public class LicenseEntry {
    String key = "";
    String license = "";

    public String getKey() {
        return this.key;
    }

    public String getLicense() {
        return this.license;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLicense(String license) {
        this.license = license;
    }
}
