/*
 * Keeps a list of the user's cars in the CarList preferences. Each car is stored as five string
 * keys suffixed with its slot index (CarType.N, CarModel.N, CarAge.N, MileAge.N, CarDesc.N), plus
 * keys for the car count and the shown index. InitView binds the edit fields, wires the previous,
 * next, add, delete and brand buttons, restores count and index, and then fills the fields from
 * the User profile. Moving to another car or adding one first writes the shown car back to its
 * slot through saveCar, which also normalises the age and mileage text. Add and delete shift the
 * later slots up or down by one, and Save copies the shown fields into the User profile.
 */
package com.IxneRel.CarType;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import com.IxneRel.Common.ICallBackResultSN;
import com.IxneRel.Main.User;
import com.IxneRel.R;

// 车辆列表管理器
public class CCarListManager {
    public EditText CarType = null;
    public EditText MileAge = null;

    /**
     * CurrCarIdx is the zero-based slot of the car shown in the fields, and CarNum is the number
     * of slots. The methods keep CarNum at least 1 and CurrCarIdx within 0 to CarNum - 1, and
     * mirror both to the CarType_CarNum and CarType_CurrCarIdx keys.
     */
    int CurrCarIdx = 0, CarNum = 1;
    public TextView CarModel = null;        //  车型
    public EditText CarAge = null;          //  车龄
    public EditText CarDesc = null;         //  车辆说明
    public TextView CarTypeTitle = null;

    SharedPreferences pref;
    /**
     * One editor is shared by every write, so each apply commits everything queued on it so far,
     * including removals queued by removeObject.
     */
    SharedPreferences.Editor prefEditor;

    /**
     * Applies at once, so the in-memory preferences hold the value straight away and a later
     * GetParam reads it back; the shifting loops in AddCar and DelCar depend on this.
     */
    void SetParam(final String lpszParam, final String lpszName) {
        prefEditor.putString(lpszName, lpszParam);
        prefEditor.apply();
    }

    void SetInteger(final int value, final String lpszName) {
        prefEditor.putInt(lpszName, value);
        prefEditor.apply();
    }

    /**
     * Only queues the removal on the shared editor. It takes effect at the next apply, which in
     * DelCar is the SetInteger call after the removals.
     */
    void removeObject(final String lpszName) {
        prefEditor.remove(lpszName);
    }

    /**
     * Keys never written read back as empty text, and GetInteger returns 0 for them;
     * InitCurrCarIdx relies on that on a first run.
     */
    String GetParam(final String lpszName) {
        String r = pref.getString(lpszName, "");
        return r;
    }

    int GetInteger(final String lpszName) {
        int r = pref.getInt(lpszName, 0);
        return r;
    }

    /**
     * Inserts a blank car at the current position. The shown car is stored first so that the shift
     * carries its latest edits. Slots then move up one from the last down to CurrCarIdx; going
     * downward copies each slot before it is overwritten. With CarNum 3 and CurrCarIdx 1, slot 2
     * goes to 3, then slot 1 goes to 2, and CarNum becomes 4.
     */
    void AddCar() {
        // 保存现在车辆信息
        saveCar(true);

        // 将当前位置及之后的车辆依次后移一位，为新车辆腾出位置
        for (int i = CarNum - 1; i >= CurrCarIdx; i--) {
            {
                String r = GetParam(String.format("CarType.%d", i));
                SetParam(r, String.format("CarType.%d", i + 1));
            }

            {
                String r = GetParam(String.format("CarModel.%d", i));
                SetParam(r, String.format("CarModel.%d", i + 1));
            }

            {
                String r = GetParam(String.format("CarAge.%d", i));
                SetParam(r, String.format("CarAge.%d", i + 1));
            }

            {
                String r = GetParam(String.format("MileAge.%d", i));
                SetParam(r, String.format("MileAge.%d", i + 1));
            }

            {
                String r = GetParam(String.format("CarDesc.%d", i));
                SetParam(r, String.format("CarDesc.%d", i + 1));
            }
        }

        CarNum++;
        SetInteger(CarNum, "CarType_CarNum");

        // CurrCarIdx is left unchanged, so the blank fields now stand for the inserted car. Slot
        // CurrCarIdx keeps its old stored values until the next saveCar overwrites them.
        CarType.setText("");
        CarModel.setText("");
        CarAge.setText("");
        MileAge.setText("");
        CarDesc.setText("");

        // The title counts from 1, so index 1 of 4 shows as 车辆2/4.
        CarTypeTitle.setText(String.format("车辆%d/%d", CurrCarIdx + 1, CarNum));
    }

    // 删除车辆
    void DelCar() {
        // At least one car is always kept; with a single car the delete does nothing.
        if (CarNum <= 1) {
            return;
        }

        // Slots above the deleted one move down one, in ascending order, so each is read before it
        // is overwritten. With CarNum 3 and CurrCarIdx 1, slot 2 is copied to slot 1. With
        // CurrCarIdx 2 the loop does not run and only the last slot is dropped.
        for (int i = CurrCarIdx; i < CarNum - 1; i++) {
            {
                String r = GetParam(String.format("CarType.%d", i + 1));
                SetParam(r, String.format("CarType.%d", i));
            }

            {
                String r = GetParam(String.format("CarModel.%d", i + 1));
                SetParam(r, String.format("CarModel.%d", i));
            }

            {
                String r = GetParam(String.format("CarAge.%d", i + 1));
                SetParam(r, String.format("CarAge.%d", i));
            }

            {
                String r = GetParam(String.format("MileAge.%d", i + 1));
                SetParam(r, String.format("MileAge.%d", i));
            }

            {
                String r = GetParam(String.format("CarDesc.%d", i + 1));
                SetParam(r, String.format("CarDesc.%d", i));
            }
        }

        // The last slot now duplicates the one below it, or is the deleted car itself, so its keys
        // are queued for removal.
        removeObject(String.format("CarType.%d", CarNum - 1));
        removeObject(String.format("CarModel.%d", CarNum - 1));
        removeObject(String.format("CarAge.%d", CarNum - 1));
        removeObject(String.format("MileAge.%d", CarNum - 1));
        removeObject(String.format("CarDesc.%d", CarNum - 1));

        CarNum--;
        SetInteger(CarNum, "CarType_CarNum");

        // Deleting the last car leaves the index one past the end. With CarNum 3 and CurrCarIdx 2,
        // CarNum becomes 2 and the index is clamped to 1.
        if (CurrCarIdx > CarNum - 1) {
            CurrCarIdx = CarNum - 1;
            SetInteger(CurrCarIdx, "CarType_CurrCarIdx");
        }

        // The fields are reloaded from whichever car now sits at the index, and Save below then
        // copies them into the User profile.
        CarType.setText(GetParam(String.format("CarType.%d", CurrCarIdx)));
        CarModel.setText(GetParam(String.format("CarModel.%d", CurrCarIdx)));
        CarAge.setText(GetParam(String.format("CarAge.%d", CurrCarIdx)));
        MileAge.setText(GetParam(String.format("MileAge.%d", CurrCarIdx)));
        CarDesc.setText(GetParam(String.format("CarDesc.%d", CurrCarIdx)));

        SetInteger(CurrCarIdx, "CarType_CurrCarIdx");
        Save();

        CarTypeTitle.setText(String.format("车辆%d/%d", CurrCarIdx + 1, CarNum));
    }

    /**
     * d is the step: -1 from Prev and +1 from Next. At the first car moving back, or at the last
     * car moving forward, the method returns before saving anything.
     */
    void DispNextCarType(int d) {
        if (CurrCarIdx <= 0 && d < 0) {
            return;
        }
        if (CurrCarIdx >= CarNum - 1 && d > 0) {
            return;
        }

        // 保存现在车辆信息
        saveCar(true);

        // 切换下一个车辆的显示
        CurrCarIdx += d;

        // The fields are refilled from the new slot's stored keys; a slot that was never stored
        // shows empty fields.
        CarType.setText(GetParam(String.format("CarType.%d", CurrCarIdx)));
        CarModel.setText(GetParam(String.format("CarModel.%d", CurrCarIdx)));
        CarAge.setText(GetParam(String.format("CarAge.%d", CurrCarIdx)));
        MileAge.setText(GetParam(String.format("MileAge.%d", CurrCarIdx)));
        CarDesc.setText(GetParam(String.format("CarDesc.%d", CurrCarIdx)));

        CarTypeTitle.setText(String.format("车辆%d/%d", CurrCarIdx + 1, CarNum));
    }

    // 初始化当前车辆
    void InitCurrCarIdx() {
        // Missing keys read as 0, so a first run starts with one car at index 0. A stored index
        // outside the range is clamped; for example, index 5 with count 3 becomes 2.
        CarNum = GetInteger("CarType_CarNum");
        if (CarNum < 1) {
            CarNum = 1;
        }

        CurrCarIdx = GetInteger("CarType_CurrCarIdx");
        if (CurrCarIdx < 0) {
            CurrCarIdx = 0;
        }
        if (CurrCarIdx >= CarNum) {
            CurrCarIdx = CarNum - 1;
        }

        CarTypeTitle.setText(String.format("我的车辆%d/%d", CurrCarIdx + 1, CarNum));
    }

    /**
     * Normalises the age and mileage text in the fields themselves, then writes the index and all
     * five fields to the current slot. Only when isRegister is true does it also copy them into
     * the User profile through Save. For example, mileage "1.5万 km" loses the letters and the
     * space to become "1.5万", which expandWan turns into "15000", while age "3 年" becomes "3".
     */
    protected void saveCar(boolean isRegister) {
        CarAge.setText(CarAge.getText().toString().replace("年", "").replace(" ", ""));
        MileAge.setText(expandWan(MileAge.getText().toString()
                .replace("公", "")
                .replace("里", "")
                .replace("k", "")
                .replace("m", "")
                .replace("K", "")
                .replace("M", "")
                .replace(" ", ""))
        );

        SetInteger(CurrCarIdx, "CarType_CurrCarIdx");

        SetParam(CarType.getText().toString(), String.format("CarType.%d", CurrCarIdx));
        SetParam(CarModel.getText().toString(), String.format("CarModel.%d", CurrCarIdx));

        SetParam(CarAge.getText().toString(), String.format("CarAge.%d", CurrCarIdx));
        SetParam(MileAge.getText().toString(), String.format("MileAge.%d", CurrCarIdx));

        SetParam(CarDesc.getText().toString(), String.format("CarDesc.%d", CurrCarIdx));

        if (!isRegister) {
            return;
        }

        Save();
    }

    /**
     * Converts the number before the first 万 into plain units. The prefix is parsed as a
     * BigDecimal, shifted four decimal places, stripped of trailing zeros and printed without an
     * exponent, so "1.5万" gives "15000" and "3万" gives "30000". Any text after that 万 is appended,
     * with further 万 replaced by "0000". Text without 万 is returned unchanged.
     */
    private static String expandWan(String s) {
        int k = s.indexOf("万");
        if (k < 0) {
            return s;
        }
        try {
            return new BigDecimal(s.substring(0, k)).movePointRight(4).stripTrailingZeros().toPlainString()
                    + s.substring(k + 1).replace("万", "0000");
        } catch (NumberFormatException e) {
            return s.replace("万", "0000");
        }
    }

    /**
     * Must run before the other instance methods, because it binds every widget and opens the
     * CarList preferences that they read and write. The preferences are opened before
     * InitCurrCarIdx needs them. The fields are then filled from the User profile rather than from
     * the stored slot.
     */
    public void InitView(View view) {
        CarType = (EditText) view.findViewById(R.id.Register_CarType);
        CarModel = (TextView) view.findViewById(R.id.CarModel);

        CarAge = (EditText) view.findViewById(R.id.CarAge);
        MileAge = (EditText) view.findViewById(R.id.MileAge);

        CarDesc = (EditText) view.findViewById(R.id.CarDesc);

        CarTypeTitle = (TextView) view.findViewById(R.id.CarTypeTitle);
        view.findViewById(R.id.Prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DispNextCarType(-1);
            }
        });
        view.findViewById(R.id.Next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DispNextCarType(1);
            }
        });

        view.findViewById(R.id.AddCar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddCar();
            }
        });

        view.findViewById(R.id.DelCar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DelCar();
            }
        });

        pref = view.getContext().getSharedPreferences(
                "CarList",
                Context.MODE_PRIVATE);
        prefEditor = pref.edit();

        // The brand picker hands back an array whose elements 1 and 2 become the type and model
        // text. The choice is not stored until the next saveCar or Save.
        view.findViewById(R.id.Register_BtnCarType).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CFuncCarBrandDialog.CreateNew(new ICallBackResultSN() {
                    @Override
                    public void onCallback(String[] SN) {
                        CarType.setText(SN[1]);
                        CarModel.setText(SN[2]);
                    }
                });
            }
        });

        // 初始化当前车辆
        InitCurrCarIdx();

        // 显示用户车辆信息
        Disp();
    }

    // 显示用户车辆信息
    public void Disp() {
        // Shows the car held in the profile, not the slot at CurrCarIdx.
        User user = User.Instance();

        CarType.setText(user.getCartype());
        CarModel.setText(user.carmodel);

        CarAge.setText(user.carage);
        MileAge.setText(user.mileage);

        CarDesc.setText(user.cardesc);
    }

    // 保存车辆信息
    public void Save() {
        // Copies the five shown fields into the User singleton and asks it to save itself;
        // saveCar(true) and DelCar call this after writing the slot.
        User user = User.Instance();

        user.cartype = CarType.getText().toString();
        user.carmodel = CarModel.getText().toString();
        user.carage = CarAge.getText().toString();
        user.mileage = MileAge.getText().toString();
        user.cardesc = CarDesc.getText().toString();

        user.Save();
    }
}
