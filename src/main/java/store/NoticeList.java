package store;

import app.actions.TagData;
import datapacket.TumlGson;
import java.util.ArrayList;

/**
 * Уведомления сотрудника (Employee.limits, ключ 54) в порядке поступления.
 */
public class NoticeList {
    public ArrayList<Notice> notices = new ArrayList<>();

    // action (AB), business id (4L), text (02), read (1A), date (C1), kind (79)
    public static class Notice {
        public TagData action = new TagData();
        public int businessId = 0;
        public String text = "";
        public boolean read = false;
        public long date = 0;
        /**
         * Kind 1 notices count as read once they have been listed.
         */
        public int kind = 0;

        public void parse(String input) {
            if (input.isEmpty()) {
                return;
            }

            TumlGson gson = new TumlGson();
            gson.parse(input);
            action.parseFrom(gson.take("AB"));
            businessId = gson.getInt("4L");
            text = gson.take("02");
            read = gson.getBool("1A");
            date = gson.getLong("C1");
            kind = gson.getInt("79");
        }

        public String serialize() {
            TumlGson gson = new TumlGson();
            gson.addEntry("AB", action.serialize());
            gson.addInt("4L", businessId);
            gson.addEntry("02", text);
            gson.addBool("1A", read);
            gson.addLong("C1", date);
            gson.addInt("79", kind);
            return gson.serialize();
        }
    }

    /**
     * Replaces the list; an empty line leaves it empty.
     */
    public void load(String line) {
        notices.clear();
        if (line.isEmpty()) {
            return;
        }

        TumlGson gson = new TumlGson();
        gson.parse(line);
        for (String value : gson.values) {
            Notice notice = new Notice();
            notice.parse(value);
            notices.add(notice);
        }
    }

    public String serialize() {
        TumlGson gson = new TumlGson();
        for (int idx = 0; idx < notices.size(); idx++) {
            gson.addValue(notices.get(idx).serialize());
        }
        return gson.serialize();
    }

    /**
     * Marks the notice at index as read; an index outside the list changes nothing.
     */
    public void markRead(int index) {
        if (index >= 0 && index < notices.size()) {
            notices.get(index).read = true;
        }
    }
}
