/*
 * Sets values and typed text on a MoneyText with two MoneyConfigs and checks that each value is
 * clamped to the config's bounds and shown with two decimals.
 */
package com.telnenor.view.text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoneyTextTest {

    @Test
    public void moneyStaysWithinTheConfigLimits() {
        MoneyText money = new MoneyText(RuntimeEnvironment.getApplication(), null);
        money.setMoneyConfig(new MoneyConfig(3, 2, 999.99, 1.00));
        // 1500 is clamped down to the 999.99 maximum, 0.2 is raised to the 1.00 minimum, and
        // 12.345 is shown rounded as 12.35.
        money.setMoney(1500);
        assertEquals("999.99", money.getText().toString());
        money.setMoney(0.2);
        assertEquals("1.00", money.getText().toString());
        money.setMoney(12.345);
        assertEquals("12.35", money.getText().toString());

        money.setText("12.3");
        money.getText().append("4");
        // A third decimal is rejected, so the text stays 12.34.
        money.getText().append("9");
        assertEquals("12.34", money.getText().toString());
        // Four integer digits give empty text, and getMoney then returns the 1.00 minimum.
        money.setText("1234");
        assertEquals("", money.getText().toString());
        assertEquals(1.00, money.getMoney(), 0);

        money.setMoneyConfig(new MoneyConfig(3, 2, 25.0, 0.01));
        // 30 reads back as the 25.0 maximum, and 0 as the 0.01 minimum.
        money.setText("30");
        assertEquals(25.0, money.getMoney(), 0);
        money.setText("0");
        assertEquals(0.01, money.getMoney(), 0);
        money.setText("0.5");
        money.clearFocus();
        // clearFocus does nothing on a view that never had focus, so the listener is called
        // directly; losing focus formats 0.5 as 0.50.
        money.getOnFocusChangeListener().onFocusChange(money, false);
        assertEquals("0.50", money.getText().toString());
    }
}
