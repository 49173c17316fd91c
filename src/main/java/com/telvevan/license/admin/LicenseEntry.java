package com.telvevan.license.admin;

public class LicenseEntry {
    String key = "";
    String license = "";

    public String getKey() {
        return this.key;
    }

    public String getLicense() {
        return this.license;
    }

    public void setKey(String key2) {
        this.key = key2;
    }

    public void setLicense(String license2) {
        this.license = license2;
    }
}
