package com.galvafen.melomania;

import static org.junit.Assert.assertEquals;

import com.galvafen.melomania.activities.GreatBritishSoundActivity;
import com.galvafen.melomania.activities.WelcomeActivity;
import com.galvafen.melomania.testing.AppDriver;
import com.galvafen.melomania.testing.AppTestRunner;
import com.galvafen.melomania.testing.Phone;
import com.galvafen.melomania.testing.ShadowPhoneBluetoothAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(shadows = ShadowPhoneBluetoothAdapter.class)
public class AppStartTest {

    @Test
    public void firstRunGoesFromTheSplashToTheWelcomeScreen() throws Exception {
        Phone.setUp("touch");
        AppDriver app = new AppDriver().start();
        assertEquals(GreatBritishSoundActivity.class, app.current().getClass());

        app.waitFor(4000);
        assertEquals(WelcomeActivity.class, app.current().getClass());
    }
}
