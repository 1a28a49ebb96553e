package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

/**
 * Measures text with the current text appearance and keeps the measured width until it is marked dirty.
 */

public class TextWidthHelper {
    /**
     * The text appearance applied to the text paint
     */
    private TextAppearance textAppearance;

    /**
     * The cached text width, as well as its dirty flag
     */
    private float textWidth;

    /**
     * Starts dirty so the first call to getTextWidth measures instead of returning 0.
     */
    private boolean textWidthDirty = true;

    /**
     * The text paint used to measure the text
     */
    @NonNull
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The font callback used to listen to font updates
     */
    @NonNull
    private final TextAppearanceFontCallback fontCallback = new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrievalFailed(int reason) {
            // A failed font retrieval invalidates the cached width and tells the delegate to
            // refresh.
            TextWidthHelper.this.textWidthDirty = true;
            Delegate delegate = TextWidthHelper.this.delegateRef.get();
            if (delegate != null) {
                delegate.onTextChanged();
            }
        }

        @Override
        public void onFontRetrieved(@NonNull Typeface typeface, boolean fontResolved) {
            // A resolved font leaves the cached width as it is; only the unresolved case forces a
            // new measurement.
            if (!fontResolved) {
                TextWidthHelper.this.textWidthDirty = true;
                Delegate delegate = TextWidthHelper.this.delegateRef.get();
                if (delegate != null) {
                    delegate.onTextChanged();
                }
            }
        }
    };

    /**
     * A weak reference to the delegate, so that this class can notify it when the text changes
     */
    private WeakReference< Delegate > delegateRef;

    /**
     * Creates the helper for the given delegate
     */
    public TextWidthHelper(Delegate delegate) {
        // Starts with an empty delegate reference
        this.delegateRef = new WeakReference<>(null);
        // The delegate is held weakly. Once it is collected, notifications are skipped silently.
        setDelegate(delegate);
    }

    /**
     * Calculate the width of the given text.
     */
    private float calculateTextWidth(@Nullable CharSequence text) {
        // Null text measures as 0, and getTextWidth caches that 0 like any other width.
        if (text == null) {
            return 0;
        }
        return textPaint.measureText(text, 0, text.length());
    }

    /**
     * Gets the appearance.
     *
     * @return the appearance
     */
    public TextAppearance getTextAppearance() {
        return this.textAppearance;
    }

    /**
     * Gets the text paint.
     *
     * @return the text paint
     */
    public TextPaint getTextPaint() {
        return this.textPaint;
    }

    /**
     * Get the text width, measuring the given text only when the cached value is dirty.
     */
    public float getTextWidth(String text) {
        // While clean, the stored width is returned whatever text is passed. A different string
        // needs setTextWidthDirty(true) or a new appearance first.
        if (!this.textWidthDirty) {
            return this.textWidth;
        }
            
        this.textWidth = calculateTextWidth(text);
        this.textWidthDirty = false;
        return this.textWidth;
    }

    /**
     * Sets the delegate that is notified when the text changes.
     *
     * @param delegate the text delegate
     */
    public void setDelegate(@Nullable Delegate delegate) {
        this.delegateRef = new WeakReference<>(delegate);
    }

    /**
     * Sets the text appearance that will determine text color and size.
     */
    public void setTextAppearance(@Nullable TextAppearance newAppearance, Context context) {
        // Compares by reference, so passing the same appearance again updates nothing and notifies
        // no one.
        if (this.textAppearance != newAppearance) {
            this.textAppearance = newAppearance;
            if (newAppearance != null) {
                newAppearance.updateMeasureState(context, this.textPaint, this.fontCallback);
                Delegate delegate = this.delegateRef.get();
                if (delegate != null) {
                    // The delegate's drawable state is put on the paint between the two updates, so
                    // updateDrawState runs with the current state.
                    this.textPaint.drawableState = delegate.getState();
                }

                newAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
                // A null appearance is stored without touching the paint or the cached width, but
                // the delegate is still notified.
                this.textWidthDirty = true;
            }

            Delegate delegate = this.delegateRef.get();
            if (delegate != null) {
                delegate.onTextChanged();
                // onTextChanged is called before onStateChange, and the state passed is read fresh
                // from the delegate.
                delegate.onStateChange(delegate.getState());
            }
        }
    }

    /**
     * Lets callers force a new measurement, for example after the text changes, or keep a known
     * width.
     */
    public void setTextWidthDirty(boolean isDirty) {
        this.textWidthDirty = isDirty;
    }

    /**
     * Updates the current text paint using the given context.
     */
    public void updateTextPaintDrawState(@NonNull Context context) {
        // Needs an appearance set through setTextAppearance first; with none, textAppearance is
        // null and this throws NullPointerException.
        this.textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
    }

    /**
     * Receives notifications about text changes
     */
    public interface Delegate {
        /**
         * The text has changed
         */
        void onTextChanged();

        /**
         * Returns the current drawable state
         */
        int[] getState();

        /**
         * Called with the current drawable state after the text appearance changed
         *
         * @return whether the state change was handled
         */
        boolean onStateChange(int[] state);
    }
}
