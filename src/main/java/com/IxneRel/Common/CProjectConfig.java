/*
 * Holds mutable static settings for the app variant: ids, the service URL, titles and a
 * share-grant key. SetAPPName switches every field to the new-car variant and also sets the app
 * name and notification logo on CAutoApp. IsGarage and IsMyCar check a stored preference flag only
 * while ProjectName keeps its default.
 */
package com.IxneRel.Common;

import com.RaldaTo.CAutoApp;
import com.IxneRel.R;

public class CProjectConfig {
    static public String AppId = "And";
    static public String WechatAppID = "YOUR_WECHAT_APP_ID";
    static public String BaseURL = "http://api.example/tsvr/VehicleDynamicResult";
    static public String GrantToUse= "GrantToUseT";
    static public String PrefixTitle = "行车助手";
    static public String ProjectName = "行车助手";

    /**
     * The name argument is not read, and nothing here restores the defaults afterwards.
     */
    static public void SetAPPName(String name)
    {
        AppId = "AndNewCarS";
        CAutoApp.AppName = "新车神器";
        CAutoApp.AppNotifyLogo = R.drawable.buy_newcar_logo180;
        WechatAppID = "YOUR_NEWCAR_WECHAT_APP_ID";
        BaseURL = "http://api.example/tsvr/NewCarDetection";
        PrefixTitle = "新车";
        ProjectName = "新车神器";
        GrantToUse = "GrantToUseNewCar";
    }

    static public boolean IsGarage()
    {
        // Both checks read the same preference with default 0, so an unset flag counts as my car;
        // after SetAPPName both return false.
        return ProjectName.contentEquals("行车助手") && Preferences.getInt("GarageConfig.IsGarage",0) == 1;
    }

    static public boolean IsMyCar()
    {
        return ProjectName.contentEquals("行车助手") && Preferences.getInt("GarageConfig.IsGarage",0) == 0;
    }

    static public boolean IsAnd()
    {
        // True only until SetAPPName replaces AppId.
        return AppId.contentEquals("And");
    }
}
