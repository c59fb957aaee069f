package com.telnenor.view.text;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

/**
 * A text field for an amount of money. Its MoneyConfig limits what can be typed (the number of
 * digits before and after the point) and the value getMoney returns (rounded to the decimals and
 * kept between min and max). Leaving the field writes the kept value back into it.
 */
public class MoneyText extends EditText {

    private MoneyConfig config;

    public MoneyText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus && config != null) setMoney(getMoney());
            }
        });
    }

    public void setMoneyConfig(MoneyConfig moneyConfig) {
        config = moneyConfig;
        final Pattern allowed = Pattern.compile("\\d{0," + config.getDigits() + "}"
                + (config.getDecimals() > 0 ? "(\\.\\d{0," + config.getDecimals() + "})?" : ""));
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String next = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                // Returning "" drops the typed text, so the field keeps its last allowed value.
                return allowed.matcher(next).matches() ? null : "";
            }
        }});
    }

    /**
     * The typed value, rounded to the config's decimals and kept between its min and max. An empty
     * or unreadable field gives the min (0 without a config).
     */
    public double getMoney() {
        double money;
        try {
            money = Double.parseDouble(getText().toString().trim());
        } catch (NumberFormatException e) {
            money = config == null ? 0 : config.getMin();
        }
        return config == null ? money : limit(money);
    }

    /**
     * Shows the value with the config's decimals, kept between its min and max.
     */
    public void setMoney(double money) {
        if (config == null) {
            setText(BigDecimal.valueOf(money).toPlainString());
        } else {
            setText(BigDecimal.valueOf(limit(money)).setScale(config.getDecimals(), RoundingMode.HALF_UP).toPlainString());
        }
    }

    private double limit(double money) {
        // The largest value the digits allow, e.g. 999.99 for 3 digits and 2 decimals.
        double most = Math.pow(10, config.getDigits()) - Math.pow(10, -config.getDecimals());
        double value = Math.min(Math.max(money, config.getMin()), Math.min(config.getMax(), most));
        return BigDecimal.valueOf(value).setScale(config.getDecimals(), RoundingMode.HALF_UP).doubleValue();
    }
}
