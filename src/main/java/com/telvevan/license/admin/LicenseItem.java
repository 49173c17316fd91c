package com.telvevan.license.admin;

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

    public void setKey(String key2) {
        this.key = key2;
    }

    public void setEncrypt(String encrypt2) {
        this.encrypt = encrypt2;
    }

    public void setLabel(String label2) {
        this.label = label2;
    }
}
