/*
 * Holds whether a night light is supported and whether it is on; both default to false. The fields
 * are package-private, so classes in this package can also set them without the setters.
 */
package com.VALREVIO.ChengHao.Device.Data.gw;

/**
 * 设备的小夜灯设置
 */
public class Light {
    //是否支持小夜灯
    boolean supportLight;
    //是否处于开启状态
    boolean lightOn;

    public Light() {
        this.supportLight=false;
        this.lightOn = false;
    }

    public Light(boolean supportLight, boolean lightOn) {
        this.supportLight = supportLight;
        this.lightOn = lightOn;
    }

    public boolean isSupportLight() {
        return supportLight;
    }

    public void setSupportLight(boolean supportLight) {
        this.supportLight = supportLight;
    }

    public boolean isLightOn() {
        return lightOn;
    }

    public void setLightOn(boolean lightOn) {
        this.lightOn = lightOn;
    }
}
