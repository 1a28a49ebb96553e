/*
 * Holds the mutable flags, counters and levels of one display, mostly through plain getters and
 * setters. Several methods share the pending flag: setRedraw, setRelayout, setReload, refresh,
 * setDisplayState, pauseAll and pauseTasks all write it, and shouldRelayout reads it. Usage is
 * counted by beginUse and endUse, and getLevel picks between the override and default levels. The
 * display state gates loading through isLoadAllowed and can reset the mode through resetMode.
 */
package app.sync;

import app.render.FormRenderer;

import java.util.UUID;

public class ModeState
{
    /**
     * isIdle treats 0 as idle; the field starts at 0.
     */
    private int state;
    private boolean marked = false;
    private boolean ready = false;
    private boolean visible = true;
    private boolean pressed = false;
    private boolean hidden = false;
    private boolean bound = false;
    private UUID boundId = null;
    private int defaultLevel = 0;
    private int overrideLevel = 0;
    private boolean interactive = true;
    private boolean flagged = false;
    private boolean enabled = true;
    private int offsetY = 0;
    private int offsetX = 0;
    private int activeCount = 0;
    private String label = "";
    private boolean locked = false;
    private boolean expanded = true;
    private boolean checked = false;
    private boolean dismissable = true;
    private boolean pending = false;
    private boolean animating = false;
    private boolean animated = true;
    private int mode = 4;
    private boolean selected = false;
    private int selectionIndex = 0;
    private boolean hasTimeoutSet = false;
    private int timeout = 0;
    /**
     * Type code of the open task list; it is the user's stage for the route steps
     */
    private int typeCode = 0;
    private boolean autoStarted = false;
    /**
     * Event that holds the page ("" free); waitIdle waits for it and then claims it
     */
    private String currentEvent = "";
    /**
     * -1 stop, 0 reset, 1 pause, 2 resume
     */
    private int displayState = 0;
    private int pageIndex = 0;

    /**
     * Reports the flag written by setHidden; the marked field is read through isMarkedFlag.
     */
    public boolean isMarked()
    {
        return hidden;
    }

    public boolean isActive()
    {
        return this.activeCount != 0;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public String getLabel()
    {
        return label;
    }

    public boolean isReady()
    {
        return ready;
    }

    public boolean isFlagged()
    {
        return flagged;
    }

    public boolean isMarkedFlag()
    {
        return marked;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setDefaultLevel(int level)
    {
        this.defaultLevel = level;
    }

    public void setOverrideLevel(int level)
    {
        this.overrideLevel = level;
    }

    public void setOffsetY(int offsetY)
    {
        this.offsetY = offsetY;
    }

    public void setOffsetX(int offsetX)
    {
        this.offsetX = offsetX;
    }

    public void setVisible(boolean value)
    {
        this.visible = value;
    }

    public void setPressed(boolean value)
    {
        this.pressed = value;
    }

    public void setSelection(boolean selected, int selectionIndex)
    {
        this.selected = selected;
        this.selectionIndex = selectionIndex;
    }

    public void setAnimating(boolean value)
    {
        this.animating = value;
    }

    public void setBound(boolean value)
    {
        this.bound = value;
    }

    public void setBoundId(UUID boundId)
    {
        this.boundId = boundId;
    }

    public void setLocked(boolean value)
    {
        this.locked = value;
    }

    public void setPending(boolean value)
    {
        this.pending = value;
    }

    public void setInteractive(boolean value)
    {
        this.interactive = value;
    }

    public void setMode(int type)
    {
        this.mode = type;
    }

    public void setDismissable(boolean value)
    {
        this.dismissable = value;
    }

    public void setChecked(boolean value)
    {
        this.checked = value;
    }

    public void setAnimated(boolean value)
    {
        this.animated = value;
    }

    public void setExpanded(boolean value)
    {
        this.expanded = value;
    }

    public int getTimeout()
    {
        return timeout;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    public boolean hasTimeout()
    {
        return hasTimeoutSet;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isIdle()
    {
        return this.state == 0;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public boolean matchesBoundRequest(UUID boundId, FormRenderer ignoreRenderer)
    {
        // True only when bound, a renderer is given, the id equals the stored one and differs from
        // the renderer's own uuid; a null id argument throws on equals.
        return this.bound && ignoreRenderer != null && boundId.equals(this.boundId) && !boundId.equals(ignoreRenderer.uuid);
    }

    public void setReady(boolean value)
    {
        this.ready = value;
    }

    public boolean shouldRelayout()
    {
        // With the default mode 4 any state that is not ready asks for a relayout; with mode -1 it
        // needs dismissable, pending or animating, e.g. ready false, mode -1, dismissable false,
        // pending false and animating false give false.
        return !this.ready && (this.dismissable || this.pending || this.animating || this.mode != -1);
    }

    public void setFlagged(boolean value)
    {
        this.flagged = value;
    }

    public boolean isNonInteractive()
    {
        return !this.interactive;
    }

    /**
     * Puts back the starting values of animated and mode.
     */
    public void resetMode()
    {
        setAnimated(true);
        setMode(4);
    }

    public void setTimeout(int timeoutMs)
    {
        // A non-positive value clears only the flag and keeps the old timeout; clearTimeout zeroes
        // the value but leaves the flag.
        if (timeoutMs > 0)
        {
            hasTimeoutSet = true;
            timeout = timeoutMs;
        }
        else
        {
            hasTimeoutSet = false;
        }
    }

    public void setMarked(boolean value)
    {
        this.marked = value;
    }

    public void setState(int value)
    {
        this.state = value;
    }

    public void clearTimeout()
    {
        this.timeout = 0;
    }

    public void endUse()
    {
        // Clamped at zero so an extra endUse cannot go negative; e.g. two beginUse calls and three
        // endUse calls leave 0, and isActive is false.
        this.activeCount = this.activeCount - 1;
        if (this.activeCount < 0)
        {
            this.activeCount = 0;
        }
    }

    public int getOffsetY()
    {
        return this.offsetY;
    }

    public int getOffsetX()
    {
        return this.offsetX;
    }

    public int getSelectionIndex()
    {
        return this.selectionIndex;
    }

    public UUID getBoundId()
    {
        return this.boundId;
    }

    public void beginUse()
    {
        this.activeCount = this.activeCount + 1;
    }

    // A non-zero override level takes precedence over the default level
    public int getLevel()
    {
        // E.g. override 0 with default 3 gives 3; override 5 gives 5 whatever the default.
        return this.overrideLevel != 0
                ? this.overrideLevel
                : this.defaultLevel;
    }

    public boolean isVisible()
    {
        return this.visible;
    }

    public boolean isPressed()
    {
        return this.pressed;
    }

    public boolean isBound()
    {
        return this.bound;
    }

    public boolean isLocked()
    {
        return this.locked;
    }

    public int getMode()
    {
        return this.mode;
    }

    public boolean isChecked()
    {
        return this.checked;
    }

    public boolean isAnimated()
    {
        return this.animated;
    }

    public boolean isExpanded()
    {
        return this.expanded;
    }

    public int getStage()
    {
        return this.typeCode;
    }

    public void setTypeCode(int typeCode)
    {
        this.typeCode = typeCode;
    }

    public void setAutoStarted(boolean value)
    {
        this.autoStarted = value;
    }

    /**
     * The desktop opens by itself only on the first auto start; a sign-in clears the flag
     * (DeskSession.handlePacket)
     */
    public boolean canOpenDesktop()
    {
        return !this.autoStarted;
    }

    public void setCurrentEvent(String event)
    {
        // Null is stored as "" so getActiveWait never returns null.
        this.currentEvent = (event == null) ? "" : event;
    }

    /**
     * The event that holds the page, "" when none does
     */
    public String getActiveWait()
    {
        return this.currentEvent;
    }

    /**
     * A moving page is still being drawn
     */
    public boolean isDrawing()
    {
        return this.animating;
    }

    /**
     * Redraw, relayout, reload and refresh all ask the render thread for a new frame through the
     * pending flag (shouldRelayout); PageScroller clears it once the page stands still
     */
    public void setRedraw(boolean value)
    {
        // Redraw, relayout and reload all write the same flag, so false from any of them also
        // withdraws a request made through the others.
        this.pending = value;
    }

    public void setRelayout(boolean value)
    {
        this.pending = value;
    }

    public void setReload(boolean value)
    {
        this.pending = value;
    }

    public void refresh()
    {
        this.pending = true;
    }

    /**
     * Stop also ends any movement and pending frame, reset restores the scroll mode, resume asks
     * for a new frame
     */
    public void setDisplayState(int value)
    {
        this.displayState = value;
        // Value 1 is only recorded here; any other value outside -1, 0 and 2 is stored with no
        // side effect.
        if (value == -1)
        {
            this.pending = false;
            this.animating = false;
        }
        else if (value == 0)
        {
            resetMode();
        }
        else if (value == 2)
        {
            this.pending = true;
        }
    }

    public void setPageIndex(int index)
    {
        this.pageIndex = index;
    }

    /**
     * Pages load while the display is not stopped
     */
    public boolean isLoadAllowed()
    {
        // Only -1 blocks loading; a paused display (1) still loads.
        return this.displayState != -1;
    }

    /**
     * Mode 100 is the settings page; PageScroller keeps that mode
     */
    public boolean isSettingsMode()
    {
        return this.mode == 100;
    }

    /**
     * Waiting for work: the display pauses and no new frame is asked for
     */
    public void pauseAll()
    {
        // setDisplayState(1) leaves pending alone, so it is cleared here.
        setDisplayState(1);
        this.pending = false;
    }

    /**
     * Tasks stop: movement ends and no new frame is asked for
     */
    public void pauseTasks()
    {
        // Unlike pauseAll, the display state is left as it was, so isLoadAllowed is unchanged.
        this.animating = false;
        this.pending = false;
    }
}
