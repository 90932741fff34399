/*
 * Drives the car view on the reports tab's detection page through the car-editing screen and the
 * brand, model and series picker. It then checks the report page's car texts, logo and badge, the
 * per-type logo preference, and what the user object holds after a reinstall and a new login.
 * CarInfo opens the tab and returns the car view, Text reads one of its TextViews, and Res turns
 * an ImageView's picture into the resource id it came from. Registration and the logo arrive later
 * than the click, so the tests poll with Looping.Until for up to ten seconds instead of asserting
 * at once.
 */
package com.IxneRel.CarType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.IxneRel.Common.ActivityCommon;
import com.IxneRel.Common.Preferences;
import com.IxneRel.Main.LoginActivityTest;
import com.IxneRel.Main.User;
import com.IxneRel.R;
import com.UQNewCar.AppDriver;
import com.UQNewCar.Looping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.bingoogolapple.badgeview.BGABadgeTextView;

/**
 * The car of the report page (CFuncCarInfo), edited in CFuncInputCarInfo, registered to the
 * server (Group3/Register) and shown with its logo (CFuncCarLogo, GetCarTypeLogo).
 */
@RunWith(RobolectricTestRunner.class)
public class CarInfoTest {
    /** The car view of the detection page on MainActivity's reports tab. */
    static View CarInfo(Activity main) {
        ((LinearLayout) main.findViewById(R.id.lllayout)).getChildAt(1).performClick();
        // The click's queued work has to run before the lookup; carinfo is searched under
        // data_detection so the car view of that page is returned.
        AppDriver.Idle();
        return main.findViewById(R.id.data_detection).findViewById(R.id.carinfo);
    }

    static String Text(View car, int id) {
        return ((TextView) car.findViewById(id)).getText().toString();
    }

    static int Res(ImageView v) {
        // Lets a picture be compared with a resource id: a logo that was not built from
        // R.drawable.addcar gives a different value, which the logo check further down relies on.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pickedCarIsRegisteredShownWithItsLogoAndKeepsTheNickname() throws Exception {
        Activity main = LoginActivityTest.Main();
        // nanoTime gives a fresh nickname each run, so the name check after the reinstall can only
        // pass through this registration.
        String nick = "c" + System.nanoTime();
        Activity login = LoginActivityTest.OpenLogin(main).get();
        LoginActivityTest.Register(login, nick);
        login.finish();

        View car = CarInfo(main);
        ImageView logo = car.findViewById(R.id.CarLogo);
        BGABadgeTextView badge = car.findViewById(R.id.CarLogBadge);
        // Before any car is registered the logo shows the add-car picture and the badge is up;
        // both are checked again after registering.
        assertEquals(R.drawable.addcar, Res(logo));
        assertTrue(badge.isShowBadge());

        logo.performClick();
        Activity info = AppDriver.Next();
        info.findViewById(R.id.Register_BtnCarType).performClick();
        Activity brands = CarPickerTest.Loaded(AppDriver.Next());
        // Each Pick taps row 0 of a search that was just asserted to hold one row, so brand, model
        // and series follow a single known path.
        Activity models = CarPickerTest.Pick(brands, CarPickerTest.Search(brands, "大众", "大众"), 0);
        Activity series = CarPickerTest.Pick(models, CarPickerTest.Search(models, "朗逸", "朗逸"), 0);
        ListView list = CarPickerTest.Search(series, "舒适", "2021款 280TSI DSG舒适版");
        // Tapping the series row ends the picker and fills the type field of the waiting car-info
        // screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("朗逸", ((TextView) info.findViewById(R.id.Register_CarType)).getText().toString());
        ((EditText) info.findViewById(R.id.CarAge)).setText("3");
        ((EditText) info.findViewById(R.id.MileAge)).setText("50000");
        info.findViewById(R.id.Register_BtnOK).performClick();
        // The screen finishing is the sign that registration completed.
        assertTrue("registered", Looping.Until(info::isFinishing, 10000));

        // back on the report page: the car and the server's logo, which is kept for next time
        assertTrue(Looping.Until(() -> "朗逸".equals(Text(car, R.id.CarType)), 10000));
        assertEquals("2021款 280TSI DSG舒适版", Text(car, R.id.CarModel));
        assertEquals("3年50000公里", Text(car, R.id.CarAge));
        assertFalse(badge.isShowBadge());
        // The logo is cached in Preferences under "CarLogo." plus the car type; the test only
        // needs the value to be non-empty.
        assertTrue(Looping.Until(() -> !Preferences.getString("CarLogo.朗逸", "").isEmpty(), 10000));
        // The null check comes first because the ImageView has no drawable until the logo is set.
        assertTrue("logo", Looping.Until(() -> logo.getDrawable() != null && Res(logo) != R.drawable.addcar, 10000));

        // the server keeps car and nickname: after a reinstall the login brings both back
        LoginActivityTest.Reinstall();
        LoginActivityTest.OpenLogin(LoginActivityTest.Main());
        // The name comes back from the server after login, so it is polled for.
        assertTrue(Looping.Until(() -> nick.equals(User.Instance().getName()), 10000));
        assertEquals("2021款 280TSI DSG舒适版", User.Instance().carmodel);
        // Mileage is kept as the bare number text, without the age part shown on the report page.
        assertEquals("50000", User.Instance().mileage);
    }

    @Test
    public void carTypeWithoutLogoKeepsTheAddCarIcon() throws Exception {
        View car = CarInfo(LoginActivityTest.Main());
        ImageView logo = car.findViewById(R.id.CarLogo);
        logo.performClick();
        Activity info = AppDriver.Next();
        ((EditText) info.findViewById(R.id.Register_CarType)).setText("无此车型");
        info.findViewById(R.id.Register_BtnOK).performClick();
        assertTrue("registered", Looping.Until(info::isFinishing, 10000));
        assertTrue(Looping.Until(() -> "无此车型".equals(Text(car, R.id.CarType)), 10000));
        // The condition is never true, so this just waits two seconds to give a logo lookup time
        // to change the icon before it is checked.
        Looping.Until(() -> false, 2000);
        assertEquals(R.drawable.addcar, Res(logo));
        // A type with no logo leaves no cached preference.
        assertEquals("", Preferences.getString("CarLogo.无此车型", ""));
    }

    @Test
    public void carInfoScreenRecreatedWithoutItsFuncCloses() throws Exception {
        CarInfo(LoginActivityTest.Main()).findViewById(R.id.CarLogo).performClick();
        // Built from the started intent with a controller so the screen can be recreated.
        ActivityController<ActivityCommon> c = Robolectric.buildActivity(ActivityCommon.class,
                shadowOf(AppDriver.App()).getNextStartedActivity()).setup();
        assertTrue(c.get().findViewById(R.id.Register_BtnOK) != null);

        // As after the process was killed in the background: the func is not carried over.
        c.recreate();
        // The recreated instance has no func to show, so it finishes.
        assertTrue(c.get().isFinishing());
    }
}
