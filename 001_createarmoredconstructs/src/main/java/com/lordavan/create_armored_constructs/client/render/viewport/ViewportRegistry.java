package com.lordavan.create_armored_constructs.client.render.viewport;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.client.render.telemetry.RenderTelemetry;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Render-scope coordinator.
 *
 * <p>Owns the contract for "begin viewport / end viewport" semantics. Every
 * pop carries an explicit owner.
 *
 * <p><b>Stack-based, not ID-based.</b> Active viewports form a stack so passes
 * can be nested. The stack is not thread-safe.
 *
 * <p><b>Lifecycle.</b> Use {@link #scope} to guarantee a balanced pop even in
 * the presence of exceptions:
 * <pre>{@code
 *   try (ViewportRegistry.Scope scope = ViewportRegistry.get().scope(seat, vctx)) {
 *       // ... render draws targeted at vctx ...
 *   }
 * }</pre>
 *
 * <p>Direct push/pop are also available.
 *
 * <p><b>Failure modes.</b>
 * <ul>
 *   <li>Pop on an empty stack or with a mismatched owner → throws IllegalStateException.</li>
 * </ul>
 */
public final class ViewportRegistry {

    private static final ViewportRegistry INSTANCE = new ViewportRegistry();

    public static ViewportRegistry get() { return INSTANCE; }

    private final Deque<ViewportContext> stack = new ArrayDeque<ViewportContext>();

    private ViewportRegistry() {}

    // ── Push / pop ──────────────────────────────────────────────────────────

    public void push(ViewportContext ctx) {
        Objects.requireNonNull(ctx, "ctx");
        stack.push(ctx);
        RenderTelemetry.get().onViewportPushed(ctx);
    }

    /**
     * Pops the top viewport. The {@code ownerKey} must be the same instance as the
     * top viewport's owner; mismatch throws.
     *
     * @return the popped viewport.
     */
    public ViewportContext pop(Object ownerKey) {
        Objects.requireNonNull(ownerKey, "ownerKey");
        ViewportContext top = stack.peek();
        if (top == null) {
            throw new IllegalStateException("ViewportRegistry.pop(): stack is empty");
        }
        if (top.ownerKey() != ownerKey) {
            throw new IllegalStateException(
                "ViewportRegistry.pop(): owner mismatch. top.owner=" + top.ownerKey()
                + " expected=" + ownerKey);
        }
        stack.pop();
        RenderTelemetry.get().onViewportPopped(top);
        return top;
    }

    /**
     * Replaces the top of the stack, keeping the stack depth unchanged
     * (e.g. updating projection parameters mid-frame).
     */
    public void replaceTop(Object ownerKey, ViewportContext ctx) {
        Objects.requireNonNull(ownerKey, "ownerKey");
        Objects.requireNonNull(ctx, "ctx");
        ViewportContext top = stack.peek();
        if (top == null) {
            throw new IllegalStateException("ViewportRegistry.replaceTop(): stack is empty");
        }
        if (top.ownerKey() != ownerKey) {
            throw new IllegalStateException(
                "ViewportRegistry.replaceTop(): owner mismatch. top.owner=" + top.ownerKey()
                + " expected=" + ownerKey);
        }
        stack.pop();
        stack.push(ctx);
    }

    // ── Query ───────────────────────────────────────────────────────────────

    /** Current top of the stack (innermost active viewport). */
    public Optional<ViewportContext> active() {
        return Optional.ofNullable(stack.peek());
    }

    /** @return true if any viewport is currently active (any depth). */
    public boolean isAnyActive() { return !stack.isEmpty(); }

    /** Diagnostic snapshot of the stack, innermost first. */
    public List<ViewportContext> snapshotForDebug() {
        return Collections.unmodifiableList(new ArrayList<ViewportContext>(stack));
    }

    // ── Defensive reset ─────────────────────────────────────────────────────

    /**
     * Forced stack reset. Logs a telemetry warning if anything was dropped.
     * Intended for catch-blocks around render-phase exceptions so the stack
     * is never left with a stale viewport.
     */
    public void emergencyClear(String reason) {
        if (!stack.isEmpty()) {
            RenderTelemetry.get().onViewportEmergencyClear(stack.size(), reason);
            stack.clear();
        }
    }

    // ── Scope (try-with-resources) ──────────────────────────────────────────

    /**
     * RAII-style scope. Pushes on creation; pops on close. Failures during close
     * trigger an emergency clear and a warning.
     */
    public Scope scope(Object ownerKey, ViewportContext ctx) {
        push(ctx);
        return new Scope(ownerKey);
    }

    public final class Scope implements AutoCloseable {
        private final Object ownerKey;
        private boolean closed = false;
        Scope(Object ownerKey) { this.ownerKey = ownerKey; }
        @Override public void close() {
            if (closed) return;
            closed = true;
            try {
                ViewportRegistry.this.pop(ownerKey);
            } catch (IllegalStateException ex) {
                CreateArmoredConstructs.LOGGER.warn(
                    "ViewportRegistry.Scope.close(): pop failed — {}", ex.toString());
                ViewportRegistry.this.emergencyClear("scope close failed for " + ownerKey);
            }
        }
    }
}
