/*
 * Holds one parameter set as strings, plus a list of string samples, each with a getter and
 * setter. The setters store what they are given without checks.
 */
package com.dratator.dratator.data;

import java.io.Serializable;
import java.util.List;

/**
 * 参数数据
 */
public class ParamInfo implements Serializable {
    public String FVC;    //用力肺活量
    public String FEV1;       //1秒量：FEV1
    public String PEF;     //呼气峰值
    public String FEF25;//呼气流速的25%
    public String FEF50;//呼气流速的50%
    public String FEF75;//呼气流速的75%
    public String FEF2575;//呼气流速的25~75%
    public String DataLenth;
    /**
     * Null until set; nothing here creates the list.
     */
    public List<String> Data;

    public String getDataLenth() {
        return DataLenth;
    }

    /**
     * The parameter is lower-case, so the field name needs no this.
     */
    public void setDataLenth(String dataLenth) {
        DataLenth = dataLenth;
    }

    public String getFEF2575() {
        return FEF2575;
    }

    public void setFEF2575(String FEF2575) {
        this.FEF2575 = FEF2575;
    }

    public String getFEF25() {
        return FEF25;
    }

    public void setFEF25(String FEF25) {
        this.FEF25 = FEF25;
    }

    public String getFEF75() {
        return FEF75;
    }

    public void setFEF75(String FEF75) {
        this.FEF75 = FEF75;
    }

    public String getFEV1() {
        return FEV1;
    }

    public void setFEV1(String FEV1) {
        this.FEV1 = FEV1;
    }

    public String getFVC() {
        return FVC;
    }

    public void setFVC(String FVC) {
        this.FVC = FVC;
    }

    public String getPEF() {
        return PEF;
    }

    public void setPEF(String PEF) {
        this.PEF = PEF;
    }

    public String getFEF50() {
        return FEF50;
    }

    public void setFEF50(String FEF50) {
        this.FEF50 = FEF50;
    }

    public List<String> getData() {
        return Data;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show here.
     */
    public void setData(List<String> data) {
        Data = data;
    }

}
