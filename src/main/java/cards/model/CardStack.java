package cards.model;

import app.process.AppUtils;
import app.process2.ProcessManager;

import java.util.ArrayList;
import java.util.UUID;

public class CardStack {

    public ArrayList<Card> cards;
    private final String stackPath;

    /**
     * An empty stackPath turns saving off. That happens when storeData is false or cardPath is
     * empty.
     */
    public CardStack(String cardPath, boolean storeData) {
        this.cards = new ArrayList();
        if (!storeData) {
            this.stackPath = "";
        } else if (!cardPath.isEmpty()) {
            this.stackPath = AppUtils.ensureDir(cardPath.concat("/stack"));
        } else {
            this.stackPath = "";
        }
    }

    /**
     * Returns the first matching card, or null for a null id or no match.
     */
    public Card findCard(UUID cardId) {
        if (cardId != null) {
            for (Card card : this.cards) {
                if (card.matches(cardId)) {
                    return card;
                }
            }
        }
        return null;
    }

    /**
     * One card per record of the collection, with the instances saved in the stack folder. The
     * manager's processes must be loaded first, since each instance finds its process there.
     */
    public void load(CardCollection collection, ProcessManager manager) {
        this.cards.clear();
        for (CardCollection.CardRecord record : collection.stacks) {
            if (record.uuid == null) continue;
            this.cards.add(new Card(record, this.stackPath, manager));
        }
    }

    public void saveCard(Card card) {
        if (!this.stackPath.isEmpty()) {
            card.saveToFile(this.stackPath);
        }
    }
}
