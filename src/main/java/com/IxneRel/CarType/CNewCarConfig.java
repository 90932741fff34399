package com.IxneRel.CarType;

import com.IxneRel.Common.LocalConfigMng;
import com.IxneRel.Common.Util;
import com.alibaba.fastjson.JSONObject;

/**
 * The cars entered for the new-car test, one current at a time. They are kept by LocalConfigMng
 * as its "NotMyCar" config (the store VDBuyCar's car dialog edits); this class only gives that
 * store the names its callers use.
 */
public class CNewCarConfig {
    private static CNewCarConfig s_Instance = null;

    LocalConfigMng ConfigMng = LocalConfigMng.CreateNew("NotMyCar");

    /**
     * Index of the current car; refreshed from the store on every Instance().
     */
    public int CurrCarIdx = 0;

    public static CNewCarConfig Instance() {
        if (s_Instance == null) s_Instance = new CNewCarConfig();
        s_Instance.CurrCarIdx = s_Instance.ConfigMng.CurrIdx;
        return s_Instance;
    }

    public int GetCarNum() {
        return ConfigMng.GetNum();
    }

    public JSONObject GetCurrCarData() {
        return ConfigMng.GetCurrData();
    }

    public String GetValue(String Key) {
        return Util.getString(ConfigMng.GetCurrData(), Key);
    }

    public void NextCar(int dir) {
        ConfigMng.Next(dir);
        CurrCarIdx = ConfigMng.CurrIdx;
    }

    public void AddCar() {
        ConfigMng.Add();
    }

    public void DelCar() {
        ConfigMng.Del();
        CurrCarIdx = ConfigMng.CurrIdx;
    }

    public void SaveCurrCarData(JSONObject data) {
        ConfigMng.SaveCarData(data);
    }
}
