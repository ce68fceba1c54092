/*
 * Groups one report's detail objects and its version, and holds one name/value/unit entry per
 * measured item.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class PulmItemsData implements Serializable {
    public String lasttime;
    public SpoItemsData items;
    public SpoMainData main;
    public SpoSleepItemsData sleepitems;
    public ZdResult zdresult;
    public String version;
    /**
     * Each of these fields holds its own name, value and unit entry.
     */
    public PulmItemsDetailsData fev1_p;
    public PulmItemsDetailsData pef_p;
    public PulmItemsDetailsData fvc_r;
    public PulmItemsDetailsData fvc_p;
    public PulmItemsDetailsData fev1_fvc;
    public PulmItemsDetailsData fev1_fvc_p;
    public PulmItemsDetailsData fef25_r;
    public PulmItemsDetailsData fef50_r;
    public PulmItemsDetailsData fef75_r;
    public PulmItemsDetailsData fef2575_r;
    public PulmItemsDetailsData fev1_r;
    public PulmItemsDetailsData pef_r;
    public PulmItemsDetailsData fef25_p;
    public PulmItemsDetailsData fef50_p;
    public PulmItemsDetailsData fef75_p;
    public PulmItemsDetailsData fef2575_p;
}
