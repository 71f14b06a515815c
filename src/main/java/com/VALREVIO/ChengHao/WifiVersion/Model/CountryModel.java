/*
 * Builds the country list by reading the raw resource country.json into memory. fastjson then maps
 * each array element onto name, areaCode and isoCode by field name.
 */
package com.VALREVIO.ChengHao.WifiVersion.Model;

import android.content.Context;

import com.VALREVIO.ChengHao.R;
import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** A country of the picker, read from res/raw/country.json. */
public class CountryModel {
    public String name;
    public String areaCode;
    public String isoCode;

    public static List<CountryModel> getCountryList(Context context) {
        try (InputStream in = context.getResources().openRawResource(R.raw.country)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            // Bytes are collected first and decoded once as UTF-8, so a multi-byte character split
            // across two 4096-byte reads stays whole.
            return JSON.parseArray(out.toString(StandardCharsets.UTF_8.name()), CountryModel.class);
        } catch (IOException e) {
            // A read failure reaches the caller as an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
