/*
 * Tracks playback of one keyframe sequence for a sprite. resolveSequence picks a group from
 * animationSet by testing the sprite's tags against a diagram node, and it captures the base
 * rotation, scale, link index and cell size. advance(time) is called repeatedly with a clock
 * value: it measures the time spent on the current frame, steps and wraps the frame index, and
 * calls interpolate to blend the previous frame into the current one. The getters expose the
 * blended values, and reset returns them to the base values. advance does nothing until
 * resolveSequence has set currentSequence.
 */
package app.store;

import app.actions.ResolvedValue;
import app.config.RuleSet;
import app.data.GroupList;
import app.data.Settings2;
import app.desk.DeskSession;
import app.process.AppUtils;
import app.render.DiagramLayout;
import app.render.FormRenderer;
import app.store3.TagList;

public class AnimationState {
	/**
	 * Taken from the desk session's project journal, or null without a session; it is only passed
	 * to RuleSet.resolveSystemValue.
	 */
	private final EmployeeList.Employee sourceRef;
	public GroupList animationSet;
	public TagList sprite;
	public GroupList.Group currentSequence;
	public boolean started;
	public int repeatCount;
	public int holdFrames;
	public float offsetX;
	public float offsetY;
	public long lastTime;
	public int frameStep;
	private long elapsed;
	private int posX;
	private int posY;
	public int textAngle;
	private int rotation;
	public int scale;
	private int linkedIndex;
	private int baseRotation;
	private int baseScale;
	private int baseFlags;
	private int prevRotation;
	private int prevScale;
	private int prevLink;
	private boolean flipped;
	private int cellWidth;
	private int cellHeight;
	public boolean active;
	public int totalFrames;
	public int lastIndex;
	
	public AnimationState(TagList place, GroupList animationSet, DeskSession desktop) {
		if (desktop != null) {
			sourceRef = desktop.projectState.journal;
		} else {
			sourceRef = null;
		}
		
		this.animationSet = animationSet;
		
		this.sprite = place;
		currentSequence = null;
		started = false;
		repeatCount = 0;
		holdFrames = 0;
		offsetX = 0.0f;
		offsetY = 0.0f;
		lastTime = 0;
		frameStep = 0;
		elapsed = 0;
		posX = 0;
		posY = 0;
		textAngle = 0;
		rotation = 0;
		scale = 0;
		linkedIndex = -1;
		baseRotation = 0;
		baseScale = 0;
		baseFlags = -1;
		prevRotation = 0;
		prevScale = 0;
		prevLink = 0;
		flipped = false;
		cellWidth = 0;
		cellHeight = 0;
		active = false;
		lastIndex = -1;
	}
	
	/**
	 * Linear blend from prev to frame by elapsed / duration. For example, prev.x 10,
	 * frame.x 30, duration 200 and elapsed 50 give progress 0.25 and posX 15.
	 */
	public void interpolate(Settings2 frame, Settings2 prev) {
		float span = AppUtils.toFloat(frame.duration);
		float progress = AppUtils.longToFloat(elapsed) / span;
		float jump = AppUtils.toFloat(frame.x - prev.x) * progress;
		posX = AppUtils.roundToInt(jump + AppUtils.toFloat(prev.x));
		jump = AppUtils.toFloat(frame.y - prev.y) * progress;
		posY = AppUtils.roundToInt(jump + AppUtils.toFloat(prev.y));
		// With absoluteAngle the angle distance is taken as absolute, so textAngle never goes
		// below prev.angle.
		if (frame.absoluteAngle) {
			jump = AppUtils.toFloat(Math.abs(frame.angle - prev.angle)) * progress;
		} else {
			jump = AppUtils.toFloat(frame.angle - prev.angle) * progress;
		}
		textAngle = AppUtils.roundToInt(jump) + prev.angle;
		
		// Rotation and scale are not blended: each takes the frame's value or carries over the
		// value saved at the last step.
		if (frame.setsRotation) {
			rotation = frame.rotation;
		} else {
			rotation = prevRotation;
		}
		// rotationPlus2 adds 2 and rotationMinus2 subtracts 2; with both set they cancel.
		if (frame.rotationPlus2) {
			rotation += 2;
		}
		if (frame.rotationMinus2) {
			rotation -= 2;
		}
		
		if (frame.setsScale) {
			scale = frame.scale;
		} else {
			scale = prevScale;
		}
		// -1 is also the value a frame without setsLink leaves in linkedIndex.
		if (frame.setsLink) {
			linkedIndex = frame.linkedIndex;
		} else {
			linkedIndex = -1;
		}
	}
	
	public int getLinkedIndex() {
		return linkedIndex;
	}
	
	public int getRotation() {
		return AppUtils.roundToInt(rotation);
	}
	
	/**
	 * Reads the smoothing flag of the item at frameStep; returns false without a sequence or when
	 * frameStep is past the end.
	 */
	public boolean isEventFrame() {
		if (currentSequence != null) {
			if (currentSequence.items.size() > frameStep) {
				return currentSequence.items.get(frameStep).smoothing;
			}
		}
		return false;
	}
	
	/**
	 * Returns posX, not the public textAngle field; getPosY likewise returns posY.
	 */
	public int getPosX() {
		return posX;
	}
	
	public int getPosY() {
		return posY;
	}
	
	/**
	 * Each non-null tag clears currentSequence first, so after the loop it reflects only the last
	 * non-null tag; an empty or all-null list leaves it unchanged. A tag whose type equals format
	 * matches directly. Any other tag of type 2 or more is a condition tested with operator type -
	 * 2, so type 3 uses operator 1. Types 0 and 1 other than format never match.
	 */
	public void resolveSequence(int format, DiagramLayout.DiagramElement node, FormRenderer draw,
	                            DeskSession desktop) {
		for (TagList.Tag event : sprite.items) {
			if (event == null) continue;
			
			currentSequence = null;
			
			if (event.type == format) {
				currentSequence = animationSet.findGroup(event.parentId);
			} else if (event.type > 1) {
				ResolvedValue pick = RuleSet.resolveSystemValue(event.label,
				                                                sourceRef, null, 0);
				
				String header;
				String value1;
				int col1;
				int col2;
				// An empty system value means the label names a column of draw, so the value and
				// the column index come from draw instead.
				if (pick.value.isEmpty()) {
					value1 = draw.getString(event.label);
					header = event.label;
					col1 = draw.findColumnIndex(header);
				} else {
					value1 = pick.value;
					header = event.title;
					col1 = pick.flag;
				}
				
				String value2;
				String header2;
				// With flag set, the second operand is the literal title under the header const,
				// with column 0.
				if (event.flag) {
					value2 = event.title;
					header2 = "const";
					col2 = 0;
				} else {
					ResolvedValue value = RuleSet.resolveSystemValue(event.subtitle,
					                                                 sourceRef, null, 0);
					if (value.value.isEmpty()) {
						value2 = draw.getString(event.subtitle);
						header2 = event.subtitle;
						col2 = draw.findColumnIndex(header2);
					} else {
						value2 = value.value;
						header2 = event.title;
						col2 = value.flag;
					}
				}
				
				boolean colCustom;
				if ((col1 == 2) || (col2 == 2)) {
					colCustom = true;
				} else {
					colCustom = false;
				}
				
				boolean result = RuleSet.testLogicValue((event.type - 2), value1, value2,
				                                        header, header2, colCustom);
				if (result) {
					currentSequence = animationSet.findGroup(event.parentId);
				}
			}
			
			// Each matching tag overwrites these base values. rotation and the prev values start
			// from them, so the first blend begins at the node's own rotation, scale and link
			// index; the cell size feeds positionMode in advance.
			if (currentSequence != null) {
				active = true;
				baseRotation = node.model.spec.baseValue;
				prevRotation = baseRotation;
				rotation = baseRotation;
				
				int tag = draw.theme.findSlotBase(node.model.spec.tagId, node.bounds.offsetX,
				                                  desktop, node.model.valueIndex);
				// Without a slot (tag -1), baseScale is 0.
				baseScale = (tag != -1) ? draw.theme.layerAt(tag).colorFor(node.model.spec.scaleRef) : 0;
				prevScale = baseScale;
				
				baseFlags = draw.theme.keywords.indexOf(node.model.nav.key);
				prevLink = baseFlags;
				
				cellWidth = node.bounds.width;
				cellHeight = node.bounds.height;
			}
		}
	}
	
	/**
	 * The base values are the ones from the last resolveSequence match. lastTime is kept, and
	 * active false stops advance from stepping until resolveSequence matches again.
	 */
	public void reset() {
		elapsed = 0;
		frameStep = 0;
		posX = 0;
		posY = 0;
		textAngle = 0;
		scale = baseScale;
		rotation = baseRotation;
		linkedIndex = baseFlags;
		active = false;
	}
	
	public boolean isActive() {
		if (currentSequence != null) {
			return active;
		}
		return false;
	}
	
	/**
	 * lastTime 0 marks the first call, which only records the time. After that, elapsed is
	 * measured from the start of the current frame, because lastTime moves only when a frame is
	 * stepped.
	 */
	public void advance(long time) {
		if (currentSequence == null) return;
		
		if (lastTime == 0) {
			lastTime = time;
			elapsed = 0;
		} else {
			elapsed = time - lastTime;
		}
		
		if (currentSequence.items.size() > 0) {
			if (active) {
				//move one step
				int prevStep = frameStep;
				Settings2 frame = currentSequence.items.get(prevStep);
				
				// Saves the current values as prev before stepping. elapsed becomes 0, so the
				// interpolate call below returns exactly the values of the frame just finished.
				if (elapsed >= frame.duration) {
					flipped = frame.setsLink;
					
					frameStep++;
					elapsed = 0;
					lastTime = time;
					prevRotation = rotation;
					prevScale = scale;
					prevLink = linkedIndex;
					
					//past the last frame: start over, or stop if the sequence is not visible
					if (frameStep >= currentSequence.items.size()) {
						frameStep = 0;
						
						// A sequence that is not visible plays once: on wrapping it resets and
						// returns without interpolating.
						if (!currentSequence.visible) {
							reset();
							return;
						}
						
						frame = currentSequence.items.get(0);
					}
				} else {
					//go back one
					prevStep = frameStep - 1;
					if (prevStep < 0) {
						prevStep = currentSequence.items.size() - 1;
					}
					frame = currentSequence.items.get(prevStep);
				}
				
				// This writes into the shared frame object, so the change persists in
				// animationSet. Values other than 1 to 4 leave x and y as stored.
				if (frame.positionMode == 1) {
					frame.x = -frame.fill.alpha;
					frame.y = -frame.fill.tint;
				} else if (frame.positionMode == 2) {
					frame.x = cellWidth;
					frame.y = -frame.fill.tint;
				} else if (frame.positionMode == 3) {
					frame.x = cellWidth;
					frame.y = cellHeight;
				} else if (frame.positionMode == 4) {
					frame.x = -frame.fill.alpha;
					frame.y = cellHeight;
				}
				
				//interpolate frame steps
				interpolate(currentSequence.items.get(frameStep), currentSequence.items
						.get(prevStep));
			}
		}
	}
}
