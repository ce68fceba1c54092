/*
 * Holds one SP10 parameter set, each measured value kept as a string with a plain getter and
 * setter. No parsing or checking happens here, so any text, including null, is stored unchanged.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

/**
 * 参数数据
 */
public class NewSP10ParamInfo implements Serializable {
    public String EV; //呼气量
    public String FVC;//用力肺活量
    public String FEV1;       //1秒量：FEV1
    public String PEF;     //呼气峰值
    public String FEV1Per;  //1秒量/用力肺活量
    public String FEF25;//呼气流速的25%
    public String FEF50;//呼气流速的50%
    public String FEF75;//呼气流速的75%
    public String FEF2575;//呼气流速的25~75%
    public String FET; //呼气流量终止时间
    public String EVOL; //外推后的呼气容量
    public String EOTV; //终末体积
    public String PEFT;      //达到呼气峰值的时间
    public String DataLenth;  //数值数据长度

    /**
     * Each get/set pair only reads or writes its field.
     */
    public String getEV() {
        return EV;
    }

    public void setEV(String EV) {
        this.EV = EV;
    }

    public String getFVC() {
        return FVC;
    }

    public void setFVC(String FVC) {
        this.FVC = FVC;
    }

    public String getFEV1() {
        return FEV1;
    }

    public void setFEV1(String FEV1) {
        this.FEV1 = FEV1;
    }

    public String getPEF() {
        return PEF;
    }

    public void setPEF(String PEF) {
        this.PEF = PEF;
    }

    public String getFEV1Per() {
        return FEV1Per;
    }

    public void setFEV1Per(String FEV1Per) {
        this.FEV1Per = FEV1Per;
    }

    public String getFEF25() {
        return FEF25;
    }

    public void setFEF25(String FEF25) {
        this.FEF25 = FEF25;
    }

    public String getFEF50() {
        return FEF50;
    }

    public void setFEF50(String FEF50) {
        this.FEF50 = FEF50;
    }

    public String getFEF75() {
        return FEF75;
    }

    public void setFEF75(String FEF75) {
        this.FEF75 = FEF75;
    }

    public String getFEF2575() {
        return FEF2575;
    }

    public void setFEF2575(String FEF2575) {
        this.FEF2575 = FEF2575;
    }

    public String getFET() {
        return FET;
    }

    public void setFET(String FET) {
        this.FET = FET;
    }

    public String getEVOL() {
        return EVOL;
    }

    public void setEVOL(String EVOL) {
        this.EVOL = EVOL;
    }

    public String getEOTV() {
        return EOTV;
    }

    public void setEOTV(String EOTV) {
        this.EOTV = EOTV;
    }

    public String getPEFT() {
        return PEFT;
    }

    public void setPEFT(String PEFT) {
        this.PEFT = PEFT;
    }

    public String getDataLenth() {
        return DataLenth;
    }

    /**
     * The parameter is lower-case, so the assignment reaches the field without this.
     */
    public void setDataLenth(String dataLenth) {
        DataLenth = dataLenth;
    }

}
