/*
 * Holds one data point as an id, a type code and an untyped value; nothing here checks that the
 * value matches the type. The no-argument constructor leaves id and type at 0 and value null.
 */
package com.VALREVIO.ChengHao.Device.Data.gw;

/**
 * 数据点：id 为属性编号，type 为数据类型（0x01 开关、0x11 锁、0xAF 十六进制、0xBF 文本）
 */
public class DP {
    private int id;
    private int type;
    private Object value;

    public DP() {
    }

    public DP(int id, int type, Object value) {
        this.id = id;
        this.type = type;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
