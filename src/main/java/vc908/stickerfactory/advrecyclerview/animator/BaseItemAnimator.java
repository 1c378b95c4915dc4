/*
 * Base RecyclerView item animator that turns SimpleItemAnimator's start and finish callbacks into
 * overridable hooks. The eight start and finish overrides are final, and each calls its matching
 * Impl hook, so subclasses customize only through animate…Impl and finish…Impl. After each finish
 * hook, the optional AnimatorFinishedListener is told about the same holder.
 * dispatchFinishedWhenDone announces overall completion only once no animation is running.
 */
package vc908.stickerfactory.advrecyclerview.animator;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;

/**
 * Abstract implementation for custom item animator
 *
 */
public abstract class BaseItemAnimator extends SimpleItemAnimator {
    private BaseItemAnimator.AnimatorFinishedListener mListener;

    public BaseItemAnimator() {
    }

    public boolean supportsUnchangedReuse() {
        return false;
    }

    /**
     * All hooks default to no-ops, so a subclass that overrides none still runs the full callback
     * flow without side effects.
     */
    protected void animateMoveImpl(RecyclerView.ViewHolder holder) {
    }

    protected void finishMoveImpl(RecyclerView.ViewHolder holder) {
    }

    protected void animateRemoveImpl(RecyclerView.ViewHolder holder) {
    }

    protected void finishRemoveImpl(RecyclerView.ViewHolder holder) {
    }

    protected void animateAddImpl(RecyclerView.ViewHolder holder) {
    }

    protected void finishAddImpl(RecyclerView.ViewHolder holder) {
    }

    protected void animateChangeImpl(RecyclerView.ViewHolder holder, boolean oldValue) {
    }

    protected void finishChangeImpl(RecyclerView.ViewHolder holder, boolean oldValue) {
    }

    /**
     * Calls dispatchAnimationsFinished only when isRunning is false and reports whether it did.
     * While animations still run, it returns false and dispatches nothing, so completion is never
     * announced early.
     */
    public boolean dispatchFinishedWhenDone() {
        boolean result;
        if(!this.isRunning()) {
            this.dispatchAnimationsFinished();
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public final void onMoveStarting(RecyclerView.ViewHolder holder) {
        // Final so every start callback goes through animateMoveImpl; a subclass cannot bypass the
        // hook.
        this.animateMoveImpl(holder);
    }

    @Override
    public final void onMoveFinished(RecyclerView.ViewHolder holder) {
        this.finishMoveImpl(holder);
        // The listener runs after finishMoveImpl, so it sees the holder in the state the finish
        // hook left it in. A null listener simply skips notification.
        if(this.mListener != null) {
            this.mListener.onMoveFinished(holder);
        }

    }

    @Override
    public final void onRemoveStarting(RecyclerView.ViewHolder holder) {
        this.animateRemoveImpl(holder);
    }

    @Override
    public final void onRemoveFinished(RecyclerView.ViewHolder holder) {
        this.finishRemoveImpl(holder);
        if(this.mListener != null) {
            this.mListener.onRemoveFinished(holder);
        }

    }

    @Override
    public final void onAddStarting(RecyclerView.ViewHolder holder) {
        this.animateAddImpl(holder);
    }

    @Override
    public final void onAddFinished(RecyclerView.ViewHolder holder) {
        this.finishAddImpl(holder);
        if(this.mListener != null) {
            this.mListener.onAddFinished(holder);
        }

    }

    @Override
    public final void onChangeStarting(RecyclerView.ViewHolder holder, boolean oldValue) {
        this.animateChangeImpl(holder, oldValue);
    }

    @Override
    public final void onChangeFinished(RecyclerView.ViewHolder holder, boolean oldValue) {
        this.finishChangeImpl(holder, oldValue);
        if(this.mListener != null) {
            // oldValue is dropped here, so a listener cannot tell whether the old or the new
            // holder of a change finished.
            this.mListener.onChangeFinished(holder);
        }

    }

    /**
     * Receives one callback per finished item animation, always after the subclass finish hook has
     * run.
     */
    public interface AnimatorFinishedListener {
        void onMoveFinished(RecyclerView.ViewHolder holder);

        void onRemoveFinished(RecyclerView.ViewHolder holder);

        void onAddFinished(RecyclerView.ViewHolder holder);

        void onChangeFinished(RecyclerView.ViewHolder holder);
    }
}
