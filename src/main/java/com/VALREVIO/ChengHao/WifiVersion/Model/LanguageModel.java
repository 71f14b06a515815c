package com.VALREVIO.ChengHao.WifiVersion.Model;

/** An app language: display name, code for the "lang" header, IoT locale. */
public class LanguageModel {
    public String name;
    public String fileName;
    public String iotName;
}
