// Stand-in for SpongePowered Mixin's CallbackInfo (Mixin is not available here).
package org.spongepowered.asm.mixin.injection.callback;

/**
 * Has no cancel() or isCancelled(), which the library's CallbackInfo provides.
 */
public class CallbackInfo {
    private final String name;
    private final boolean cancellable;

    public CallbackInfo(String name, boolean cancellable) {
        this.name = name;
        this.cancellable = cancellable;
    }
}
