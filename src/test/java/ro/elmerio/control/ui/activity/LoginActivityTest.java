package ro.elmerio.control.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import ro.elmerio.control.AndroidHostRunner;
import ro.elmerio.control.R;

@RunWith(AndroidHostRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherShowsTheLoginForm() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertFalse(activity.isFinishing());
        assertNotNull(activity.findViewById(R.id.utilizator));
        assertNotNull(activity.findViewById(R.id.parola));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button).getVisibility());
    }
}
