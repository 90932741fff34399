/*
 * Maps a string cell-type name to the cell class that a CCommonListBase subclass can return from
 * GetCellClsType. Names are checked in order by exact, case-sensitive contentEquals. Several names
 * share one class, and any unmatched name yields CellCommonSpace, so a non-null name always gets a
 * class.
 */
package com.IxneRel.CommonList;

import com.IxneRel.VDCell.CellVehicleDynameSummeryUnderpan;
import com.IxneRel.VDCell.CellVehicleDyname_ReportAll2;
import com.IxneRel.VDCommon.CellVDScore;

public class CommonGetCellClsType {

    /**
     * CellType must be non-null, because contentEquals is called on it. Example: "SystemTips" and
     * "SummeryTips" both give CellCommonSystemTips, while "singletips" matches nothing and falls
     * through to CellCommonSpace.
     */
    public static Class<?> GetCellClsType(String CellType) {
        if(CellType.contentEquals("SummeryTips")) return CellCommonSystemTips.class;
        if(CellType.contentEquals("SystemTips")) return CellCommonSystemTips.class;
        if(CellType.contentEquals("VDScore")) return CellVDScore.class;
        if(CellType.contentEquals("TitleTipsBY")) return CellCommonTitleSingleTipsBY.class;
        if(CellType.contentEquals("Space")) return CellCommonSpace.class;
        if(CellType.contentEquals("NewCarTask")) return CellNewCarDataInfo.class;
        if(CellType.contentEquals("NewCarDataDesc")) return CellNewCarDataInfo.class;
        if(CellType.contentEquals("NewCarUsage")) return CellNewCarUseage.class;
        if(CellType.contentEquals("Common")) return CellVehicleDynameSummeryUnderpan.class;
        if(CellType.contentEquals("ResultSummery"))  return CellResultSummery.class;
        if(CellType.contentEquals("ResultSummeryTitle"))  return CellResultSummeryTitle.class;
        if(CellType.contentEquals("ReportAll2")) return CellVehicleDyname_ReportAll2.class;
        if(CellType.contentEquals("SingleTips")) return CellCommonSmallSingleTips.class;
        if(CellType.contentEquals("SingleTipsBW")) return CellCommonSmallSingleTipsBW.class;
        if(CellType.contentEquals("SingleTipsBY")) return CellCommonSmallSingleTipsBY.class;
        return CellCommonSpace.class;
    }

}
