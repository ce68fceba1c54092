package com.dratator.dratator.widget;

/**
 * On/off state of the doctor's two services: 图文咨询 (tuwen) and 预约就诊 (yuyue).
 */
public class ToggleStatus {
    public boolean tuwen;
    public boolean yuyue;

    public void setTuwen(boolean tuwen) {
        this.tuwen = tuwen;
    }

    public void setYuyue(boolean yuyue) {
        this.yuyue = yuyue;
    }
}
