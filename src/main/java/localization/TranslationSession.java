package localization;

import app.config.ValueTable;
import app.layout.Navigator;
import app.process.AppUtils;
import app.render.DiagramLayout;
import app.render.FormRenderer;

/**
 * Mutable state holder that keeps track of an ongoing request. Public fields
 * carry the request context; small helper methods drive the flow.
 */
public class TranslationSession {
    private static final int MODE_NEW = 0;
    private static final int MODE_EDIT = 1;

    public int state;
    public int mode;
    private String pendingText;
    public DiagramLayout.DiagramElement targetElement;
    public FormRenderer targetNode;

    private final Navigator executor;

    public TranslationSession(Navigator executor) {
        this.state = 0;
        this.executor = executor;
        this.pendingText = "";
        this.targetElement = null;
        this.targetNode = null;
        this.mode = MODE_NEW;
    }

    /**
     * Verifies that the provided string contains at most one decimal separator.
     */
    private boolean isValidNumber(String value) {
        // An empty string and a lone "." both pass. Only the count of '.' is checked, not whether
        // the other characters are digits.
        boolean decimalSeen = false;

        for (int i = 0; i < AppUtils.stringLength(value); i++) {
            if (value.charAt(i) == '.') {
                if (decimalSeen) {
                    return false;
                }
                decimalSeen = true;
            }
        }

        return true;
    }

    /**
     * Finishes the active session. In the first mode the entered text is
     * passed on when it differs from the stored text and, for numeric
     * elements, has at most one decimal separator. In edit mode the current
     * value table is applied when {@code value} is {@code true}. In all cases
     * the session is reset afterwards.
     *
     * @param value use {@code true} to apply the result in edit mode
     * @return {@code true} when the session was active
     */
    public boolean commit(boolean value) {
        // With no open session, nothing is applied or reset.
        if (this.state == 0) {
            return false;
        }

        if (this.mode == MODE_NEW) {
            String translation = this.executor.view.getTitle();

            // Unchanged text is not submitted.
            if (!translation.equals(this.pendingText)) {
                // Non-numeric elements accept any text. This line requires targetElement and its
                // model to be non-null while a session is open.
                if (!this.targetElement.model.isNumeric() || isValidNumber(translation)) {
                    this.executor.openRecord(this.targetNode, this.targetElement.model.name, translation, "");
                }
            }
        } else if (this.mode == MODE_EDIT && value) {
            ValueTable valueTable = this.executor.view.getParams();
            this.executor.showFilterResults(this.targetNode, this.targetElement, valueTable, true);
            this.executor.session.uiState.setSizeMode(4);
        }

        // targetNode is dereferenced in every mode, so start must have been given a non-null node.
        if (this.targetNode.modeCode == 1) {
            this.executor.tasks.ramCleaner.settings.setPriority(0);
            this.executor.tasks.ramCleaner.settings.setLimit(0);
        }

        // Clearing the references makes hasTarget false until the next start.
        this.pendingText = "";
        this.targetNode = null;
        this.targetElement = null;
        this.state = 0;
        return true;
    }

    /**
     * Determines whether the session points to an element whose model is loaded.
     */
    public boolean hasTarget() {
        // The model must be non-null whenever targetElement is set.
        return this.targetElement != null && this.targetElement.model.isLoaded();
    }

    /**
     * Begins a new session and stores the references required to finish
     * the operation later.
     */
    public void start(String originalText, FormRenderer node, DiagramLayout.DiagramElement element, int sessionMode) {
        // This overwrites any open session without finishing it.
        this.pendingText = originalText;
        this.targetNode = node;
        this.targetElement = element;
        this.state = 1;
        this.mode = sessionMode;
    }

    public boolean isActive() {
        // Only state 2 counts here; start sets state 1, and commit treats any nonzero state as
        // open.
        return this.state == 2;
    }

    public boolean isEditMode() {
        return this.mode == MODE_EDIT;
    }
}
