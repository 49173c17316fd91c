package com.telvevan.license.admin;

/**
 * Mutable holder of a key, its encrypted form and a display label; all three start as empty
 * strings, so unset getters return "" rather than null. The fields are package-private, so code in
 * this package can also set them directly.
 */
public class LicenseItem {
    String encrypt = "";
    String key = "";
    String label = "";

    public String getKey() {
        return this.key;
    }

    public String getEncrypt() {
        return this.encrypt;
    }

    public String getLabel() {
        return this.label;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
