/*
 * Calculator dialog whose state lives in four fields: the entry being typed, the accumulator, the
 * pending operator and an error flag. Keys are found by walking the key container recursively and
 * are told apart by their view tag, not their id. Each operator key folds the entry into the
 * accumulator using the operator pressed before it. For example, 2 + 3 * 4 = gives 5 on "*" and 20
 * on "=". Division by zero sets the error flag, and after that only C has any effect.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Pocket calculator shown during a test: keys enter a number, an operator key works out the
 * pending operation (left to right, like a pocket calculator) and "=" shows the result.
 */
public class DialogCalc extends AbstractDialogFragment implements View.OnClickListener {

    private static final int MAX_DIGITS = 12;
    /**
     * Each result is rounded to 12 significant digits with HALF_UP, the MathContext default, so 1
     * / 3 gives 0.333333333333.
     */
    private static final MathContext PRECISION = new MathContext(MAX_DIGITS);

    private TextView tDisplay;

    /**
     * Number being typed; empty when the next digit starts a new number.
     */
    private String entry = "";
    /**
     * Running result; null at start and after C, and also after a division by zero, because
     * compute returns null.
     */
    private BigDecimal accumulator;
    /**
     * Null at start, after "=" and after C; while it is null, the next number replaces the
     * accumulator instead of being combined with it.
     */
    private String pendingOperator;
    private boolean error = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_calc, container, false);

        //hide the title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //make visible the transparent rounded corners
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        tDisplay = view.findViewById(R.id.TextViewCalcDisplay);
        tDisplay.setTypeface(AppLib.typefaceBold);
        setKeyListeners(view.findViewById(R.id.ContCalcKeys));
        return view;
    }

    private void setKeyListeners(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button) {
                child.setOnClickListener(this);
            } else if (child instanceof ViewGroup) {
                setKeyListeners((ViewGroup) child);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Expected tags are digits, ".", "DEL", "C", "+", "-", "*", "/" and "="; a view with no
        // tag is ignored.
        String key = (String) v.getTag();
        if (key == null) {
            return;
        }
        if (key.equals("C")) {
            entry = "";
            accumulator = null;
            pendingOperator = null;
            error = false;
            tDisplay.setText("0");
            return;
        }
        if (error) {
            // After an error only C does anything.
            return;
        }
        if (key.equals("DEL")) {
            if (entry.length() > 0) {
                entry = entry.substring(0, entry.length() - 1);
            }
            tDisplay.setText(entry.isEmpty() ? "0" : entry);
        } else if (key.equals(".")) {
            if (!entry.contains(".")) {
                // A point typed on an empty entry gives "0.", so the entry always parses as a
                // BigDecimal.
                entry = (entry.isEmpty() ? "0" : entry) + ".";
            }
            tDisplay.setText(entry);
        } else if (Character.isDigit(key.charAt(0))) {
            // Only digits count toward the limit: "1234.5678" uses 8 of the 12. A lone "0" is
            // replaced, so "05" is never formed.
            if (entry.replace(".", "").length() < MAX_DIGITS) {
                entry = entry.equals("0") ? key : entry + key;
            }
            tDisplay.setText(entry);
        } else {
            // +, -, *, / or =
            if (!entry.isEmpty()) {
                BigDecimal value = new BigDecimal(entry);
                // After "=" the pending operator is null, so a number typed next followed by an
                // operator starts a new calculation: "5 + 2 =" gives 7, then "3 +" sets the
                // accumulator to 3.
                accumulator = (accumulator == null || pendingOperator == null) ? value : compute(accumulator, pendingOperator, value);
                entry = "";
            }
            // compute has already shown the error message; returning here keeps that message on
            // the display.
            if (error) {
                return;
            }
            // Two operator keys in a row with no number in between only replace the pending
            // operator: "5 + * 2 =" gives 10.
            pendingOperator = key.equals("=") ? null : key;
            if (accumulator != null) {
                tDisplay.setText(format(accumulator));
            }
        }
    }

    private BigDecimal compute(BigDecimal a, String operator, BigDecimal b) {
        switch (operator) {
            case "+":
                return a.add(b, PRECISION);
            case "-":
                return a.subtract(b, PRECISION);
            case "*":
                return a.multiply(b, PRECISION);
            default:
                // Any operator other than +, - and * is treated as division; a zero divisor shows
                // the message and returns null instead of throwing.
                if (b.signum() == 0) {
                    error = true;
                    tDisplay.setText(R.string.t_calc_error);
                    return null;
                }
                return a.divide(b, PRECISION);
        }
    }

    private static String format(BigDecimal value) {
        BigDecimal v = value.round(PRECISION).stripTrailingZeros();
        // Large or tiny results switch to the exponent form instead of a long row of zeros.
        if (v.precision() - v.scale() > MAX_DIGITS || (v.signum() != 0 && v.scale() > MAX_DIGITS)) {
            return v.toString();
        }
        return v.toPlainString();
    }
}
