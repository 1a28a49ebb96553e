/*
 * Keeps the per-step assignments of one process; each entry holds a step id, a primary executor
 * UUID, a secondary executor UUID and two integer statuses. Most lookups go through
 * findAssignment, which returns the first entry whose stepId is 0 or equals the requested id, so a
 * step-0 entry serves every step. assign creates or updates entries and reports whether an
 * executor slot changed. load and serialize convert the whole list to and from TumlGson text, one
 * value per assignment. The business checks combine the status predicates of the nested Assignment
 * class.
 */
package app.process2;

import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class AssignmentList {

	/**
	 * Public and mutated directly from outside; ProcessInstance walks it in resetAssignments and
	 * getRole, and applyResult reads its last element right after assign.
	 */
	public ArrayList<Assignment> assignments;

	public AssignmentList() {
	    this.assignments = new ArrayList<Assignment>();
    }

    /**
     * Returns true only when the slot chosen by isSecondary really changes, so assigning the same
     * token twice gives true and then false. A null token leaves the list untouched and returns
     * false. Because findAssignment also matches step-0 entries, assigning step 5 while a step-0
     * entry exists updates that entry instead of adding one.
     */
    public boolean assign(int stepId, boolean isSecondary, UUID companyToken) {
        boolean queueChanged = false;
        if (companyToken != null) {
            Assignment assignment = findAssignment(stepId);
            if (assignment == null) {
                assignment = new Assignment();
                assignments.add(assignment);
            }
            if (isSecondary) {
                if (assignment.secondaryExecutor == null || !assignment.secondaryExecutor.equals(companyToken)) {
                    assignment.secondaryExecutor = companyToken;
                    queueChanged = true;
                }
            } else {
                if (assignment.executor == null || !assignment.executor.equals(companyToken)) {
                    assignment.executor = companyToken;
                    queueChanged = true;
                }
            }
            // A nonzero id pins the found entry to that step, which turns a former wildcard into a
            // step-5 entry in the example above; with stepId 0 a new entry keeps its default 0 and
            // stays a wildcard.
            if (stepId != 0) {
                assignment.stepId = stepId;
            }
        }
        return queueChanged;
    }

    /**
     * Replaces the contents with the source's entries; the same Assignment objects are added, so
     * both lists share them afterwards. An empty source leaves this list as it was instead of
     * clearing it.
     */
    public void mergeFrom(AssignmentList vector) {
        if (vector.assignments.size() > 0) {
			this.clear();
			for (int i = 0; i < vector.assignments.size(); i++) {
				assignments.add(vector.assignments.get(i));
			}
        }
    }

	/**
	 * Here processId 0 is the wildcard and must otherwise equal stepId exactly, so a step-0 entry
	 * matches only when processId is 0 too.
	 */
	public boolean isExecutorActive(UUID companyToken, int processId) {
        for (Assignment assignment : assignments) {
            if (assignment.executor != null && assignment.executor.equals(companyToken)) {
                if (processId == 0 || assignment.stepId == processId) {
                    if (assignment.isStatusActive()) {
                        return true;
                    }
                }
            }
        }
		return false;
    }

    /**
     * The wildcard sits on the entry side here, unlike isExecutorActive: an entry with stepId 0
     * matches any processId. An empty list returns true.
     */
    public boolean isUnassigned(UUID companyToken, int processId) {
		for (Assignment assignment : assignments) {
			if (assignment.executor != null && assignment.executor.equals(companyToken)) {
				if (assignment.stepId == 0 || assignment.stepId == processId) {
					if (assignment.isStatusActive()) {
						return false;
					}
				}
			}
		}
		return true;
    }

    public void clear() {
        this.assignments.clear();
    }

    // назначение с пустым stepId подходит для любого шага
    public Assignment findAssignment(int stepId) {
        // The scan runs in list order and the first match wins, so a wildcard placed earlier hides
        // a later entry for the exact step.
        int i = 0;
        while (i < assignments.size()) {
            if (assignments.get(i).stepId == 0 || assignments.get(i).stepId == stepId) {
                return assignments.get(i);
            }
            i++;
        }
        return null;
    }

	
    /**
     * Returns -1 when no entry matches, which keeps "no assignment" apart from the default status
     * 0.
     */
    public int getStatus(int stepId) {
        Assignment assignment = findAssignment(stepId);
        if (assignment != null) {
            return assignment.status;
        }
		return -1;
    }

    public UUID getSecondaryExecutor(int stepId) {
        Assignment assignment = findAssignment(stepId);
        if (assignment != null) {
            return assignment.secondaryExecutor;
        }
		return null;
    }

    /**
     * Returns null both when no entry matches and when the matched entry has no executor set.
     */
    public UUID getExecutor(int stepId) {
        Assignment assignment = findAssignment(stepId);
        if (assignment != null) {
            return assignment.executor;
        }
		return null;
    }

    /**
     * Empty text keeps the current entries; otherwise the list is cleared and rebuilt, one
     * Assignment.parse per TumlGson value.
     */
    public void load(String data) {
        if (!data.isEmpty()) {
			this.clear();
            TumlGson table = new TumlGson();
            table.parse(data);
            for (int i = 0; i < table.values.size(); i++) {
                Assignment assignment = new Assignment();
                assignment.parse(table.values.get(i));
                assignments.add(assignment);
            }
        }
    }

    /**
     * Uses the same executor and step filter as isExecutorActive and only turns status 11 into 0,
     * which takes the entry out of the isStatusActive set.
     */
    public void resetStatus(UUID companyToken, int processId) {
        for (Assignment assignment : assignments) {
            if (assignment.executor != null && assignment.executor.equals(companyToken)) {
                if (processId == 0 || assignment.stepId == processId) {
                    if (assignment.status == 11) {
                        assignment.status = 0;
                    }
                }
            }

        }
    }
	
	/**
	 * Produces the text that load reads back, one value per assignment in list order.
	 */
	public String serialize() {
	    TumlGson result = new TumlGson();
		for (Assignment assignment : assignments) {
			result.addValue(assignment.serialize());
		}
        return result.serialize();
    }
	


/////////////////////////////////////////////////////////////////////////////// БИЗНЕС ЛОГИКА

	public boolean isComplete() {
		// An empty list is never complete; otherwise every entry must pass isDone.
		if (this.assignments.size()==0) {
			return false;
		}
		for (Assignment assignment : this.assignments) {
			if (!assignment.isDone()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Goes through findAssignment, so a step-0 entry decides for any step. True when that entry is
	 * done, or when its status is active and its result is final at once.
	 */
	public boolean canFinish(int stepId) {
		Assignment assignment = this.findAssignment(stepId);
		if (assignment!=null) {
			if (assignment.isDone()) {
				return true;
			}
			if (assignment.isStatusActive() && assignment.isResultFinal()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Three routes grant execution: the user is the executor and the status is active; the user is
	 * the secondary executor and the result is final; or, for any user, the status is active and
	 * the result final together.
	 */
	public boolean canExecute(int stepId, UUID userId) {
		Assignment assignment = this.findAssignment(stepId);
		if (assignment!=null) {
			if (assignment.executor != null && assignment.executor.equals(userId)) {
				if (assignment.isStatusActive()) {
					return true;
				}
			}
			if (assignment.secondaryExecutor != null && assignment.secondaryExecutor.equals(userId)) {				
				if (assignment.isResultFinal()) {
					return true;
				}
			}
			if (assignment.isStatusActive() && assignment.isResultFinal()) {
				return true;
			}
		}
		return false;
	}
	
	
////////////////////////////////////////////////////////////////////////////////
	
    public static class Assignment {
		public int stepId = 0;					// идентификатор шага
        public UUID executor = null;            // исполнитель шага
        public UUID secondaryExecutor = null;    // контролер шага
		public int status = 0;                    // статус исполнителя
        public int resultStatus = 0;            // статус контролера
		
		/**
		 * The && binds before ||, so the result is final for resultStatus 1 to 4 or exactly 9.
		 */
		public boolean isResultFinal() {
			return this.resultStatus>0 && this.resultStatus<5 || this.resultStatus==9;
		}
		
        /**
         * Active means status 1 to 4, 9 or 11; status 11 is the value resetStatus clears back to
         * 0.
         */
        public boolean isStatusActive() {
			return this.status>0 && this.status<5 || this.status==9 || this.status==11;
		}

        /**
         * Empty text leaves every field unchanged; the keys are the same ones serialize writes, so
         * a round trip keeps all five fields.
         */
        public void parse(String data) {
            if (!data.isEmpty()) {
                TumlGson dataItems = new TumlGson();
                dataItems.parse(data);
                stepId = dataItems.getInt("6H");
                executor = dataItems.getGuid("3P");
                secondaryExecutor = dataItems.getGuid("8A");
                status = dataItems.getInt("3O");
                resultStatus = dataItems.getInt("3R");
            }
        }

        public String serialize() {
			TumlGson dataItems = new TumlGson();
			dataItems.addInt("6H", stepId); 
			dataItems.addUuid("3P", executor);
			dataItems.addUuid("8A", secondaryExecutor);
			dataItems.addInt("3O", status);
			dataItems.addInt("3R", resultStatus);
            return dataItems.serialize();
        }
		
		/**
		 * Done when both statuses are equal and positive, or whenever resultStatus is 9. Example:
		 * status 3 with resultStatus 3 is done, 0 with 0 is not, 0 with 9 is.
		 */
		public boolean isDone() {
			return status == resultStatus && status>0 || resultStatus==9;
		}
	}
}
