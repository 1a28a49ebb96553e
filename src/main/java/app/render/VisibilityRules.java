/*
 * Tracks the visibility and vertical shift of rows built from a profile list. load creates one
 * RuleRow per profile, in order. updateVisibility pairs rows with profiles by index and decides
 * each row's visibility from its type, its forced flags or a rule checked against a value table.
 * It also records how far each row moves up because of hidden rows before it. offsetAt, the find
 * methods and hasVisibleRow read those results, so updateVisibility needs a profile list at least
 * as long as rows and in the same order as the one loaded.
 */
package app.render;

import java.util.ArrayList;
import java.util.UUID;

import app.config.FlagTable;
import app.config.RuleSet;
import app.config.ValueTable;
import app.config.ViewState;
import app.store3.ProfileList;
import app.store3.ProfileList.Profile;

public class  VisibilityRules {

    public static class RuleRow {

        public int type;
        public boolean visible;         // cached visibility state
        public int offset;
        public String key;
        public boolean forcedShow;
        public boolean forcedHide;
        public UUID uuid;
        public boolean optional;

        /**
         * optional is taken from the caller; load passes the owner's current visible flag.
         */
        public RuleRow(Profile source,  boolean optY) {
            this.type = source.kind;
            this.visible = source.enabled;
            this.offset = 0;
            this.key = source.value;
            this.forcedShow = false;
            this.forcedHide = false;
            this.uuid = null;
            this.optional = optY;
        }

    }

    public final ArrayList<RuleRow> rows;
    public UUID ownerId = null;
    public boolean visible = true;
    public boolean hideWhenEmpty = false;

    /**
     * A missing tag gives an empty first value and a placeholder key. The second operand is the
     * literal details.name when details.enabled is true, and otherwise the value stored under
     * details.label. A flag state of 2 on either key is passed to RuleSet.testLogicValue as true.
     */
    private boolean evaluateRule(ValueTable store, FlagTable flags, ViewState details) {
        int index = store.indexOfKey(details.tag);
        int flag = 0;
        String first = "";
        String key1 = "CalcLogic1_not_found_".concat(details.tag);
        if (index != -1) {
            first = store.entries.get(index).value;
            key1 = details.tag;
            flag = flags.stateOf(key1);
        }
        String key2 = "constCalcLogic";
        int flag2 = 0;
        String second = "";
        if (!details.enabled) {
            index = store.indexOfKey(details.label);
            if (index != -1) {
                second = store.entries.get(index).value;
                key2 = details.label;
                flag2 = flags.stateOf(key2);
            } else {
                key2 = "CalcLogic2_not_found_".concat(details.label);
            }
        } else second = details.name;
        return RuleSet.testLogicValue(details.order, first, second, key1, key2, (flag == 2) || (flag2 == 2));
    }

    public VisibilityRules() {
        this.rows = new ArrayList<VisibilityRules.RuleRow>();
        this.ownerId = null;
        this.visible = true;
        this.hideWhenEmpty = false;
    }

    /**
     * Appends without clearing, so loading twice duplicates every row.
     */
    public void load(ProfileList profiles) {
        for (Profile profile : profiles.items) {
            RuleRow rule = new RuleRow(profile, this.visible);
            this.rows.add(rule);
        }
    }

    public int updateVisibility(ProfileList profiles, ValueTable store, FlagTable flags) {
        boolean ownerFound = false;
        for (int i = 0; i < this.rows.size(); i = i + 1) {
            if (this.rows.get(i).type == 1) {
                ownerFound = true;
                break;
            }
        }
        int currentY = 0;
        int containerIndex = 0;
        for (int i = 0; i < this.rows.size(); i = i + 1) {
            RuleRow rule = this.rows.get(i);
            Profile profile = profiles.items.get(i);
            boolean visibility = false;
            // With hideWhenEmpty set and some type-1 row present, only type-1 rows stay visible.
            // Otherwise types 1 and 3 follow forcedShow and types 2 and 4 follow forcedHide. Any
            // other type is visible unless its profile is hidden; then it starts from
            // profile.enabled and is inverted when the rule holds.
            if (this.hideWhenEmpty && ownerFound) {
                visibility = (rule.type == 1);
            } else if ((rule.type == 1) || (rule.type == 3)) {
                visibility = rule.forcedShow;
            } else if ((rule.type == 2) || (rule.type == 4)) {
                visibility = rule.forcedHide;
            } else {
                visibility = true;
                if (profile.hidden) {
                    visibility = profile.enabled;
                    boolean logic = evaluateRule(store, flags, profile.details);
                    if (logic) visibility = !visibility;
                }
            }
            // Hidden rows shift the following rows up by their height.
            if (!visibility) {
                // A hidden row adds the gap between its order and the previous profile's order.
                // For example, orders 10, 30 and 70 with the middle row hidden give currentY 20,
                // so the last row's offset is 20. When the first row is hidden, its whole order is
                // added.
                if (i == 0) {
                    currentY = profile.order;
                } else {
                    currentY = currentY + profile.order - profiles.items.get(i - 1).order;
                }
            }
            containerIndex = profile.order;
            rule.offset = currentY;
            rule.visible = visibility;
        }
        // Returns the last profile's order minus the total shift, or 0 when there are no rows.
        return containerIndex - currentY;
    }

    /**
     * An index outside rows returns 0.
     */
    public int offsetAt(int rowIndex) {
        int result = 0;
        if ((rowIndex >= 0) && (rowIndex < this.rows.size())) {
            result = this.rows.get(rowIndex).offset;
        }
        return result;
    }

    /**
     * && binds tighter than ||. An empty key therefore matches the first type-1 row, and any other
     * key matches the first type-3 row with an equal key.
     */
    public RuleRow findRow(String containsKey) {
        RuleRow result = null;
        for (int i = 0; i < this.rows.size(); i = i + 1) {
            if ((this.rows.get(i).type == 1) && (containsKey.isEmpty()) ||
                    (this.rows.get(i).type == 3) && (this.rows.get(i).key.equals(containsKey))) {
                result = this.rows.get(i);
                break;
            }
        }
        return result;
    }

    /**
     * Follows the same pattern as findRow, but uses type 2 for an empty key and type 4 for a
     * matching key.
     */
    public RuleRow findSection(String containsKey) {
        RuleRow result = null;
        for (int i = 0; i < this.rows.size(); i = i + 1) {
            if ((this.rows.get(i).type == 2) && (containsKey.isEmpty()) ||
                    (this.rows.get(i).type == 4) && (this.rows.get(i).key.equals(containsKey))) {
                return this.rows.get(i);
            }
        }
        return result;
    }

    /**
     * An empty key returns the first type-0 row. Any other key is handed to findRow, not
     * findSection.
     */
    public RuleRow findRoot(String containsKey) {
        RuleRow result = null;
        if (containsKey.isEmpty()) {
            for (int i = 0; i < this.rows.size(); i = i + 1) {
                if (this.rows.get(i).type == 0) return this.rows.get(i);
            }
        } else result = findRow(containsKey);
        return result;
    }

    /**
     * Reads the cached visible flags: from the last updateVisibility, or from profile.enabled if
     * it has not yet run.
     */
    public boolean hasVisibleRow() {
        for (int i = 0; i < this.rows.size(); i = i + 1) {
            if (this.rows.get(i).visible) return true;
        }
        return false;
    }

}
