/*
 * Static fields carry the lists from one screen to the next: a setter replaces the shared
 * reference and each getter returns that same object, so a new query replaces what every screen
 * sees.
 */
package cn.elnenix.mtnav.water;

import cn.elnenix.mtnav.service.pojo.WaterDynHis;

import java.util.ArrayList;

/**
 * 在水位历史的各界面之间传递数据：查询到的历史记录（WaterActivity）和过程线数据（ChartActivity）
 */
public class Myapplication {
    private static ArrayList<WaterDynHis> waterlist = new ArrayList<WaterDynHis>();
    private static ArrayList<Chart> chartlist = new ArrayList<Chart>();

    public static ArrayList<WaterDynHis> getWaterlist() {
        return waterlist;
    }

    public static void setWaterlist(ArrayList<WaterDynHis> list) {
        waterlist = list;
    }

    public static ArrayList<Chart> getChartlist() {
        return chartlist;
    }

    public static void setChartlist(ArrayList<Chart> list) {
        chartlist = list;
    }
}
