/*
 * Turns a formula text into a value in stages that share the tokens and rpn lists. tokenize splits
 * the text into typed tokens, and calculate replaces each name token with a looked-up or computed
 * value. It then reorders the tokens into reverse Polish notation with convertToRpn and checks the
 * result with isValid. evaluate runs rpn on a stack of FormulaOperand values and returns the
 * bottom value as text. calculate must run first; when it returns true with one token left, no rpn
 * is built and the result is read with getText.
 */
package app.formula;

import app.actions.ResolvedValue;
import app.config.RuleSet;
import app.config.ValueTable;
import app.process.AppController;
import app.process.AppUtils;
import app.process.RuleEngine;
import app.store.EmployeeList;
import app.store3.NodeStore;
import app.sync2.ParamList;

import java.util.ArrayList;
import java.util.Date;

/**
 * Обработка и вычисление формул
 */
public class FormulaParser {
    // Коды операндов и операций в обратной польской записи
    static final int F_NUMBER = 0;
    static final int F_VARIABLE = 1;
    static final int F_PLUS = 2;
    static final int F_MINUS = 3;
    static final int F_TIMES = 4;
    static final int F_DIVIDE = 5;
    static final int F_PERCENT = 6;
    static final int F_DEGREE = 7;
    static final int F_NOT = 8;
    static final int F_AND = 9;
    static final int F_OR = 10;
    static final int F_XOR = 11;
    static final int F_GREATER = 12;
    static final int F_LESS = 13;
    static final int F_EQUAL = 14;
    static final int F_GREATEROREQUAL = 15;
    static final int F_LESSOREQUAL = 16;
    static final int F_NOTEQUAL = 17;
    /**
     * Code 18 has no constant here; isValid treats it as an operation taking three operands, and
     * evaluate has no case for it.
     */
    static final int F_ROUND = 19;
    static final int F_DATE = 20;

    // Типы токенов
    static final int T_EMPTY = 0;
    static final int T_NUMBER = 1;
    static final int T_OPERATOR = 4;
    static final int T_COMPARE = 5;
    static final int T_BRACKET = 6;
    static final int T_NAME = 8;
    static final int T_LITERAL = 9;
    static final int T_LOGIC = 10;
    /**
     * T_DATE is never set by tokenize; calculate assigns it to names whose value kind is D_DATE,
     * and convertToRpn then parses their text as a date.
     */
    static final int T_DATE = 11;

    // Типы значений переменных
    static final int D_NUMBER = 1;
    /**
     * These kinds come from isNumeric, a profile field's kind or a resolved value's flag, and
     * calculate maps them to T_NUMBER and T_DATE; any other kind leaves the token a name.
     */
    static final int D_DATE = 2;

    /**
     * Filled by tokenize, then rewritten in place by calculate's substitution; getText reads its
     * first entry.
     */
    ArrayList<Token> tokens = new ArrayList<Token>();

    /**
     * Postfix program built by convertToRpn and read by isValid and evaluate; operand entries
     * carry parsed values, while operator entries carry only a type.
     */
    ArrayList<FormulaOperand> rpn = new ArrayList<FormulaOperand>();

    /**
     * Maps an operator token popped from the convertToRpn buffer to its F_ code and appends it to
     * rpn. Both "=" and "==" give F_EQUAL, and "<>" and "!=" give F_NOTEQUAL. Any text not listed
     * becomes an F_VARIABLE that carries the text.
     */
    private void emit(Token token) {
        FormulaOperand operation = new FormulaOperand();

        switch (token.text) {
            case "=":
                operation.type = F_EQUAL;
                break;

            case "<=":
                operation.type = F_LESSOREQUAL;
                break;

            case "<>":
                operation.type = F_NOTEQUAL;
                break;

            case ">":
                operation.type = F_GREATER;
                break;

            case "<":
                operation.type = F_LESS;
                break;

            case ">=":
                operation.type = F_GREATEROREQUAL;
                break;

            case "==":
                operation.type = F_EQUAL;
                break;

            case "!=":
                operation.type = F_NOTEQUAL;
                break;

            case "+":
                operation.type = F_PLUS;
                break;

            case "-":
                operation.type = F_MINUS;
                break;

            case "*":
                operation.type = F_TIMES;
                break;

            case "/":
                operation.type = F_DIVIDE;
                break;

            case "%":
                operation.type = F_PERCENT;
                break;

            case "^":
                operation.type = F_DEGREE;
                break;

            case "round":
                operation.type = F_ROUND;
                break;

            case "NOT":
                operation.type = F_NOT;
                break;

            case "&&":
                operation.type = F_AND;
                break;

            case "||":
                operation.type = F_OR;
                break;

            case "XOR":
                operation.type = F_XOR;
                break;

            default:
                operation.stringValue = token.text;
                operation.type = F_VARIABLE;
                break;
        }

        rpn.add(operation);
    }

    /**
     * Ranks operator texts for convertToRpn, a higher rank binding tighter, so "a||b&&c" groups as
     * a||(b&&c) and "2+3*4" as 2+(3*4). Brackets get the lowest rank, 1, so popping stops at "(".
     * Any other text gives -1, which convertToRpn reads as an operand.
     */
    private int precedence(String operation) {
        int result = -1;

        switch (operation) {
            case "(":
            case ")":
                result = 1;
                break;

            case "=":
            case "<=":
            case "<>":
            case ">":
            case "<":
            case ">=":
            case "==":
            case "!=":
                result = 3;
                break;

            case "+":
            case "-":
                result = 6;
                break;

            case "*":
            case "/":
            case "%":
                result = 7;
                break;

            case "^":
                result = 8;
                break;

            case "round":
                result = 10;
                break;

            case "NOT":
                result = 9;
                break;

            case "&&":
                result = 5;
                break;

            case "||":
                result = 4;
                break;

            case "XOR":
                result = 4;
                break;

        }

        return result;
    }

    /**
     * Returns 1, equal to D_NUMBER, when the text holds only digits and at most one '.' or ',',
     * with an optional leading '-'. Otherwise it returns 0: "-12,5" gives 1, while "1.2.3", "12a"
     * and "A1" give 0.
     */
    private int isNumeric(String text) {
        int result = 1;

        int current;
        int quantityDelimiter = 0;

        for (int index = 0; index < AppUtils.stringLength(text); index++) {
            current = text.charAt(index);

            if (index == 0 && current == '-')
                continue;

            if (current == '.' || current == ',')
                quantityDelimiter++;

            // Any character other than a digit, '.' or ',' zeroes the result, including a '-'
            // after the first position, as in "1-2".
            if (('0' > current || current > '9') && current != '.' && current != ',')
                result = 0;
        }

        if (quantityDelimiter <= 1)
            return result;
        else
            return 0;
    }

    /**
     * The new token is appended at once and returned so tokenize can keep growing it as current;
     * later appends reach the list because the same object is shared.
     */
    private Token addToken(String text, int type) {
        Token token = new Token(text, type);
        tokens.add(token);

        return token;
    }

    /**
     * Scans the expression once, keeping current as the token being grown; each character either
     * extends current or starts a new token through addToken. The starting placeholder matches no
     * append rule, so the first character always starts a token, except a leading space, which is
     * dropped. Characters outside every listed class, such as a tab, are skipped outside quotes.
     * Returns false only when '+', '*', '/', '%' or '^' follows another operator token.
     */
    private boolean tokenize(String expression) {
        // Начальный токен в список не попадает
        Token current = new Token("", T_EMPTY);

        char charCurrent;

        // True between an opening and a closing double quote; while set, every character, operator
        // signs included, goes into the current literal.
        boolean literal = false;

        for (int count = 0; count < AppUtils.stringLength(expression); count++) {
            charCurrent = expression.charAt(count);

            // A closing quote adds nothing and leaves the literal as current, so a following '.'
            // or ',' turns it into a name.
            if (charCurrent == '"') {
                literal = !literal;

                if (literal)
                    current = addToken("", T_LITERAL);

            } else if (!literal) {
                // Digits extend a number, date or name in progress, so "x1" is one name; after
                // anything else they start a new number.
                if ('0' <= charCurrent && charCurrent <= '9') {
                    if (current.type == T_NUMBER || current.type == T_DATE || current.type == T_NAME)
                        current.appendChar(charCurrent);

                    else
                        current = addToken(String.valueOf(charCurrent), T_NUMBER);

                } else if (charCurrent == '.' || charCurrent == ',') {
                    // Appended outside a number a '.' or ',' turns the token into a name, so "a.b"
                    // stays one name. After an operator, bracket or at the start it begins a number.
                    if (current.type == T_NUMBER || current.type == T_NAME || current.type == T_LITERAL) {
                        current.appendChar(charCurrent);

                        if (current.type != T_NUMBER)
                            current.type = T_NAME;

                    } else
                        current = addToken(String.valueOf(charCurrent), T_NUMBER);

                } else if (charCurrent == '-') {
                    // A '-' at the start or right after an operator, a comparison or "(" starts a
                    // negative number, so "2*-3" gives "2", "*", "-3". Otherwise it is the minus
                    // operator.
                    if (tokens.size() == 0 || tokens.get(tokens.size() - 1).type == T_OPERATOR
                            || tokens.get(tokens.size() - 1).type == T_COMPARE
                            || tokens.get(tokens.size() - 1).text.equals("("))
                        current = addToken(String.valueOf(charCurrent), T_NUMBER);

                    else current = addToken(String.valueOf(charCurrent), T_OPERATOR);

                } else if (charCurrent == '+' || charCurrent == '*' || charCurrent == '/' || charCurrent == '%' || charCurrent == '^') {
                    // Current is always the last token added, so an operator right after another,
                    // as in "2-*3", fails the whole formula.
                    if (current.type == T_OPERATOR)
                        return false;
                    else
                        current = addToken(String.valueOf(charCurrent), T_OPERATOR);

                } else if (charCurrent == '>' || charCurrent == '<' || charCurrent == '=' || charCurrent == '!') {
                    // Consecutive comparison characters join into one token, giving ">=", "<=",
                    // "<>", "==" and "!=".
                    if (current.type == T_COMPARE)
                        current.appendChar(charCurrent);
                    else
                        current = addToken(String.valueOf(charCurrent), T_COMPARE);

                } else if (charCurrent == '(' || charCurrent == ')')
                    current = addToken(String.valueOf(charCurrent), T_BRACKET);

                else if ('A' <= charCurrent && charCurrent <= 'Z' || 'a' <= charCurrent && charCurrent <= 'z' ||
                        '\u0410' <= charCurrent && charCurrent <= '\u042F' || '\u0430' <= charCurrent
                        && charCurrent <= '\u044F' || charCurrent == '_' || charCurrent == '@' || charCurrent == '$' ||
                        charCurrent == ' ' || charCurrent == ';') {

                    // Names take Latin letters, basic Cyrillic letters (U+0410 to U+044F, which
                    // excludes Ё and ё), '_', '@', '$', spaces and ';'. These append to a number
                    // or name in progress, so spaces stay inside names; a space elsewhere is
                    // dropped: "a + b" yields "a ", "+", "b".
                    if (current.type == T_NUMBER || current.type == T_NAME)
                        current.appendChar(charCurrent);

                    else if (charCurrent != ' ')
                        current = addToken(String.valueOf(charCurrent), T_NAME);

                } else if (charCurrent == '&' || charCurrent == '|') {
                    // '&' and '|' join into one logic token, so "&&" and "||" match precedence and
                    // emit; a lone '&' matches neither and is treated as an operand.
                    if (current.type == T_LOGIC)
                        current.appendChar(charCurrent);
                    else
                        current = addToken(String.valueOf(charCurrent), T_LOGIC);
                }

            } else {
                // Inside quotes every character is kept as is, including spaces and operator
                // signs.
                current.appendChar(charCurrent);
            }
        }

        return true;
    }

    /**
     * Shunting-yard conversion of tokens into rpn: operands go straight to the output, while
     * operators wait in buffer until a looser operator or ")" releases them. Returns false when
     * two operands follow each other or when any exception is thrown.
     */
    private boolean convertToRpn(NodeStore.Node node) {
        // Cleared first, so every call rebuilds rpn from the current tokens.
        rpn.clear();

        ArrayList<Token> buffer = new ArrayList<Token>();

        try {
            String nodeText = "";

            if (node != null)
                nodeText = node.name;

            // Rejects two operands with no operator between them, such as the number and literal
            // in 2"x".
            boolean previousIsNotOperation = false;

            for (Token token : tokens) {
                // A text with no precedence rank is an operand: numbers, dates, names and literals
                // all go straight to rpn.
                if (precedence(token.text) == -1) {
                    if (previousIsNotOperation)
                        return false;
                    else {
                        previousIsNotOperation = true;

                        FormulaOperand operation = new FormulaOperand();
                        operation.stringValue = token.text;

                        // Only tokens typed by tokenize or by calculate as numbers or dates get
                        // parsed values; names and literals stay F_VARIABLE holding their text.
                        if (token.type == T_DATE) {
                            operation.type = F_DATE;

                            Date date = AppUtils.parseDate(operation.stringValue, "", false, nodeText);
                            // When parsing yields null, dateValue keeps whatever value
                            // FormulaOperand starts with.
                            if (date != null)
                                operation.dateValue = date.getTime();
                        }

                        else if(token.type == T_NUMBER) {
                            operation.type = F_NUMBER;
                            operation.numberValue = AppUtils.parseFloatOrDefault(operation.stringValue, 0f, nodeText);

                        } else
                            operation.type = F_VARIABLE;

                        rpn.add(operation);
                    }
                }

                else {
                    // Any operator or bracket ends a run of operands, so the next operand is
                    // accepted.
                    previousIsNotOperation = false;

                    // An empty buffer takes any operator, and "(" is always pushed so it can wait
                    // for its ")".
                    if (buffer.size() == 0 || token.text.equals("("))
                        buffer.add(token);

                    else {
                        // A ")" emits operators from the top of the buffer down to the nearest
                        // "("; each emitted entry is the last one, so removing the last element
                        // keeps index and buffer in step.
                        if (token.text.equals(")")) {
                            for (int index = buffer.size() - 1; index >= 0; index--) {
                                if (buffer.get(index).text.equals("("))
                                    break;

                                else {
                                    emit(buffer.get(index));
                                    buffer.remove(buffer.size() - 1);
                                }
                            }

                            // Drops the "(" itself; when the buffer ran out before any "(", as in
                            // "a+b)", this removal throws and the catch returns false.
                            buffer.remove(buffer.size() - 1);
                        }

                        else if (precedence(token.text) > precedence(buffer.get(buffer.size() - 1).text))
                            buffer.add(token);

                        else {
                            // Equal or tighter operators leave first, which makes every operator
                            // left-associative: "8-3-2" gives 8 3 - 2 -, and "2^3^2" gives 2 3 ^ 2
                            // ^.
                            for (int index = buffer.size() - 1; index >= 0
                                    && precedence(buffer.get(index).text) >= precedence(token.text); index--) {
                                emit(buffer.get(index));
                                buffer.remove(buffer.size() - 1);
                            }

                            buffer.add(token);
                        }
                    }
                }
            }

            // Flushes what is left, top first; entries are not removed since the buffer is
            // discarded afterwards.
            for (int index = buffer.size() - 1; index >= 0; index--)
                emit(buffer.get(index));

        } catch (Exception ignored) {
            // Any runtime error during conversion, such as removing from an empty buffer, is
            // reported as a failed conversion.
            return false;
        }

        return true;
    }

    /**
     * Checks that rpn forms one complete expression by tracking how many values a stack would
     * hold. Operands add one, and binary operations take two and leave one. "round" and "NOT" are
     * not listed, so as unary operations they keep the depth.
     */
    private boolean isValid() {
        int current, levelCount = 0;

        for (int count = 0; count < rpn.size(); count++) {
            current = rpn.get(count).type;

            if (current == F_DATE || current == F_NUMBER || current == F_VARIABLE)
                levelCount++;

            else if (current == F_PLUS || current == F_MINUS || current == F_TIMES || current == F_DIVIDE ||
                    current == F_PERCENT || current == F_DEGREE || current == F_AND ||
                    current == F_OR || current == F_XOR || current == F_GREATER || current == F_LESS ||
                    current == F_EQUAL || current == F_GREATEROREQUAL || current == F_LESSOREQUAL ||
                    current == F_NOTEQUAL)
                levelCount--;

            // операция с тремя операндами
            else if (current == 18)
                levelCount -= 2;

            // The depth may never reach zero: "2 +" goes 1 then 0 and is rejected, and a unary
            // operation with nothing before it fails at depth 0.
            if (levelCount <= 0)
                return false;
        }

        // An empty rpn counts as valid; otherwise exactly one value must remain.
        return rpn.size() == 0 || levelCount == 1;
    }

    /**
     * Runs rpn from a successful calculate on a value stack. The expression argument only labels
     * messages passed to the FormulaOperand operations, prefixed with the node's name in angle
     * brackets. The operand entries of rpn themselves are placed on the stack, so the operations
     * act on those objects.
     */
    public String evaluate(String expression, NodeStore.Node node) {
        if (node != null)
            expression = "<".concat(node.name).concat("> ").concat(expression);

        ArrayList<FormulaOperand> stack = new ArrayList<FormulaOperand>();

        // Pre-filling to rpn.size() lets set write at any depth, since the depth never exceeds the
        // number of entries.
        for (int index = 0; index < rpn.size(); index++)
            stack.add(new FormulaOperand());

        int current;
        // Number of live stack values; the top one sits at index levelCount - 1.
        int levelCount = 0;

        for (int count = 0; count < rpn.size(); count++) {
            current = rpn.get(count).type;

            if (current == F_DATE || current == F_NUMBER || current == F_VARIABLE)
                stack.set(levelCount++, rpn.get(count));

            else {
                // Binary cases drop one value and combine it into the new top: for 2 3 4 * +, "*"
                // leaves 12 at index 1 and "+" then leaves 14 at index 0.
                switch (current) {
                    case F_PLUS:
                        levelCount--;
                        stack.get(levelCount - 1).add(stack.get(levelCount));
                        break;

                    case F_MINUS:
                        levelCount--;
                        stack.get(levelCount - 1).subtract(stack.get(levelCount), expression);
                        break;

                    case F_TIMES:
                        levelCount--;
                        stack.get(levelCount - 1).multiply(stack.get(levelCount), expression);
                        break;

                    case F_DIVIDE:
                        levelCount--;
                        stack.get(levelCount - 1).divide(stack.get(levelCount), expression);
                        break;

                    case F_DEGREE:
                        levelCount--;
                        stack.get(levelCount - 1).power(stack.get(levelCount), expression);
                        break;

                    case F_ROUND:
                        // round and NOT change the top value in place and keep the depth.
                        stack.get(levelCount - 1).round(expression);
                        break;

                    case F_NOT:
                        stack.get(levelCount - 1).not(expression);
                        break;

                    case F_AND:
                        levelCount--;
                        stack.get(levelCount - 1).and(stack.get(levelCount));
                        break;

                    case F_OR:
                        levelCount--;
                        stack.get(levelCount - 1).or(stack.get(levelCount));
                        break;

                    case F_XOR:
                        levelCount--;
                        stack.get(levelCount - 1).xor(stack.get(levelCount), expression);
                        break;

                    case F_LESS:
                        levelCount--;
                        stack.get(levelCount - 1).lessThan(stack.get(levelCount), expression);
                        break;

                    case F_GREATER:
                        levelCount--;
                        stack.get(levelCount - 1).greaterThan(stack.get(levelCount), expression);
                        break;

                    case F_EQUAL:
                        levelCount--;
                        stack.get(levelCount - 1).equal(stack.get(levelCount));
                        break;

                    case F_GREATEROREQUAL:
                        levelCount--;
                        stack.get(levelCount - 1).greaterOrEqual(stack.get(levelCount), expression);
                        break;

                    case F_LESSOREQUAL:
                        levelCount--;
                        stack.get(levelCount - 1).lessOrEqual(stack.get(levelCount), expression);
                        break;

                    case F_NOTEQUAL:
                        levelCount--;
                        stack.get(levelCount - 1).notEqual(stack.get(levelCount));
                        break;

                    case F_PERCENT:
                        levelCount--;
                        stack.get(levelCount - 1).percent(stack.get(levelCount), expression);
                        break;
                }
            }
        }

        // Only index 0 is read, which holds the whole result once isValid has passed; an empty rpn
        // gives "0".
        if (rpn.size() > 0)
            return stack.get(0).asString();

        else
            return "0";
    }

    /**
     * Returns the first token's text, which is the result when calculate returned true with one
     * token left, including the "0" or "1" set by ShowQuestion. Throws if tokens is empty.
     */
    public String getText() {
        return tokens.get(0).text;
    }

    /**
     * Prepares a formula for evaluation: it tokenizes the text, replaces each name token with a
     * value, then builds and checks rpn. True means either a single token remains, read through
     * getText, or rpn is ready for evaluate. A failure at each stage is logged with the expression
     * and gives false.
     */
    public boolean calculate(String expression, ValueTable table, NodeStore.Node previousContext, EmployeeList.Employee nodeEmployee, RuleEngine ruleEngine) {
        if (tokenize(expression)) {
            // Value kind of the current name: D_NUMBER and D_DATE retype the token after the
            // switch, while 0 or any other kind leaves it T_NAME.
            int size;

            // Shared by the day-of-week and month names below; the date-string names read
            // AppUtils.nowMillis() instead.
            Date currentDate = new Date();
            ParamList paramList;

            // Only name tokens are replaced; numbers, literals, operators and brackets keep their
            // text.
            for (Token token: tokens) {
                if (token.type == T_NAME) {
                    switch (token.text) {
                        case "Empty":
                            token.text = "";

                            // Computed texts keep size 0, so the token stays a name and reaches
                            // rpn as an F_VARIABLE carrying that text.
                            size = 0;
                            break;

                        case "GetCurrentDate":
                            token.text = AppUtils.formatDateTime(AppUtils.nowMillis(), "dd.MM.yyyy");

                            size = 0;
                            break;

                        case "GetCurrentDateTime":
                            token.text = AppUtils.formatDateTimeDefault(AppUtils.nowMillis());

                            size = 0;
                            break;

                        case "GetCurrentDayOfWeek":
                            token.text = String.valueOf(AppUtils.dayOfWeek(currentDate));

                            size = 0;
                            break;

                        case "GetCurrentMonth":
                            token.text = String.valueOf(AppUtils.monthNumber(currentDate));

                            size = 0;
                            break;

                        case "GetCurrentNameDayOfWeek":
                            token.text = AppUtils.dayName(AppUtils.dayOfWeek(currentDate));

                            size = 0;
                            break;

                        case "GetCurrentNameMonth":
                            token.text = AppUtils.monthName(currentDate);

                            size = 0;
                            break;

                        case "GetCurrentNameMonthYear":
                            token.text = AppUtils.monthName(currentDate).concat(" ").concat(AppUtils.yearOf(currentDate));

                            size = 0;
                            break;

                        case "GetNameWeekOfYear":
                            token.text = AppUtils.weekRange(currentDate);

                            size = 0;
                            break;

                        case "GetNumberWeekOfMonth":
                            token.text = AppUtils.weekInMonth(null);

                            size = 0;
                            break;

                        case "GetNumberWeekOfYear":
                            token.text = AppUtils.weekOfYear(null);

                            size = 0;
                            break;

                        case "GetDateNextMonday":
                            token.text = AppUtils.nextMonday();

                            size = 0;
                            break;

                        case "ShowQuestion":
                            token.text = "0";

                            if (ruleEngine != null && ruleEngine.screen != null) {
                                // Takes the third token as the question key, as in
                                // ShowQuestion("key"), where the tokens are the name, "(" and the
                                // literal; a matching table entry replaces the key with its value.
                                String obtained = tokens.get(2).text;

                                if (table != null) {
                                    int indexTable = table.indexOfNormalizedKey(obtained);

                                    if (indexTable != -1)
                                        obtained = table.entries.get(indexTable).value;
                                }

                                // With the flag set, the whole formula collapses to the single
                                // token "1" and calculate returns true at once, leaving later
                                // names unreplaced.
                                if (ruleEngine.screen.data.dialog.checkFlag(obtained, 0)) {
                                    tokens.clear();
                                    tokens.add(new Token("1", T_NUMBER));

                                    return true;
                                }
                            }

                            // In every other case, including a missing rule engine or screen, the
                            // formula becomes "0" and calculate returns false.
                            tokens.clear();
                            tokens.add(new Token("0", T_NUMBER));

                            return false;

                        case "SystemGetSizeLog":
                            // System values are filled only on the server; elsewhere the token
                            // keeps its own name as text.
                            if (AppController.isServer())
                                token.text = AppUtils.formatSize(AppController.getLogSize());

                            size = 0;
                            break;

                        case "SystemGetActionsStatistic":
                            if (AppController.isServer() && ruleEngine != null)
                                token.text = ruleEngine.context.exchangeBuffer.describeActions();

                            size = 0;
                            break;

                        case "SystemGetSizeHadrDisk":
                            if (AppController.isServer())
                                token.text = AppUtils.getDiskInfo();

                            size = 0;
                            break;

                        case "SystemGetSaveStatus":
                            if (AppController.isServer() && ruleEngine != null)
                                token.text = ruleEngine.context.exchangeState.describeUnsaved();

                            size = 0;
                            break;

                        case "SystemGetTaskInStack":
                            if (AppController.isServer() && ruleEngine != null)
                                token.text = ruleEngine.context.exchange.countAttachments();

                            size = 0;
                            break;

                        case "SystemGetCountProcess":
                            if (AppController.isServer() && ruleEngine != null && ruleEngine.context.syncEngine != null)
                                token.text = String.valueOf(ruleEngine.context.syncEngine.countProcessesOfType(null, null, nodeEmployee));

                            size = 0;
                            break;

                        case "SystemGetCountConnectUser":
                            if (AppController.isServer())
                                token.text = AppUtils.getSequence();

                            size = 0;
                            break;

                        case "SystemGetCountTable":
                            if (AppController.isServer() && ruleEngine != null && ruleEngine.context.archive != null)
                                token.text = String.valueOf(ruleEngine.context.archive.size());

                            size = 0;
                            break;

                        case "SystemGetVersionServer":
                            if (AppController.isServer())
                                token.text = String.valueOf(AppController.serverVersion);

                            size = 0;
                            break;

                        case "MapClear":
                            // Map names are left as they are and pass to rpn as variables.
                            size = 0;

                            break;

                        case "MapShowMyPos":
                            size = 0;

                            break;

                        // Operators written as names stay names, for precedence and emit.
                        case "round":
                        case "NOT":
                        case "XOR":
                            size = 0;

                            break;

                        default:
                            // Set when a lookup finds nothing; size may still carry the expected
                            // kind, so the fallback to "0" below can apply.
                            boolean failed = false;

                            // The 5 characters of "PROF$" are stripped and the rest is looked up
                            // in the employee's statistics: "PROF$Age" looks up "Age".
                            if (token.text.startsWith("PROF$")) {
                                if (nodeEmployee == null) {
                                    failed = true;
                                    size = 0;

                                } else {
                                    int account = nodeEmployee.statistics.indexOfNormalizedKey(AppUtils.substringFrom(token.text, 5));

                                    if (account == -1) {
                                        failed = true;
                                        size = 0;

                                        token.text = "";

                                    } else {
                                        token.text = nodeEmployee.statistics.entries.get(account).value;
                                        // isNumeric decides the kind, so a stored "12,5" becomes a
                                        // number token while "abc" stays a name.
                                        size = isNumeric(token.text);
                                    }
                                }

                            } else if (token.text.startsWith("GLOBAL$")) {
                                // The 7 characters of "GLOBAL$" are stripped below, and the rest
                                // names a parameter in the rule engine's group store; without a
                                // rule engine the lookup fails.
                                if (ruleEngine == null) {
                                    failed = true;
                                    size = 0;

                                } else {
                                    paramList = ruleEngine.context.groupStore;

                                    if (paramList != null) {
                                        int variable = paramList.indexOfName(AppUtils.substringFrom(token.text, 7));

                                        if (variable != -1) {
                                            token.text = ruleEngine.context.groupStore.items.get(variable).value;
                                            size = isNumeric(token.text);

                                        } else {
                                            token.text = "";

                                            failed = true;
                                            size = 0;
                                        }

                                    } else {
                                        failed = true;
                                        size = 0;
                                    }
                                }

                            }  else {
                                // Without a previous context the name is a normalized key of
                                // table; with one, it names a profile field whose key and kind
                                // select the table entry. table is dereferenced here with no null
                                // check.
                                if (previousContext == null) {
                                    int variable = table.indexOfNormalizedKey(token.text);

                                    if (variable == -1) {
                                        failed = true;
                                        size = 0;

                                    } else {
                                        token.text = table.entries.get(variable).value;
                                        size = isNumeric(token.text);
                                    }

                                } else {
                                    int indexByName = previousContext.profile.fields.indexOfName(token.text);

                                    if (indexByName == -1) {
                                        failed = true;
                                        size = 0;

                                    } else {
                                        // The field's kind is kept even when its key has no table
                                        // entry, so a missing numeric field still ends up as "0".
                                        size = previousContext.profile.fields.entries.get(indexByName).kind;

                                        int indexByKey = table.indexOfKey(previousContext.profile.fields.entries.get(indexByName).key);

                                        if (indexByKey == -1)
                                            failed = true;

                                        else
                                            token.text = table.entries.get(indexByKey).value;
                                    }
                                }

                                // Unresolved plain names fall back to RuleSet.resolveSystemValue;
                                // a non-empty value replaces the text and its flag becomes the
                                // kind, and otherwise the text is blanked unless it starts with a
                                // quote.
                                if (failed) {
                                    ResolvedValue global = RuleSet.resolveSystemValue(token.text, nodeEmployee, null, 0);

                                    if (!global.value.isEmpty()) {
                                        token.text = global.value;
                                        size = global.flag;
                                        failed = false;

                                    } else if (!token.text.startsWith("\""))
                                        token.text = "";
                                }
                            }

                            // A name still unresolved with a number or date kind becomes "0" so
                            // arithmetic gets an operand; text equal to "null" is kept.
                            if (failed) {
                                if (!token.text.equals("null")) {
                                    if (size == D_NUMBER || size == D_DATE)
                                        token.text = "0";
                                }
                            }
                    }

                    switch (size) {
                        case D_NUMBER:
                            token.type = T_NUMBER;
                            break;

                        case D_DATE:
                            token.type = T_DATE;
                            break;
                    }
                }
            }

            // One token needs no rpn: a formula that is just "GetCurrentDate" ends here with its
            // date text, to be read by getText.
            if (tokens.size() == 1)
                return true;

            else {
                // previousContext is passed so that date and number parsing receive its name.
                if (!convertToRpn(previousContext)) {
                    AppController.log("Не удалось сформировать обратную польскую запись: ".concat(expression));
                    return false;

                } else {
                    if (isValid())
                        return true;

                    else {
                        AppController.log("Некорректная запись формулы: ".concat(expression));
                        return false;
                    }
                }
            }
        } else {
            AppController.log("Не удалось разбить формулу: ".concat(expression));
            return false;
        }
    }
}
