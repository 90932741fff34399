/*
 * User is a process-wide singleton holding the user's profile strings. They are loaded from
 * Preferences under "User."-prefixed keys when Instance() is first called, with uid taken from
 * CAutoApp.PhoneId. Save writes the six string fields back; uid is not one of them.
 */
package com.IxneRel.Main;

import com.RaldaTo.CAutoApp;
import com.IxneRel.Common.Preferences;

public class User
{
    private static User sInstance;
    public String NickName = "";
    public long uid;
    public String cartype = "";

    public final static String AppId = "AndNewCar";
    public String carmodel = "";
    public String cardesc = "";
    public String carage = "";
    public String mileage = "";
    public String getCartype() {
        return cartype;
    }

    protected User()
    {
        // uid is read when the singleton is created, so it reflects PhoneId as it was at that
        // moment.
        uid = CAutoApp.PhoneId;
        cartype = Preferences.getString("User.cartype", "");

        carmodel = Preferences.getString("User.carmodel", "");
        cardesc = Preferences.getString("User.cardesc", "");
        carage = Preferences.getString("User.carage", "");
        mileage = Preferences.getString("User.mileage", "");

        NickName = Preferences.getString("User.NickName", "");

    }

    public static User Instance()
    {
        if(sInstance == null) sInstance = new User();
        return sInstance;
    }

    public void Save()
    {
        Preferences.saveString("User.cartype", cartype);

        Preferences.saveString("User.carmodel", carmodel);
        Preferences.saveString("User.cardesc", cardesc);
        Preferences.saveString("User.carage", carage);
        Preferences.saveString("User.mileage", mileage);

        Preferences.saveString("User.NickName", NickName);

    }

    public String getName()
    {
        return NickName;
    }
    public void setName(String val) {NickName = val;Save();}
    public long getId() {return uid;}
    /**
     * Save does not store uid, so the value set here lasts only in memory, and a new process
     * starts again from PhoneId.
     */
    public void setId(long val) {uid = val;Save();}

    /**
     * Returns the MD5 of the uid's decimal text with a fixed suffix appended; for example, uid 42
     * hashes the text "42" followed by that suffix.
     */
    public String getLoginUid2() {return CAutoApp.EncMD5(uid + "LOGIN_SALT_PLACEHOLDER");}
}
