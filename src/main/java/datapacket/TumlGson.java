/*
 * Encodes keyed or keyless lists of strings as one length-prefixed string and reads them back. The
 * add* writers skip default values (null, empty, false, zero), and the get* readers return
 * defaults for missing keys, so omitted entries round-trip. Readers consume entries through take,
 * and serialize empties the object, so each instance is written or read once. List values are
 * stored as a keyless TumlGson serialized into a single entry.
 */
package datapacket;

import app.process.AppController;
import app.process.AppUtils;
import app.store.SettingsStore;

import java.util.ArrayList;
import java.util.UUID;

public class TumlGson {
  /**
   * Set only by addValue; once it is set, serialize writes no key for any entry.
   */
  private boolean keyless = false;
  public ArrayList<String> values = new ArrayList<String>();
  public ArrayList<String> keys = new ArrayList<String>();

  // Format: optional leading "_" for keyless lists, then per entry a 2-char key (omitted when keyless),
  // the value length, a space and the value itself.
  public void parse(String gsonStr) {
    try {
      clear();
      if (gsonStr.isEmpty()) {
        return;
      }
      // Example: "ab3 xyz" gives key "ab" with value "xyz", and "_1 a2 bc" gives the keyless
      // values "a" and "bc". Values may contain spaces, because the length, not a separator, marks
      // their end.
      boolean keyless = gsonStr.startsWith("_");
      int index = 0;
      if (keyless) {
        index++;
      }
      while (AppUtils.stringLength(gsonStr) > index) {
        String value = "";
        if (!keyless) {
          value = AppUtils.substringRange(gsonStr, index, index+2);
          index += 2;
        }
        StringBuilder strSize = new StringBuilder();
        while (gsonStr.charAt(index) != ' ') {
          strSize.append(gsonStr.charAt(index));
          index++;
        }
        int size;
        try {
          size = AppUtils.parseInt(strSize.toString());
        }
        catch (Exception e) {
          AppController.log("TUMLGson.LoadFromGson :"+strSize.toString());
          AppUtils.logException(e);
          return;
        }
        keys.add(value);
        // Reads size characters after the space, then moves index past them to the next entry. A
        // size of 0 yields an empty value.
        value = AppUtils.substringRange(gsonStr, index+1, index+size+1);
        index = index+size+1;
        values.add(value);
      }
    }
    catch(Exception e) {
      AppController.log("Ошибка распаковки пакета TUMLGson. Пришли данные:".concat(gsonStr));
      AppUtils.logException(e);
    }
  }
  public String serialize() {
    if (values.size() == 0) {
      return "";
    }
    StringBuilder res = new StringBuilder();
    if (keyless) {
      res.append("_");
    }
    for (int i = 0;i < values.size();i++) {
      if (!keyless) {
        res.append(keys.get(i));
      }
      // Example: key "ab" with value "xyz" writes "ab3 xyz". An empty keyless value writes "0 ",
      // which parse reads back as an empty string.
      res.append(AppUtils.stringLength(values.get(i)));
      res.append(" ");
      res.append(values.get(i));

      values.set(i, "");
    }
    // Clears the object, so serialize works once per set of entries.
    clear();
    return res.toString();
  }
  public long parseTimeMillis(String gsonStr) {
    long hour = 0;
    long min = 0;
    int index = gsonStr.indexOf(":");
    // Accepts only "H:MM" or "HH:MM" with a colon and returns 0 for anything else. Example:
    // "09:30" gives 9 x 3600000 + 30 x 60000 = 34200000 ms.
    if ((index == -1) || ((AppUtils.stringLength(gsonStr) != 5) && (AppUtils.stringLength(gsonStr) != 4))){
      return 0;
    }
    try {
      hour = AppUtils.parseLong(AppUtils.substringRange(gsonStr, 0, index));
      min = AppUtils.parseLong(AppUtils.substringFrom(gsonStr, index+1));
    }
    catch(Exception e) {
      AppController.log("Не удалось преобразовать time = "+gsonStr);
      return 0;
    }
    return hour*3600000+min*60000;
  }
  public void parseUnsafe(String gsonStr) {
    // Works like parse, but a bad length or malformed input throws to the caller instead of being
    // logged.
    clear();
    if (gsonStr.isEmpty()) {
      return;
    }
    boolean keyless = gsonStr.startsWith("_");
    int index = 0;
    if (keyless) {
      index++;
    }
    while (AppUtils.stringLength(gsonStr) > index) {
      String value = "";
      if (!keyless) {
        value = AppUtils.substringRange(gsonStr, index, index+2);
        index += 2;
      }
      StringBuilder strSize = new StringBuilder();
      while (gsonStr.charAt(index) != ' ') {
        strSize.append(gsonStr.charAt(index));
        index++;
      }
      int size = AppUtils.parseInt(strSize.toString());
      keys.add(value);
      value = AppUtils.substringRange(gsonStr, index+1, index+size+1);
      index = index+size+1;
      values.add(value);
    }
  }
  public void addEntry(String key, String value) {
    // Empty values are not stored. take returns "" for a missing key, so an empty string still
    // reads back as empty.
    if ((value == null) || value.isEmpty()) {
      return;
    }
    values.add(value);
    keys.add(key);
  }
  public void addBool(String key, boolean value) {
    if (value) {
      addEntry(key, "1");
    }
  }
  public void addFloat(String key, float value) {
    if (value != 0) {
      addEntry(key, AppUtils.formatFloat(value));
    }
  }
  public void addUuid(String key, UUID value) {
    if (value != null) {
      addEntry(key, value.toString());
    }
  }
  public void addInt(String key, int value) {
    if (value != 0) {
      addEntry(key, String.valueOf(value));
    }
  }
  public void addStringList(String key, ArrayList<String> value) {
    if (value == null) {
      return;
    }
    // An empty list serializes to "", so addEntry stores nothing and getStringList returns an
    // empty list.
    TumlGson list = new TumlGson();
    for (int i = 0; i < value.size(); i++) {
      list.addValue(value.get(i));
    }
    addEntry(key, list.serialize());
  }
  public void addUuidList(String key, ArrayList<UUID> value) {
    // value must be non-null. Null elements are written as empty entries, which getGuidList reads
    // back as null.
    TumlGson list = new TumlGson();
    for (int i = 0; i < value.size(); i++) {
      list.addValue(value.get(i) == null ? "" : value.get(i).toString());
    }
    addEntry(key, list.serialize());
  }
  public void addIntList(String key, ArrayList<Integer> value) {
    TumlGson list = new TumlGson();
    for (int i = 0; i < value.size(); i++) {
      list.addValue(String.valueOf(value.get(i)));
    }
    addEntry(key, list.serialize());
  }
  public void addLong(String key, long value) {
    String valueStr;
    // -2 is written as the marker "m"
    if (value == -2L) {
      valueStr = "m";
    }
    else {
      // Zero is omitted, so getLongDef returns its default instead, which is 0 for getLong.
      if (value == 0) {
        return;
      }
      valueStr = String.valueOf(value);
    }
    addEntry(key, valueStr);
  }
  public void addValue(String value) {
    if (value == null) {
      values.add("");
    }
    else {
      values.add(value);
    }
    keys.add("");
    keyless = true;
  }
  public void addTranslated(String key, String value, SettingsStore settingsStore, int depth) {
    if (settingsStore != null) {
      // A resolved value that is empty or null is skipped by addEntry.
      value = settingsStore.resolve(value, depth);
    }
    addEntry(key, value);
  }
  public void clear() {
    values.clear();
    keys.clear();
    keyless = false;
  }
  // Removes and returns the value for the key.
  public String take(String key) {
    // Only the first matching entry is taken and removed, so a repeated key yields its values in
    // order on later calls. A missing key gives "".
    int index = -1;
    for (int i = 0;i < keys.size();i++) {
      if (keys.get(i).equals(key)) {
        index = i;
        break;
      }
    }
    if (index != -1) {
      String result = values.get(index);
      values.remove(index);
      keys.remove(index);
      return result;
    }
    return "";
  }
  public boolean getBool(String key) {
    return take(key).equals("1");
  }
  public float getFloat(String key) {
    return getFloatDef(key, 0);
  }
  public float getFloatDef(String key, float defValue) {
    // Commas become dots before parsing, so a decimal comma is accepted.
    String str = take(key).replace(",", ".");
    return AppUtils.parseFloatOrDefault(str, defValue, "GetFloat");
  }
  public UUID getGuid(String key) {
    return getGuidDef(key, null);
  }
  public UUID getGuidDef(String key, UUID defValue) {
    String result = take(key);
    return AppUtils.parseUuidOrDefault(result, defValue, "Gson.GetGUID");
  }
  public int getInt(String key) {
    return getIntDef(key, 0);
  }
  public int getIntDef(String key, int defValue) {
    String value = take(key);
    return AppUtils.parseIntOrDefault(value, defValue, "gson");
  }
  public ArrayList<String> getStringList(String key) {
    TumlGson list = new TumlGson();
    list.parse(take(key));
    return new ArrayList<String>(list.values);
  }
  public ArrayList<UUID> getGuidList(String key) {
    TumlGson list = new TumlGson();
    list.parse(take(key));
    ArrayList<UUID> guids = new ArrayList<UUID>();
    for (int i = 0; i < list.values.size(); i++) {
      String guidStr = list.values.get(i);
      // Empty entries become null, which matches how addUuidList writes null elements.
      guids.add(!guidStr.isEmpty() ? AppUtils.parseUuid(guidStr, "Gson.GetListGUID") : null);
    }
    return guids;
  }
  public ArrayList<Integer> getIntList(String key) {
    TumlGson list = new TumlGson();
    list.parse(take(key));
    ArrayList<Integer> ints = new ArrayList<Integer>();
    for (int i = 0; i < list.values.size(); i++) {
      ints.add(AppUtils.parseIntOrDefault(list.values.get(i), 0, "GetListInt"));
    }
    return ints;
  }

  public ArrayList<Long> getLongList(String key) {
    TumlGson list = new TumlGson();
    list.parse(take(key));
    ArrayList<Long> longs = new ArrayList<Long>();
    for (String longValue : list.values) {
      longs.add(AppUtils.parseLongOrDefault(longValue, 0, "GetListLong"));
    }
    return longs;
  }
  public long getLong(String key) {
    return getLongDef(key, 0);
  }
  public long getLongDef(String key, long defValue) {
    String str = take(key);
    // "m" resolves to the current time plus 10 seconds
    if (str.equals("m")) {
      return AppUtils.nowMillis()+(1000 * 10);
    }
    return AppUtils.parseLongOrDefault(str, defValue, "GetLongDef");
  }
}
