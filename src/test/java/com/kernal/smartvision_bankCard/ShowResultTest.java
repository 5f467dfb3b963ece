/*
 * Robolectric tests of the ShowResult activity, launched by start with the Success, CardNum and
 * devcode extras. A sixteen-digit number fills four fields of four digits and hides the fifth, the
 * licence-failure toast appears, and OK opens MainActivity. With no number, text typed into the
 * first field is spaced as it is set.
 */
package com.kernal.smartvision_bankCard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.zendatec.a.MainActivity;

import com.kernal.bankCard_sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The bank-card result screen: the number in groups of four, the bank lookup behind the licence. */
@RunWith(RobolectricTestRunner.class)
public class ShowResultTest {

    private static ShowResult start(int success, String cardNum) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowResult.class)
                .putExtra("Success", success).putExtra("CardNum", cardNum).putExtra("devcode", "YOUR_DEVCODE");
        return Robolectric.buildActivity(ShowResult.class, intent).setup().get();
    }

    private static String text(ShowResult screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void ungroupedNumberFillsFourFieldsAndLookupMeetsTheLicence() {
        // Success 2 with an ungrouped number: 6222021234567890 splits as 6222, 0212, 3456, 7890,
        // leaving num5_show gone.
        ShowResult screen = start(2, "6222021234567890");
        assertEquals("6222", text(screen, R.id.num1_show));
        assertEquals("0212", text(screen, R.id.num2_show));
        assertEquals("3456", text(screen, R.id.num3_show));
        assertEquals("7890", text(screen, R.id.num4_show));
        assertEquals(View.GONE, screen.findViewById(R.id.num5_show).getVisibility());
        // The given devcode does not pass the licence check, so the bank lookup ends in this toast
        // with code -10401.
        assertEquals("授权校验失败，错误码：-10401", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.OK_show).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void typedNumberIsSpacedEveryFourDigits() {
        EditText number = start(3, null).findViewById(R.id.num1_show);
        number.setText("6222021234567890123");
        // Nineteen digits get a space after each full group of four: 4+4+4+4+3.
        assertEquals("6222 0212 3456 7890 123", number.getText().toString());
    }
}
