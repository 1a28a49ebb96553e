package progress.tracking;

import app.alvodor.PeerAddress;
import datapacket.TumlGson;
import java.util.ArrayList;

/**
 * Holds a list of distinct peer addresses.
 */
public class WorkItemList {
  /** List of addresses held by this instance. */
  public ArrayList<PeerAddress> items = new ArrayList<>();

  /**
   * Adds an address only if it is not blank and no equal address is already present.
   *
   * @param sa address to add
   * @return {@code true} if added, {@code false} if it was blank or a duplicate
   */
  public boolean addUnique(final PeerAddress sa) {
    // A null address throws NullPointerException here. The duplicate scan is linear, so adding n
    // items costs on the order of n squared matches calls.
    if (sa.isBlank()) return false;
    for (var i = 0; i < items.size(); i = i + 1) {
      if (items.get(i).matches(sa)) return false;
    }
    items.add(sa);
    return true;
  }

  /**
   * Replaces the contents of this list with deep copies of items from another instance.
   *
   * <p>Each address is copied into a fresh instance, so subsequent mutations
   * of {@code other} do not affect this list.
   *
   * @param other source list to copy from
   */
  public void copyFrom(final WorkItemList other) {
    // Copies pass through addUnique, so blank or matching entries in other are dropped. Passing
    // this list as other clears it first and leaves it empty.
    items.clear();
    for (var i = 0; i < other.items.size(); i = i + 1) {
      var copy = new PeerAddress("", "", 0);
      copy.copyFrom(other.items.get(i));
      addUnique(copy);
    }
  }

  /**
   * Replaces the contents of this list with items parsed from a serialized string.
   *
   * <p>Each value is deserialised into a {@link PeerAddress} and added via
   * {@link #addUnique} so duplicates are ignored.
   *
   * @param text serialized string; empty string clears the list
   */
  public void parseFrom(final String text) {
    items.clear();
    if (!text.isEmpty()) {
      var gson = new TumlGson();
      gson.parse(text);
      for (var i = 0; i < gson.values.size(); i = i + 1) {
        var sa = new PeerAddress("", "", 0);
        sa.parseFrom(gson.values.get(i));
        // Entries put straight into the public items list without addUnique may be dropped here
        // after a round trip through toText.
        addUnique(sa);
      }
    }
  }

  /**
   * Serialises this list to a string.
   *
   * <p>Each {@link PeerAddress} is converted to its text representation
   * and added as a value to a {@link TumlGson} instance, which is then
   * serialised to a string.
   *
   * @return serialized string
   */
  public String toText() {
    var gson = new TumlGson();
    for (var i = 0; i < items.size(); i = i + 1) {
      gson.addValue(items.get(i).toText());
    }
    return gson.serialize();
  }
}
