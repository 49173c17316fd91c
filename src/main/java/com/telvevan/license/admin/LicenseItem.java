package com.telvevan.license.admin;

public class LicenseItem {
    String encrypt = "";
    String key = "";

    public String getKey() {
        return this.key;
    }

    public String getEncrypt() {
        return this.encrypt;
    }

    public void setKey(String key2) {
        this.key = key2;
    }

    public void setEncrypt(String encrypt2) {
        this.encrypt = encrypt2;
    }
}
