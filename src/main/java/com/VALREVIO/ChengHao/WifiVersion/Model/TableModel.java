package com.VALREVIO.ChengHao.WifiVersion.Model;

import com.alibaba.fastjson.JSONArray;

/** One page of a paged list reply. */
public class TableModel {
    public JSONArray records;
    public int current;
    public int size;
    public int total;
}
