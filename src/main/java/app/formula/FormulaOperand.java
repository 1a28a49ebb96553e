/*
 * Holds one value in a formula, and the binary operations fold a second operand into it: each
 * method changes this operand's own fields in place and leaves the result there, with the second
 * operand read but not changed. The type field picks which of the three value fields is live, and
 * each operation checks it first. Arithmetic works on numbers, and subtraction and comparisons
 * also accept two dates. Addition falls back to joining strings. Comparisons and logic put a 1 or
 * 0 in numberValue. When the types don't fit, reportError logs a message and the operand keeps its
 * old values.
 */
package app.formula;

import app.process.AppController;
import app.process.AppUtils;

// сложение может работать со строками и датами, вычитание и сравнения — с датами

public class FormulaOperand {

    // успешный возврат результата вычисления

    long dateValue = 0;
    /**
     * Read by every arithmetic and logic method, and also holds the 1 or 0 left by comparisons.
     */
    float numberValue = 0;
    /**
     * Joined by add in its fallback branch, and also shown in error messages.
     */
    String stringValue = "";
    int type = -1; // 0 — число, 1 — строка, 20 — дата

    /**
     * Builds one log line: the description, the quoted formula, then this operand's text, and, if
     * there is a second operand, the operator sign and that operand's text. An empty string is
     * shown as '' so it still shows in the message.
     */
    private void reportError(String descr, String formula, FormulaOperand second, String operation) {
        String firstText = stringValue.isEmpty() ? "''" : stringValue;
        String msg = "ошибка в формуле. " + descr + " '" + formula + "' " + firstText;
        if (second != null) {
            String secondText = second.stringValue.isEmpty() ? "''" : second.stringValue;
            msg += operation + secondText;
        }
        AppController.log(msg);
    }

    // арифметические /*-+%
    public void divide(FormulaOperand second, String formula) {
        if (isNumber() && second.isNumber()) {
            // A zero divisor is not reported; the result is simply set to 0.
            if (second.numberValue != 0) {
                numberValue = AppUtils.zeroIfTiny(numberValue / second.numberValue);
            } else {
                numberValue = 0;
            }
        } else {
            // The message depends on whether either side is a date; otherwise a string is assumed
            // to be the cause.
            String err = (isDate() || second.isDate()) ? "Деление дат запрещено" : "Попытка поделить строковую переменную";
            reportError(err, formula, second, "/");
        }
    }

    /**
     * Used by equal and notEqual to compare mixed types. A date is given as its raw long, 0 and 1
     * as fixed literals, and any other number through AppUtils.formatFloat, so the number 1 and
     * the string "1" compare equal.
     */
    public String asString() {
        if (isDate()) {
            return String.valueOf(dateValue);
        } else if (isNumber()) {
            if (numberValue == 0) {
                return "0";
            } else if (numberValue == 1) {
                return "1";
            } else {
                return AppUtils.formatFloat(numberValue);
            }
        } else {
            return stringValue;
        }
    }

    public boolean isDate() {
        return type == FormulaParser.F_DATE;
    }

    public boolean isNumber() {
        return type == FormulaParser.F_NUMBER;
    }

    /**
     * Two dates give a whole count of days, and the type stays date. Two numbers are subtracted
     * normally; any other mix is reported.
     */
    public void subtract(FormulaOperand second, String formula) {
        if (isDate() && second.isDate()) {
            dateValue = dateValue - second.dateValue;
            // Integer division truncates toward zero: a gap of 129,600,000 ms (1.5 days) becomes
            // 1, and -129,600,000 becomes -1.
            dateValue /= (24 * 60 * 60 * 1000); //для преобразования чисел в милисекундах в количество дней
        } else if (isNumber() && second.isNumber()) {
            numberValue = AppUtils.zeroIfTiny(numberValue - second.numberValue);
        } else {
            reportError("Попытка отнять строковую переменную", formula, second, "-");
        }
    }

    public void multiply(FormulaOperand second, String formula) {
        if (isNumber() && second.isNumber()) {
            numberValue = AppUtils.zeroIfTiny(numberValue * second.numberValue);
        } else {
            String err = (isDate() || second.isDate()) ? "Умножение дат запрещено" : "Попытка умножить строковую переменную";
            reportError(err, formula, second, "*");
        }
    }

    /**
     * Takes second percent of this value: 200 % 15 gives 200 * 15 / 100 = 30.
     */
    public void percent(FormulaOperand second, String formula) {
        if (isNumber() && second.isNumber()) {
            numberValue = AppUtils.zeroIfTiny(numberValue * second.numberValue / 100);
        } else {
            String err = (isDate() || second.isDate()) ? "Попытка взять процент с датами запрещена" : "Попытка взять процент с строковой переменной";
            reportError(err, formula, second, "%");
        }
    }

    /**
     * Takes no formula because no case is an error: any pair that is not two dates or two numbers
     * is joined as text.
     */
    public void add(FormulaOperand second) {
        if (isDate() && second.isDate()) {
            // Two dates are summed as raw longs and the type is left as date.
            dateValue = dateValue + second.dateValue;
            return;
        }
        if (isNumber() && second.isNumber()) {
            numberValue = AppUtils.zeroIfTiny(numberValue + second.numberValue);
        } else {
            // Joins the stringValue fields directly, not asString, so a number operand adds
            // whatever its stringValue holds and not its number.
            stringValue = stringValue + second.stringValue;
            type = FormulaParser.F_VARIABLE;
        }
    }

    /**
     * Computes a to the power b as exp(b * ln a): for 2 and 3 this is exp(3 * 0.693), about 8. A
     * negative base makes Math.log return NaN, and the float cast can round whole results.
     */
    public void power(FormulaOperand second, String formula) {
        if (isNumber() && second.isNumber()) {
            numberValue = AppUtils.zeroIfTiny((float) Math.exp(second.numberValue * Math.log(numberValue)));
        } else {
            String err = (isDate() || second.isDate()) ? "Попытка возведение в степень c датами запрещена" : "Попытка возведение в степень с строковой переменной";
            reportError(err, formula, second, "^");
        }
    }

    // логические ЕИ ИЛИ НЕ = <  >

    public void and(FormulaOperand second) {
        // Reads numberValue without checking type, so any nonzero value counts as true. The type
        // field is not changed.
        if (numberValue != 0 && second.numberValue != 0) {
            numberValue = 1;
        } else {
            numberValue = 0;
        }
    }

    public void equal(FormulaOperand second) {
        // Every comparison leaves its 1 or 0 as a number, so && || NOT read it.
        if (isDate() && second.isDate()) {
            if (dateValue == second.dateValue) {
                numberValue = 1;
            } else {
                numberValue = 0;
            }
            // Only the date branch needs to switch the type; two numbers already have number type.
            type = FormulaParser.F_NUMBER;
        } else if (isNumber() && second.isNumber()) {
            if (numberValue == second.numberValue) {
                numberValue = 1;
            } else {
                numberValue = 0;
            }
        } else {
            // Mixed types are compared by text form, and 1 or 0 is written into all three value
            // fields; the result is a number.
            if (asString().equals(second.asString())) {
                dateValue = 1;
                numberValue = 1;
                stringValue = "1";
            } else {
                dateValue = 0;
                numberValue = 0;
                stringValue = "0";
            }
            type = FormulaParser.F_NUMBER;
        }
    }

    public void lessThan(FormulaOperand second, String formula) {
        if (isDate() && second.isDate()) {
            // For dates the 1 or 0 replaces a number the operand did not use, and the type switch
            // below makes the result a number.
            numberValue = dateValue < second.dateValue ? 1 : 0;
            type = FormulaParser.F_NUMBER;
        } else if (isNumber() && second.isNumber()) {
            numberValue = numberValue < second.numberValue ? 1 : 0;
        } else {
            reportError("Логическое Меньше в строках запрещено", formula, second, "<");
        }
    }

    public void lessOrEqual(FormulaOperand second, String formula) {
        if (isDate() && second.isDate()) {
            numberValue = dateValue <= second.dateValue ? 1 : 0;
            type = FormulaParser.F_NUMBER;
        } else if (isNumber() && second.isNumber()) {
            numberValue = numberValue <= second.numberValue ? 1 : 0;
        } else {
            reportError("Логическое <= в строках запрещено", formula, second, "<=");
        }
    }

    public void greaterThan(FormulaOperand second, String formula) {
        if (isDate() && second.isDate()) {
            numberValue = dateValue > second.dateValue ? 1 : 0;
            type = FormulaParser.F_NUMBER;
        } else if (isNumber() && second.isNumber()) {
            numberValue = numberValue > second.numberValue ? 1 : 0;
        } else {
            reportError("Логическое Больше в строках запрещено", formula, second, ">");
        }
    }

    public void greaterOrEqual(FormulaOperand second, String formula) {
        if (isDate() && second.isDate()) {
            numberValue = dateValue >= second.dateValue ? 1 : 0;
            type = FormulaParser.F_NUMBER;
        } else if (isNumber() && second.isNumber()) {
            numberValue = numberValue >= second.numberValue ? 1 : 0;
        } else {
            reportError("Логическое >= в строках запрещено", formula, second, ">=");
        }
    }

    public void not(String formula) {
        if (isNumber()) {
            // Only an exact 1 becomes 0; every other value, including 0.5 or 2, becomes 1. This is
            // unlike and, or and xor, which treat any nonzero value as true.
            if (numberValue == 1) {
                numberValue = 0;
            } else {
                numberValue = 1;
            }
        } else {
            String err = (isDate()) ? "Логическое отрицание c датами запрещено" : "Логическое отрицание в строках запрещено";
            reportError(err, formula, null, "");
        }
    }

    public void notEqual(FormulaOperand second) {
        if (isDate() && second.isDate()) {
            numberValue = dateValue != second.dateValue ? 1 : 0;
            type = FormulaParser.F_NUMBER;
        } else if (isNumber() && second.isNumber()) {
            if (numberValue != second.numberValue) {
                numberValue = 1;
            } else {
                numberValue = 0;
            }
        } else {
            // Same text comparison as equal, with the result inverted. Here only numberValue and
            // stringValue get the 1 or 0; dateValue is left as it was.
            if (asString().equals(second.asString())) {
                numberValue = 0;
                stringValue = "0";
            } else {
                numberValue = 1;
                stringValue = "1";
            }
            type = FormulaParser.F_NUMBER;
        }
    }

    public void or(FormulaOperand second) {
        // Like and, this ignores type and reads numberValue only.
        if (numberValue == 0 && second.numberValue == 0) {
            numberValue = 0;
        } else {
            numberValue = 1;
        }
    }

    public void round(String formula) {
        if (isNumber()) {
            // The number is rounded to an int by AppUtils, then turned back to a float so the
            // operand stays a number.
            numberValue = AppUtils.toFloat(AppUtils.roundToInt(numberValue));
        } else {
            String err = (isDate()) ? "Функция Round c датами запрещена" : "Функция Round c строках запрещена";
            reportError(err, formula, null, "");
        }
    }

    public void xor(FormulaOperand second, String formula) {
        if (isNumber() && second.isNumber()) {
            // Each side is turned into a boolean by testing for nonzero, and then Java's ^ gives
            // true when exactly one side is true.
            if ((numberValue != 0) ^ (second.numberValue != 0)) {
                numberValue = 1;
            } else {
                numberValue = 0;
            }
        } else {
            String err = (isDate() || second.isDate()) ? "Логическое исключающее ИЛИ (XOR) c датами запрещено" : "Логическое исключающее ИЛИ (XOR) в строках запрещено";
            reportError(err, formula, second, "XOR");
        }
    }
}
