package com.dratator.dratator.data.XueYangYinDao;

public class XueYangYinDaoMainData {

    public int severity_new;//	int	病情严重程度
    public String severity_name;//	string	病情严重程度描述
    public LineMainData data;
    public int id;
    public int uid;//	Int	诊断id
    /**
     * Typed as Object, so readers must check its type before casting.
     */
    public Object patientInfo;//	患者信息
    public String version;//	数据使用的规则ID
    public XueYangYinDaoData items;
}
