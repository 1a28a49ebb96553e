package app.data;

import datapacket.TumlGson;
import java.util.ArrayList;

/**
 * Style slots keyed by (style hash, variant); Project looks fonts and layers up through it.
 */
public class SlotMap {
    public ArrayList<Slot> slots = new ArrayList<>();

    /**
     * Replaces all slots; a later slot with the same hash and variant replaces the earlier one.
     */
    public void load(String json) {
        slots.clear() ;
        if (json.isEmpty()) return;

        TumlGson parser = new TumlGson() ;
        parser.parse(json) ;
        Slot slot ;
        for (int i = 0; i < parser.values.size(); i++) {
            slot = new Slot() ;
            slot.load(parser.values.get(i)) ;
            int index = indexOf(slot.hash, slot.variant) ;
            if (index == -1) slots.add(slot) ;
            else slots.set(index, slot) ;
        }
    }

    public String save() {
        TumlGson builder = new TumlGson() ;
        for (Slot slot : slots) builder.addValue(slot.save()) ;
        return builder.serialize() ;
    }

    /**
     * The exact (hash, variant) pair; null when the map has no such slot.
     */
    public Slot slotAt(int baseHash, int variant) {
        int index = indexOf(baseHash, variant) ;
        return (index != -1) ? slots.get(index) : null ;
    }

    private int indexOf(int baseHash, int variant) {
        for (int i = 0; i < slots.size(); i++) {
            if (slots.get(i).hash == baseHash && slots.get(i).variant == variant) return i ;
        }
        return -1 ;
    }
}
