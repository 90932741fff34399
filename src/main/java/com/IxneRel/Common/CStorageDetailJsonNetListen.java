package com.IxneRel.Common;

//
// 详情数据读取完成通知
//
public interface CStorageDetailJsonNetListen {
    // 一个URL的数据已读取完成
    public void OnDataRecv(String DrivingPermitURL);
}
